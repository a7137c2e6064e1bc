package unnamed;

import android.os.SystemClock;

/**
 * Paces taps: a call within the given time of the last accepted one is refused.
 */
public class ClickThrottle
{
  private static long lastAccepted;

  public static synchronized boolean isThrottled(long ms)
  {
    long now = SystemClock.elapsedRealtime();
    if (now - lastAccepted < ms)
    {
      return true;
    }
    lastAccepted = now;
    return false;
  }
}
