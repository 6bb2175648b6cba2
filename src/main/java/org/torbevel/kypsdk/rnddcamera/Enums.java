/*
 * Groups the per-frame status values, which processFrame reports by name, with the capture modes
 * and the Method pair.
 */
package org.torbevel.kypsdk.rnddcamera;

public class Enums {
    public enum Status {
        OK,
        BRIGHTNESS_TOO_BRIGHT,
        BRIGHTNESS_TOO_DARK,
        FOCUS_OUT,
        FOCUS_SHAKEN,
        BLUR_RATE_WARNING,
        BLUR_RATE_OUT
    }
    public enum Mode {
        PROFILE_CAPTURE,
        DETECT,
        BURST_SHOT
    }
    public enum Method {
        REGISTRATION,
        AUTHENTICATION
    }
}
