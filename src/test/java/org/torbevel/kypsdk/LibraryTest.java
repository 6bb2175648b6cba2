/*
 * Tests library pieces outside the frame loop. These are the ISO steps of BrightnessCondition, the
 * debug gate and message format of MDebug, and the toast and activity-start helpers of the base
 * activity. They also cover the error a view binding raises for a missing view, and the test
 * rectangle NoseDetect draws once the processor has a size and a capture profile.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.torbevel.kypsdk.common.MDebug;
import org.torbevel.kypsdk.databinding.CustomDialogBinding;
import org.torbevel.kypsdk.rnddcamera.Enums;
import org.torbevel.kypsdk.rnddcamera.RNDDFrameProceccer;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.BrightnessCondition;
import org.torbevel.kypsdk.rnddcamera.detectionmodules.NoseDetect;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Reads the nextISO and status entries from the map that getISOInfo returns.
     */
    private static void assertIso(int nextIso, Enums.Status status, HashMap<String, Object> info) {
        assertEquals(nextIso, info.get("nextISO"));
        assertEquals(status, info.get("status"));
    }

    @Test
    public void brightnessRulesMoveTheIsoTowardTheDividerWithinTheirRange() {
        // The dark rule doubles the ISO: 200 at brightness 50 becomes 400 with OK, 400 at
        // brightness 10 becomes 800 and warns TOO_DARK, and 500 is left unchanged with OK.
        BrightnessCondition dark = new BrightnessCondition(100, 400, 100, Enums.Status.BRIGHTNESS_TOO_DARK, true);
        assertIso(400, Enums.Status.OK, dark.getISOInfo(200, 50));
        assertIso(800, Enums.Status.BRIGHTNESS_TOO_DARK, dark.getISOInfo(400, 10));
        assertIso(500, Enums.Status.OK, dark.getISOInfo(500, 10));
        // The bright rule lowers the ISO: 200 at brightness 200 becomes 100 with OK, 200 at
        // brightness 2000 drops to 50 and warns TOO_BRIGHT, and 100 at brightness 20 stays 100.
        BrightnessCondition bright = new BrightnessCondition(100, 400, 100, Enums.Status.BRIGHTNESS_TOO_BRIGHT, false);
        assertIso(100, Enums.Status.OK, bright.getISOInfo(200, 200));
        assertIso(50, Enums.Status.BRIGHTNESS_TOO_BRIGHT, bright.getISOInfo(200, 2000));
        assertIso(100, Enums.Status.OK, bright.getISOInfo(100, 20));
    }

    @Test
    public void debugLogsOnlyWhileDebugging() {
        MDebug.d_("hello");
        // The flag is cleared for one call and then restored, so only "hello" is logged and later
        // tests still log.
        MDebug.mIsDebug = false;
        MDebug.d_("hidden");
        MDebug.mIsDebug = true;
        assertEquals(1, ShadowLog.getLogsForTag(MDebug.TAG_).size());
        // The frame it names is the Android caller's; the JVM's stack is one frame shorter.
        assertTrue(ShadowLog.getLogsForTag(MDebug.TAG_).get(0).msg.matches("\\[\\w+] =====> \\w+ : hello"));
    }

    @Test
    public void baseActivityToastsAndStartsActivitiesAndBindingsNameAMissingView() {
        // setup() runs the activity through create, start and resume, so its helpers can show
        // toasts and start activities.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.mToastCenter(R.string.text_popup_title, Toast.LENGTH_SHORT);
        assertEquals(activity.getString(R.string.text_popup_title), ShadowToast.getTextOfLatestToast());
        activity.mStartActivity(OpenCvActivity.class);
        assertEquals(OpenCvActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Binding a layout that lacks the dialog's views must throw a NullPointerException that
        // names cancelButton as the first missing ID.
        try {
            CustomDialogBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication()));
            throw new AssertionError("bound a layout without the dialog's views");
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: org.torbevel.kypsdk:id/cancelButton", e.getMessage());
        }
    }

    @Test
    public void testRectIsDrawnOnTheCapturedFrame() {
        Frames.show(Frames.flat());
        RNDDFrameProceccer frames = new RNDDFrameProceccer("");
        frames.setSize(1920, 1080);
        // The processor is sized and given a capture profile before NoseDetect draws the
        // rectangle.
        frames.captureProfile(90);
        NoseDetect detect = new NoseDetect();
        Mat frame = Frames.rgba(Frames.flat());
        detect.drawTestRect(0, frame);
        // Indexing frame.get(row, column) as (x[1] + 10, x[0]) shows that element 0 is the
        // rectangle's x and element 1 its y.
        int[] x = detect.testRectElements;
        // The left edge is opaque red in RGBA, and a pixel 10 inside keeps the flat grey, so the
        // rectangle is an outline rather than a fill.
        assertArrayEquals(new double[]{255, 0, 0, 255}, frame.get(x[1] + 10, x[0]), 0);
        assertArrayEquals(new double[]{170, 170, 170, 255}, frame.get(x[1] + 10, x[0] + 10), 0);
    }
}
