/*
 * Passes the frame and five reusable ROI Mats to native code by address, then detects and saves a
 * nose image from those ROIs. The calls go in order: setRois, then rotateRoisForAndroid to turn
 * each ROI upright, then detect to pick the first ROI with a nose. saveRoi comes last: it writes a
 * PNG and resets the chosen index and the landmarks slot.
 */
package org.torbevel.kypsdk.rnddcamera.detectionmodules;

import android.util.Log;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.torbevel.kypsdk.rnddcamera.Enums;

public class NoseDetect {
    private final int NUM_NOSE_ROIS = 5;
    private final String EXTENSION = ".png";

    private Mat[] noseRois = {
            new Mat(), new Mat(), new Mat(), new Mat(), new Mat()
    };
    private boolean[] detectionResults = new boolean[NUM_NOSE_ROIS];
    /**
     * One-element array handed to native code along with the ROIs; slot 0 goes to every detect and
     * save call and is reset to 0 after a save.
     */
    private long[] landmarksAddrForAndroid = { 0L };

    /**
     * A value of -1 means no ROI is chosen. saveRoi in DETECT mode needs a prior detect() that
     * returned true, or this index is out of range.
     */
    private int savingRoiIndex = -1;

    public int[] testRectElements = {662, 242, 595};

    private native void setNoseRois_(long img, long[] noseRois, int size, long[] landmarksAddrs);
    private native boolean detectNose_(long noseRoi, long ptrLandmarks);
    private native void saveNoseRoi_(String mode, long noseRoi, long ptrLandmarks, String imageSavingBasePath, int numCapture, String extension);
    private native void drawTestRoi_(int texOut, long img, int width, int height, int[] testRectElements);

    public void setRois(Mat originalImage) {
        long[] addrsNoseRois = new long[NUM_NOSE_ROIS];
        for (int i = 0; i < NUM_NOSE_ROIS; i++) {
            addrsNoseRois[i] = noseRois[i].getNativeObjAddr();
        }
        setNoseRois_(originalImage.getNativeObjAddr(), addrsNoseRois, NUM_NOSE_ROIS, landmarksAddrForAndroid);
    }

    // Rotates the ROI by 90 degrees depending on the sensor orientation, then mirrors it horizontally
    public void rotateRoiForAndroid(Mat roi, int sensorOrientation) {
        int rotateFlag = 0;

        if (sensorOrientation == 90) {
            // rotate 90 degrees clockwise
            rotateFlag = Core.ROTATE_90_CLOCKWISE;
        } else {
            // rotate 90 degrees counterclockwise
            rotateFlag = Core.ROTATE_90_COUNTERCLOCKWISE;
        }
        // Any orientation other than 90 rotates counterclockwise.
        Core.rotate(roi, roi, rotateFlag);
        Core.flip(roi, roi, 1);
    }

    public void rotateRoisForAndroid(int sensorOrientation) {
        // Each ROI is rotated and mirrored in place.
        for (Mat roi : noseRois) rotateRoiForAndroid(roi, sensorOrientation);
    }

    public boolean detect() {
        // 1. Detect nose within all nose rois
        for (int i = 0; i < NUM_NOSE_ROIS; i++) {
            detectionResults[i] = detectNose_(noseRois[i].getNativeObjAddr(), landmarksAddrForAndroid[0]);
        }

        // 2. Check whether any ROI detects a nose
        for (int i = 0; i < NUM_NOSE_ROIS; i++) {
            // All five detections run before this scan, and the lowest index wins: if ROIs 1 and 3
            // both detect, savingRoiIndex becomes 1.
            if (detectionResults[i]) {
                savingRoiIndex = i;
                return true;
            }
        }
        return false;
    }

    public void saveRoi(Enums.Mode mode, String imageSavingBasePath, int numCapture) {
        Log.d("ReactNative", String.format("save noseRoi %d", savingRoiIndex));

        // DETECT saves the ROI chosen by detect() and BURST_SHOT saves the last ROI, index 4; any
        // other mode saves nothing but still resets the state.
        if (mode == Enums.Mode.DETECT)
            saveNoseRoi_(mode.name(), noseRois[savingRoiIndex].getNativeObjAddr(), landmarksAddrForAndroid[0], imageSavingBasePath, numCapture, EXTENSION);
        else if (mode == Enums.Mode.BURST_SHOT)
            saveNoseRoi_(mode.name(), noseRois[NUM_NOSE_ROIS - 1].getNativeObjAddr(), landmarksAddrForAndroid[0], imageSavingBasePath, numCapture, EXTENSION);

        // Reset variables after saving image
        savingRoiIndex = -1;
        landmarksAddrForAndroid[0] = 0;
    }

    // =========================================================
    // For test
    // =========================================================
    public void drawTestRect(int texOut, Mat originalImage) {
        // The frame size here is fixed at 1920 x 1080 rather than taken from originalImage.
        drawTestRoi_(texOut, originalImage.getNativeObjAddr(), 1920, 1080, this.testRectElements);
    }
}
