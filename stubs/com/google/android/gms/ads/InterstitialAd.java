/*
 * Stand-in for Google's interstitial ad: there is no ad network here, so none is ever loaded.
 */

package com.google.android.gms.ads;

public class InterstitialAd
{
  public boolean isLoaded()
  {
    return false;
  }

  public void show()
  {
  }
}
