package com.fenvaro.equalizer10.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mmstudio.bass.booster.R;

/**
 * The settings screen: vibration, start on boot and reverb, kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
  }
}
