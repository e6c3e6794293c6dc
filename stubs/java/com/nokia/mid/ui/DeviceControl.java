/*
 * Stand-in, on the compile path only: the Nokia UI device API (backlight control), which no
 * package registry serves. There is no device here to drive, so setLights throws and
 * BacklightController falls back to its standard flash.
 */
package com.nokia.mid.ui;

public class DeviceControl {
   public static void setLights(int num, int level) {
      throw new RuntimeException("DeviceControl is not available");
   }
}
