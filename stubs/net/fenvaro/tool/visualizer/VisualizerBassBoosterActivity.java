/*
 * Stand-in for the full-screen visualizer of the maker's OpenGL visualizer library, which can't be
 * had here: it shows the slot it is on, steps to the next slot on a tap and records it in
 * VisualizerIndex.index; Back closes it.
 */

package net.fenvaro.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import unnamed.VisualizerIndex;

public class VisualizerBassBoosterActivity extends Activity
{
  private TextView slotView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VisualizerIndex.index = getIntent().getIntExtra("VISUALIZER_INDEX", 0);
    slotView = new TextView(this);
    slotView.setTextColor(Color.WHITE);
    slotView.setBackgroundColor(Color.BLACK);
    slotView.setGravity(Gravity.CENTER);
    slotView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        VisualizerIndex.index++;
        show();
      }
    });
    setContentView(slotView);
    show();
  }

  private void show()
  {
    slotView.setText("Visualizer slot " + VisualizerIndex.index);
  }
}
