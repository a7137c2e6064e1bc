/*
 * Stand-in for the sensor check of the maker's OpenGL visualizer library, which can't be had here:
 * isCapable tells whether the device has the gyroscope that the sensor-driven types (4 and 6) need.
 */

package net.fenvaro.tool.visualizer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class OpenGLVisualizerSensorManager
{
  public boolean isCapable;

  public OpenGLVisualizerSensorManager(Context context, boolean listen)
  {
    SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    isCapable = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
  }
}
