/*
 * Builds line segments through every sampleStep-th sample using the base class helper and draws
 * them. When mirrored, it flips the same array vertically and draws it again.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenvaro.equalizer10.visualizer.Renderer;

/**
 * The waveform as a line through every sampleStep-th sample; mirrored adds its upside-down copy.
 */
public class LineRenderer extends Renderer
{
  private final int sampleStep;
  private final Paint paint;
  private final boolean centred;
  private final boolean mirrored;

  public LineRenderer(int sampleStep, Paint paint, boolean centred, boolean mirrored)
  {
    this.sampleStep = sampleStep;
    this.paint = paint;
    this.centred = centred;
    this.mirrored = mirrored;
  }

  @Override
  public void render(Canvas canvas, byte[] waveform, byte[] fft, int width, int height)
  {
    float[] lines = waveLines(waveform, sampleStep, width, height, centred);
    canvas.drawLines(lines, paint);
    if (mirrored)
    {
      // The odd indexes hold y values. In a view of height 100, y = 10 becomes 90, mirroring
      // across the middle.
      for (int i = 1; i < lines.length; i += 2)
      {
        lines[i] = height - lines[i];
      }
      canvas.drawLines(lines, paint);
    }
  }
}
