/*
 * Stand-in for Google's ad SDK set-up: there is no ad network here.
 */

package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
  public static void initialize(Context context, String appId)
  {
  }
}
