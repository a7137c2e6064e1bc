/*
 * Stand-in for the maker's OpenGL visualizer library, which can't be had here, and a renderer:
 * its view draws no visualizer and only shows which type it stands for.
 */

package net.fenvaro.tool.visualizer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VisualViewProvider
{
  private final Context context;
  private final int width;
  private final int height;
  private int type;

  public VisualViewProvider(Context context, int audioSessionId, int width, int height)
  {
    this.context = context;
    this.width = width;
    this.height = height;
  }

  public VisualViewProvider setType(int type)
  {
    this.type = type;
    return this;
  }

  public View build()
  {
    TextView view = new TextView(context);
    view.setText("Visualizer type " + type);
    view.setTextColor(Color.WHITE);
    view.setGravity(Gravity.CENTER);
    view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    return view;
  }

  public void start()
  {
  }

  public void release()
  {
  }
}
