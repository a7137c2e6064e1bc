/*
 * Main equalizer screen. It binds to the equalizer service through EqualizerConnector, copies the
 * service's five band levels, bass boost, virtualizer strength, volume and on/off state into bars,
 * arc dials and labels, and sends user changes back through IEqualizerService. Presets come from
 * PresetStore. The preset name shown is kept in step with EQService.presetName by comparing the
 * five service band levels with each stored preset. A visualizer area cycles through ten modes
 * indexed by EQService.visualizerIndex: modes 0 to 3 draw renderers on a VisualizerView, and modes
 * 4 to 9 host a VisualViewProvider view, with audio linked only when RECORD_AUDIO is granted.
 * Service broadcasts, ads and billing feed into the same views, and onCreate binds the service
 * only after initViews and loading presets, because the connection callback writes to both.
 */
package com.fenvaro.equalizer10.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.equalizer10.service.EQService;
import com.fenvaro.equalizer10.view.ArcProgressView;
import com.fenvaro.equalizer10.view.EqulizerSeekBar;
import com.fenvaro.equalizer10.visualizer.VisualizerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mmstudio.bass.booster.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.tool.visualizer.OpenGLVisualizerSensorManager;
import net.fenvaro.tool.visualizer.VisualViewProvider;
import net.fenvaro.tool.visualizer.VisualizerBassBoosterActivity;

import unnamed.Analytics;
import unnamed.AdManager;
import unnamed.AdStateListener;
import unnamed.BannerAdListener;
import unnamed.BaseActivity;
import unnamed.ClickThrottle;
import unnamed.Config;
import unnamed.EqualizerConnector;
import unnamed.ExitListener;
import unnamed.IEqualizerService;
import unnamed.InterstitialListener;
import unnamed.PermissionHelper;
import unnamed.Preset;
import unnamed.PresetAdapter;
import unnamed.PresetStore;
import unnamed.ProductInfo;
import unnamed.PurchaseListener;
import unnamed.UiHelper;
import unnamed.VisualizerIndex;
import unnamed.LineRenderer;
import unnamed.BarRenderer;
import unnamed.CircleRenderer;
import unnamed.DualWaveRenderer;

/**
 * Implements the preference, click, purchase and exit callbacks so the activity receives them
 * itself. onClick works out which control was pressed by comparing the clicked view with the
 * stored view fields.
 */
@SuppressLint({ "NewApi" }) public class EQActivity extends BaseActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, PurchaseListener, ExitListener
{
  // The only permission checked before audio is linked to the visualizer. Every helper here is
  // passed request code 1 or 2, and onRequestPermissionsResult sends each code to a different
  // handler.
  private static final String[] RECORD_AUDIO_PERMISSIONS = { Manifest.permission.RECORD_AUDIO };
  // Static, so there is a single value per process; onCreate loads it from the enable_reverb
  // preference.
  public static boolean reverbEnabled = true;
  // Static as well; it is set from auto_start_on_boot in onCreate and again whenever that
  // preference changes.
  public static boolean autoStartOnBoot = false;
  LinearLayout adContainer;
  private AlertDialog permissionDialog;
  FrameLayout visualizerBackground;
  RelativeLayout visualizerContainer;
  // Provider for modes 4 to 9. startVisualizer releases and replaces it, and it is released and
  // nulled before the full-screen visualizer opens and in onDestroy.
  VisualViewProvider visualProvider;
  ImageView playButton;
  // Hides visualizerBackground when it finishes; it is restarted at 700 ms on each mode switch
  // that shows the background.
  HideTimer hideTimer;
  // Set by onExitConfirmed, then read and cleared when the interstitial closes, which exits the
  // app.
  boolean exitPending;
  // True when the bands match no stored preset; it decides whether the save entry appears in the
  // preset popup.
  boolean isUserPreset = false;
  // View whose action waits for the interstitial to close; onAdClosed acts only when it is
  // settingsButton.
  View pendingClickView;
  SharedPreferences prefs;
  private View closeButton;
  private View settingsButton;
  private ImageView eqOnOffButton;
  private View moreVisualButton;
  private View presetLayout;
  private TextView presetNameView;
  private ListView presetListView;
  private String[] reverbValues;
  private PresetStore presetStore;
  private List<Preset> presets;
  private PopupWindow presetPopup;
  private TextView saveUserView;
  private IEqualizerService eqService = null;
  // While true, band changes still reach the service but the preset name is not recomputed.
  boolean presetSyncSuspended = false;
  // Token from EqualizerConnector.bindService. If it is null, onCreate finishes the activity;
  // onDestroy passes it to unbindService.
  private EqualizerConnector.ServiceToken serviceHandle;
  private EqulizerSeekBar eqBar1;
  private EqulizerSeekBar eqBar2;
  private EqulizerSeekBar eqBar3;
  private EqulizerSeekBar eqBar4;
  private EqulizerSeekBar eqBar5;
  private TextView barLabel1;
  private TextView barLabel2;
  private TextView barLabel3;
  private TextView barLabel4;
  private TextView barLabel5;
  private ImageView leftDot;
  private ImageView rightDot;
  private ArcProgressView volumeArc;
  private ArcProgressView bassArc;
  private ArcProgressView virtualizerArc;
  // Mirrors the enable_vibration preference, which defaults to true when read.
  private boolean vibrationEnabled = false;
  private TextView cancelButton;
  private TextView payButton;
  private View presetLine;
  // Set to true only at the end of onServiceConnected and to false in onDestroy. Band writes and
  // all vibration feedback wait for it.
  private boolean serviceReady = false;
  // Set when no music was active at creation. The close button's long press uses it to decide
  // whether to send play/pause.
  private boolean shouldResumeMusic = false;
  private AudioManager audioManager;
  // Last value seen for each dial. bassLevel and virtualizerLevel are in arc units (a tenth of the
  // service level) and volumeLevel is in volume steps. New values are compared with these so the
  // buzz fires only on a change.
  int bassLevel;
  int virtualizerLevel;
  float volumeLevel;
  Vibrator vibrator;
  // Cleared in onPause and onResume and set again by resumeRunnable 200 ms after resume, so band
  // bars moved while the screen comes back do not vibrate.
  private boolean vibrateAllowed = true;
  private boolean visualizerPending = false;
  private VisualizerView visualizerView;
  // Set when the full-screen visualizer returns with request code 101.
  boolean returnedFromVisualizer = false;
  // True once startVisualizer runs, and false whenever a renderer mode (0 to 3) is chosen.
  private boolean providerActive = false;
  // Provider type last passed to startVisualizer from changeVisualizer.
  private int currentVisualMode = 0;
  // Runs resumeRunnable after the 200 ms delay set in onResume; onPause removes it so vibration
  // stays off while paused.
  private Handler resumeHandler = new Handler();
  private Runnable resumeRunnable = new Runnable()
  {
    @SuppressWarnings("ConstantConditions")
    public void run()
    {
      EQActivity.this.vibrateAllowed = true;
    }
  };

  // Posts bassBoosterLaunch 400 ms after the more-visualizers button is pressed; onDestroy removes
  // it.
  Handler delayHandler = new Handler();

  // Opens the app that handles the music-player action.
  private final View.OnClickListener musicPlayerClick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
      startActivity(intent);
    }
  };

  // Each of the three transport listeners sends one media-key press through sendMediaKey.
  private final View.OnClickListener playPauseClick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      sendMediaKey(MediaKeyAction.PLAY_PAUSE);
    }
  };

  private final View.OnClickListener previousClick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      sendMediaKey(MediaKeyAction.PREVIOUS);
    }
  };

  private final View.OnClickListener nextClick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      sendMediaKey(MediaKeyAction.NEXT);
    }
  };


  // Restarts the countdown so the background hides duration ms after the latest call. For example,
  // two switches 300 ms apart, each at 700 ms, hide the background 700 ms after the second.
  private void startHideTimer(long duration)
  {
    if (hideTimer == null)
    {
      this.hideTimer = new HideTimer(duration, 1000L);
    }
    // Cancelling first stops an older timer from hiding the background early.
    hideTimer.cancel();
    hideTimer = new HideTimer(duration, 1000L);
    hideTimer.start();
  }

  // Requests only the permissions not yet granted. When all are already granted, it links the
  // visualizer and reapplies the current mode at once, because no permission result will arrive.
  // Every caller here passes request code 1.
  private void requestPermissionsIfNeeded(final Activity activity, final String[] permissions, int requestCode)
  {
    List<String> deniedPermissions = new ArrayList<String>();

    for (String permission : permissions)
    {
      if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
      {
        deniedPermissions.add(permission);
      }
    }

    if (!deniedPermissions.isEmpty())
    {
      // Copies the list into an array because the request API takes String[].
      String[] deniedPermissionsArr = new String[deniedPermissions.size()];

      for (int i = 0; i < deniedPermissions.size(); i++)
      {
        deniedPermissionsArr[i] = deniedPermissions.get(i);
      }

      PermissionHelper.requestPermissions(activity, deniedPermissionsArr, requestCode);
    }
    else
    {
      // visualizerView can be null here: it is set to null before the full-screen visualizer opens
      // and stays null until visualizerRefresh finds it again.
      if (visualizerView != null)
      {
        visualizerView.link(0);
      }
      changeVisualizer(null);
    }

  }

  // Handles request code 1. The loop shows at most one dialog, for the first permission that was
  // denied while the helper still reports that a rationale should be shown; OK asks again and Exit
  // only closes the dialog. Afterwards the grant state is read again instead of relying on
  // grantResults, and the visualizer starts only when everything is granted.
  private void handlePermissionResult(final Activity activity, String[] permissions, int[] grantResults)
  {
    for (int i = 0; i < grantResults.length; i++)
    {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED &&
        PermissionHelper.shouldShowRationale(activity, permissions[i]))
      {

        AlertDialog.Builder builder = new AlertDialog.Builder(EQActivity.this);
        builder.setTitle(EQActivity.this.getString(R.string.tip));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(EQActivity.this.getString(R.string.permission_tip));
        builder.setPositiveButton(EQActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            requestPermissionsIfNeeded(activity, RECORD_AUDIO_PERMISSIONS, 1);
          }

        });
        builder.setNegativeButton(EQActivity.this.getString(R.string.exit), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        AlertDialog ad = builder.create();
        ad.show();
        break;
      }
    }

    List<String> deniedPermissions = new ArrayList<String>();
    for (String permission : permissions)
    {
      if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
      {
        deniedPermissions.add(permission);
      }
    }

    if (deniedPermissions.isEmpty())
    {
      visualizerView.link(0);
      changeVisualizer(null);
    }

  }

  // Simulates a full press of a media key by sending a down event and an up event with the same
  // timestamp. Whatever currently receives media buttons acts on it, so the app in control of
  // playback skips or toggles.
  private void sendMediaKey(MediaKeyAction mediaKeyAction)
  {
    Context context = getApplicationContext();
    KeyEvent keyEventDown = null, keyEventUp = null;
    long now = SystemClock.uptimeMillis();

    switch (mediaKeyAction)
    {
      case NEXT:
        keyEventDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        keyEventUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        break;
      case PREVIOUS:
        keyEventDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        keyEventUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        break;
      case PLAY_PAUSE:
        keyEventDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        keyEventUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        break;
      case STOP:
        keyEventDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        keyEventUp = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
        break;
    }

    // From KitKat, AudioManager.dispatchMediaKeyEvent delivers the pair directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      am.dispatchMediaKeyEvent(keyEventDown);
      am.dispatchMediaKeyEvent(keyEventUp);
    }
    else
    {
      // Older releases have no public API, so go through the hidden audio service
      try
      {
        // Any step of the reflective lookup can throw. A failure is printed and the remaining
        // steps are skipped.
        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
        Method getService = serviceManagerClass.getDeclaredMethod("checkService", String.class);
        IBinder retbinder = (IBinder) getService.invoke(null, "audio");
        Class<?> stubClass = Class.forName("android.media.IAudioService$Stub");
        Method asInterface = stubClass.getDeclaredMethod("asInterface", IBinder.class);
        Object audioService = asInterface.invoke(null, retbinder);
        Class<?> iaudioServiceClass = Class.forName("android.media.IAudioService");

        Method dispatchMediaKeyEvent = iaudioServiceClass.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
        dispatchMediaKeyEvent.invoke(audioService, keyEventDown);
        dispatchMediaKeyEvent = iaudioServiceClass.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
        dispatchMediaKeyEvent.invoke(audioService, keyEventUp);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  // True when every permission in the array is granted; an empty array gives true.
  private boolean hasAllPermissions(Activity activity, String[] permissions)
  {
    List<String> deniedPermissions = new ArrayList<String>();
    for (String permission : permissions)
    {
      if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
      {
        deniedPermissions.add(permission);
      }
    }
    if (!deniedPermissions.isEmpty())
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  // Compares the size bits of screenLayout, so large and extra-large screens count as tablets.
  // onCreate lets these rotate with the sensor and locks all others to portrait.
  public static boolean isTablet(Context context)
  {
    return (context.getResources().getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  // Same check-and-request flow as requestPermissionsIfNeeded, but callers pass request code 2, so
  // the result goes to handlePermissionDenied. Used from visualizer taps, the more button and the
  // return from app settings.
  private void requestPermissionsOrShowVisual(final Activity activity, String[] permissions, int requestCode)
  {
    List<String> deniedPermissions = new ArrayList<String>();
    for (String permission : permissions)
    {
      if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
      {
        deniedPermissions.add(permission);
      }
    }
    if (!deniedPermissions.isEmpty())
    {
      String[] deniedPermissionsArr = new String[deniedPermissions.size()];
      for (int i = 0; i < deniedPermissions.size(); i++)
      {
        deniedPermissionsArr[i] = deniedPermissions.get(i);
      }
      PermissionHelper.requestPermissions(activity, deniedPermissionsArr, requestCode);
    }
    else
    {
      visualizerView.link(0);
      changeVisualizer(null);
    }
  }

  // Handles request code 2. A dialog appears for the first denied permission whatever its
  // rationale state. OK opens the app's system settings (result 99) when the helper reports that
  // no rationale should be shown, and otherwise asks again with code 1. onActivityResult turns
  // result 99 into another code 2 request, so returning from settings checks again.
  private void handlePermissionDenied(final Activity activity, final String[] permissions, int[] grantResults)
  {
    for (int i = 0; i < grantResults.length; i++)
    {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(EQActivity.this);
        builder.setTitle(EQActivity.this.getString(R.string.tip));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(EQActivity.this.getString(R.string.permission_tip));
        // Copied into a final local so the anonymous listener can read which permission was
        // denied.
        final int deniedIndex = i;
        builder.setPositiveButton(EQActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            if (!PermissionHelper.shouldShowRationale(activity, permissions[deniedIndex]))
            {
              dialog.dismiss();
              startActivityForResult(createAppSettingsIntent(), 99);
            }
            else
            {
              dialog.dismiss();
              requestPermissionsIfNeeded(activity, RECORD_AUDIO_PERMISSIONS, 1);
            }
          }

        });
        builder.setNegativeButton(EQActivity.this.getString(R.string.exit), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
          }
        });
        builder.setCancelable(false);
        AlertDialog ad = builder.create();
        ad.show();
        break;
      }
    }


    // Reads the grant state again, because the dialog above does not block; if everything is
    // granted now, the visualizer starts at once.
    List<String> deniedPermissions = new ArrayList<String>();
    for (String permission : permissions)
    {
      if (PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
      {
        deniedPermissions.add(permission);
      }
    }
    if (deniedPermissions.isEmpty())
    {
      visualizerView.link(0);
      changeVisualizer(null);
    }
  }

  // Posts the mode switches that run 500 ms later; several cases replace it with a new Handler
  // before posting.
  Handler visualHandler = new Handler();


  // Builds a provider view of the given type that fills the container. The in-view visualizer and
  // any earlier provider are released first, so only one runs at a time. Sizes fall back to 0 when
  // visualizerView is null. Errors are printed and the container is left as it was.
  private void startVisualizer(int type)
  {
    try
    {
      visualizerView.clearRenderers();
      visualizerView.release();
      providerActive = true;
      if (visualProvider != null)
      {
        visualProvider.release();
        visualProvider = null;
      }


      // The provider is sized from the in-view visualizer's current width and height, which are
      // both 0 before layout.
      visualProvider = new VisualViewProvider(
        EQActivity.this, 0, visualizerView == null ? 0 : visualizerView.getWidth(), visualizerView == null ? 0 : visualizerView.getHeight());
      View visualView = visualProvider.setType(type)
        .build();
      // MATCH_PARENT on both axes makes the provider view fill the container, whatever size was
      // passed above.
      ViewGroup.LayoutParams lp = visualView.getLayoutParams();
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
      visualView.setLayoutParams(lp);

      if (visualizerContainer != null && visualizerContainer.getChildCount() > 0)
      {
        visualizerContainer.removeAllViews();
      }
      if (visualizerContainer != null)
      {
        visualizerContainer.addView(visualView);
      }


      // Starts only after the view is attached, then shows the container, which the calling cases
      // had hidden.
      visualProvider.start();
      visualizerContainer.setVisibility(View.VISIBLE);

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Chooses which key code sendMediaKey builds.
  public enum MediaKeyAction
  {
    NEXT,
    PLAY_PAUSE,
    PREVIOUS,
    STOP
  }


  // Called once, at the end of onCreate.
  private void refreshMusicState()
  {
    markMusicInactive();
  }

  private void markMusicInactive()
  {
    // Leaves shouldResumeMusic unchanged when audioManager is null or music is playing. Opening
    // the screen with nothing playing sets it to true.
    if (audioManager != null && !audioManager.isMusicActive())
    {
      shouldResumeMusic = true;
    }
  }

  // CountDownTimer used only for its end. onFinish hides the background overlay, and the
  // one-second ticks do nothing.
  class HideTimer extends CountDownTimer
  {
    public HideTimer(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
    }

    public void onFinish()
    {
      visualizerBackground.setVisibility(View.INVISIBLE);
    }

    public void onTick(long millisUntilFinished)
    {
    }
  }

  // Ad-free users load no ads. For everyone else, the SDK is initialised before either ad request.
  private void initAds()
  {
    if (!AdManager.isAdFree(this))
    {
      MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
      loadBannerAd();
      loadInterstitial();
    }
  }

  private void loadInterstitial()
  {
    // The loaded ad is stored in interstitialAd. Every place that shows it first checks that it is
    // loaded and that the user is not ad-free.
    AdManager.loadInterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", false, new InterstitialListener()
    {
      @Override
      public void onAdClosed()
      {
        super.onAdClosed();
        // exitPending is set by onExitConfirmed, so closing the ad then exits the app.
        if (exitPending)
        {
          exitPending = false;
          AdManager.exitApp(EQActivity.this);
        }
        // A settings click that triggered the ad opens settings only now, after the ad is gone,
        // with the same request code 209 as the direct path.
        if (pendingClickView == settingsButton)
        {
          startActivityForResult(new Intent(EQActivity.this, SettingsActivity.class), 209);
          pendingClickView = null;
        }
      }

      @Override
      public void onAdLoaded(InterstitialAd ad)
      {
        // Stored for later show calls; until this runs, interstitialAd is null and clicks take the
        // path without an ad.
        interstitialAd = ad;
      }

      @Override
      public void onAdFailedToLoad()
      {
        super.onAdFailedToLoad();
        Log.e("TAGF", "Interstitial_onAdFailedToLoad");
      }
    });
  }

  private void loadBannerAd()
  {
    adContainer = findViewById(R.id.adview);
    AdManager.loadBanner(this, adContainer, "YOUR_BANNER_AD_UNIT_ID", new BannerAdListener()
    {
      @Override
      public void onAdLoaded()
      {
        super.onAdLoaded();
        // The banner container stays hidden until an ad actually loads.
        adContainer.setVisibility(View.VISIBLE);
      }
    });
  }

  // Builds a new popup on each call. It reloads presets from PresetStore, wires the save, pick,
  // rename and delete actions, and sizes the popup to presetLayout's width. The caller shows it,
  // and dismissing it hides presetLine again. List positions 0 to 9 are treated as built-in
  // presets.
  private void showPresetMenu()
  {
    presetPopup = null;
    presets = presetStore.loadPresets();
    View contentView = EQActivity.this.getLayoutInflater().
      inflate(R.layout.preset_list_layout, null);

    presetListView = contentView.findViewById(R.id.preset_list);
    saveUserView = contentView.findViewById(R.id.save_user);

    saveUserView.setOnClickListener(new View.OnClickListener()
    {

      private InputMethodManager imm;

      public void onClick(View v)
      {
        try
        {
          // The popup is dismissed before the save dialog opens. An IllegalArgumentException from
          // dismiss is printed and ignored.
          if (presetPopup.isShowing())
          {
            presetPopup.dismiss();
          }
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }

        final Dialog dialog = new Dialog(EQActivity.this);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(EQActivity.this).inflate(R.layout.save_preset, null);
        window.setContentView(view);
        final EditText nameInput = view.findViewById(R.id.rename_etv);
        nameInput.requestFocus();
        // The keyboard is forced up so the name can be typed at once; each path that closes the
        // dialog hides it again with hideSoftInputFromWindow.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            // An empty name shows a hint toast and keeps the dialog open.
            if (!nameInput.getText().toString().equals(""))
            {
              final Preset preset = new Preset();
              preset.setName(nameInput.getText().toString());
              // Band values are parsed from the labels under the bars, which each bar listener
              // sets to its dB value as text; a label showing -3 saves -3 for that band.
              preset.setBand1(Integer.parseInt(barLabel1.getText().toString()));
              preset.setBand2(Integer.parseInt(barLabel2.getText().toString()));
              preset.setBand3(Integer.parseInt(barLabel3.getText().toString()));
              preset.setBand4(Integer.parseInt(barLabel4.getText().toString()));
              preset.setBand5(Integer.parseInt(barLabel5.getText().toString()));
              try
              {
                // If insertPreset throws, the replace dialog below opens. On success the new name
                // becomes current, and isUserPreset is cleared so the save entry is hidden next
                // time.
                presetStore.insertPreset(preset);
                presetNameView.setText(nameInput.getText().toString());
                EQService.presetName = nameInput.getText().toString();
                if (eqService != null)
                {
                  eqService.setBassBoostEnabled(true);
                }
                isUserPreset = false;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive())
                {
                  imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                }
                dialog.dismiss();

              }
              catch (Exception e)
              {
                // A preset with this name already exists: offer to replace it
                final Dialog replaceDialog = new Dialog(EQActivity.this);
                replaceDialog.show();
                replaceDialog.setCanceledOnTouchOutside(false);
                Window window = replaceDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View view = LayoutInflater.from(EQActivity.this).inflate(R.layout.replace_preset, null);
                window.setContentView(view);
                final View replace = view.findViewById(R.id.replace);
                replace.setOnClickListener(new View.OnClickListener()
                {
                  @Override
                  public void onClick(View v)
                  {
                    // Rebuilds the preset from the labels at the moment Replace is pressed.
                    // updatePreset then writes it under the typed name, and both dialogs close.
                    final Preset preset = new Preset();
                    preset.setName(nameInput.getText().toString());
                    preset.setBand1(Integer.parseInt(barLabel1.getText().toString()));
                    preset.setBand2(Integer.parseInt(barLabel2.getText().toString()));
                    preset.setBand3(Integer.parseInt(barLabel3.getText().toString()));
                    preset.setBand4(Integer.parseInt(barLabel4.getText().toString()));
                    preset.setBand5(Integer.parseInt(barLabel5.getText().toString()));
                    presetStore.updatePreset(preset, nameInput.getText().toString());
                    presetNameView.setText(nameInput.getText().toString());
                    EQService.presetName = nameInput.getText().toString();
                    try
                    {
                      if (eqService != null)
                      {
                        eqService.setBassBoostEnabled(true);
                      }
                    }
                    catch (RemoteException re)
                    {
                    }
                    isUserPreset = false;
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                    {
                      imm.hideSoftInputFromWindow(replace.getWindowToken(), 0);
                    }
                    replaceDialog.dismiss();
                    dialog.dismiss();
                  }
                });
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                {
                  @Override
                  public void onClick(View v)
                  {
                    // Cancel closes only the replace dialog, leaving the name dialog open so
                    // another name can be tried.
                    replaceDialog.cancel();
                  }
                });
              }
            }
            else
            {
              Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
            }


          }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive())
            {
              imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
            dialog.dismiss();
          }
        });
      }
    });

    // The save entry is offered only when the current bands match no stored preset.
    if (isUserPreset)
    {
      saveUserView.setVisibility(View.VISIBLE);
    }
    else
    {
      saveUserView.setVisibility(View.GONE);
    }


    PresetAdapter adapter = new PresetAdapter(EQActivity.this, presets);
    presetListView.setAdapter(adapter);

    presetListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> listView, View view, int position, long id)
      {
        // Selecting a row copies its name to the label and to EQService.presetName, clears
        // isUserPreset, then sets each bar's dB value from the preset's bands.
        EQActivity.this.presetNameView.setText(presets.get(position).getName());
        EQService.presetName = presets.get(position).getName();
        isUserPreset = false;
        try
        {
          if (presetPopup.isShowing())
          {
            presetPopup.dismiss();
          }
        }
        catch (IllegalArgumentException e)
        {
          e.printStackTrace();
        }

        try
        {
          if (eqService != null)
          {
            eqService.setBassBoostEnabled(true);
          }
          EqulizerSeekBar[] eqBarList = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};

          for (int i = 0; i < eqBarList.length; i++)
          {
            Log.e("TAGF", "Equalizer = " + presets.get(position).getBand1());
          }
          // Bars are in band order: index 0 takes band1 and index 4 takes band5.
          eqBarList[0].setDBValue(presets.get(position).getBand1());
          eqBarList[1].setDBValue(presets.get(position).getBand2());
          eqBarList[2].setDBValue(presets.get(position).getBand3());
          eqBarList[3].setDBValue(presets.get(position).getBand4());
          eqBarList[4].setDBValue(presets.get(position).getBand5());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });

    presetListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {

      private InputMethodManager imm;

      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
      {

        // The built-in presets can be neither renamed nor deleted
        if (position <= 9)
        {
          // Returning true marks the long press on a protected row as handled.
          Toast.makeText(EQActivity.this, EQActivity.this.getResources().getString(R.string.preset_no_edited_no_Deleted), Toast.LENGTH_SHORT).show();
          return true;
        }
        else
        {
          // Editable rows give a 30 ms buzz when vibration is enabled, then swap the popup for a
          // rename/delete dialog filled in with the preset's name.
          if (vibrationEnabled)
          {
            vibrator.vibrate(new long[]{0, 30}, -1);
          }
          try
          {
            if (presetPopup.isShowing())
            {
              presetPopup.dismiss();
            }
          }
          catch (IllegalArgumentException e)
          {
            e.printStackTrace();
          }


          final Dialog dialog = new Dialog(EQActivity.this);
          dialog.show();
          dialog.setCanceledOnTouchOutside(false);
          Window window = dialog.getWindow();
          window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          View editView = LayoutInflater.from(EQActivity.this).inflate(R.layout.edit_preset, null);
          window.setContentView(editView);
          final EditText nameInput = editView.findViewById(R.id.rename_etv);
          nameInput.setText(presets.get(position).getName());
          nameInput.requestFocus();
          imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
          imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
          editView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View v)
            {
              // Deleting the preset now shown resets the label to the user string and sets
              // isUserPreset, so the save entry comes back. The band levels are left as they are.
              presetStore.deletePreset(presets.get(position));
              if (presetNameView.getText().equals(presets.get(position).getName()))
              {
                presetNameView.setText(R.string.user);

                EQService.presetName = getString(R.string.user);
                if (eqService != null)
                {
                  try
                  {
                    eqService.setBassBoostEnabled(true);
                  }
                  catch (RemoteException re)
                  {
                  }
                }

                isUserPreset = true;
              }
              imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
              if (imm.isActive())
              {
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
              }
              dialog.dismiss();
            }
          });
          editView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              if (!nameInput.getText().toString().equals(""))
              {
                try
                {
                  // updatePreset stores the new name. The current label follows only when it
                  // showed this preset's name.
                  presetStore.updatePreset(presets.get(position), nameInput.getText().toString());
                  if (presetNameView.getText().equals(presets.get(position).getName()))
                  {
                    presetNameView.setText(nameInput.getText().toString());
                    EQService.presetName = nameInput.getText().toString();
                    if (eqService != null)
                    {
                      eqService.setBassBoostEnabled(true);
                    }
                    isUserPreset = false;
                  }
                  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  if (imm.isActive())
                  {
                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                  }
                  dialog.dismiss();
                }
                catch (Exception e)
                {

                  // Only failures whose message starts with UNIQUE get a toast saying the name is
                  // taken. Any other failure leaves the dialog open with no message.
                  final String errorMsg = e.getMessage();
                  if (errorMsg.startsWith("UNIQUE"))
                  {
                    Toast.makeText(
                      EQActivity.this, EQActivity.this.getString(R.string.toast_isHavePreset), Toast.LENGTH_SHORT)
                      .show();
                  }
                }
              }
              else
              {
                Toast.makeText(EQActivity.this, EQActivity.this.getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
              }
            }
          });


          return false;
        }

      }
    });


    // The width matches presetLayout so the list drops down flush under it; the height wraps the
    // rows.
    presetPopup = new PopupWindow(contentView,
      presetLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

    presetPopup.setOutsideTouchable(true);
    // The background drawable, outside touch and focus together let a tap outside the popup or
    // Back close it.
    presetPopup.setBackgroundDrawable(new BitmapDrawable());
    presetPopup.setFocusable(true);
    presetPopup.setAnimationStyle(R.style.popwin_anim_style);
    presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        presetLine.setVisibility(View.INVISIBLE);
      }
    });

  }

  // Each setup method adds one renderer with its own paint. Callers clear the existing renderers
  // first, so only one draws at a time.
  private void setupLineVisualizer()
  {
    Paint paint = new Paint();
    paint.setStrokeWidth(3f);
    paint.setAntiAlias(true);
    paint.setColor(Color.rgb(0, 184, 254));
    LineRenderer lineRenderer = new LineRenderer(3, paint, true, true);
    visualizerView.addRenderer(lineRenderer);
  }

  private void setupBarVisualizer()
  {
    Paint paint = new Paint();
    paint.setStrokeWidth(8f);
    paint.setAntiAlias(true);
    // LIGHTEN blending keeps the brighter of the bar and background pixels where they overlap.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
    paint.setColor(Color.argb(255, 0, 234, 255));
    BarRenderer barRenderer = new BarRenderer(paint, 32, true);
    visualizerView.addRenderer(barRenderer);
  }

  private void setupCircleVisualizer()
  {
    Paint paint = new Paint();
    paint.setStrokeWidth(3f);
    paint.setAntiAlias(true);
    paint.setColor(Color.argb(255, 222, 92, 143));
    CircleRenderer circleRenderer = new CircleRenderer(paint, true);
    visualizerView.addRenderer(circleRenderer);
  }

  // Two paints are passed to DualWaveRenderer: a thin translucent one and a thicker, mostly opaque
  // white one.
  private void setupDualWaveVisualizer()
  {
    Paint paint = new Paint();
    paint.setStrokeWidth(1f);
    paint.setAntiAlias(true);
    paint.setColor(Color.argb(88, 0, 128, 255));

    Paint linePaint = new Paint();
    linePaint.setStrokeWidth(5f);
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.argb(188, 255, 255, 255));

    DualWaveRenderer dualWaveRenderer = new DualWaveRenderer(paint, linePaint, true);
    visualizerView.addRenderer(dualWaveRenderer);
  }

  // Raises the service volume by one step and shows it on the arc and in volumeLevel. At 14 with a
  // maximum of 15 it goes to 15; at 15 nothing changes.
  private void increaseVolume()
  {
    try
    {
      int step = eqService.getVolume();
      // A new step is applied only while it stays within 0 and the maximum step, the bound that
      // the volume arc uses too. Any failure, including a service that is not yet bound, is
      // swallowed.
      if (step + 1 <= eqService.getMaxVolume())
      {
        int newStep = step + 1;
        eqService.setVolume(newStep);
        volumeArc.setValue(newStep);
        volumeLevel = newStep;
      }
    }
    catch (Exception e)
    {
    }
  }

  // Lowers the volume by one step and stops at 0: 1 becomes 0, and 0 stays 0. A null service
  // throws inside the try and is ignored.
  private void decreaseVolume()
  {
    try
    {
      int step = eqService.getVolume();
      if (step - 1 >= 0)
      {
        int newStep = step - 1;
        eqService.setVolume(newStep);
        volumeArc.setValue(newStep);
        volumeLevel = newStep;
      }
    }
    catch (Exception e)
    {
    }


  }

  // Opens this app's page in system settings, where its permissions can be changed.
  private Intent createAppSettingsIntent()
  {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", getPackageName(), null));
    return intent;
  }

  // Hands the product list to AdManager before billing starts, so billing begins with the products
  // already set.
  @Override
  public void onPurchasesUpdated(ArrayList<ProductInfo> products)
  {
    AdManager.setProducts(products);
    AdManager.startBilling(this);
  }

  // Called from a click (view not null), it moves to the next or previous of ten modes. Called
  // with null, it reapplies the current EQService.visualizerIndex, as after binding, after a
  // permission grant and after visualizerRefresh. The index is saved under the package name
  // followed by visualizer_index. Modes 0 to 3 draw on visualizerView. Most of modes 4 to 9 show
  // the overlay, start the 700 ms hide timer and start a provider 500 ms later; mode 4 posts on
  // the existing handler.
  public void changeVisualizer(View view)
  {
    try
    {
      if (visualizerView != null)
      {

        if (view != null && forwardVisual)
        {
          // Forward wraps with modulo: from 9, 10 % 10 gives 0.
          EQService.visualizerIndex++;
          EQService.visualizerIndex = EQService.visualizerIndex % 10;
        }
        else if (view != null && !forwardVisual)
        {
          // Java's % keeps the sign, so stepping back from 0 gives -1 % 10 = -1, and the next line
          // adds 10 to reach 9.
          EQService.visualizerIndex--;
          EQService.visualizerIndex = EQService.visualizerIndex % 10;
          EQService.visualizerIndex = EQService.visualizerIndex < 0 ? EQService.visualizerIndex + 10 : EQService.visualizerIndex;
        }

        if (prefs != null)
        {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt(getPackageName() + "visualizer_index", EQService.visualizerIndex);
          editor.apply();
        }


        // A one-element array so the delayed runnables can clear the reference. A sensor manager
        // is created on every call, whatever the mode.
        final OpenGLVisualizerSensorManager[] sensorManagers = new OpenGLVisualizerSensorManager[1];
        sensorManagers[0] = new OpenGLVisualizerSensorManager(this, false);

        // Provider modes map to provider types as follows: 4 to 1, 5 to 4, 6 to 0, 7 to 3, 8 to 6,
        // 9 to 2. Modes 5 and 8 can fall back to a neighbouring type.
        switch (EQService.visualizerIndex)
        {
          case 0: // 1st choose visualizer
            // The forward branch, which a click from mode 9 reaches, hides the container, shows
            // visualizerView and releases any provider before the line renderer is added.
            if (!forwardVisual)
            {
              providerActive = false;
            }
            else
            {
              visualizerContainer.setVisibility(View.INVISIBLE);
              visualizerView.setVisibility(View.VISIBLE);
              if (visualProvider != null)
              {
                visualProvider.release();
              }
            }
            providerActive = false;
            // The visualizer is linked only when recording is granted; the renderers are swapped
            // either way.
            if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
            {
              visualizerView.link(0);
            }
            visualizerView.clearRenderers();
            setupLineVisualizer();
            break;
          case 1: // 2nd choose visualizer
            // Clears any provider view left in the container before drawing on visualizerView.
            visualizerContainer.removeAllViews();
            providerActive = false;
            if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
            {
              visualizerView.link(0);
            }
            visualizerView.clearRenderers();
            setupBarVisualizer();
            break;
          case 2: // 3rd choose visualizer
            visualizerContainer.removeAllViews();
            providerActive = false;
            if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
            {
              visualizerView.link(0);
            }
            visualizerView.clearRenderers();
            setupDualWaveVisualizer();
            break;
          case 3: // 4th choose visualizer
            // The backward branch, reached from provider mode 4, releases the provider and shows
            // visualizerView. The overlay then covers the change for 700 ms and the container is
            // emptied after 500 ms. Going forward from mode 2 empties it at once.
            if (!forwardVisual)
            {
              visualizerContainer.setVisibility(View.INVISIBLE);
              visualizerView.setVisibility(View.VISIBLE);
              if (visualProvider != null)
              {
                visualProvider.release();
                visualProvider = null;
              }
              if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
              {
                visualizerView.link(0);
              }
            }
            if (!forwardVisual)
            {
              visualizerBackground.setVisibility(View.VISIBLE);
              startHideTimer(700);
              visualHandler = new Handler();
              visualHandler.postDelayed(new Runnable()
              {
                @SuppressWarnings("ConstantConditions")
                public void run()
                {
                  visualizerContainer.removeAllViews();
                }
              }, 500);
            }
            else
            {
              visualizerContainer.removeAllViews();
            }
            providerActive = false;
            if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
            {
              visualizerView.link(0);
            }
            visualizerView.clearRenderers();
            setupCircleVisualizer();
            break;
          case 4:
            // Hides the container and shows the overlay. The provider view appears 500 ms later
            // and the overlay hides at 700 ms, so the switch happens behind it.
            visualizerContainer.setVisibility(View.INVISIBLE);

            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                startVisualizer(1);
                currentVisualMode = 1;
              }
            }, 500);
            break;
          case 5:
            visualizerContainer.setVisibility(View.INVISIBLE);
            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler = new Handler();
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                if (sensorManagers[0] != null)
                {
                  // Without the needed sensor, skip to the neighbouring visualizer
                  if (!sensorManagers[0].isCapable)
                  {
                    sensorManagers[0] = null;

                    // Going forward, it shows mode 6's type 0 and moves the index to 6; going
                    // backward, mode 4's type 1 and index 4. The index saved to preferences above
                    // stays 5.
                    if (forwardVisual)
                    {
                      startVisualizer(0);
                      currentVisualMode = 0;
                      EQService.visualizerIndex += 1;
                    }
                    else
                    {
                      startVisualizer(1);
                      currentVisualMode = 1;
                      EQService.visualizerIndex -= 1;
                    }

                  }
                  else
                  {
                    // With the sensor available, provider type 4 runs for this mode.
                    startVisualizer(4);
                    currentVisualMode = 4;
                  }
                }
              }
            }, 500);
            break;

          case 6:
            visualizerContainer.setVisibility(View.INVISIBLE);

            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler = new Handler();
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                startVisualizer(0);
                currentVisualMode = 0;
              }
            }, 500);
            break;
          case 7:
            // Same overlay timing as mode 4, using provider type 3 with its own catch around the
            // start.
            visualizerContainer.setVisibility(View.INVISIBLE);

            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler = new Handler();
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                try
                {
                  startVisualizer(3);

                  currentVisualMode = 3;
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }, 500);

            break;
          case 8:
            visualizerContainer.setVisibility(View.INVISIBLE);
            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler = new Handler();
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                // Like mode 5: without the sensor, forward shows type 2 and moves the index to 9,
                // and backward shows type 3 and moves it to 7. With the sensor, type 6 runs.
                if (sensorManagers[0] != null)
                {
                  if (!sensorManagers[0].isCapable)
                  {
                    sensorManagers[0] = null;

                    if (forwardVisual)
                    {
                      startVisualizer(2);
                      currentVisualMode = 2;
                      EQService.visualizerIndex += 1;
                    }
                    else
                    {
                      startVisualizer(3);
                      currentVisualMode = 3;
                      EQService.visualizerIndex -= 1;
                    }
                  }
                  else
                  {
                    startVisualizer(6);
                    currentVisualMode = 6;
                  }
                }
              }
            }, 500);
            break;

          case 9:
            // The backward branch, reached from renderer mode 0, clears and releases
            // visualizerView, releases any provider and empties the container before the delayed
            // provider start.
            if (!forwardVisual)
            {
              if (visualizerView != null)
              {
                visualizerView.clearRenderers();
                visualizerView.release();
              }
              if (visualProvider != null)
              {
                visualProvider.release();
                visualProvider = null;
              }
              if (visualizerContainer != null)
              {
                visualizerContainer.removeAllViews();
              }
            }
            visualizerContainer.setVisibility(View.INVISIBLE);

            visualizerBackground.setVisibility(View.VISIBLE);
            startHideTimer(700);
            visualHandler = new Handler();
            visualHandler.postDelayed(new Runnable()
            {
              @SuppressWarnings("ConstantConditions")
              public void run()
              {
                startVisualizer(2);
                currentVisualMode = 2;
              }
            }, 500);
            break;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // Looks up every view, sets the click listeners and wires the three dials and five band bars to
  // the service. It needs audioManager, which onCreate sets first, for the volume dial's maximum.
  // Dial and bar callbacks that fire before binding skip the service calls because eqService is
  // still null.
  public void initViews()
  {
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    playButton = findViewById(R.id.play);
    playButton.setOnClickListener(this);
    moreVisualButton = findViewById(R.id.moreVisualBtn);
    moreVisualButton.setOnClickListener(this);
    settingsButton = findViewById(R.id.settings_btn);
    settingsButton.setOnClickListener(this);
    closeButton = findViewById(R.id.close_btn);
    closeButton.setOnClickListener(this);
    // A long press on close stops the service with actionStop and buzzes if allowed. It sends
    // play/pause when music plays now but was idle when the screen was created, then finishes
    // without the exit dialog.
    closeButton.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        startService(new Intent(EQActivity.this, EQService.class).setAction(EQService.actionStop));
        if (vibrationEnabled && serviceReady)
        {
          vibrator.vibrate(new long[]{0, 30}, -1);
        }
        Toast.makeText(EQActivity.this, "EQ Bass has stoped.", Toast.LENGTH_SHORT).show();
        if (audioManager != null && audioManager.isMusicActive() && shouldResumeMusic)
        {
          sendMediaKey(MediaKeyAction.PLAY_PAUSE);
        }
        finish();
        return false;
      }
    });

    visualizerView = findViewById(R.id.visualizer);
    visualizerContainer = findViewById(R.id.visualizerView2);
    visualizerBackground = findViewById(R.id.visualizerView_bg);

    presetLayout = findViewById(R.id.preset_layout);
    presetNameView = findViewById(R.id.preset_tv);
    presetLine = findViewById(R.id.preset_line);
    presetLayout.setOnClickListener(this);

    reverbValues = getResources().getStringArray(R.array.reverb_valune);
    eqOnOffButton = findViewById(R.id.eq_off_on_btn);
    eqOnOffButton.setOnClickListener(this);

    leftDot = findViewById(R.id.red_pot1);
    rightDot = findViewById(R.id.red_pot2);

    volumeArc = findViewById(R.id.volume_level);
    // The arc's maximum is the music stream's maximum index, so values set from the service are
    // volume steps; a maximum of 15 lets the arc hold 0 to 15.
    volumeArc.setMaxValue(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    volumeArc.setEnable(true);
    bassArc = findViewById(R.id.bassboot_level);
    bassArc.setEnable(true);
    ProgressBar mediaPlayProgress = findViewById(R.id.progress);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      mediaPlayProgress.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
    }
    // The in-view visualizer and the provider container share visualizerClick, so taps work in
    // every mode.
    visualizerView.setOnClickListener(visualizerClick);
    visualizerContainer.setOnClickListener(visualizerClick);

    virtualizerArc =
      findViewById(R.id.virtualizer_level);
    virtualizerArc.setEnable(true);
    eqBar1 = findViewById(R.id.eq_bar1);
    eqBar2 = findViewById(R.id.eq_bar2);
    eqBar3 = findViewById(R.id.eq_bar3);
    eqBar4 = findViewById(R.id.eq_bar4);
    eqBar5 = findViewById(R.id.eq_bar5);

    barLabel1 = findViewById(R.id.bar1_bottom_tv);
    barLabel2 = findViewById(R.id.bar2_bottom_tv);
    barLabel3 = findViewById(R.id.bar3_bottom_tv);
    barLabel4 = findViewById(R.id.bar4_bottom_tv);
    barLabel5 = findViewById(R.id.bar5_bottom_tv);

    bassArc
      .setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener()
      {
        public void onPercentChange(int percent)
        {
          Log.e("TAGF", "bass_percent = " + percent);
          try
          {
            if (bassLevel != percent)
            {
              if (vibrationEnabled && serviceReady)
              {
                vibrator.vibrate(new long[]{0, 15}, -1);
              }
              bassLevel = percent;
            }
            // The service receives ten times the arc value, so 50 becomes 500. bassLevel only
            // tracks changes for the vibration check; the level itself is sent on every callback
            // while the service is bound.
            if (eqService != null)
            {
              eqService.setBassBoostLevel(percent * 10);
            }

          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      });

    volumeArc
      .setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener()
      {
        public void onPercentChange(int percent)
        {
          try
          {
            if (eqService != null)
            {
              // Converts the percentage to a volume step, truncating; 50 percent of a maximum of
              // 15 is 7.5, which becomes 7. The service and volumeLevel change only when the step
              // differs, so small moves within one step send nothing.
              int volume = (int) (percent / 100.0D * eqService.getMaxVolume());
              if (volumeLevel != volume)
              {
                eqService.setVolume(volume);
                if (vibrationEnabled && serviceReady)
                {
                  vibrator.vibrate(new long[]{0, 15}, -1);
                }

                volumeLevel = volume;

              }
            }
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      });

    virtualizerArc
      .setOnPercentChangeListener(new ArcProgressView.OnPercentChangeListener()
      {
        public void onPercentChange(int percent)
        {
          try
          {
            // Same scheme as the bass dial: a buzz on change, and on every callback while bound
            // the service gets ten times the percentage (30 becomes 300).
            if (virtualizerLevel != percent)
            {
              if (vibrationEnabled && serviceReady)
              {
                vibrator.vibrate(new long[]{0, 15}, -1);
              }
              virtualizerLevel = percent;
            }

            if (eqService != null)
            {
              eqService.setVirtualizerStrength(percent * 10);
            }
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      });


    // Bars and labels are paired by index, so bar i writes band i and shows its value in label i.
    EqulizerSeekBar[] eqBarList = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};
    final TextView[] labels = {barLabel1, barLabel2, barLabel3, barLabel4, barLabel5};

    for (int i = 0; i < eqBarList.length; i++)
    {
      final int band = i;
      eqBarList[i].setOnSeekBarChangeListener(new EqulizerSeekBar.OnSeekBarChangeListener()
      {
        public void onProgressChanged(int dB, boolean touchStarted, boolean touchEnded, boolean fromUser)
        {
          try
          {
            if ((eqService != null) && (serviceReady))
            {
              // band is the bar's position 0..4, captured per iteration so that each listener
              // writes only its own band.
              eqService.setBandLevel(band, dB);
              // After each change the five service levels are compared with every preset in order,
              // and the first full match sets the name and ends the scan. Each mismatch before it
              // sets the user label, so with no match the label ends as user and isUserPreset is
              // true; an empty list changes nothing.
              if (!presetSyncSuspended)
              {
                for (int i = 0; i < presets.size(); i++)
                {
                  if ((eqService.getBandLevel(0) == presets.get(i).getBand1()) && (eqService.getBandLevel(1) == presets.get(i).getBand2()) && (eqService.getBandLevel(2) == presets.get(i).getBand3()) && (eqService.getBandLevel(3) == presets.get(i).getBand4()) && (eqService.getBandLevel(4) == presets.get(i).getBand5()))
                  {
                    presetNameView.setText(presets.get(i).getName());
                    EQService.presetName = presets.get(i).getName();
                    if (eqService != null)
                    {
                      eqService.setBassBoostEnabled(true);
                    }
                    isUserPreset = false;
                    break;
                  }
                  else
                  {
                    presetNameView.setText(R.string.user);
                    EQService.presetName = getString(R.string.user);
                    if (eqService != null)
                    {
                      eqService.setBassBoostEnabled(true);
                    }
                    isUserPreset = true;
                  }
                }
              }
            }
            // The label is updated even while unbound, so it always shows the bar's dB value;
            // saving a preset reads these labels.
            labels[band].setText("" + dB);
            // Vibration needs fromUser as well as vibrateAllowed. vibrateAllowed is false while
            // paused and for 200 ms after resume.
            if ((vibrationEnabled) && (serviceReady) && (fromUser))
            {
              if (vibrateAllowed)
              {
                vibrator.vibrate(new long[]{0, 15}, -1);
              }
            }
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      });
    }
  }

  // Runs when the exit dialog is confirmed. If an interstitial is ready it is shown, and the exit
  // waits for onAdClosed through exitPending; otherwise the activity finishes now.
  @Override
  public void onExitConfirmed()
  {
    exitPending = true;
    if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isAdFree(this))
    {
      interstitialAd.show();
    }
    else
    {
      finish();
    }
  }


  // Direction for the next changeVisualizer step: true moves to the next mode, false to the
  // previous one. visualizerClick sets it to true before each switch.
  private boolean forwardVisual = true;


  // On connect, copies the service state into the UI in a fixed order: bands, preset name, volume,
  // bass, virtualizer, enabled look, then the visualizer. serviceReady is set last, so
  // band-listener callbacks during this fill skip the service write and the buzz.
  private ServiceConnection eqServiceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      eqService = IEqualizerService.Stub.asInterface(binder);
      try
      {
        EQService.firstBind = false;
        eqBar1.setDBValue(eqService.getBandLevel(0));
        eqBar2.setDBValue(eqService.getBandLevel(1));
        eqBar3.setDBValue(eqService.getBandLevel(2));
        eqBar4.setDBValue(eqService.getBandLevel(3));
        eqBar5.setDBValue(eqService.getBandLevel(4));
        Log.e("TAGF", eqService.getBandLevel(0) + 15 + "_" + (eqService.getBandLevel(1) + 15) + "_" + (eqService.getBandLevel(2) + 15));
        // Same first-match scan as in the band listener, over the presets loaded in onCreate
        // before the bind call.
        for (int i = 0; i < presets.size(); i++)
        {
          if ((eqService.getBandLevel(0) == presets.get(i).getBand1()) && (eqService.getBandLevel(1) == presets.get(i).getBand2()) && (eqService.getBandLevel(2) == presets.get(i).getBand3()) && (eqService.getBandLevel(3) == presets.get(i).getBand4()) && (eqService.getBandLevel(4) == presets.get(i).getBand5()))
          {
            presetNameView.setText(presets.get(i).getName());
            EQService.presetName = presets.get(i).getName();
            if (eqService != null)
            {
              eqService.setBassBoostEnabled(true);
            }
            isUserPreset = false;
            break;
          }
          else
          {
            presetNameView.setText(R.string.user);
            EQService.presetName = getString(R.string.user);
            if (eqService != null)
            {
              eqService.setBassBoostEnabled(true);
            }
            isUserPreset = true;
          }
        }


        // The current volume step, the same reading the volume keys use.
        // A value of 0 leaves the arc unchanged but is still stored.
        int vol = eqService.getVolume();
        if (vol > 0)
        {
          volumeArc.setValue(vol);
        }
        volumeLevel = vol;
        // The service level goes to the arc unchanged, while bassLevel keeps a tenth of it (500
        // gives 50), the units that the dial callback compares.
        int bass = eqService.getBassBoostLevel();
        bassArc.setValue(bass);
        bassLevel = bass / 10;
        int virtualizer = eqService.getVirtualizerStrength();
        virtualizerArc.setValue(virtualizer);
        virtualizerLevel = virtualizer / 10;
        // A disabled equalizer greys out the bars, dials, labels and preset picker and shows the
        // off artwork; the enabled branch restores full colour.
        if (!eqService.isEnabled())
        {
          eqBar1.setEqEnable(false);
          eqBar2.setEqEnable(false);
          eqBar3.setEqEnable(false);
          eqBar4.setEqEnable(false);
          eqBar5.setEqEnable(false);
          presetNameView.setEnabled(false);
          presetLayout.setEnabled(false);
          eqOnOffButton.setImageResource(R.drawable.desktop_1and1_button01_off);
          virtualizerArc.setEnable(false);
          volumeArc.setEnable(false);
          bassArc.setEnable(false);
          leftDot.setImageResource(R.drawable.iocn_dot_off);
          rightDot.setImageResource(R.drawable.iocn_dot_off);
          barLabel1.setTextColor(Color.argb(128, 255, 255, 255));
          barLabel2.setTextColor(Color.argb(128, 255, 255, 255));
          barLabel3.setTextColor(Color.argb(128, 255, 255, 255));
          barLabel4.setTextColor(Color.argb(128, 255, 255, 255));
          barLabel5.setTextColor(Color.argb(128, 255, 255, 255));
          presetNameView.setTextColor(Color.rgb(99, 99, 99));
        }
        else
        {
          presetNameView.setEnabled(true);
          presetLayout.setEnabled(true);
          eqOnOffButton.setImageResource(R.drawable.desktop_1and1_button01_on);
          virtualizerArc.setEnable(true);
          volumeArc.setEnable(true);
          bassArc.setEnable(true);
          leftDot.setImageResource(R.drawable.iocn_dot);
          rightDot.setImageResource(R.drawable.iocn_dot);
          presetNameView.setTextColor(Color.rgb(244, 244, 244));
          barLabel1.setTextColor(Color.rgb(255, 255, 255));
          barLabel2.setTextColor(Color.rgb(255, 255, 255));
          barLabel3.setTextColor(Color.rgb(255, 255, 255));
          barLabel4.setTextColor(Color.rgb(255, 255, 255));
          barLabel5.setTextColor(Color.rgb(255, 255, 255));
        }
        // Starts the current visualizer mode without stepping it.
        changeVisualizer(null);
        serviceReady = true;
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }

    }

    // eqService becomes null, so the dial and bar callbacks skip the service until the next
    // connection.
    public void onServiceDisconnected(ComponentName name)
    {
      eqService = null;
    }
  };
  Handler visualizerRefreshHandler = new Handler();
  // Posted 500 ms after the full-screen visualizer returns. visualizerView was set to null then,
  // so it is looked up again and relinked if recording is allowed. The saved mode is reapplied and
  // both click listeners are attached again.
  Runnable visualizerRefresh = new Runnable()
  {
    public void run()
    {
      visualizerView = findViewById(R.id.visualizer);
      if (hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
      {
        visualizerView.link(0);
      }
      EQActivity.this.changeVisualizer(null);
      visualizerView.setOnClickListener(visualizerClick);
      visualizerContainer.setOnClickListener(visualizerClick);
    }
  };
  // Handles the three service broadcasts registered in onCreate: exit closes the screen, music
  // state swaps the play and more buttons, and eq state redraws the enabled or disabled look.
  private BroadcastReceiver eqReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals(EQService.actionExit))
      {
        finish();
      }
      else if (intent.getAction().equals(EQService.actionMusicState))
      {
        // The play button shows only while no music is active. The more button appears only when
        // play is hidden and showMoreButton is still true; whenever play shows, more is hidden.
        if (playButton != null)
        {
          if (audioManager.isMusicActive())
          {
            playButton.setVisibility(View.GONE);
          }
          else
          {
            playButton.setVisibility(View.VISIBLE);
          }
          if (playButton.getVisibility() == View.GONE)
          {
            if (showMoreButton)
            {
              moreVisualButton.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            moreVisualButton.setVisibility(View.GONE);
          }


        }
      }
      else if (intent.getAction().equals(EQService.actionEqState))
      {
        // Ignored until bound, because the state is read from the service.
        if (eqService != null)
        {
          Log.e("TAGF", "_onReceive");

          try
          {
            if (!eqService.isEnabled())
            {
              eqBar1.setEqEnable(false);
              eqBar2.setEqEnable(false);
              eqBar3.setEqEnable(false);
              eqBar4.setEqEnable(false);
              eqBar5.setEqEnable(false);
              presetNameView.setEnabled(false);
              presetLayout.setEnabled(false);
              presetNameView.setTextColor(Color.rgb(99, 99, 99));
              eqOnOffButton.setImageResource(R.drawable.desktop_1and1_button01_off);
              virtualizerArc.setEnable(false);
              volumeArc.setEnable(false);
              bassArc.setEnable(false);
              leftDot.setImageResource(R.drawable.iocn_dot_off);
              rightDot.setImageResource(R.drawable.iocn_dot_off);
              barLabel1.setTextColor(Color.argb(128, 255, 255, 255));
              barLabel2.setTextColor(Color.argb(128, 255, 255, 255));
              barLabel3.setTextColor(Color.argb(128, 255, 255, 255));
              barLabel4.setTextColor(Color.argb(128, 255, 255, 255));
              barLabel5.setTextColor(Color.argb(128, 255, 255, 255));
            }
            else
            {
              eqBar1.setEqEnable(true);
              eqBar2.setEqEnable(true);
              eqBar3.setEqEnable(true);
              eqBar4.setEqEnable(true);
              eqBar5.setEqEnable(true);
              presetLayout.setEnabled(true);
              presetNameView.setEnabled(true);
              presetNameView.setTextColor(Color.rgb(244, 244, 244));
              barLabel1.setTextColor(Color.rgb(255, 255, 255));
              barLabel2.setTextColor(Color.rgb(255, 255, 255));
              barLabel3.setTextColor(Color.rgb(255, 255, 255));
              barLabel4.setTextColor(Color.rgb(255, 255, 255));
              barLabel5.setTextColor(Color.rgb(255, 255, 255));
              eqOnOffButton.setImageResource(R.drawable.desktop_1and1_button01_on);
              virtualizerArc.setEnable(true);
              volumeArc.setEnable(true);
              bassArc.setEnable(true);
              leftDot.setImageResource(R.drawable.iocn_dot);
              rightDot.setImageResource(R.drawable.iocn_dot);
            }
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  };


  // Message 2 slides the more button in with top_in if it is not visible; message 1 slides it out
  // with top_out and hides it. Visualizer taps schedule message 1 four seconds after message 2.
  private Handler visualizerMessageHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 2:
          if (moreVisualButton.getVisibility() != View.VISIBLE)
          {
            moreVisualButton.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.top_in);
            moreVisualButton.startAnimation(animation);
          }
          break;
        case 1:
          Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.top_out);
          moreVisualButton.startAnimation(animation);
          moreVisualButton.setVisibility(View.GONE);
          break;
      }
    }
  };
  // Whether the more button may appear by itself. It is loaded from is_show_more_btn_key and set
  // to false, and saved, after the first visualizer switch by tap.
  private boolean showMoreButton = true;

  // Without the recording permission, a tap only requests it with code 2. With it, the more button
  // is shown and a hide is scheduled 4000 ms later, replacing any earlier hide, so the button
  // stays up four seconds after the last tap.
  private View.OnClickListener visualizerClick = new View.OnClickListener()
  {
    @SuppressWarnings("ConstantConditions")
    public void onClick(View view)
    {
      if (!hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
      {
        requestPermissionsOrShowVisual(EQActivity.this, RECORD_AUDIO_PERMISSIONS, 2);
      }
      else
      {
        visualizerMessageHandler.removeMessages(1);
        visualizerMessageHandler.sendEmptyMessage(2);
        visualizerMessageHandler.sendEmptyMessageDelayed(1, 4000);
        // A switch needs music playing (play button gone), the more button not gone, and the
        // overlay off screen; the overlay is showing while a provider switch is under way. The
        // more-button check sees the state from before message 2 above, because that message is
        // handled later on the main thread.
        if (playButton.getVisibility() == View.GONE && moreVisualButton.getVisibility() != View.GONE)
        {
          if (visualizerBackground.getVisibility() != View.VISIBLE)
          {
            // Taps that ClickThrottle rejects, given a 600 ms window, are dropped.
            if (!ClickThrottle.isThrottled(600))
            {
              // The first switch by tap stores false under is_show_more_btn_key, so later
              // music-state updates no longer raise the more button on their own.
              if (showMoreButton)
              {
                showMoreButton = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("is_show_more_btn_key", showMoreButton);
                editor.apply();
              }
              forwardVisual = true;
              changeVisualizer(view);
            }
          }
        }
      }
    }
  };


  // Keeps vibrationEnabled and autoStartOnBoot in step with the settings screen while this
  // activity is alive; the values are read from the activity's own prefs field.
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    if ("enable_vibration".equals(key))
    {
      this.vibrationEnabled = this.prefs.getBoolean("enable_vibration", true);
    }
    else
    {
      if ("auto_start_on_boot".equals(key))
      {
        this.autoStartOnBoot = this.prefs.getBoolean("auto_start_on_boot", false);
      }
      else
      {
        if ("enable_reverb".equals(key))
        {
        }
      }
    }
  }


  // Works out which control was pressed by comparing the view with the stored fields. An
  // ActivityNotFoundException or NullPointerException from any branch is printed instead of being
  // thrown.
  @SuppressWarnings("ConstantConditions")
  public void onClick(View v)
  {
    try
    {
      if (v == cancelButton)
      {
        permissionDialog.cancel();
      }
      else if (v == payButton)
      {
        // First tries the store app's launch intent, turned into a view of the listing. If that
        // throws, for instance because the package is missing and the launch intent is null, a
        // plain view intent is used.
        try
        {
          Uri uri = Uri.parse("market://details?id=com.example.equalizer.pay");
          Intent i = getPackageManager().getLaunchIntentForPackage("com.android.vending").setAction(Intent.ACTION_VIEW);
          i.setData(uri);
          startActivity(i);
        }
        catch (Exception e)
        {
          Uri uri = Uri.parse("market://details?id=com.example.equalizer.pay");
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        }
        Analytics.logEvent(this, "getpay");
      }
      else if (v == settingsButton)
      {
        // With a ready interstitial, settings open from onAdClosed after the ad, through
        // pendingClickView; otherwise they open now. Request code 209 lets onActivityResult remove
        // the banner if the user is ad-free by then.
        if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isAdFree(this))
        {
          interstitialAd.show();
          pendingClickView = settingsButton;
        }
        else
        {
          startActivityForResult(new Intent(this, SettingsActivity.class), 209);
        }
      }
      else if (v == closeButton)
      {
        AdManager.showExitDialog(this, true);
      }
      else if (v == moreVisualButton)
      {

        // Before the full-screen visualizers open, the in-view visualizer and any provider are
        // released. visualizerView stays null until visualizerRefresh finds it again.
        if (!hasAllPermissions(EQActivity.this, RECORD_AUDIO_PERMISSIONS))
        {
          requestPermissionsOrShowVisual(EQActivity.this, RECORD_AUDIO_PERMISSIONS, 2);
        }
        else
        {
          if (visualizerView != null)
          {
            visualizerView.release();
            visualizerView = null;
          }
          if (visualizerContainer != null)
          {
            if (visualProvider != null)
            {
              visualProvider.release();
              visualProvider = null;
            }
          }
          Log.e("TAGF", "跳转到四个频谱");


          if ((delayHandler != null))
          {
            // The launch is posted 400 ms after the releases above; onDestroy removes it if the
            // activity ends first.
            delayHandler.postDelayed(bassBoosterLaunch, 400);
          }
        }
      }
      else if (v == eqOnOffButton)
      {
        // pendingClickView is cleared so closing this ad does not open settings; the toggle goes
        // ahead at once either way.
        if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isAdFree(this))
        {
          interstitialAd.show();
          pendingClickView = null;
        }
        try
        {
          if (vibrationEnabled && serviceReady)
          {
            vibrator.vibrate(new long[]{0, 30}, -1);
          }
          // Flips the service's enabled state. A null eqService ends up in the
          // NullPointerException catch below.
          eqService.setEnabled(!eqService.isEnabled());
        }
        catch (RemoteException re)
        {
          re.printStackTrace();
        }
        catch (NullPointerException npe)
        {
          npe.printStackTrace();
        }
      }
      else if (v == presetLayout)
      {
        // showPresetMenu builds a new popup, which is then shown under the preset name with
        // presetLine made visible; the dismiss listener hides the line again.
        showPresetMenu();
        try
        {
          if (presetPopup.isShowing())
          {
            presetPopup.dismiss();
          }
          else
          {
            presetLine.setVisibility(View.VISIBLE);
            presetPopup.showAsDropDown(this.presetNameView, 0, 0);
          }
        }
        catch (IllegalArgumentException e)
        {

          e.printStackTrace();
        }
      }
      else if (v == playButton)
      {
        try
        {
          // Opens the music player; when no app handles the action, a toast says so.
          startActivity(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
        }
        catch (Exception e)
        {
          Toast.makeText(this, R.string.can_not_open_musicplayer, Toast.LENGTH_SHORT).show();
        }
      }
    }
    catch (ActivityNotFoundException ane)
    {
      ane.printStackTrace();
    }
    catch (NullPointerException npe)
    {
      npe.printStackTrace();
    }
  }

  // Order matters here: the service is started, the window feature is requested before
  // setContentView, audioManager is set before initViews reads the stream maximum, presets are
  // loaded before the bind whose callback scans them, and refreshMusicState runs last.
  protected void onCreate(Bundle savedInstanceState)
  {
    AdManager.loadAppList(this, EQActivity.this, "V2/MediaAppList.xml");
    startService(new Intent(this, EQService.class));
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView adds the content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    UiHelper.setupWindow(this);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    // Large screens get sensor rotation; all others are locked to portrait.
    if (isTablet(this))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    else
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    // From Lollipop, the translucent flags set above are cleared and replaced with layout flags
    // and transparent bar colours, so the content draws under both system bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
          View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    }

    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


    setContentView(R.layout.main_layout);

    // When consent is denied, the app asks for the recording permission with code 1; the other two
    // callbacks do nothing.
    AdManager.checkConsent(this, 1, false, false, true, false, new AdStateListener()
    {
      @Override
      public void onShown()
      {

      }

      @Override
      public void onResult(boolean status)
      {

      }

      @Override
      public void onDenied()
      {
        requestPermissionsIfNeeded(EQActivity.this, RECORD_AUDIO_PERMISSIONS, 1);
      }
    });


    IntentFilter eq_filter = new IntentFilter();
    eq_filter.addAction(EQService.actionExit);
    eq_filter.addAction(EQService.actionMusicState);
    eq_filter.addAction(EQService.actionEqState);
    // Unregistered in onDestroy.
    registerReceiver(this.eqReceiver, eq_filter);
    IntentFilter vol_filter = new IntentFilter();
    vol_filter.addAction("android.media.VOLUME_CHANGED_ACTION");

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.registerOnSharedPreferenceChangeListener(this);
    showMoreButton = prefs.getBoolean("is_show_more_btn_key", true);
    vibrationEnabled = prefs.getBoolean("enable_vibration", true);
    autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
    reverbEnabled = prefs.getBoolean("enable_reverb", true);
    initViews();
    presetStore = new PresetStore(this);
    presets = presetStore.loadPresets();
    // The initial button state uses the same rule as the music-state broadcast.
    if (audioManager.isMusicActive())
    {
      playButton.setVisibility(View.GONE);
    }
    else
    {
      playButton.setVisibility(View.VISIBLE);
    }
    if (playButton.getVisibility() == View.GONE)
    {
      if (showMoreButton)
      {
        moreVisualButton.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      moreVisualButton.setVisibility(View.GONE);
    }


    // A null token means the bind failed, and the screen closes.
    serviceHandle = EqualizerConnector.bindService(this, eqServiceConnection);
    if (serviceHandle == null)
    {
      finish();
    }

    // Ads are not initialised when Config.loggingEnabled is set; prepareAds runs in both cases.
    if (Config.loggingEnabled)
    {

    }
    else
    {
      initAds();

    }
    AdManager.prepareAds(this);

    refreshMusicState();


  }

  // Cancels the pending refresh and launch runnables first so they cannot run on released views.
  // It then clears serviceReady, releases both visualizers, unbinds, unregisters the receiver and
  // releases ads before calling the superclass.
  @SuppressWarnings("ConstantConditions")
  public void onDestroy()
  {
    if (visualizerRefreshHandler != null)
    {
      visualizerRefreshHandler.removeCallbacks(visualizerRefresh);
    }
    if (delayHandler != null)
    {
      delayHandler.removeCallbacks(bassBoosterLaunch);
    }

    serviceReady = false;

    if (visualizerView != null)
    {
      visualizerView.release();
    }
    if (visualProvider != null)
    {
      visualProvider.release();
      visualProvider = null;
    }
    EqualizerConnector.unbindService(this.serviceHandle);
    unregisterReceiver(this.eqReceiver);
    AdManager.releaseAds();
    super.onDestroy();
  }


  // The volume keys step the service volume instead; returning true marks them as handled so the
  // superclass does not act on them. All other keys go to the superclass.
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result;
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_VOLUME_UP:
        Log.e("onKeyDown", "==KEYCODE_VOLUME_UP");
        increaseVolume();
        result = true;
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        Log.e("onKeyDown", "==KEYCODE_VOLUME_DOWN");
        decreaseVolume();
        result = true;
        break;
      default:
        result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  // Back opens the same exit dialog as the close button instead of finishing at once.
  @Override
  public void onBackPressed()
  {
    AdManager.showExitDialog(this, true);
  }

  // Cancels a pending resumeRunnable so it cannot turn band-bar vibration back on while paused,
  // then turns it off.
  protected void onPause()
  {
    if (resumeHandler != null)
    {
      resumeHandler.removeCallbacks(resumeRunnable);
    }
    vibrateAllowed = false;
    super.onPause();
    Analytics.pauseTracking(this);
  }

  // Code 1 comes from the startup and retry requests; code 2 comes from visualizer taps, the more
  // button and the return from app settings. Each code goes to its own handler.
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (1 == requestCode)
    {
      handlePermissionResult(this, permissions, grantResults);
    }
    if (2 == requestCode)
    {
      handlePermissionDenied(this, permissions, grantResults);
    }


  }

  // Syncs the volume arc with the music stream's current index, which may have changed while the
  // screen was away, and blocks band-bar vibration for 200 ms.
  protected void onResume()
  {
    if (audioManager != null)
    {
      if (volumeArc != null)
      {
        volumeArc.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
      }
    }
    vibrateAllowed = false;
    if (resumeHandler != null)
    {
      resumeHandler.postDelayed(resumeRunnable, 200);
    }
    super.onResume();
    AdManager.onResumeAds(this);
    Analytics.resumeTracking(this);

    // With music playing, the more button shows if it is still allowed; otherwise it appears
    // briefly and the message handler hides it after 4000 ms.
    if (playButton != null && audioManager.isMusicActive())
    {
      if (playButton.getVisibility() == View.GONE)
      {
        if (showMoreButton)
        {
          moreVisualButton.setVisibility(View.VISIBLE);
        }
        else
        {
          visualizerMessageHandler.removeMessages(1);
          visualizerMessageHandler.sendEmptyMessage(2);
          visualizerMessageHandler.sendEmptyMessageDelayed(1, 4000);
        }
      }
      else
      {
        moreVisualButton.setVisibility(View.GONE);
      }
    }

  }

  // Request 99 is the return from app settings and retries the request with code 2. Request 101 is
  // the full-screen visualizer, and request 209 is the settings screen.
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 99)
    {
      requestPermissionsOrShowVisual(EQActivity.this, RECORD_AUDIO_PERMISSIONS, 2);
    }

    if (requestCode == 101)
    {
      // Brings the index reported by the full-screen visualizer into 0 to 9: a negative value gets
      // 10 added, then the result is taken modulo 10. So -1 becomes 9 and 12 becomes 2.
      VisualizerIndex.index = VisualizerIndex.index < 0 ? VisualizerIndex.index + 10 : VisualizerIndex.index;
      EQService.visualizerIndex = VisualizerIndex.index;
      EQService.visualizerIndex = EQService.visualizerIndex % 10;
      returnedFromVisualizer = true;
      if (interstitialAd != null && interstitialAd.isLoaded() && !AdManager.isAdFree(this))
      {
        interstitialAd.show();
        pendingClickView = null;
      }
      // Both visualizers are released here and rebuilt by visualizerRefresh 500 ms later.
      if (visualizerView != null)
      {
        visualizerView.release();
        visualizerView = null;
      }
      if (visualProvider != null)
      {
        visualProvider.release();
        visualProvider = null;
      }
      visualizerRefreshHandler.postDelayed(visualizerRefresh, 500);

    }
    if (requestCode == 209)
    {
      // The banner is removed only once the user is ad-free.
      if (adContainer != null && AdManager.isAdFree(this))
      {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
      }
    }
  }

  // Posted by the more button. The result comes back with request code 101, where the index it
  // reports becomes the current mode.
  Runnable bassBoosterLaunch = new Runnable()
  {
    public void run()
    {
      Intent intent = new Intent(EQActivity.this, VisualizerBassBoosterActivity.class);
      // 参数:int AudioSessionId, int OpenGl Visual index
      intent.putExtra("AUDIOSESSION_ID", 0);
      intent.putExtra("VISUALIZER_INDEX", EQService.visualizerIndex);
      startActivityForResult(intent, 101);
    }
  };
  // Latest loaded interstitial. It is null until an ad loads, and every place that shows it also
  // checks isLoaded and the ad-free state.
  InterstitialAd interstitialAd;
}
