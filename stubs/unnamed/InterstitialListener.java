/*
 * Stand-in: the interstitial callbacks of the maker's ad layer (see AdManager).
 */

package unnamed;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialListener
{
  public void onAdClosed()
  {
  }

  public void onAdLoaded(InterstitialAd ad)
  {
  }

  public void onAdFailedToLoad()
  {
  }
}
