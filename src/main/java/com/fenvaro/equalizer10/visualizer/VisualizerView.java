/*
 * Links a Visualizer to one audio session and keeps only the latest waveform and FFT capture. Each
 * capture triggers a redraw. onDraw hands both arrays to every added renderer in the order they
 * were added. link replaces any earlier Visualizer, and release frees it.
 */
package com.fenvaro.equalizer10.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures an audio session's waveform and FFT with a Visualizer and draws each capture with its
 * renderers.
 */
public class VisualizerView extends View
{
  // Visualizer.getCaptureSizeRange() gives no range on every host; 256 is valid on devices.
  private static final int CAPTURE_SIZE = 256;
  private final List<Renderer> renderers = new ArrayList<Renderer>();
  private Visualizer visualizer;
  private byte[] waveform;
  private byte[] fft;

  public VisualizerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void link(int audioSession)
  {
    // Frees the previous Visualizer first, so relinking never holds two captures at once.
    release();
    visualizer = new Visualizer(audioSession);
    // The capture size has to be set while the Visualizer is still disabled, so enabling comes
    // last.
    visualizer.setCaptureSize(CAPTURE_SIZE);
    visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
    {
      public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate)
      {
        waveform = bytes;
        // Capture callbacks can arrive off the UI thread, so postInvalidate is used rather than
        // invalidate.
        postInvalidate();
      }

      public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate)
      {
        fft = bytes;
        postInvalidate();
      }
    }, Visualizer.getMaxCaptureRate() / 2, true, true);
    visualizer.setEnabled(true);
  }

  public void release()
  {
    if (visualizer != null)
    {
      visualizer.release();
      visualizer = null;
    }
  }

  public void addRenderer(Renderer renderer)
  {
    renderers.add(renderer);
    invalidate();
  }

  public void clearRenderers()
  {
    renderers.clear();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Nothing is drawn until both kinds of capture have arrived at least once.
    if (waveform == null || fft == null)
    {
      return;
    }
    for (Renderer renderer : renderers)
    {
      renderer.render(canvas, waveform, fft, getWidth(), getHeight());
    }
  }
}
