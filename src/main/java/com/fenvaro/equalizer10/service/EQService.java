/*
 * Keeps four audio effects on the output mix for as long as the service lives and serves them to
 * bound clients through a binder. onCreate builds the effects, seeds the music state and starts a
 * half-second poll on the handler. The poll and the binder's setEnabled report changes as
 * package-local broadcasts. A STOP start command or onDestroy calls release, which stops the poll,
 * drops the preference listener and releases every effect. Any binder call after that touches
 * released effects.
 */
package com.fenvaro.equalizer10.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import unnamed.IEqualizerService;

/**
 * Holds the equalizer, bass boost, virtualizer and reverb on the output mix (session 0) and serves
 * them to EQActivity through IEqualizerService.
 */
public class EQService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Broadcast actions: send() delivers EXIT, MUSIC_STATE and EQ_STATE, and onStartCommand reacts
   * to STOP.
   */
  public static final String actionExit = "com.mmstudio.bass.booster.action.EXIT";
  public static final String actionMusicState = "com.mmstudio.bass.booster.action.MUSIC_STATE";
  public static final String actionEqState = "com.mmstudio.bass.booster.action.EQ_STATE";
  public static final String actionStop = "com.mmstudio.bass.booster.action.STOP";
  public static int visualizerIndex = 0;
  public static String presetName;
  public static boolean firstBind = true;
  private Equalizer equalizer;
  private BassBoost bassBoost;
  private Virtualizer virtualizer;
  private PresetReverb reverb;
  private AudioManager audioManager;
  private SharedPreferences prefs;
  /**
   * The last music state that was broadcast; the poll compares against it so that it reports only
   * changes.
   */
  private boolean musicActive;
  private final Handler handler = new Handler();
  // Polls the music state and broadcasts each change, so the screen can hide or show its play
  // button.
  private final Runnable musicWatch = new Runnable()
  {
    public void run()
    {
      if (audioManager.isMusicActive() != musicActive)
      {
        musicActive = !musicActive;
        send(actionMusicState);
      }
      // Reposts itself, so the poll keeps running until release removes it.
      handler.postDelayed(this, 500);
    }
  };

  private final IEqualizerService.Stub binder = new IEqualizerService.Stub()
  {
    public boolean isEnabled()
    {
      return equalizer.getEnabled();
    }

    public void setEnabled(boolean enabled)
    {
      enableEffects(enabled);
      send(actionEqState);
    }

    public int getBandLevel(int band)
    {
      // Equalizer levels are in millibels, so dividing by 100 gives dB; integer division
      // truncates, so -250 mB gives -2.
      return equalizer.getBandLevel((short) band) / 100;
    }

    public void setBandLevel(int band, int level)
    {
      // Turns dB into millibels, so 3 becomes 300; the cast to short wraps any value past 32767
      // mB.
      equalizer.setBandLevel((short) band, (short) (level * 100));
    }

    public int getVolume()
    {
      return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume()
    {
      return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int step)
    {
      // Flag 0 changes the volume without showing the system volume panel.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
    }

    public int getBassBoostLevel()
    {
      // Bass boost and virtualizer strengths run from 0 to 1000.
      return bassBoost.getRoundedStrength();
    }

    public void setBassBoostLevel(int strength)
    {
      bassBoost.setStrength((short) strength);
    }

    // The bass boost stays off while the whole equalizer is off.
    public void setBassBoostEnabled(boolean enabled)
    {
      bassBoost.setEnabled(enabled && equalizer.getEnabled());
    }

    public int getVirtualizerStrength()
    {
      return virtualizer.getRoundedStrength();
    }

    public void setVirtualizerStrength(int strength)
    {
      virtualizer.setStrength((short) strength);
    }
  };

  @Override
  public void onCreate()
  {
    super.onCreate();
    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.registerOnSharedPreferenceChangeListener(this);
    visualizerIndex = prefs.getInt(getPackageName() + "visualizer_index", 0);
    equalizer = new Equalizer(0, 0);
    bassBoost = new BassBoost(0, 0);
    virtualizer = new Virtualizer(0, 0);
    // The bands start flat, the bass boost and the virtualizer at 0.
    for (short band = 0; band < 5; band++)
    {
      equalizer.setBandLevel(band, (short) 0);
    }
    bassBoost.setStrength((short) 0);
    virtualizer.setStrength((short) 0);
    reverb = new PresetReverb(0, 0);
    reverb.setPreset(PresetReverb.PRESET_LARGEHALL);
    // Must come after prefs is set and the reverb is built, because applyReverb reads both.
    enableEffects(true);
    // Seeds the state so that the first poll broadcasts only a real change.
    musicActive = audioManager.isMusicActive();
    handler.post(musicWatch);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // After a START_STICKY restart the intent can be null, which this guards.
    if (intent != null && actionStop.equals(intent.getAction()))
    {
      release();
      send(actionExit);
      stopSelf();
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy()
  {
    release();
    super.onDestroy();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if ("enable_reverb".equals(key))
    {
      applyReverb();
    }
  }

  /**
   * One switch for all four effects. Turning it on also re-enables the bass boost, even after
   * setBassBoostEnabled(false).
   */
  private void enableEffects(boolean enabled)
  {
    equalizer.setEnabled(enabled);
    bassBoost.setEnabled(enabled);
    virtualizer.setEnabled(enabled);
    applyReverb();
  }

  // The reverb is on only while both the setting and the equalizer are on.
  private void applyReverb()
  {
    // The reverb counts as on when the setting is missing.
    reverb.setEnabled(prefs.getBoolean("enable_reverb", true) && equalizer.getEnabled());
  }

  private void release()
  {
    // Stops the poll before the effects are released.
    handler.removeCallbacks(musicWatch);
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    equalizer.release();
    bassBoost.release();
    virtualizer.release();
    reverb.release();
  }

  private void send(String action)
  {
    // setPackage limits delivery to this app's own receivers.
    sendBroadcast(new Intent(action).setPackage(getPackageName()));
  }
}
