package unnamed;

/**
 * The slot that the full-screen visualizer was on when it closed.
 */
public class VisualizerIndex
{
  public static int index = 0;
}
