/*
 * Covers the settings screen's three switches, the boot receiver and the play button. prefs is the
 * default SharedPreferences that the app and the tests both read; vibratesOnADrag clears any
 * vibration, drags the first bar and tells whether it then vibrates. Robolectric only records the
 * settings screen's start, so the test builds SettingsActivity itself from the recorded intent and
 * clicks its rows.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.PresetReverb;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ListView;

import com.fenvaro.equalizer10.service.EQService;
import com.fenvaro.equalizer10.ui.SettingsActivity;
import com.mmstudio.bass.booster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends Launch
{
  private SharedPreferences prefs()
  {
    return PreferenceManager.getDefaultSharedPreferences(app());
  }

  private boolean vibratesOnADrag(float from, float to)
  {
    Vibrator vibrator = app().getSystemService(Vibrator.class);
    // Cancelling first keeps an earlier vibration from counting for this drag.
    vibrator.cancel();
    drag(R.id.eq_bar1, 0.5f, from, 0.5f, to);
    return shadowOf(vibrator).isVibrating();
  }

  @Test
  public void theSettingsScreenSwitchesVibrationBootAndReverb()
  {
    launch();
    idle(300);
    assertTrue(vibratesOnADrag(0.5f, 0f));
    PresetReverb reverb = ReflectionHelpers.getField(service, "reverb");
    assertTrue(reverb.getEnabled());
    view(R.id.settings_btn).performClick();
    ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(209, opened.requestCode);
    ListView list = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get().getListView();
    for (int i = 0; i < 3; i++)
    {
      // Clicking rows 0 to 2 flips each switch once from its default: vibration off, start on boot
      // on, reverb off.
      list.performItemClick(null, i, i);
    }
    assertFalse(prefs().getBoolean("enable_vibration", true));
    assertTrue(prefs().getBoolean("auto_start_on_boot", false));
    assertFalse(prefs().getBoolean("enable_reverb", true));
    // The bar is already at the top after the first drag, so this drag goes back down to make the
    // level change.
    assertFalse(vibratesOnADrag(0f, 0.5f));
    assertFalse(reverb.getEnabled());
    // Writing the preference directly turns the reverb back on, so the service follows the
    // preference itself and not the settings screen.
    prefs().edit().putBoolean("enable_reverb", true).commit();
    assertTrue(reverb.getEnabled());
  }

  @Test
  public void bootStartsTheServiceOnlyWhenAutoStartIsOn()
  {
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle(0);
    // With auto start at its default of off, the boot broadcast starts no service.
    assertNull(shadowOf(app()).getNextStartedService());
    prefs().edit().putBoolean("auto_start_on_boot", true).commit();
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle(0);
    assertEquals(EQService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void playOpensTheMusicPlayerOrSaysThereIsNone()
  {
    launch();
    view(R.id.play).performClick();
    assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(activity).getNextStartedActivity().getAction());
    // With checkActivities on, starting an activity that nothing resolves fails, so the second
    // click must show the toast.
    shadowOf(app()).checkActivities(true);
    view(R.id.play).performClick();
    assertEquals(activity.getString(R.string.can_not_open_musicplayer), ShadowToast.getTextOfLatestToast());
  }
}
