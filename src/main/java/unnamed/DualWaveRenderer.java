package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenvaro.equalizer10.visualizer.Renderer;

/**
 * Two waves of the waveform: one filled down to its base line with fillPaint, and a line over it
 * with linePaint.
 */
public class DualWaveRenderer extends Renderer
{
  private final Paint fillPaint;
  private final Paint linePaint;
  private final boolean centred;

  public DualWaveRenderer(Paint fillPaint, Paint linePaint, boolean centred)
  {
    this.fillPaint = fillPaint;
    this.linePaint = linePaint;
    this.centred = centred;
  }

  @Override
  public void render(Canvas canvas, byte[] waveform, byte[] fft, int width, int height)
  {
    float base = centred ? height / 2f : height;
    Path path = new Path();
    path.moveTo(0, base);
    for (int i = 0; i < waveform.length; i++)
    {
      path.lineTo(width * i / (float) (waveform.length - 1), sampleY(waveform[i], height, centred));
    }
    path.lineTo(width, base);
    path.close();
    canvas.drawPath(path, fillPaint);
    canvas.drawLines(waveLines(waveform, 1, width, height, centred), linePaint);
  }
}
