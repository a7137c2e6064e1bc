package com.fenvaro.equalizer10.visualizer;

import android.graphics.Canvas;

/**
 * Draws one frame of captured audio into a VisualizerView.
 */
public abstract class Renderer
{
  // waveform: unsigned 8-bit samples; fft: Visualizer's FFT bytes (real and imaginary parts).
  public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, int width, int height);

  // A sample from -1 to 1.
  protected static float amplitude(byte sample)
  {
    return ((sample & 0xFF) - 128) / 128f;
  }

  // The height of a sample: around the middle when centred, else rising from the bottom.
  protected static float sampleY(byte sample, int height, boolean centred)
  {
    float a = amplitude(sample);
    return centred ? height / 2f * (1 - a) : height * (1 - Math.abs(a));
  }

  // Line segments, for Canvas.drawLines, through every step-th sample across the width.
  protected static float[] waveLines(byte[] waveform, int step, int width, int height, boolean centred)
  {
    int count = (waveform.length - 1) / step;
    float[] lines = new float[count * 4];
    for (int i = 0; i < count; i++)
    {
      int a = i * step;
      int b = a + step;
      lines[i * 4] = width * a / (float) (waveform.length - 1);
      lines[i * 4 + 1] = sampleY(waveform[a], height, centred);
      lines[i * 4 + 2] = width * b / (float) (waveform.length - 1);
      lines[i * 4 + 3] = sampleY(waveform[b], height, centred);
    }
    return lines;
  }
}
