/*
 * Maps each waveform sample to a point on a circle centred in the view: the angle comes from the
 * sample's index and the distance from its amplitude. It then joins consecutive points with line
 * segments in one drawLines call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenvaro.equalizer10.visualizer.Renderer;

/**
 * The waveform around a circle, each sample pushing the line outward or inward; closed joins the
 * last sample to the first.
 */
public class CircleRenderer extends Renderer
{
  private final Paint paint;
  private final boolean closed;

  public CircleRenderer(Paint paint, boolean closed)
  {
    this.paint = paint;
    this.closed = closed;
  }

  @Override
  public void render(Canvas canvas, byte[] waveform, byte[] fft, int width, int height)
  {
    int n = waveform.length;
    // Amplitude runs from -1 to 1, so the radius r ranges from 0 to twice this. With a 400-pixel
    // side, the base is 100 and r ranges from 0 to 200.
    float radius = Math.min(width, height) / 4f;
    float[] points = new float[2 * n];
    for (int i = 0; i < n; i++)
    {
      double angle = 2 * Math.PI * i / n;
      float r = radius * (1 + amplitude(waveform[i]));
      points[2 * i] = width / 2f + (float) (r * Math.cos(angle));
      points[2 * i + 1] = height / 2f + (float) (r * Math.sin(angle));
    }
    // Open drawing needs n - 1 segments; closed drawing adds one more segment back to point 0.
    int segments = closed ? n : n - 1;
    float[] lines = new float[segments * 4];
    for (int i = 0; i < segments; i++)
    {
      // Wraps to 0 only for the last segment, and only when closed.
      int j = (i + 1) % n;
      lines[i * 4] = points[2 * i];
      lines[i * 4 + 1] = points[2 * i + 1];
      lines[i * 4 + 2] = points[2 * j];
      lines[i * 4 + 3] = points[2 * j + 1];
    }
    canvas.drawLines(lines, paint);
  }
}
