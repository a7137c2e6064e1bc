/*
 * Robolectric tests of the main screen after launch(). They cover the exit dialog from the close
 * button and from Back, and RECORD_AUDIO requests: code 1 at start and code 2 from the visualizer
 * tap. A denial with a rationale shows a tip that asks again. A denial without one opens the app's
 * details settings under request code 99 and asks again on return. The last test checks that an
 * ad_free purchase hides the banner on return from settings.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.mmstudio.bass.booster.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ProductInfo;

public class AdsTest extends Launch
{
  private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
  private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

  private void press(int button)
  {
    // Clicks a button on the most recently shown dialog, then calls idle(0).
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle(0);
  }

  private ShadowActivity.PermissionsRequest lastRequest()
  {
    return shadowOf(activity).getLastRequestedPermission();
  }

  @Test
  public void closeAndBackAskBeforeExiting()
  {
    launch();
    view(R.id.close_btn).performClick();
    // Declining keeps the activity open; Back then raises the same question, which is accepted.
    press(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    press(DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void startAsksForRecordAudioAndADenialWithARationaleAsksAgain()
  {
    launch();
    ShadowActivity.PermissionsRequest first = lastRequest();
    assertEquals(1, first.requestCode);
    assertArrayEquals(RECORD_AUDIO, first.requestedPermissions);
    // With a rationale allowed, a denial shows the permission tip instead of the settings prompt.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO[0], true);
    activity.onRequestPermissionsResult(1, RECORD_AUDIO, DENIED);
    AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.permission_tip), shadowOf(tip).getMessage().toString());
    press(DialogInterface.BUTTON_POSITIVE);
    // A new request object, with code 1 again, shows that the tip's positive button asks again.
    assertNotSame(first, lastRequest());
    assertEquals(1, lastRequest().requestCode);
  }

  @Test
  public void aDeniedVisualizerTapWithoutRationaleSendsToTheAppSettingsAndChecksOnReturn()
  {
    launch();
    view(R.id.visualizer).performClick();
    ShadowActivity.PermissionsRequest tap = lastRequest();
    assertEquals(2, tap.requestCode);
    // No rationale is set here, so this denial leads to a dialog whose positive button opens the
    // settings screen.
    activity.onRequestPermissionsResult(2, RECORD_AUDIO, DENIED);
    press(DialogInterface.BUTTON_POSITIVE);
    ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(99, settings.requestCode);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
    // Result code 0 is a canceled return from settings. It still triggers a fresh request with
    // code 2.
    shadowOf(activity).receiveResult(settings.intent, 0, null);
    assertNotSame(tap, lastRequest());
    assertEquals(2, lastRequest().requestCode);
  }

  private void settingsAndBack()
  {
    view(R.id.settings_btn).performClick();
    // Clicks settings and feeds back the intent it started, as if the user came back from that
    // screen.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
  }

  @Test
  public void aBoughtProductHidesTheBannerRowOnReturnFromSettings()
  {
    launch();
    View banner = view(R.id.adview);
    // As a loaded banner would show it.
    banner.setVisibility(View.VISIBLE);
    settingsAndBack();
    // Before any purchase, returning from settings leaves the banner visible.
    assertEquals(View.VISIBLE, banner.getVisibility());
    ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
    // One ad_free product, built with the flag true.
    products.add(new ProductInfo("ad_free", true));
    activity.onPurchasesUpdated(products);
    settingsAndBack();
    assertEquals(View.GONE, banner.getVisibility());
    // Clears the purchases again after the check.
    activity.onPurchasesUpdated(new ArrayList<ProductInfo>());
  }
}
