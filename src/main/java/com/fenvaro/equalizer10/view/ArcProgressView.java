package com.fenvaro.equalizer10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob drawn as a 270 degree arc: a track, and over it a filled arc for the value. Dragging
 * along the arc moves the value and reports it as a percentage.
 */
public class ArcProgressView extends View
{
  private static final float START_ANGLE = 135f;
  private static final float SWEEP_ANGLE = 270f;

  public interface OnPercentChangeListener
  {
    void onPercentChange(int percent);
  }

  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF arcBounds = new RectF();
  private OnPercentChangeListener listener;
  private int maxValue = 1000;
  private int value = 0;

  public ArcProgressView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    float stroke = 6 * getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(stroke);
    trackPaint.setColor(Color.rgb(70, 70, 80));
    valuePaint.setStyle(Paint.Style.STROKE);
    valuePaint.setStrokeWidth(stroke);
  }

  public void setMaxValue(int maxValue)
  {
    this.maxValue = maxValue;
    setValue(value);
  }

  // Shows the value, kept within 0 and the maximum, without calling the listener.
  public void setValue(int value)
  {
    this.value = Math.max(0, Math.min(maxValue, value));
    invalidate();
  }

  public void setOnPercentChangeListener(OnPercentChangeListener listener)
  {
    this.listener = listener;
  }

  // A disabled knob is grey and ignores touches.
  public void setEnable(boolean enable)
  {
    setEnabled(enable);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    float inset = trackPaint.getStrokeWidth();
    float size = Math.min(getWidth(), getHeight()) - 2 * inset;
    float left = (getWidth() - size) / 2f;
    float top = (getHeight() - size) / 2f;
    arcBounds.set(left, top, left + size, top + size);
    valuePaint.setColor(isEnabled() ? Color.rgb(0, 184, 254) : Color.rgb(110, 110, 110));
    canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
    if (maxValue > 0)
    {
      canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * value / maxValue, false, valuePaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (!isEnabled())
    {
      return false;
    }
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
    {
      getParent().requestDisallowInterceptTouchEvent(true);
      double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
      // Degrees along the arc from its start; a touch in the gap below snaps to the nearer end.
      double along = ((angle - START_ANGLE) % 360 + 360) % 360;
      if (along > SWEEP_ANGLE)
      {
        along = along > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
      }
      double fraction = along / SWEEP_ANGLE;
      setValue((int) Math.round(fraction * maxValue));
      if (listener != null)
      {
        listener.onPercentChange((int) Math.round(fraction * 100));
      }
    }
    return true;
  }
}
