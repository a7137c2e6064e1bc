/*
 * Sets the service's five bands to the Rock values before launching, then checks that the screen
 * reads them from the service into the labels and names the preset they match.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.assertEquals;

import com.mmstudio.bass.booster.R;

import org.junit.Test;

public class LaunchTest extends Launch
{
  @Test
  public void showsTheServiceBandsAndTheMatchingPreset() throws Exception
  {
    bind();
    int[] rock = {5, 3, -1, 3, 5};
    for (int band = 0; band < 5; band++)
    {
      eq.setBandLevel(band, rock[band]);
    }
    launch();
    for (int band = 0; band < 5; band++)
    {
      assertEquals("" + rock[band], text(LABELS[band]));
    }
    assertEquals("Rock", text(R.id.preset_tv));
  }
}
