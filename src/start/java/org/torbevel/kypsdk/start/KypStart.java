package org.torbevel.kypsdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.torbevel.kypsdk.KYP_SDK;
import org.torbevel.kypsdk.OpenCvActivity;
import org.torbevel.kypsdk.PermissionActivity;
import org.torbevel.kypsdk.R;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The README's start command: runs the module under Robolectric, its host, doing the host's part
 * only. It registers the back camera and the sounds, launches PermissionActivity with the API key,
 * types the pet id and user id, chooses the method, taps start, grants the permissions when asked,
 * lets the capture screen run on the camera stand-in's frames until it returns, and prints the
 * result extras. What the screen shows on the way (a message dialog, the burst-shot offer) is
 * printed too; without a result it prints one line saying so and exits with 1.
 */
public class KypStart {
    private static final String ARGS = "kyp.start.args";

    public static void main(String[] args) {
        if (args.length != 4 || !Arrays.asList("register", "verify").contains(args[3])) {
            System.err.println("usage: KypStart API_KEY PET_ID USER_ID register|verify");
            System.exit(2);
        }
        System.setProperty(ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(Run.class);
        // A capture without a result is one line for the user; anything else, its trace.
        result.getFailures().forEach(failure -> {
            if (failure.getException() instanceof AssertionError) System.out.println(failure.getMessage());
            else System.err.println(failure.getTrace());
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            String[] args = System.getProperty(ARGS).split("\n");
            Host.setUpDevice();
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                    .putExtra(KYP_SDK.M_INTENT_TAG_API_KEY, args[0]);
            PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class, launch).setup().get();
            ((EditText) launcher.findViewById(R.id.etPopupPetID)).setText(args[1]);
            ((EditText) launcher.findViewById(R.id.etPopupUserID)).setText(args[2]);
            launcher.findViewById(args[3].equals("verify") ? R.id.tvBtnVerifyOrRegisterOn : R.id.tvBtnVerifyOrRegisterOff).performClick();
            launcher.findViewById(R.id.tvBtnGoOpenCV).performClick();

            ShadowActivity shadow = shadowOf(launcher);
            Host.grantRequestedPermissions(launcher);
            ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
            while (capture != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(capture.intent.getAction())) {
                capture = shadow.getNextStartedActivityForResult();
            }
            ConsoleUser user = new ConsoleUser();
            Intent result = Host.runCapture(capture.intent, 600000, user);
            if (result == null) {
                throw new AssertionError(user.screen.isFinishing() ? "The capture screen closed without a result."
                        : "No result came back within 10 minutes.");
            }
            shadow.receiveResult(capture.intent, Activity.RESULT_OK, result);
            System.out.println("result=" + result.getStringExtra("result"));
            System.out.println("code=" + result.getStringExtra("code"));
            System.out.println("message=" + result.getStringExtra("message"));
        }
    }

    /**
     * What the user at the capture screen reads and does: prints each message dialog and taps its
     * confirm, and prints the burst-shot offer once when it opens, leaving it.
     */
    private static class ConsoleUser implements Consumer<OpenCvActivity> {
        private OpenCvActivity screen;
        private AlertDialog answered;
        private boolean offerRead;

        @Override
        public void accept(OpenCvActivity activity) {
            screen = activity;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != answered && dialog.isShowing() && shadowOf(dialog).getMessage() != null) {
                answered = dialog;
                System.out.println(shadowOf(dialog).getMessage());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            ViewGroup offer = activity.findViewById(R.id.burstShotRequestButton);
            if (!offerRead && offer.getVisibility() == View.VISIBLE) {
                offerRead = true;
                String[] lines = new String[offer.getChildCount()];
                for (int i = 0; i < lines.length; i++) lines[i] = ((TextView) offer.getChildAt(i)).getText().toString();
                System.out.println(String.join(": ", lines));
            }
        }
    }
}
