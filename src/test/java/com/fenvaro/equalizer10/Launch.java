/*
 * Base of every test class: bind builds the real EQService and hands its binder both to the tests
 * as eq and to Robolectric as the answer to any bindService naming EQService, and launch builds
 * EQActivity through setup and visible. The rest are helpers to find views, read labels, open the
 * latest popup, drag a finger and run the main looper. bind must come before launch so that the
 * activity's bindService finds the binder; launch binds on its own only when no service exists
 * yet, so a test can call bind first and set levels before the screen reads them.
 */
package com.fenvaro.equalizer10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvaro.equalizer10.service.EQService;
import com.fenvaro.equalizer10.ui.EQActivity;
import com.mmstudio.bass.booster.R;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.IEqualizerService;

/**
 * The host's part, shared by the start and the tests: the real EQService, reached by EQActivity's
 * own bindService, and EQActivity started, resumed and shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launch
{
  /**
   * Bottom labels of the five bars; index i is band i.
   */
  protected static final int[] LABELS = {R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv, R.id.bar4_bottom_tv, R.id.bar5_bottom_tv};
  protected EQService service;
  protected IEqualizerService eq;
  protected EQActivity activity;

  protected Application app()
  {
    return RuntimeEnvironment.getApplication();
  }

  protected void bind()
  {
    service = Robolectric.buildService(EQService.class).create().get();
    // One binder serves both the tests' eq proxy and the activity's connection, so both talk to
    // the same service instance.
    IBinder binder = service.onBind(null);
    eq = IEqualizerService.Stub.asInterface(binder);
    // Registers the binder for an intent naming EQService, so the activity's bindService is
    // answered with this service.
    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
      new Intent(app(), EQService.class), new ComponentName(app(), EQService.class), binder);
  }

  protected EQActivity launch()
  {
    if (service == null)
    {
      bind();
    }
    activity = Robolectric.buildActivity(EQActivity.class).setup().visible().get();
    // Runs what setup posted to the paused main looper, such as the service connection callback,
    // before a test reads any view.
    idle(0);
    return activity;
  }

  protected void idle(long ms)
  {
    // Moves the looper's clock on by ms and runs every task due by then; 0 runs only what is
    // already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  protected <T extends View> T view(int id)
  {
    return activity.findViewById(id);
  }

  // The content of the latest popup, the preset menu.
  protected View popup()
  {
    return shadowOf(app()).getLatestPopupWindow().getContentView();
  }

  protected String text(int id)
  {
    return ((TextView) view(id)).getText().toString();
  }

  // A finger put down, moved and lifted on a view, at fractions of its width and height.
  protected void drag(int id, float x1, float y1, float x2, float y2)
  {
    View v = view(id);
    // The second point is repeated so the finger lifts where it moved; there are no steps between,
    // so the view sees one jump.
    float[][] points = {{x1, y1}, {x2, y2}, {x2, y2}};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    long now = SystemClock.uptimeMillis();
    for (int i = 0; i < 3; i++)
    {
      // Fractions become pixels in the view's own coordinates, e.g. 0.5 of a 200-pixel-wide view
      // is x 100.
      v.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], points[i][0] * v.getWidth(), points[i][1] * v.getHeight(), 0));
    }
    idle(0);
  }
}
