/*
 * Tests the visualizer slots kept in EQService.visualizerIndex: taps step through 0 to 9 and wrap,
 * slots 0 to 3 draw a capture in their own colours, slot 5 needs a gyroscope, taps within 600 ms
 * are ignored, and the index the full-screen visualizer returns is brought back into range. Before
 * each test the record permission is granted and music is marked active. startAt stores the
 * starting slot in the default preferences and lets a second of looper time pass after launch; tap
 * clicks and waits a second, longer than the throttle.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvaro.equalizer10.service.EQService;
import com.fenvaro.equalizer10.visualizer.VisualizerView;
import com.mmstudio.bass.booster.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ClickThrottle;
import unnamed.VisualizerIndex;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest extends Launch
{
  @Before
  public void musicPlaysWithThePermission()
  {
    shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    shadowOf(app().getSystemService(AudioManager.class)).setIsMusicActive(true);
    // The clock starts anew in each test, while the last accepted tap of an earlier one is kept.
    ReflectionHelpers.setStaticField(ClickThrottle.class, "lastAccepted", 0L);
  }

  private void startAt(int slot)
  {
    // The key is the package name followed by "visualizer_index".
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt(app().getPackageName() + "visualizer_index", slot).commit();
    launch();
    idle(1000);
  }

  private void tap()
  {
    view(R.id.visualizer).performClick();
    idle(1000);
  }

  private String provider()
  {
    // The first child of visualizerView2 is the view VisualViewProvider builds, whose text names
    // its type.
    return ((TextView) ((RelativeLayout) view(R.id.visualizerView2)).getChildAt(0)).getText().toString();
  }

  // Feeds a capture to the linked Visualizer and tells whether the view then draws the colour.
  private boolean draws(int color)
  {
    VisualizerView view = view(R.id.visualizer);
    // The view's private visualizer field is read through reflection, and its shadow is given a
    // capture source.
    ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(view, "visualizer"));
    visualizer.setSource(new ShadowVisualizer.VisualizerSource()
    {
      public int getWaveForm(byte[] waveform)
      {
        for (int i = 0; i < waveform.length; i++)
        {
          // A sine around 128 with amplitude 100, so the values run from 28 to 228 before the byte
          // cast, with a period of about 50 samples.
          waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
        }
        return 0;
      }

      public int getFft(byte[] fft)
      {
        Arrays.fill(fft, (byte) 60);
        return 0;
      }
    });
    // Delivers one capture to the listener, and idle(0) runs the redraw it posts.
    visualizer.triggerDataCapture();
    idle(0);
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    for (int pixel : pixels)
    {
      // Only RGB is compared, on any pixel that is not fully transparent; Color.rgb(0, 184, 254)
      // has RGB 0x00B8FE.
      if (Color.alpha(pixel) > 0 && (pixel & 0xFFFFFF) == (color & 0xFFFFFF))
      {
        return true;
      }
    }
    return false;
  }

  @Test
  public void tapsStepTheSlotsWrappingFromNineAndStoreTheSlot()
  {
    // From slot 9 one tap wraps to 0 and that slot is saved in the preferences; the next tap gives
    // 1.
    startAt(9);
    tap();
    assertEquals(0, EQService.visualizerIndex);
    assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt(app().getPackageName() + "visualizer_index", -1));
    tap();
    assertEquals(1, EQService.visualizerIndex);
  }

  @Test
  public void slotsZeroToThreeDrawTheCaptureWithTheirRenderers()
  {
    startAt(0);
    assertTrue(draws(Color.rgb(0, 184, 254)));
    tap();
    assertTrue(draws(Color.rgb(0, 234, 255)));
    tap();
    assertTrue(draws(Color.WHITE));
    tap();
    assertTrue(draws(Color.rgb(222, 92, 143)));
  }

  @Test
  public void slotFiveShowsTypeFourOnlyWithTheSensor()
  {
    // With no gyroscope, a tap from 4 is expected to land on slot 6 with type 0 shown; once one is
    // added, a tap from 4 lands on 5 and shows type 4.
    startAt(4);
    tap();
    assertEquals("Visualizer type 0", provider());
    assertEquals(6, EQService.visualizerIndex);
    shadowOf(app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    // The slot is put back to 4 through the static field, which holds the current slot.
    EQService.visualizerIndex = 4;
    tap();
    assertEquals("Visualizer type 4", provider());
    assertEquals(5, EQService.visualizerIndex);
  }

  @Test
  public void aTapWithin600msOfTheLastIsIgnored()
  {
    startAt(0);
    view(R.id.visualizer).performClick();
    // This second click comes within 600 ms of the first and is ignored; after exactly 600 ms of
    // idling a click is accepted.
    view(R.id.visualizer).performClick();
    assertEquals(1, EQService.visualizerIndex);
    idle(600);
    view(R.id.visualizer).performClick();
    assertEquals(2, EQService.visualizerIndex);
  }

  @Test
  public void moreOpensTheFullScreenVisualizerAndItsIndexComesBackInRange()
  {
    startAt(3);
    view(R.id.moreVisualBtn).performClick();
    idle(400);
    ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(101, opened.requestCode);
    assertEquals(3, opened.intent.getIntExtra("VISUALIZER_INDEX", -1));
    // Pairs of an index the full-screen visualizer leaves and the slot expected after its result:
    // -1 becomes 9 and 12 becomes 2.
    int[][] returns = {{-1, 9}, {12, 2}};
    for (int[] r : returns)
    {
      VisualizerIndex.index = r[0];
      // The test sets VisualizerIndex.index itself, as the full-screen screen does on its taps,
      // then returns a result with code 0, RESULT_CANCELED.
      shadowOf(activity).receiveResult(opened.intent, 0, new Intent());
      idle(1000);
      assertEquals(r[1], EQService.visualizerIndex);
    }
  }
}
