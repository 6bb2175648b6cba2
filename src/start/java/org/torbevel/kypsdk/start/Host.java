package org.torbevel.kypsdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.torbevel.kypsdk.OpenCvActivity;
import org.torbevel.kypsdk.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part under Robolectric, for the start command and the tests: a back camera, the
 * sounds' media info, permission grants, and the main looper run while the camera thread works.
 */
public final class Host {
    private Host() {
    }

    /** Registers a back camera (sensor orientation 90) and media info for the two raw sounds. */
    public static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        for (int sound : new int[]{R.raw.pip, R.raw.basrak}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Grants what the activity last asked for, as the permission dialog would; what was asked, or null. */
    public static String[] grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) return null;
        grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return asked.requestedPermissions;
    }

    /** Runs the main looper, 10 ms of its clock and of real time a step, until the condition holds. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper for that long. */
    public static void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs the capture screen on this intent until it closes; its result intent, or null. */
    public static Intent runCapture(Intent intent, long timeoutMs) {
        return runCapture(intent, timeoutMs, screen -> {
        });
    }

    /** The same, handing the screen to the user at each step of the main looper. */
    public static Intent runCapture(Intent intent, long timeoutMs, Consumer<OpenCvActivity> user) {
        ActivityController<OpenCvActivity> controller = Robolectric.buildActivity(OpenCvActivity.class, intent).setup();
        OpenCvActivity screen = controller.get();
        runUntil(() -> {
            user.accept(screen);
            return screen.isFinishing();
        }, timeoutMs);
        controller.pause().stop().destroy();
        return shadowOf(screen).getResultIntent();
    }
}
