package org.opencv.android;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.robolectric.shadows.TotalCaptureResultBuilder;

/**
 * Stand-in for the modified OpenCV camera view and the camera behind it (a device, not rebuilt
 * here). Only the members that the SDK calls. Enabled, it runs a frame thread as a GL render
 * thread would: once the view has been laid out (has a size), as a created surface would be,
 * onCameraViewStarted(1920, 1080), then about every 33 ms a capture result (autofocus
 * passive-focused, continuous-picture) to the capture callback and a frame to onCameraTexture,
 * whose pixels the GL stand-in hands to glReadPixels. disableView stops it.
 */
public class CameraGLSurfaceView extends SurfaceView {
    public interface CameraTextureListener {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        boolean onCameraTexture(int texIn, int texOut, int width, int height);
    }

    private static final int FRAME_WIDTH = 1920;
    private static final int FRAME_HEIGHT = 1080;
    private static final long FRAME_MS = 33;
    private static final int TEXTURE_IN = 1;
    private static final int TEXTURE_OUT = 2;

    private CameraTextureListener mListener;
    private CameraCaptureSession.CaptureCallback mCaptureCallback;
    private int mCameraIndex;
    private float mCurrentZoom = 1.0f;
    private boolean mIsRecording;
    private volatile boolean mIsRunning;
    private Thread mFrameThread;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraTextureListener(CameraTextureListener listener) {
        mListener = listener;
    }

    public void setCaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        mCaptureCallback = callback;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void setDefaultZoom(float zoom) {
        mCurrentZoom = zoom;
    }

    public void setCurrentZoom(float zoom) {
        mCurrentZoom = zoom;
    }

    public float getCurrentZoom() {
        return mCurrentZoom;
    }

    public void setRecoding(boolean isRecording) {
        mIsRecording = isRecording;
    }

    public synchronized void enableView() {
        if (mFrameThread != null) return;
        mIsRunning = true;
        mFrameThread = new Thread(this::runFrames, "camera-frames");
        mFrameThread.start();
    }

    public void disableView() {
        Thread frameThread;
        synchronized (this) {
            frameThread = mFrameThread;
            mFrameThread = null;
            mIsRunning = false;
        }
        if (frameThread == null) return;
        try {
            frameThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mListener != null) mListener.onCameraViewStopped();
    }

    private void runFrames() {
        TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
                .set(CaptureResult.CONTROL_AF_MODE, CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                .build();
        while (getWidth() == 0 || getHeight() == 0) {
            if (!mIsRunning || !waitFrame()) return;
        }
        if (mListener != null) mListener.onCameraViewStarted(FRAME_WIDTH, FRAME_HEIGHT);
        while (mIsRunning) {
            if (mCaptureCallback != null) mCaptureCallback.onCaptureCompleted(null, null, result);
            if (mListener != null) mListener.onCameraTexture(TEXTURE_IN, TEXTURE_OUT, FRAME_WIDTH, FRAME_HEIGHT);
            if (!waitFrame()) return;
        }
    }

    private static boolean waitFrame() {
        try {
            Thread.sleep(FRAME_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
