/*
 * Stand-in for the maker's ad, consent and billing layer, which can't be had here: no ad network,
 * no consent form and no store. Nothing loads, and nothing is bought but what a caller hands to
 * setProducts.
 */

package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.mmstudio.bass.booster.R;

import java.util.ArrayList;

public class AdManager
{
  private static ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

  public static void loadAppList(Context context, Activity activity, String path)
  {
  }

  public static void prepareAds(Activity activity)
  {
  }

  public static void onResumeAds(Activity activity)
  {
  }

  public static void releaseAds()
  {
  }

  // No banner loads, so the listener is never called and the banner row stays hidden.
  public static void loadBanner(Activity activity, LinearLayout container, String unitId, BannerAdListener listener)
  {
  }

  public static void loadInterstitialAd(Activity activity, String unitId, boolean preload, InterstitialListener listener)
  {
    listener.onAdFailedToLoad();
  }

  // The four flags are the consent form's options; with no form to show, the answer is a denial.
  public static void checkConsent(Activity activity, int requestCode, boolean a, boolean b, boolean c, boolean d,
    AdStateListener listener)
  {
    listener.onDenied();
  }

  // Yes hands the exit to the activity's ExitListener; no only closes the dialog.
  public static void showExitDialog(final Activity activity, boolean cancelable)
  {
    new AlertDialog.Builder(activity)
      .setMessage(R.string.exit_question)
      .setCancelable(cancelable)
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          ((ExitListener) activity).onExitConfirmed();
        }
      })
      .setNegativeButton(android.R.string.no, null)
      .show();
  }

  public static void exitApp(Activity activity)
  {
    activity.finish();
  }

  // Unpaid unless a bought product has been handed to setProducts.
  public static boolean isAdFree(Context context)
  {
    for (ProductInfo product : products)
    {
      if (product.bought)
      {
        return true;
      }
    }
    return false;
  }

  public static void setProducts(ArrayList<ProductInfo> list)
  {
    products = list;
  }

  // There is no store: nothing is bought.
  public static void startBilling(Activity activity)
  {
  }
}
