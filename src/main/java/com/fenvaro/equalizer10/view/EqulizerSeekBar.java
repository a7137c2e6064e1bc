package com.fenvaro.equalizer10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar for one band, in whole dB from -15 at the bottom to 15 at the top, with a thumb
 * that can be dragged in 1 dB steps.
 */
public class EqulizerSeekBar extends View
{
  private static final int MAX_DB = 15;

  public interface OnSeekBarChangeListener
  {
    // touchStarted: the change came with the finger going down; touchEnded: with it lifting;
    // fromUser: the change came from a touch rather than from setDBValue.
    void onProgressChanged(int dB, boolean touchStarted, boolean touchEnded, boolean fromUser);
  }

  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private OnSeekBarChangeListener listener;
  private int dBValue = 0;

  public EqulizerSeekBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    trackPaint.setStrokeWidth(4 * density);
    trackPaint.setColor(Color.rgb(70, 70, 80));
    levelPaint.setStrokeWidth(4 * density);
  }

  public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
  {
    this.listener = listener;
  }

  // Moves the thumb and tells the listener, as a change not from the user.
  public void setDBValue(int dB)
  {
    change(dB, false, false, false);
  }

  // A disabled bar is grey and ignores touches.
  public void setEqEnable(boolean enable)
  {
    setEnabled(enable);
    invalidate();
  }

  private float thumbRadius()
  {
    return Math.min(getWidth() / 2f, 10 * getResources().getDisplayMetrics().density);
  }

  private float yOf(int dB)
  {
    float r = thumbRadius();
    return r + (getHeight() - 2 * r) * (MAX_DB - dB) / (2f * MAX_DB);
  }

  private void change(int dB, boolean touchStarted, boolean touchEnded, boolean fromUser)
  {
    dBValue = dB;
    invalidate();
    if (listener != null)
    {
      listener.onProgressChanged(dB, touchStarted, touchEnded, fromUser);
    }
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    float x = getWidth() / 2f;
    levelPaint.setColor(isEnabled() ? Color.rgb(0, 184, 254) : Color.rgb(110, 110, 110));
    canvas.drawLine(x, yOf(MAX_DB), x, yOf(-MAX_DB), trackPaint);
    canvas.drawLine(x, yOf(0), x, yOf(dBValue), levelPaint);
    canvas.drawCircle(x, yOf(dBValue), thumbRadius(), levelPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!isEnabled())
    {
      return false;
    }
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_CANCEL)
    {
      return true;
    }
    getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
    float r = thumbRadius();
    float fraction = Math.max(0f, Math.min(1f, (event.getY() - r) / (getHeight() - 2 * r)));
    int dB = Math.round(MAX_DB - fraction * 2 * MAX_DB);
    if (dB != dBValue)
    {
      change(dB, action == MotionEvent.ACTION_DOWN, action == MotionEvent.ACTION_UP, true);
    }
    return true;
  }
}
