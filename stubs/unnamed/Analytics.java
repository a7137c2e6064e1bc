/*
 * Stand-in for the analytics service, which can't be had here: it logs what it is told.
 */

package unnamed;

import android.content.Context;
import android.util.Log;

public class Analytics
{
  public static void pauseTracking(Context context)
  {
    Log.d("Analytics", "pause " + context.getClass().getSimpleName());
  }

  public static void resumeTracking(Context context)
  {
    Log.d("Analytics", "resume " + context.getClass().getSimpleName());
  }

  public static void logEvent(Context context, String event)
  {
    Log.d("Analytics", "event " + event);
  }
}
