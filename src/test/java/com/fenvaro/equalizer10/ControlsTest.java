/*
 * Drives EQActivity's controls with drags from Launch and checks the levels that reach the bound
 * service through eq, the text of the labels and the preset name. Every test calls launch first,
 * so the service, eq and the shown activity exist before any touch. The bars, the three arcs, a
 * lost service connection and the greyed state after the EQ switch are each covered by one test.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.media.AudioManager;
import android.view.View;

import com.fenvaro.equalizer10.view.ArcProgressView;
import com.mmstudio.bass.booster.R;

import org.junit.Test;

public class ControlsTest extends Launch
{
  // From the left end of the arc's track to its top, the middle of its 270 degrees.
  private void dragToMiddle(int arc)
  {
    // Points are fractions of the arc view's width and height, so (0, 0.5) is its left middle and
    // (0.5, 0) its top centre; the tests expect half of each range here, 500 for both strengths
    // and half the music maximum for the volume.
    drag(arc, 0f, 0.5f, 0.5f, 0f);
  }

  @Test
  public void barDragSetsItsBandAndLabelAndNamesTheMatchingPreset() throws Exception
  {
    launch();
    // The drag goes from the bar's vertical centre (0) to its top (15) on the third bar, which is
    // band index 2; no preset holds these levels, so the name reads "user".
    drag(R.id.eq_bar3, 0.5f, 0.5f, 0.5f, 0f);
    assertEquals(15, eq.getBandLevel(2));
    assertEquals("15", text(R.id.bar3_bottom_tv));
    assertEquals("user", text(R.id.preset_tv));
    // With "user" shown, the preset menu must offer its save row.
    view(R.id.preset_layout).performClick();
    assertEquals(View.VISIBLE, popup().findViewById(R.id.save_user).getVisibility());
    // Dragging from the top back to the centre puts band 2 at 0, and five bands at 0 match "Flat".
    drag(R.id.eq_bar3, 0.5f, 0f, 0.5f, 0.5f);
    assertEquals(0, eq.getBandLevel(2));
    assertEquals("Flat", text(R.id.preset_tv));
  }

  @Test
  public void arcDragsSetTheStrengthsAndTheVolumeStep() throws Exception
  {
    launch();
    dragToMiddle(R.id.bassboot_level);
    assertEquals(500, eq.getBassBoostLevel());
    dragToMiddle(R.id.virtualizer_level);
    assertEquals(500, eq.getVirtualizerStrength());
    dragToMiddle(R.id.volume_level);
    AudioManager audio = app().getSystemService(AudioManager.class);
    // Integer division: with a maximum of 15 the expected volume step is 7.
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void arcDragsAfterTheServiceDisconnectsSendNothingAndDoNotCrash() throws Exception
  {
    launch();
    // Every connection the activity bound is told the service is gone, but the service object
    // lives on, so eq can still read its levels and they must still be 0 after the drags.
    for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections())
    {
      connection.onServiceDisconnected(null);
    }
    dragToMiddle(R.id.bassboot_level);
    dragToMiddle(R.id.virtualizer_level);
    assertEquals(0, eq.getBassBoostLevel());
    assertEquals(0, eq.getVirtualizerStrength());
  }

  @Test
  public void disabledControlsIgnoreTouchesAndSetValueCallsNoListener() throws Exception
  {
    launch();
    // The click turns the EQ off, and idle(0) runs what it posted before the drags are tried.
    view(R.id.eq_off_on_btn).performClick();
    idle(0);
    drag(R.id.eq_bar1, 0.5f, 0.5f, 0.5f, 0f);
    dragToMiddle(R.id.bassboot_level);
    assertEquals(0, eq.getBandLevel(0));
    assertEquals(0, eq.getBassBoostLevel());
    ((ArcProgressView) view(R.id.virtualizer_level)).setValue(300);
    assertEquals(0, eq.getVirtualizerStrength());
  }
}
