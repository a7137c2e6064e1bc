package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenvaro.equalizer10.visualizer.Renderer;

/**
 * The FFT as barCount bars, each as tall as the magnitude of its frequency band, growing up from
 * the bottom or down from the top.
 */
public class BarRenderer extends Renderer
{
  private final Paint paint;
  private final int barCount;
  private final boolean fromBottom;

  public BarRenderer(Paint paint, int barCount, boolean fromBottom)
  {
    this.paint = paint;
    this.barCount = barCount;
    this.fromBottom = fromBottom;
  }

  @Override
  public void render(Canvas canvas, byte[] waveform, byte[] fft, int width, int height)
  {
    // fft holds the real and imaginary parts of bins 1 to n/2 - 1 from index 2 on.
    int bins = fft.length / 2 - 1;
    for (int i = 0; i < barCount; i++)
    {
      int k = 1 + i * bins / barCount;
      float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
      float barHeight = height * Math.min(1f, magnitude / 128f);
      float x = width * (i + 0.5f) / barCount;
      if (fromBottom)
      {
        canvas.drawLine(x, height, x, height - barHeight, paint);
      }
      else
      {
        canvas.drawLine(x, 0, x, barHeight, paint);
      }
    }
  }
}
