/*
 * Holds shared timing values; MIN_ is passed to Handler.postDelayed, so it counts milliseconds.
 */
package org.torbevel.kypsdk.common;

public class MDelay {
    public static int MIN_ = 30;
    public static int UI_MIN = 100;
    public static int ANI_CALENDAR = 500;
    public static int UPDATE_ = 500;
    public static int TOAST_SHORT = 800;
    public static int TOAST_LONG = 1300;
}
