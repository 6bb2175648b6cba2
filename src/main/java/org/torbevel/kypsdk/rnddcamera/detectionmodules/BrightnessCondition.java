/*
 * Suggests the next camera ISO from a frame's mean intensity, for one brightness rule, dark or
 * bright, chosen by statusToCheck. Inside the rule's ISO band the ISO is divided by
 * intensity/divider and clamped to 50..800; hitting the clamp sets that rule's status, otherwise
 * the status is OK. The result map uses the status, nextISO and intensity keys that processFrame
 * reads.
 */
package org.torbevel.kypsdk.rnddcamera.detectionmodules;

import android.util.Log;

import java.util.HashMap;

import org.torbevel.kypsdk.rnddcamera.Enums;

public class BrightnessCondition {
    private final int MIN_ISO = 50;
    private final int MAX_ISO = 800;
    private final int min;
    private final int max;
    private final double divider;
    private final Enums.Status statusToCheck;
    private final boolean doesHaveGte;

    public BrightnessCondition(
            int min, int max, double divider,
            Enums.Status statusToCheck, boolean doesHaveGte
    ) {
        this.min = min;
        this.max = max;
        this.divider = divider;
        this.statusToCheck = statusToCheck;
        this.doesHaveGte = doesHaveGte;
    }

    public HashMap<String, Object> getISOInfo(int currISO, double intensity) {
        double nextISO = currISO;
        boolean equalCondition = false;
        Enums.Status status = Enums.Status.OK;

        if (statusToCheck == Enums.Status.BRIGHTNESS_TOO_DARK) {
            // doesHaveGte widens the band at one end: the dark rule then also accepts currISO
            // equal to max, and the bright rule accepts currISO equal to min. Outside the band
            // nextISO stays at currISO.
            if (doesHaveGte) equalCondition = currISO == max;
            if (currISO > min && (currISO < max || equalCondition)) {
                nextISO = currISO / (intensity / divider);
                if (nextISO > MAX_ISO){
                    // Example: currISO 400, intensity 40 and divider 100 give 1000, clamped to 800
                    // with BRIGHTNESS_TOO_DARK; intensity 50 gives exactly 800 and stays OK.
                    nextISO = MAX_ISO;
                    status = Enums.Status.BRIGHTNESS_TOO_DARK;
                }
            }
        } else if (statusToCheck == Enums.Status.BRIGHTNESS_TOO_BRIGHT) {
            if (doesHaveGte) equalCondition = currISO == min;
            if ((currISO > min || equalCondition) && currISO < max) {
                // Example: currISO 400, intensity 200, divider 100 gives 400 / 2 = 200.
                nextISO = currISO / (intensity / divider);
                if (nextISO < MIN_ISO){
                    // Example: currISO 100, intensity 250 and divider 100 give 40, raised to 50
                    // with BRIGHTNESS_TOO_BRIGHT.
                    nextISO = MIN_ISO ;
                    status = Enums.Status.BRIGHTNESS_TOO_BRIGHT;
                }
            }
        }

        Log.d("ReactNative", String.format("currISO: %d, intensity: %.2f, nextISO: %.2f, resultStatus: %s", currISO, intensity, nextISO, status.name()));

        HashMap<String, Object> result = new HashMap<>();
        result.put("status", status);
        // Truncated to int. Zero intensity drives both rules to infinity: the dark rule clamps it
        // to 800, the bright rule keeps it, and the cast makes it Integer.MAX_VALUE.
        result.put("nextISO", (int) nextISO);
        result.put("intensity", intensity);

        return result;
    }
}
