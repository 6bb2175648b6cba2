/*
 * Exercises the frame rules of the capture pipeline under Robolectric, using synthetic frames from
 * Frames converted to RGBA. It covers nostril detection and ROI saving in NoseDetect, focus-out
 * and motion rates in OpticalFlowBlur, time-based capture gating in
 * RNDDFrameProceccer.processFrame, and the weighted smoothing of the blur rate. The first three
 * tests build a processor over a fresh TemporaryFolder root before they touch a module. The
 * captured helper reduces each processFrame call to the boolean it reports.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CaptureResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.torbevel.kypsdk.rnddcamera.Enums;
import org.torbevel.kypsdk.rnddcamera.RNDDFrameProceccer;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.NoseDetect;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.OpticalFlowBlur;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    /**
     * Passive-focused AF state, used as the focused case; CONTROL_AF_STATE_INACTIVE serves as the
     * unfocused one.
     */
    private static final int FOCUSED = CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED;

    @Rule
    public TemporaryFolder base = new TemporaryFolder();

    /**
     * Fixes the first processFrame argument at 0 and the fourth at 90, and reads the
     * isImageCaptured extra from the returned intent, so a missing extra counts as not captured.
     */
    private boolean captured(RNDDFrameProceccer frames, Enums.Mode mode, int focusState, boolean burstHeld, double msAfterCapture) {
        return frames.processFrame(0, mode, focusState, 90, burstHeld, msAfterCapture).getBooleanExtra("isImageCaptured", false);
    }

    @Test
    public void detectorFindsTwoNostrilsAndSavesTheRoiAndTheNose() throws Exception {
        new RNDDFrameProceccer(base.getRoot().getPath());
        NoseDetect detect = new NoseDetect();
        // Only the two-nostril muzzle should detect: the flat grey frame has no dark blobs, and
        // the checkerboard has far more than two.
        Mat[] frames = {Frames.nose(0), Frames.flat(), Frames.checkerboard()};
        boolean[] expected = {true, false, false};
        for (int i = 0; i < frames.length; i++) {
            detect.setRois(Frames.rgba(frames[i]));
            detect.rotateRoisForAndroid(90);
            assertEquals("frame " + i, expected[i], detect.detect());
        }
        detect.setRois(Frames.rgba(Frames.nose(0)));
        detect.rotateRoisForAndroid(90);
        assertTrue(detect.detect());
        // saveRoi writes into a detections folder under the given root, so the folder is created
        // first.
        base.newFolder("detections");
        detect.saveRoi(Enums.Mode.DETECT, base.getRoot().getPath(), 3);
        // Files are named by prefix, mode and index, so index 3 in DETECT mode gives
        // NROI_DETECT_3.png and N_DETECT_3.png.
        File roi = new File(base.getRoot(), "detections/NROI_DETECT_3.png");
        File nose = new File(base.getRoot(), "detections/N_DETECT_3.png");
        assertTrue(roi.length() > 0 && nose.length() > 0);
        // The ROI file name must not contain the nose prefix N_, so the two kinds of file stay
        // apart by name.
        assertFalse(roi.getName().contains("N_"));
    }

    @Test
    public void focusOutAndMotionRates() {
        new RNDDFrameProceccer(base.getRoot().getPath());
        OpticalFlowBlur blur = new OpticalFlowBlur();
        blur.setRoi(Frames.rgba(Frames.flat()), 1920, 1080);
        // A uniform frame has no edges, so its focus-out rate is the full 100 and it is unfocused
        // even when the AF state reports focus.
        assertEquals(100, blur.getFocusOutRate(), 0.001);
        assertFalse(blur.isFocused(FOCUSED, blur.getFocusOutRate()));

        blur.setRoi(Frames.rgba(Frames.nose(0)), 1920, 1080);
        double sharp = blur.getFocusOutRate();
        assertTrue(blur.isFocused(FOCUSED, sharp));
        // Focus needs both a sharp ROI and a focused AF state; the same sharp rate with an
        // inactive AF state fails.
        assertFalse(blur.isFocused(CaptureResult.CONTROL_AF_STATE_INACTIVE, sharp));

        // saveCurrRoi keeps the current ROI as the reference for motion: an identical next frame
        // gives a rate of 0, and nostrils moved 40 pixels count as shaken.
        blur.saveCurrRoi();
        blur.setRoi(Frames.rgba(Frames.nose(0)), 1920, 1080);
        assertEquals(0, blur.getMotionBlurRate(), 0.001);
        blur.saveCurrRoi();
        blur.setRoi(Frames.rgba(Frames.nose(40)), 1920, 1080);
        assertTrue(blur.isShaken(blur.getMotionBlurRate()));
    }

    @Test
    public void framesAreSkippedByTimeAndUnfocusedOnesAreNotCaptured() {
        Frames.show(Frames.nose(0));
        // The detections folder must exist before a capture is saved into it.
        new File(base.getRoot(), "detections").mkdirs();
        RNDDFrameProceccer frames = new RNDDFrameProceccer(base.getRoot().getPath());
        frames.setSize(1920, 1080);
        // DETECT mode captures only at 50 ms or more after the last capture and only when focused:
        // 0 and 49 ms are skipped, 60 ms unfocused is refused, and 50 ms focused is captured.
        assertFalse(captured(frames, Enums.Mode.DETECT, FOCUSED, false, 0));
        assertFalse(captured(frames, Enums.Mode.DETECT, FOCUSED, false, 49));
        assertFalse(captured(frames, Enums.Mode.DETECT, CaptureResult.CONTROL_AF_STATE_INACTIVE, false, 60));
        assertTrue(captured(frames, Enums.Mode.DETECT, FOCUSED, false, 50));
        // BURST_SHOT captures nothing unless the burst is held, even at 30 ms; when it is held,
        // the gap is 25 ms, so 24 fails and 25 passes.
        assertFalse(captured(frames, Enums.Mode.BURST_SHOT, FOCUSED, false, 30));
        assertFalse(captured(frames, Enums.Mode.BURST_SHOT, FOCUSED, true, 24));
        assertTrue(captured(frames, Enums.Mode.BURST_SHOT, FOCUSED, true, 25));
    }

    @Test
    public void blurRateIsSmoothedOverTheLastEightFrames() {
        OpticalFlowBlur blur = new OpticalFlowBlur();
        // Rates go in as percent and are stored as a fraction, so eight entries of 20 smooth to
        // 0.2.
        for (int i = 0; i < 8; i++) assertEquals(Enums.Status.OK, blur.setCurrBlurRate(20));
        assertEquals(0.2, blur.currBlurRate, 1e-9);
        // Weights 1..8, newest highest: (20 * 28 + 100 * 8) / 36.
        assertEquals(Enums.Status.BLUR_RATE_WARNING, blur.setCurrBlurRate(100));
        assertEquals((20 * 28 + 800) / 36.0 / 100, blur.currBlurRate, 1e-9);
        // After five entries of 100, the eight-entry window holds three 20s at weights 1 to 3 and
        // five 100s at weights 4 to 8: (20 * 6 + 100 * 30) / 36 is about 86.7, which reports
        // BLUR_RATE_OUT.
        for (int i = 0; i < 3; i++) blur.setCurrBlurRate(100);
        assertEquals(Enums.Status.BLUR_RATE_OUT, blur.setCurrBlurRate(100));
    }
}
