/*
 * Checks what EQService does for the screen: the EQ switch turning the effects and controls off
 * and on, the volume keys, a long press on close stopping the service, and the play button hiding
 * once music plays. effects reads the service's four private effect fields by name through
 * reflection, so renaming those fields breaks these tests. assertEqIs requires the service's flag,
 * each effect and each control to agree on the same state.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.view.KeyEvent;
import android.view.View;

import com.fenvaro.equalizer10.service.EQService;
import com.mmstudio.bass.booster.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ServiceTest extends Launch
{
  /**
   * The controls that grey out with the EQ: five bars, three arcs and the preset row.
   */
  private static final int[] CONTROLS = {R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5,
    R.id.volume_level, R.id.bassboot_level, R.id.virtualizer_level, R.id.preset_layout};

  private AudioEffect[] effects()
  {
    String[] names = {"equalizer", "bassBoost", "virtualizer", "reverb"};
    AudioEffect[] effects = new AudioEffect[4];
    for (int i = 0; i < 4; i++)
    {
      effects[i] = ReflectionHelpers.getField(service, names[i]);
    }
    return effects;
  }

  private void assertEqIs(boolean on) throws Exception
  {
    assertEquals(on, eq.isEnabled());
    for (AudioEffect effect : effects())
    {
      assertEquals(on, effect.getEnabled());
    }
    for (int id : CONTROLS)
    {
      assertEquals(on, view(id).isEnabled());
    }
  }

  @Test
  public void eqSwitchTurnsTheEffectsOffAndGreysTheControlsThenRestores() throws Exception
  {
    launch();
    view(R.id.eq_off_on_btn).performClick();
    idle(0);
    assertEqIs(false);
    view(R.id.eq_off_on_btn).performClick();
    idle(0);
    assertEqIs(true);
  }

  @Test
  public void volumeKeysStepTheMusicVolumeAndStopAtItsEnds()
  {
    launch();
    AudioManager audio = app().getSystemService(AudioManager.class);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Starting one below the maximum, the first up press reaches it and the second must leave it
    // there.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
    for (int i = 0; i < 2; i++)
    {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // In the same way, from 1 two down presses must stop at 0.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
    for (int i = 0; i < 2; i++)
    {
      activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
    }
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void longPressOnCloseStopsTheServiceAndClosesTheScreen()
  {
    launch();
    view(R.id.close_btn).performLongClick();
    List<Intent> started = shadowOf(app()).getAllStartedServices();
    // The long press asks for a stop through startService; Robolectric only records the intent, so
    // the test hands it to onStartCommand itself.
    Intent stop = started.get(started.size() - 1);
    assertEquals(EQService.actionStop, stop.getAction());
    service.onStartCommand(stop, 0, 2);
    idle(0);
    for (AudioEffect effect : effects())
    {
      // After the stop, every effect is released, and a released AudioEffect throws
      // IllegalStateException on getEnabled.
      assertThrows(IllegalStateException.class, effect::getEnabled);
    }
    assertTrue(activity.isFinishing());
  }

  @Test
  public void musicStartingHidesThePlayButton()
  {
    launch();
    assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
    shadowOf(app().getSystemService(AudioManager.class)).setIsMusicActive(true);
    // The play button changes only when the main looper's clock has run 600 ms after music became
    // active.
    idle(600);
    assertEquals(View.GONE, view(R.id.play).getVisibility());
  }
}
