/*
 * Passes through to the Activity's own run-time permission methods, which exist only from API 23
 * on.
 */
package unnamed;

import android.app.Activity;

/**
 * The platform's run-time permission calls.
 */
public class PermissionHelper
{
  // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
  public static int checkPermission(Activity activity, String permission)
  {
    // PERMISSION_GRANTED or PERMISSION_DENIED.
    return activity.checkSelfPermission(permission);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
  {
    activity.requestPermissions(permissions, requestCode);
  }

  public static boolean shouldShowRationale(Activity activity, String permission)
  {
    return activity.shouldShowRequestPermissionRationale(permission);
  }
}
