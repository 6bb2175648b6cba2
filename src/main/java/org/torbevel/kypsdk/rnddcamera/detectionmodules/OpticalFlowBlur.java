/*
 * Measures frame quality on a 256 x 256 centre crop: native code rates focus on the grayscale crop
 * and rates motion between a 32 x 32 thumbnail of it and the previous frame's thumbnail. On each
 * frame setRoi must run before the rate getters, and saveCurrRoi runs after them to roll the
 * thumbnail forward. Focus and motion rates share one smoothing window, whose result sets
 * currBlurRate and a blur status.
 */
package org.torbevel.kypsdk.rnddcamera.detectionmodules;

import android.hardware.camera2.CaptureResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.torbevel.kypsdk.rnddcamera.Enums;

public class OpticalFlowBlur {
    public int currISO = 0;
    public double currBlurRate = 0.0; // [0~1]

    private Mat prevOpticalFlowRoi;
    private Mat currOpticalFlowRoi;
    private Mat focusOutRoi;
    private ArrayList<Double> blurRatesForSmoothing = new ArrayList<Double>();

    private BrightnessCondition[] brightnessCheckList;

    public OpticalFlowBlur() {
        // Previous and current 32x32 grayscale ROIs are compared to calculate the motion blur rate.
        prevOpticalFlowRoi = new Mat(32, 32, CvType.CV_8U);
        currOpticalFlowRoi = new Mat();
        // Center ROI of the original image, used to calculate the focus-out rate.
        focusOutRoi = new Mat();
    }

    // (ONLY MAIN) Create an ROI image from the original image
    public void setRoi(Mat originalImage, int width, int height) {

        // A 256 x 256 window centred on the frame, so width and height must each be at least 256.
        // At 1920 x 1080 it covers rows 412..668 and columns 832..1088, end exclusive.
        focusOutRoi = new Mat(originalImage,
                new Range((height / 2) - 128, (height / 2) + 128),
                new Range((width / 2) - 128, (width / 2) + 128)
        );

        // Create opticalFlowRoi
        Imgproc.cvtColor(focusOutRoi, focusOutRoi, Imgproc.COLOR_RGBA2GRAY);
        // INTER_AREA averages each 8 x 8 block of the 256 x 256 gray crop into one thumbnail
        // pixel.
        Imgproc.resize(focusOutRoi, currOpticalFlowRoi, new Size(32, 32), 0, 0, Imgproc.INTER_AREA);
    }

    public HashMap<String, Object> getISOInfo() {
        // Mean of the gray thumbnail, from 0 to 255; the status is OK and nextISO is currISO.
        double intensity = Core.mean(currOpticalFlowRoi).val[0];
        int nextISO = currISO;
        Enums.Status status = Enums.Status.OK;

        HashMap<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("nextISO", nextISO);
        result.put("intensity", intensity);

        return result;
    }

    public boolean isBrightnessInRange(Enums.Status brightnessStatus) {
        if (brightnessStatus == Enums.Status.OK) return true;
        return false;
    }

    public double getFocusOutRate() {
        return getFocusOutRate_(this.focusOutRoi.getNativeObjAddr());
    }

    public boolean isFocused(int focusState, double focusOutRate) {
        // Needs both an AF state of passive-focused or focused-locked and a focus-out rate below
        // 70.
        if (((focusState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
                || (focusState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED))
                && (focusOutRate < 70)
        ) return true;

        return false;
    }

    public double getMotionBlurRate() {
        return getMotionBlurRate_(this.prevOpticalFlowRoi.getNativeObjAddr(), this.currOpticalFlowRoi.getNativeObjAddr());
    }

    public boolean isShaken(double motionBlurRate) {
        if (motionBlurRate >= 70) return true;
        else return false;
    }

    public Enums.Status setCurrBlurRate(double blurRate) {
        Enums.Status statusNew = Enums.Status.OK;

        double blurRateWeightedSum = 0.0;

        // Detect blur smoothing section
        blurRatesForSmoothing.add(blurRate);

        // Up to the eighth call the raw rate is used. From the ninth call on, the oldest value
        // drops so eight remain, weighted 1 for the oldest to 8 for the newest, over a weight sum
        // of 36.
        if (blurRatesForSmoothing.size() > 8) {
            blurRatesForSmoothing.remove(0);
            for (int i = 1; i <= 8; i++) {
                blurRateWeightedSum += (i * (blurRatesForSmoothing.get(i - 1)));
            }
            // Example: seven 0s and a newest 72 give 72 x 8 / 36 = 16, so currBlurRate is 0.16 and
            // the status is OK; eight 50s give 0.5, a warning.
            blurRateWeightedSum = blurRateWeightedSum / ((9 * 8) / 2);

            currBlurRate = blurRateWeightedSum / 100; // optFlowBlurRate
        } else {
            currBlurRate = blurRate / 100;
        }

        // A raw or smoothed rate of 100 maps to 1.0 and BLUR_RATE_OUT.
        if (currBlurRate < 0.35) statusNew = Enums.Status.OK;
        else if (currBlurRate < 0.7) statusNew = Enums.Status.BLUR_RATE_WARNING;
        else statusNew = Enums.Status.BLUR_RATE_OUT;

        return statusNew;
    }

    public void saveCurrRoi() {
        // Copies the data rather than sharing it, so the next setRoi can overwrite
        // currOpticalFlowRoi without changing the previous thumbnail.
        currOpticalFlowRoi.copyTo(this.prevOpticalFlowRoi);
    }

    // =========================================================
    // External Functions
    // =========================================================
    private native double getFocusOutRate_(long roi);
    private native double getMotionBlurRate_(long prevRoi, long currRoi);
}
