package unnamed;

/**
 * Build switches.
 */
public class Config
{
  // A debug switch; while it is off, EQActivity sets the ads up.
  public static boolean loggingEnabled = false;
}
