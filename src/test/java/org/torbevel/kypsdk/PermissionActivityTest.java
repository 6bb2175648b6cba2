/*
 * Drives the launcher screen as a user would: it fills the IDs and RGB fields, steps the
 * sensitivity, picks verification and presses go. The test expects a system permission request
 * first and nothing else until it is granted. After the grant comes a start-for-result of
 * OpenCvActivity that carries every field. A result sent back must then appear as a toast in the
 * form "result (code) message".
 */
package org.torbevel.kypsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.torbevel.kypsdk.start.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    @Test
    public void asksForPermissionsThenStartsTheCaptureWithTheFieldsAndShowsItsResult() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra(KYP_SDK.M_INTENT_TAG_API_KEY, "key-1");
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, launch).setup().get();
        ((EditText) activity.findViewById(R.id.etPopupPetID)).setText("rex");
        ((EditText) activity.findViewById(R.id.etPopupUserID)).setText("alice");
        ((EditText) activity.findViewById(R.id.etPrimaryColorRed)).setText("10");
        ((EditText) activity.findViewById(R.id.etPrimaryColorGreen)).setText("20");
        ((EditText) activity.findViewById(R.id.etPrimaryColorBlue)).setText("300");
        // Two steps up and one down leave the sensitivity at 2, as the title and the sensitivity
        // extra both show.
        activity.findViewById(R.id.tvBtnPlus).performClick();
        activity.findViewById(R.id.tvBtnPlus).performClick();
        activity.findViewById(R.id.tvBtnMinus).performClick();
        assertEquals("Sensitivity : 2", ((TextView) activity.findViewById(R.id.tvTitleSensitivity)).getText().toString());
        // Choosing verification sets the method extra to true.
        activity.findViewById(R.id.tvBtnVerifyOrRegisterOn).performClick();
        activity.findViewById(R.id.tvBtnGoOpenCV).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The permission request is the only activity started before the grant; the queue is empty
        // right after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
        // Granting returns the permissions that were requested, which must match PERMISSIONS in
        // order.
        assertArrayEquals(OpenCvActivityTest.PERMISSIONS, Host.grantRequestedPermissions(activity));

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent capture = started.intent;
        assertEquals(OpenCvActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("key-1", capture.getStringExtra(KYP_SDK.M_INTENT_TAG_API_KEY));
        assertEquals("rex", capture.getStringExtra("petID"));
        assertEquals("alice", capture.getStringExtra("userID"));
        assertTrue(capture.getBooleanExtra("method", false));
        assertEquals(2, capture.getIntExtra("sensitivity", 0));
        // A blue value of 300 is capped at 255 in the primaryColor extra.
        assertEquals(Color.rgb(10, 20, 255), capture.getIntExtra("primaryColor", 0));

        Intent result = new Intent().putExtra("result", "SUCCESS").putExtra("code", "VERIFIED").putExtra("message", "matched");
        // Hands the capture a result intent; the screen joins result, code and message into the
        // toast text.
        shadow.receiveResult(capture, Activity.RESULT_OK, result);
        assertEquals("SUCCESS (VERIFIED) matched", ShadowToast.getTextOfLatestToast());
    }
}
