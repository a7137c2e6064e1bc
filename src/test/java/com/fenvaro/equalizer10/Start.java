/*
 * Runs launch and fails if the activity is already finishing, then prints the preset name, the
 * five band labels and whether the switch shows its on image. The decor view is drawn into a
 * bitmap of its laid-out size and written as PNG; native graphics mode makes the drawing produce
 * real pixels.
 */
package com.fenvaro.equalizer10;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.mmstudio.bass.booster.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: EQActivity on the real EQService, its state printed and its screen drawn to
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends Launch
{
  @Test
  public void start() throws Exception
  {
    launch();
    if (activity.isFinishing())
    {
      fail("EQActivity closed at start: EQService could not be bound");
    }
    String bands = "";
    for (int id : LABELS)
    {
      bands += " " + text(id);
    }
    // On and off are told apart by the drawable resource the switch image was created from.
    int switchImage = shadowOf(((ImageView) view(R.id.eq_off_on_btn)).getDrawable()).getCreatedFromResId();
    System.out.println("Preset: " + text(R.id.preset_tv));
    System.out.println("Bands (dB):" + bands);
    System.out.println("EQ: " + (switchImage == R.drawable.desktop_1and1_button01_on ? "on" : "off"));
    View decor = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(screen));
    // The target directory must already exist, or FileOutputStream throws; PNG is lossless, so the
    // quality of 100 has no effect.
    try (FileOutputStream out = new FileOutputStream("target/screen.png"))
    {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: target/screen.png");
  }
}
