/*
 * Checks how OpenCvActivity starts. With a key, both IDs and granted permissions, it shows a
 * visible CameraGLSurfaceView whose processed frames reach the blurInfo text. When a check fails,
 * it shows an AlertDialog whose confirm button finishes the activity. The file also holds the
 * permission list, the capture intent builder and the detections-folder lookup that the other
 * activity tests share.
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.torbevel.kypsdk.start.Host;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenCvActivityTest {
    /**
     * The permissions the capture flow requests; PermissionActivityTest expects exactly this
     * order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    /**
     * Puts the API key, petID and userID extras; null or empty values are passed unchanged so the
     * opening checks can reject them.
     */
    static Intent captureIntent(String apiKey, String petId, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), OpenCvActivity.class)
                .putExtra(KYP_SDK.M_INTENT_TAG_API_KEY, apiKey).putExtra("petID", petId).putExtra("userID", userId);
    }

    /** The detections folder of the newest capture session. */
    static File detections() {
        // Takes the newest session as the one whose path sorts last; listFiles returns null when
        // the folder is missing, and then Arrays.sort throws.
        File[] sessions = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "examplecorp").listFiles();
        Arrays.sort(sessions);
        return new File(sessions[sessions.length - 1], "detections");
    }

    @Before
    public void setUp() {
        Host.setUpDevice();
    }

    @Test
    public void opensFromTheLayoutAndProcessesCameraFrames() {
        Host.grantPermissions(PERMISSIONS);
        // Empties the frames folder, so the camera has no image files to show.
        Frames.show();
        ActivityController<OpenCvActivity> controller = Robolectric.buildActivity(OpenCvActivity.class, captureIntent("key", "pet", "user")).setup();
        OpenCvActivity activity = controller.get();
        View camera = activity.findViewById(R.id.activitySurfaceView);
        assertTrue(camera instanceof CameraGLSurfaceView);
        assertEquals(View.VISIBLE, camera.getVisibility());
        TextView blurInfo = activity.findViewById(R.id.blurInfo);
        // A black frame is out of focus: its blur reaches the screen through processFrame.
        assertTrue(Host.runUntil(() -> "100%".contentEquals(blurInfo.getText()), 10000));
        controller.pause().stop().destroy();
    }

    @Test
    public void openingChecksShowTheirDialogAndItsConfirmClosesTheScreen() {
        // Each row holds the key, pet ID, user ID and the name of the expected message resource;
        // the last row is valid but this test grants no permissions, so the permission notice is
        // expected.
        String[][] cases = {
                {null, "pet", "user", "text_popup_msg_api_key_none"},
                {"key", "", "user", "text_popup_msg_check_pet_user_id"},
                {"key", "pet", null, "text_popup_msg_check_pet_user_id"},
                {"key", "pet", "user", "text_permission_noti"},
        };
        for (String[] c : cases) {
            OpenCvActivity activity = Robolectric.buildActivity(OpenCvActivity.class, captureIntent(c[0], c[1], c[2])).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Looks the message up by resource name, because the table stores names rather than
            // IDs.
            int message = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
            assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Running the main looper lets the finish that the confirm button posts take effect
            // before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }
}
