// Stand-in for Nokia UI com.nokia.mid.ui.DeviceControl: there are no real lights, it records the level asked for.
package com.nokia.mid.ui;

/** Device lights. Light 0 is the display backlight, the only light here. */
public final class DeviceControl {
    /** The level last passed to {@link #setLights}, or -1 before any call. For tests to read. */
    public static volatile int lastLightLevel = -1;

    private DeviceControl() {
    }

    /**
     * @param num the light: 0, the backlight
     * @param level 0 (off) to 100 (full)
     * @throws IllegalArgumentException for another light or a level outside 0..100
     */
    public static void setLights(int num, int level) {
        if (num != 0) {
            throw new IllegalArgumentException("no light " + num);
        }
        if (level < 0 || level > 100) {
            throw new IllegalArgumentException("level " + level);
        }
        // Only records the level; Nokia's class also sets the backlight.
        lastLightLevel = level;
    }
}
