package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API that Nokia phones have built in. The lights are the phone's
 * hardware: this keeps the level last set for each light, nothing more.
 */
public class DeviceControl {
    // Light 0, the display backlight, is the only one.
    public static final int[] levels = new int[1];

    public static void setLights(int num, int level) {
        levels[num] = level;
    }
}
