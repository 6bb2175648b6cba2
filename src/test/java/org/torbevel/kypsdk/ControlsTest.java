/*
 * Robolectric tests of the capture screen's controls: the burst-shot offer and held capture, the
 * attention sounds, the zoom radios, and pause and back. setUp registers the device and grants the
 * permissions before each test. Each test calls Frames.show, opens OpenCvActivity with a fixed
 * primary colour, then drives the main looper with Host.runUntil or runFor while the camera thread
 * works, and destroys the activity at the end. Only the burst test starts the nose-print server
 * and reads its request log.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.karlotoy.perfectune.instance.PerfectTune;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.torbevel.kypsdk.common.MUtils;
import org.torbevel.kypsdk.start.Host;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Opaque colour whose perceived brightness is (30*299 + 58*587 + 138*114) / 1000 = 58, below
     * 128, so mBGColorToTextColor gives white text.
     */
    private static final int PRIMARY = 0xFF1E3A8A;

    private ActivityController<OpenCvActivity> controller;
    private OpenCvActivity activity;

    @Before
    public void setUp() {
        Host.setUpDevice();
        Host.grantPermissions(OpenCvActivityTest.PERMISSIONS);
    }

    private void open(Intent intent) {
        // Every test's intent gets PRIMARY as its primaryColor extra.
        controller = Robolectric.buildActivity(OpenCvActivity.class, intent.putExtra("primaryColor", PRIMARY)).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void touch(View view, int action) {
        // Down time and event time are both now, at (10, 10) inside the view, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void burstShotIsOfferedAfterTenSecondsWithoutACaptureAndCapturesTwentyWhileHeld() throws Exception {
        ApiServer.use();
        Frames.show(Frames.flat());
        open(OpenCvActivityTest.captureIntent(ApiServer.KEY, "burst-pet", "user"));
        View request = view(R.id.burstShotRequestButton);
        long start = System.currentTimeMillis();
        assertTrue(Host.runUntil(() -> request.getVisibility() == View.VISIBLE, 20000));
        // Real time, not looper time: the offer must take at least 9 seconds to appear.
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertEquals(PRIMARY, ((GradientDrawable) request.getBackground()).getColor().getDefaultColor());
        assertEquals(MUtils.mBGColorToTextColor(PRIMARY), ((TextView) view(R.id.textView4)).getCurrentTextColor());

        // A file placed among the detections before the offer is confirmed must be gone after it,
        // so confirming clears earlier detections.
        File detections = OpenCvActivityTest.detections();
        assertTrue(new File(detections, "N_DETECT_0.png").createNewFile());
        request.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        // The dialog is dismissed and the folder cleared only after the looper has run.
        Host.runFor(200);
        assertFalse(dialog.isShowing());
        assertEquals(0, detections.list().length);
        // A maximum of 20 matches the 20 NROI and 20 N images expected in the final request.
        assertEquals(20, ((ProgressBar) view(R.id.progressBar)).getMax());
        assertEquals(View.VISIBLE, view(R.id.blackOverlay).getVisibility());
        Button capture = view(R.id.burstCaptureButton);
        assertEquals(View.VISIBLE, capture.getVisibility());

        Frames.show(Frames.nose(0));
        // A tap without holding captures nothing. It hides the overlay and restyles the button
        // white with its burst text, and numCapture stays 0.
        capture.performClick();
        Host.runFor(600);
        assertEquals(activity.getString(R.string.연속_촬영), capture.getText().toString());
        assertEquals(Color.WHITE, ((GradientDrawable) capture.getBackground()).getColor().getDefaultColor());
        assertEquals(View.GONE, view(R.id.blackOverlay).getVisibility());
        assertEquals(0, activity.numCapture);

        // Holding the button captures repeatedly. After release, 100 ms lets in-flight work land,
        // then the count must not move for 400 ms more.
        touch(capture, MotionEvent.ACTION_DOWN);
        assertTrue(Host.runUntil(() -> activity.numCapture >= 3, 10000));
        touch(capture, MotionEvent.ACTION_UP);
        Host.runFor(100);
        int released = activity.numCapture;
        Host.runFor(400);
        assertEquals(released, activity.numCapture);
        // Cleared so the next poll reads the final burst's request rather than an earlier line.
        ApiServer.LOG.clear();
        touch(capture, MotionEvent.ACTION_DOWN);
        // The second hold continues until the screen finishes on its own with a SUCCESS result.
        assertTrue(Host.runUntil(activity::isFinishing, 30000));
        assertEquals("SUCCESS", shadowOf(activity).getResultIntent().getStringExtra("result"));
        String request20 = ApiServer.LOG.poll(10, TimeUnit.SECONDS);
        // Register mode with pet_id, user_id and mode, then exactly twenty NROI images followed by
        // twenty N images; the request line is the failure message.
        assertTrue(request20, request20.matches("register mode=BURST_SHOT parts=pet_id,user_id,mode(,images:NROI_BURST_SHOT_\\d+\\.png){20}(,images:N_BURST_SHOT_\\d+\\.png){20} .*"));
        controller.pause().stop().destroy();
    }

    @Test
    public void attentionSoundCyclesPipToneBasrakAtFortyPercentVolume() throws Exception {
        Frames.show();
        open(OpenCvActivityTest.captureIntent("key", "pet", "user"));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one below the maximum lets the test tell the 40% level from the restored one.
        // If the maximum were 15, the volume would read 14 before, (int) (15 * .4f) = 6 while
        // playing, and 14 again after.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        // The field is private and is read by reflection to check what the tone generator plays.
        Field tuneField = OpenCvActivity.class.getDeclaredField("tune");
        tuneField.setAccessible(true);
        PerfectTune tune = (PerfectTune) tuneField.get(activity);
        Button attention = view(R.id.attentionButton);
        // Two rounds of pip, tune and basrak; the tune plays at 8000 on the first round and 10000
        // on the second.
        double[] tones = {8000, 10000};
        for (double tone : tones) {
            for (String sound : new String[]{"pip", "tune", "basrak"}) {
                attention.performClick();
                assertEquals(sound, (int) (max * .4f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                // While any sound plays the button stays unclickable; once it ends, the button is
                // clickable again and the volume is back.
                assertFalse(sound, attention.isClickable());
                if (sound.equals("tune")) {
                    assertTrue(tune.isPlaying());
                    assertEquals(tone, tune.getTuneFreq(), 0);
                }
                assertTrue(sound, Host.runUntil(attention::isClickable, 5000));
                assertEquals(sound, max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                assertFalse(tune.isPlaying());
            }
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void zoomRadiosSetTheCameraAndTheViewModel() {
        Frames.show();
        open(OpenCvActivityTest.captureIntent("key", "pet", "user"));
        CameraGLSurfaceView camera = view(R.id.activitySurfaceView);
        // Before any tap the camera is at the default, index 2, which is 2.0.
        assertEquals(KYP_SDK.M_ZOOM_LEVEL[2], camera.getCurrentZoom(), 0);
        // Binding runs on the main looper, so the radio is read only after the looper has run.
        Host.runFor(100);
        assertTrue(((RadioButton) view(R.id.zoom20)).isChecked());
        // The tap changes the camera at once; the radios follow after the next binding pass.
        view(R.id.zoom15).performClick();
        assertEquals(1.5f, camera.getCurrentZoom(), 0);
        Host.runFor(100);
        assertTrue(((RadioButton) view(R.id.zoom15)).isChecked());
        assertFalse(((RadioButton) view(R.id.zoom20)).isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseStopsFrameProcessingUntilTappedAgainAndBackCloses() {
        Frames.show(Frames.nose(0));
        open(OpenCvActivityTest.captureIntent("key", "pet", "user"));
        // Waits for a first capture so frame processing is known to be running before pausing.
        assertTrue(Host.runUntil(() -> activity.numCapture >= 1, 10000));
        view(R.id.pauseButton).performClick();
        // 200 ms lets a frame already in progress finish before the count is sampled.
        Host.runFor(200);
        int paused = activity.numCapture;
        Host.runFor(500);
        assertEquals(paused, activity.numCapture);
        view(R.id.pauseButton).performClick();
        // Tapping pause again resumes processing, so the count must rise past the paused value.
        assertTrue(Host.runUntil(() -> activity.numCapture > paused, 10000));
        view(R.id.back).performClick();
        // Back finishes the screen at once, without any looper steps.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
