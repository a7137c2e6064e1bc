package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the screens.
 */
public class UiHelper
{
  // A window without a title, with translucent bars, drawn over the whole screen.
  public static void setupWindow(Activity activity)
  {
    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
      | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
  }
}
