package com.brivara.digitalprint.utils;

public class ClickUtils {

    private static long lastClickTime = 0;
    public final static long INTERVAL = 500;

    /**
     * Returns true if called less than INTERVAL ms after the last accepted click;
     * otherwise records this call as the last accepted click and returns false.
     */
    public static boolean isFastDoubleClick() {

        long time = System.currentTimeMillis();
        long timeDif = time - lastClickTime;
        // A zero or negative gap, such as after a clock change, counts as a normal click.
        if (timeDif > 0 && timeDif < INTERVAL) {
            // Rejected clicks leave lastClickTime unchanged.
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
