/*
 * Turns each camera frame into a capture decision returned as an Intent. processFrame copies the
 * frame into originalImage through native code, then runs its checks in a fixed order: brightness,
 * time since the last capture, autofocus and motion blur. It returns early at the first check that
 * fails, so only a frame that passes all of them can reach NoseDetect, which rotates and saves a
 * nose ROI under the static base path. setSize must run first because it allocates originalImage.
 * Every return goes through createResult, which also rolls the current optical-flow thumbnail
 * forward for the next frame's motion check.
 */
package org.torbevel.kypsdk.rnddcamera;

import android.content.Intent;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.NoseDetect;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.OpticalFlowBlur;

public class RNDDFrameProceccer {
    private int width = 1920;
    private int height = 1080;
    private final int DETECT_SKIP_MS = 50;
    private final int BURST_SHOT_SKIP_MS = 25;

    /**
     * Static, so all instances share it and each constructor call replaces it for every instance;
     * a null or empty path turns off saving in processFrame.
     */
    private static String imageSavingBasePath;

    public final OpticalFlowBlur optFlowBlur = new OpticalFlowBlur();
    private final NoseDetect noseDetect = new NoseDetect();

    private long startTime;

    private byte[] rarrForAndroid; // rgba pixel bytes, row by row
    private ByteBuffer buffForAndroid;
    private Mat originalImage;

    public native void setOriginalImageForAndroid_(long img, int width, int height);

    static {
        System.loadLibrary("opencv_java4");
        System.loadLibrary("kyp");
    }

    public RNDDFrameProceccer(String basePath) {
        imageSavingBasePath = basePath;
    }

    public Intent processFrame(
            int numCapture, Enums.Mode mode,
            int focusState, int sensorOrientation, boolean isBurstShotEnabled, double durationAfterCaptureMs) {
        startTime = System.nanoTime();

        Enums.Status status = Enums.Status.OK;

        // Create an original image in OpenCV
        setOriginalImageForAndroid(width, height);

        // Must come before every check, since brightness, focus and motion all read the crop and
        // thumbnail that it builds.
        optFlowBlur.setRoi(originalImage, width, height);


        // If preivew intensity is out of range,
        // return early because "area(nose being included in ROI)" shall be too dark/bright or overexposed as well.
        final HashMap<String, Object> ISOInfo = optFlowBlur.getISOInfo();
        status = (Enums.Status) ISOInfo.get("status"); // to get new status
        if (status != Enums.Status.OK) {
            assert status != null;
            optFlowBlur.currBlurRate = 1; // meaningless value to indicate "ROI was not detected nor optFlow was not calculated yet.
            return createResult(false, status, ISOInfo);
        }


        // A frame that arrives too soon after the last capture reports OK with no capture, before
        // focus or blur are measured, so currBlurRate keeps its previous value.
        if (willCaptureBeSkipped(mode, durationAfterCaptureMs))
            return createResult(false, Enums.Status.OK, ISOInfo);


        // Check whether current frame is focused or not
        final double focusOutRate = optFlowBlur.getFocusOutRate();
        if (!optFlowBlur.isFocused(focusState, focusOutRate)) {
            // An unfocused frame feeds its focus-out rate, not a motion rate, into the shared
            // smoothing window.
            status = optFlowBlur.setCurrBlurRate(focusOutRate);// to get new status
            return createResult(false, status, ISOInfo);
        }

        // When focused, calculate blur rate by optical flow (not due to shaken)
        final double motionBlurRate = optFlowBlur.getMotionBlurRate();
        // The status comes from the smoothed rate while isShaken judges the raw rate. A frame
        // whose raw rate is below 70 therefore goes on to detection even when the smoothed status
        // is a warning or out.
        status = optFlowBlur.setCurrBlurRate(motionBlurRate);// to get new status
        if (optFlowBlur.isShaken(motionBlurRate)) {
            return createResult(false, status, ISOInfo);
        }

        noseDetect.setRois(originalImage);
        noseDetect.rotateRoisForAndroid(sensorOrientation); // (ONLY MAIN) Rotate the image to make it vertical for android devices

        boolean isImageCaptured = false;
        // Without a base path no ROI is saved and isImageCaptured stays false, even in burst mode.
        if (imageSavingBasePath != null && !imageSavingBasePath.isEmpty()) {
            if (mode == Enums.Mode.DETECT) {
                if (isImageCaptured = noseDetect.detect()) { // found a nose
                    noseDetect.saveRoi(mode, imageSavingBasePath, numCapture);
                }
            } else if (mode == Enums.Mode.BURST_SHOT && isBurstShotEnabled) {
                // Burst shots skip detection, and saveRoi then stores the last ROI.
                isImageCaptured = true;
                noseDetect.saveRoi(mode, imageSavingBasePath, numCapture);
            }
        }

        return createResult(isImageCaptured, status, ISOInfo);
    }

    /**
     * Only refreshes originalImage from the camera; no check runs and nothing is saved.
     */
    public void captureProfile(int sensorOrientation) {
        setOriginalImageForAndroid(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Four bytes per RGBA pixel, so 1920 x 1080 gives 8,294,400 bytes.
        rarrForAndroid = new byte[height * width * 4];
        buffForAndroid = ByteBuffer.wrap(rarrForAndroid);
        // Rows equal height and columns equal width; processFrame hands this Mat's address to
        // native code, so it must exist first.
        originalImage = new Mat(height, width, CvType.CV_8UC4);
    }

    // =========================================================
    // Utility Functions
    // =========================================================
    private Intent createResult(
            boolean isImageCaptured,
            Enums.Status status,
            HashMap<String, Object> ISOInfo
    ) {
        Intent result = new Intent();
        result.putExtra("isImageCaptured", isImageCaptured);
        result.putExtra("status", status.name());
        result.putExtra("blurRate", optFlowBlur.currBlurRate);
        result.putExtra("nextISO", (int) ISOInfo.get("nextISO"));

        // Runs after blurRate is read and on every return path, so the next frame's motion rate is
        // compared against this frame's thumbnail.
        optFlowBlur.saveCurrRoi();

        return result;
    }

    /**
     * DETECT skips when fewer than 50 ms have passed and BURST_SHOT when fewer than 25 ms have
     * passed. For example, 30 ms skips DETECT but not BURST_SHOT, and PROFILE_CAPTURE is never
     * skipped.
     */
    private boolean willCaptureBeSkipped(Enums.Mode mode, double durationAfterCaptureMs) {
        boolean timeSkipFlag = false;

        if (mode == Enums.Mode.DETECT) {
            if (durationAfterCaptureMs < DETECT_SKIP_MS) timeSkipFlag = true;
        } else if (mode == Enums.Mode.BURST_SHOT) {
            if (durationAfterCaptureMs < BURST_SHOT_SKIP_MS) timeSkipFlag = true;
        }

        return timeSkipFlag;
    }

    // =========================================================
    // Communication with Android camera2 API
    // =========================================================
    private void setOriginalImageForAndroid(int width, int height) {
        setOriginalImageForAndroid_(originalImage.getNativeObjAddr(), width, height);
    }

    // =========================================================
    // For test
    // =========================================================
    private void drawTestRect(int texOut, Rect testRect) {
        // Draws a 2-pixel red outline into originalImage itself, then copies its bytes through
        // buffForAndroid into texture texOut.
        Imgproc.rectangle(
                originalImage, testRect,
                new Scalar(255, 0, 0 , 0), 2
        );
        originalImage.get(0, 0, buffForAndroid.array()); // To byte array(rgba, row by row)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texOut);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, height, width, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffForAndroid);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
