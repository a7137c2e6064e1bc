/*
 * Runs on each broadcast it receives. It starts the service only for the boot-completed action,
 * and only when auto_start_on_boot is stored as true; a missing setting counts as false.
 */
package com.fenvaro.equalizer10.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts EQService after the device boots, when the auto_start_on_boot setting is on.
 */
public class BootReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
      && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_start_on_boot", false))
    {
      // Starts the service without binding to it. EQService answers with START_STICKY, so the
      // system may recreate it after killing it.
      context.startService(new Intent(context, EQService.class));
    }
  }
}
