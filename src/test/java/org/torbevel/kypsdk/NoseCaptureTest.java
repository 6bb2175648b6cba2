/*
 * Runs one full verification capture against a local ServerSocket that counts incoming
 * connections, with the camera showing the two-nostril frame. The test waits for the guideline to
 * be tinted in the primary colour, then for a dialog and for the activity to finish. It then
 * checks the capture count, the progress, a single upload connection and the four files saved in
 * the newest detections folder. The guideline's size is checked against 475 pixels scaled from a
 * 1080x1920 layout to the laid-out screen.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.torbevel.kypsdk.start.Host;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NoseCaptureTest {
    @Before
    public void setUp() {
        // Each test starts on a prepared device with the capture permissions already granted, so
        // the activity goes straight to the camera.
        Host.setUpDevice();
        Host.grantPermissions(OpenCvActivityTest.PERMISSIONS);
    }

    @Test
    public void verificationCapturesTwoNosesShowsThemAndStartsOneUpload() throws Exception {
        Frames.show(Frames.nose(0));
        // An opaque ARGB colour, compared with the guideline bitmap's centre pixel once it is
        // tinted.
        int primary = 0xFFE53935;
        AtomicInteger uploads = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is then written into kyp.api.url.
        try (ServerSocket api = new ServerSocket(0)) {
            // Each accepted connection is counted and closed unread; accept throws once
            // try-with-resources closes the socket, which ends the thread.
            Thread server = new Thread(() -> {
                while (true) {
                    try (Socket upload = api.accept()) {
                        uploads.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            server.start();
            System.setProperty("kyp.api.url", "http://127.0.0.1:" + api.getLocalPort() + "/");
            ActivityController<OpenCvActivity> controller = Robolectric.buildActivity(OpenCvActivity.class,
                    OpenCvActivityTest.captureIntent("key", "pet", "user").putExtra("method", true).putExtra("primaryColor", primary)).setup();
            OpenCvActivity activity = controller.get();
            ImageView guideline = activity.findViewById(R.id.guidelineImage);
            ProgressBar progress = activity.findViewById(R.id.progressBar);
            // Verification takes two captures, so the progress bar's maximum and final value are
            // both 2.
            assertEquals(2, progress.getMax());

            // A capture tints the guideline's nose in the primary colour.
            assertTrue(Host.runUntil(() -> guideline.getDrawable() instanceof BitmapDrawable
                    && centre(((BitmapDrawable) guideline.getDrawable()).getBitmap()) == primary, 20000));
            // The camera started on the laid-out screen, which sized the guideline from it.
            View screen = activity.findViewById(R.id.opencv);
            // Scales 475 by the smaller of width / 1080 and height / 1920; a 540x960 screen gives
            // 475 * 0.5 = 237.5, truncated to 237.
            int side = (int) (475 * Math.min(screen.getWidth() / 1080.0, screen.getHeight() / 1920.0));
            assertTrue(side > 0);
            assertEquals(View.VISIBLE, guideline.getVisibility());
            assertEquals(side, guideline.getWidth());
            assertEquals(side, guideline.getHeight());
            // The dialog must show, and then the activity finishes; the extra 500 ms lets the
            // upload connection arrive before it is counted.
            assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
            assertTrue(Host.runUntil(activity::isFinishing, 10000));
            Host.runFor(500);
            assertEquals(2, activity.numCapture);
            assertEquals(2, progress.getProgress());
            assertEquals(1, uploads.get());
            // The activity is destroyed while the socket is still open, before the try block
            // closes it.
            controller.pause().stop().destroy();
        }
        // The newest session holds exactly an NROI_ and an N_ image for each of captures 0 and 1.
        String[] saved = OpenCvActivityTest.detections().list();
        Arrays.sort(saved);
        assertEquals(Arrays.asList("NROI_DETECT_0.png", "NROI_DETECT_1.png", "N_DETECT_0.png", "N_DETECT_1.png"), Arrays.asList(saved));
    }

    /**
     * Integer division picks the middle pixel, which lies on the guideline's nose.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
