/*
 * Runs a camera screen that hands each camera frame to an RNDDFrameProceccer, counts the images it
 * reports as captured, and once enough are taken uploads the saved files as a multipart request to
 * the service's verify or register call, returning the server's answer to the caller as the
 * activity result. onCreate checks the intent extras and permissions, picks the method, prepares a
 * timestamped save folder and configures the camera view. onResume loads OpenCV, which enables the
 * view, and starts MNoseImageColorChange, whose success clears isPaused so frames begin to be
 * processed. onCameraTexture, synchronized with setAutoCapture, tracks unpaused time, reports a
 * smoothed blur percentage to the view model and, after a timeout in DETECT mode, offers a switch
 * to BURST_SHOT mode. The isPaused flag is shared by the frame loop, the AsyncTasks and the click
 * handlers, and it gates all frame work.
 */
package org.torbevel.kypsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.karlotoy.perfectune.instance.PerfectTune;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraGLSurfaceView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.torbevel.kypsdk.common.MBaseActivity;
import org.torbevel.kypsdk.common.MDebug;
import org.torbevel.kypsdk.common.MDelay;
import org.torbevel.kypsdk.common.MUtils;
import org.torbevel.kypsdk.common.dialog.CustomDialog;
import org.torbevel.kypsdk.databinding.ActivityOpencvBinding;
import org.torbevel.kypsdk.net.MAPIClient;
import org.torbevel.kypsdk.net.MAPIService;
import org.torbevel.kypsdk.net.str.UploadResult;
import org.torbevel.kypsdk.rnddcamera.Enums;
import org.torbevel.kypsdk.rnddcamera.RNDDFrameProceccer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenCvActivity extends MBaseActivity implements CameraGLSurfaceView.CameraTextureListener, ViewModelStoreOwner {

    /**
     * Limits in milliseconds, checked only in DETECT mode: after 40000 ms of unpaused frame time
     * in total, or 10000 ms since the last capture, the burst-shot request button is shown.
     */
    private final int TOLERATE_TOTAL_MS = 40000;
    private final int TOLERATE_PER_CAPTURE_MS = 10000;

    private static final String TAG="OpenCvActivity";
    /**
     * Folder that MNoseImageClean empties and MAPI_VerifyOrRegister lists for upload; the frame
     * processor itself is given only the base path above it.
     */
    private String savePath;
    /**
     * Sensor orientation of the back camera, passed unchanged to every processFrame call.
     */
    private int sOrientation;

    private final PerfectTune tune = new PerfectTune();
    /**
     * Frequencies passed to setTuneFreq by the "tune" sound, one step per play; after the last
     * entry tuneIndex wraps back to 0, so 16000 is followed by 8000.
     */
    private final int[] tuneList = {8000,10000,12000,14000,16000};
    private int tuneIndex = 0;
    private MediaPlayer basrakSound;
    private MediaPlayer pipSound;

    /**
     * Name of the next sound for the attention button; playSound rotates it from "pip" to "tune"
     * to "basrak" and back to "pip".
     */
    private String soundType = "pip";
    /**
     * Music stream volume saved before a sound plays and written back when that sound ends.
     */
    private int mVolume;
    private AudioManager mAudio;
    private int mMaxVolume;

    /**
     * Capture targets read by isFinished: 10 for DETECT registration, 2 for DETECT authentication,
     * and 20 for BURST_SHOT whatever the method.
     */
    private final int NUM_DETECT_REGI_CAPTURE = 10;
    private final int NUM_DETECT_AUTH_CAPTURE = 2;
    private final int NUM_BURST_SHOT_CAPTURE = 20;

    /**
     * Starts true so frames are ignored until MNoseImageColorChange succeeds; it is also set by
     * the pause button, by setAutoCapture while files are deleted, when the capture target is
     * reached, and on each onCreate error path. isBurstShotEnabled is true only while a finger is
     * held on the burst capture button.
     */
    private boolean isPaused = true;
    private boolean isBurstShotEnabled = false;

    private RNDDFrameProceccer mFrameProceccer;
    private Enums.Mode mode;
    private Enums.Method method;
    /**
     * Images captured in the current mode; setAutoCapture resets it to 0 and isFinished compares
     * it with the target. focusState holds the latest autofocus state written by captureCallback
     * and passed to processFrame.
     */
    public int numCapture = 0;
    private int focusState;

    private ActivityOpencvBinding binding;

    private DDCameraViewModel viewModel;

    /**
     * startTime is the nanoTime of the last frame; the two duration sums feed the timeout check,
     * and durationAfterCaptureMs is also passed to processFrame.
     */
    private double startTime;
    private double totalDurationMs = 0;
    private double durationAfterCaptureMs = 0;
    /**
     * Previous smoothed blur rate, starting at 0, used by the smoothing step in onCameraTexture;
     * mSensitivity, from the "sensitivity" extra with a default of 1, divides the correction
     * there.
     */
    private double mPreBlurrate = 0;
    private int mSensitivity = 1;
    /**
     * Primary color from the intent; onCreate splits it into red, green and blue, which
     * MNoseImageColorChange uses to tint the nose image. Each holds -1 until set.
     */
    private int mCustomColor = -1;
    private int mCustomRed = -1;
    private int mCustomGreen = -1;
    private int mCustomBlue = -1;
    private int mCustomTextColor = -1;
    private String mPetID = "";
    private String mUserID = "";
    /**
     * Tinted nose bitmap shown in the guide image after a capture; it stays null if
     * MNoseImageColorChange fails.
     */
    private Bitmap mNoseBm = null;
    /**
     * Read from the boolean "method" extra; true selects AUTHENTICATION, false REGISTRATION.
     */
    private boolean mIsAuthTypeVerify = false;
    private String mAPIKey = "";

    /**
     * Installed on the camera view in onCreate; after each completed capture it stores the
     * autofocus state for the next processFrame call.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            focusState = result.get(CaptureResult.CONTROL_AF_STATE);
            result.get(CaptureResult.CONTROL_AF_MODE).intValue();
        }
    };

    /**
     * Returns the id of the first camera whose LENS_FACING is back, or null when there is none or
     * camera access throws.
     */
    private String getBackFacingCameraId(CameraManager cManager) {
        try {
            for (String cameraId : cManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
                int cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cOrientation == CameraCharacteristics.LENS_FACING_BACK) return cameraId;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    static {
        // Loads the OpenCV Java bindings and the "kyp" library once, when the class is first
        // loaded, before onResume reaches any OpenCV call.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("kyp");
    }

    /**
     * On SUCCESS enables the camera surface view so frames start to arrive; any other status goes
     * to the base class handling. onResume calls it directly when OpenCV is bundled, otherwise
     * initAsync calls it later.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            MDebug.d_("onManagerConnected : "+status);
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    // This is where we finish the app initialization :)
                    binding.activitySurfaceView.enableView();
                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };


    /**
     * Saves the current music volume, lowers it to 40% of the maximum (a maximum of 15 gives
     * (int)(15 * 0.4f) = 6), plays the sound named by type and moves soundType on, so each click
     * plays the next sound in the cycle. Every branch writes back the saved volume and re-enables
     * the attention button when its sound ends, which onAttentionClick disabled to stop
     * overlapping plays.
     */
    private void playSound(String type) throws IOException {
        mVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (mMaxVolume * .4f), 0);

        switch(type){
            case "pip":
                // A new listener is set on each play, replacing the one from the last play.
                pipSound.setOnCompletionListener((mp)->{
                    System.out.println("pip complete");
                    mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                    runOnUiThread(()->binding.attentionButton.setClickable(true));
                });
                pipSound.start();
                soundType = "tune";
                break;
            case "tune":
                MDebug.d_("in tune!!");
                tune.setTuneFreq(tuneList[tuneIndex]);
                tune.playTune();
                // The tone has no end event, so a one-shot Timer stops it after 2000 ms on the
                // timer's own thread, restores the volume, advances tuneIndex (index 4 wraps to 0)
                // and cancels itself so the timer thread ends.
                Timer stopTimer = new Timer();

                stopTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                        tune.stopTune();
                        if(tuneIndex<tuneList.length-1) tuneIndex++;
                        else tuneIndex=0;
                        runOnUiThread(()->binding.attentionButton.setClickable(true));
                        stopTimer.cancel();
                    }
                },2000);
                soundType = "basrak";
                break;
            case "basrak":
                basrakSound.setOnCompletionListener((mp)->{
                    mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
                    runOnUiThread(()->binding.attentionButton.setClickable(true));
                });
                basrakSound.start();
                soundType = "pip";
                break;

        }

    }

    // Synchronized with onCameraTexture, so a frame in progress counts before the reset, not after.
    private synchronized void setAutoCapture(){
        // Switching mode first makes isFinished compare against the burst target of 20 from the
        // next frame on.
        mode = Enums.Mode.BURST_SHOT;

        // Frames wait while MNoseImageClean clears the DETECT images, so that they are not
        // uploaded with the burst ones.
        isPaused = true;
        new MNoseImageClean().execute();

        // The on-screen count and numCapture are both reset so progress starts again from zero for
        // the burst.
        viewModel.resetCount();

        numCapture = 0;

        // Sets the progress bar maximum to 20, shows the overlay, guide and capture button, and
        // hides the request button so the burst cannot be requested a second time.
        runOnUiThread(()->{
            binding.progressBar.setMax(NUM_BURST_SHOT_CAPTURE);
            binding.blackOverlay.setVisibility(View.VISIBLE);
            binding.burstShotGuide.setVisibility(View.VISIBLE);
            binding.burstCaptureButton.setVisibility(View.VISIBLE);
            binding.burstShotRequestButton.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Shows a CustomDialog tinted with the primary color and hands it setAutoCapture to run.
     */
    public void onBurstShotRequestClick(View view){
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.callFunction(this::setAutoCapture, mCustomColor);
    }

    /**
     * Disables the clicked view before playing; playSound's end handlers re-enable
     * binding.attentionButton, so this handler is meant for that button. An IOException from
     * playSound is only logged.
     */
    public void onAttentionClick(View view) {
        runOnUiThread(() -> view.setClickable(false));
        try {
            playSound(soundType);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onCloseClick(View v){
        finish();
    }

    /**
     * Reads the zoom level from the first three characters of the checked button's label, so
     * "1.5x" gives "1.5" and 1.5f, then applies it to the camera view and stores it in the view
     * model.
     */
    public void onZoomClick(View v){
        RadioButton zoomButton = (RadioButton) v;
        if(zoomButton.isChecked()) {
            String buttonLabel = zoomButton.getText().toString().substring(0, 3);
            float zl = Float.parseFloat(buttonLabel);
            binding.activitySurfaceView.setCurrentZoom(zl);
            viewModel.setZoomLevel(zl);
        }
    }

    /**
     * Takes the new paused state as the negation of the view model's current flag, then asks the
     * view model to toggle its own flag.
     */
    public void onPauseClick(View v){
        isPaused = !viewModel.isPaused.getValue();
        viewModel.toggleIsPaused();
    }

    /**
     * After 500 ms on this thread's looper, makes the burst capture button press-and-hold:
     * ACTION_DOWN turns burst capture on and ACTION_UP turns it off. The listener returns true,
     * consuming every touch, so the button no longer gets ordinary clicks; the button is also
     * relabelled and the overlay and guide are hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void onBurstShotStartClick(View v) {
        Handler handler = new Handler();
        handler.postDelayed(()->{
            binding.burstCaptureButton.setOnTouchListener((view, event)->{
                //long press
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    isBurstShotEnabled = true;
                }
                //finger out
                if(event.getAction()==MotionEvent.ACTION_UP){
                    isBurstShotEnabled=false;
                }
                return true;
            });
            runOnUiThread(()->{
                binding.burstCaptureButton.setText(getResources().getString(R.string.연속_촬영));
                binding.burstCaptureButton.setBackgroundResource(R.drawable.rounded_corner_white);
                binding.blackOverlay.setVisibility(View.GONE);
                binding.burstShotGuide.setVisibility(View.GONE);
            });
        },500);
    }

    /**
     * True once numCapture reaches the target for the current mode and method; any other
     * combination, such as DETECT with no method set, gives false.
     */
    public boolean isFinished(){
        if(mode==Enums.Mode.DETECT) {
            if(method==Enums.Method.REGISTRATION) return numCapture >= NUM_DETECT_REGI_CAPTURE;
            else if(method==Enums.Method.AUTHENTICATION) return numCapture >= NUM_DETECT_AUTH_CAPTURE;
        }
        else if(mode==Enums.Mode.BURST_SHOT) {
            return numCapture >= NUM_BURST_SHOT_CAPTURE;
        }

        return false;
    }
    /**
     * Base-class hooks that this screen leaves empty.
     */
    @Override
    protected void mResourceInit(){

    }

    @Override
    protected void mSetFont(){

    }

    @Override
    protected void mMakeDummyData(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the lifecycle owner lets the layout observe the view model's live data bound
        // just below.
        binding = ActivityOpencvBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setLifecycleOwner(this);
        viewModel = (new ViewModelProvider(this)).get(DDCameraViewModel.class);
        binding.setViewModel(viewModel);

        mAudio = (AudioManager)getSystemService(AUDIO_SERVICE);
        mMaxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        pipSound = MediaPlayer.create(this, R.raw.pip);
        basrakSound = MediaPlayer.create(this, R.raw.basrak);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        Intent intent = getIntent();
        // Every session starts in DETECT; only setAutoCapture changes the mode.
        mode = Enums.Mode.DETECT;

        mSensitivity = intent.getIntExtra("sensitivity",1);
        mCustomColor = intent.getIntExtra("primaryColor",getBaseContext().getColor(R.color.kyp_sdk_primary));
        mCustomTextColor = intent.getIntExtra("textColor",-1);
        mPetID = intent.getStringExtra("petID");
        mUserID = intent.getStringExtra("userID");
        mIsAuthTypeVerify = intent.getBooleanExtra("method",false);
        mAPIKey = intent.getStringExtra(KYP_SDK.M_INTENT_TAG_API_KEY);

        // The key is written to the static field before it is checked, so a null or empty key is
        // stored there as well.
        KYP_SDK.KCP_API_KEY = mAPIKey;

        // Each failed check pauses frames, sets mIsFinish so the dialog's confirm button closes
        // the activity, and returns before the camera view, save folder or API client are set up.
        if(mAPIKey==null||mAPIKey.isEmpty()){
            isPaused = true;
            mIsFinish = true;
            mShowDialog(getResources().getString(R.string.text_popup_msg_api_key_none),true);
            return;
        }

        if(mPetID==null||mUserID==null||mPetID.isEmpty()||mUserID.isEmpty()){
            isPaused = true;
            mIsFinish = true;
            mShowDialog(getResources().getString(R.string.text_popup_msg_check_pet_user_id),true);
            return;
        }

        if(!mIsActivePermission()) {
            isPaused = true;
            mIsFinish = true;
            mShowDialog(getResources().getString(R.string.text_permission_noti),true);
            return;
        }

        MDebug.d_("mPetID : "+mPetID+", mUserID : "+mUserID);
        // The color components must be set here because MNoseImageColorChange, started later in
        // onResume, reads them.
        mCustomRed = Color.red(mCustomColor);
        mCustomGreen = Color.green(mCustomColor);
        mCustomBlue = Color.blue(mCustomColor);
        MDebug.d_("mCustomRed : "+mCustomRed+", mCustomGreen : "+mCustomGreen);

        if(mIsAuthTypeVerify){
            method = Enums.Method.AUTHENTICATION;
        }else {
            method = Enums.Method.REGISTRATION;
        }

        // Registration keeps the progress bar maximum the layout gives it; only authentication
        // lowers it to 2.
        if(method==Enums.Method.AUTHENTICATION)
            binding.progressBar.setMax(NUM_DETECT_AUTH_CAPTURE);

        boolean isCapturingFront = false;

        CameraManager manager = (CameraManager)getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        String cameraId = getBackFacingCameraId(manager);

        MDebug.d_("cameraId : ${cameraId}"+cameraId);
        // Without a back-facing camera the id is null and sOrientation stays 0.
        if(cameraId!=null) try{
            CameraCharacteristics c = manager.getCameraCharacteristics(cameraId);
            sOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int hardwareLevel = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            Log.d(TAG, "hardwareLevel: " + hardwareLevel);
        }catch(CameraAccessException e){
            e.printStackTrace();
        }

        // Each session gets a new folder named after the current millisecond time under the public
        // Downloads folder, so earlier sessions' images are not listed for upload; a failed mkdirs
        // is only logged.
        String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/examplecorp/" + System.currentTimeMillis();
        savePath = basePath + "/detections";
        MDebug.d_("basePath : "+basePath);
        File saveDir = new File(savePath);

        if(!saveDir.exists()){
            boolean _make_success = false;
            try {
                _make_success = saveDir.mkdirs();
            }catch (Exception e){
                MDebug.d_("!saveDir.exists() error : "+e.toString());
            }

            MDebug.d_("!saveDir.exists() "+"savePath : "+savePath + ", _make_success : "+_make_success);
        }

        mFrameProceccer = new RNDDFrameProceccer(basePath);

        binding.activitySurfaceView.setCameraTextureListener(this);

        // isCapturingFront is a local constant false, so the else branch always runs.
        if(isCapturingFront) {
            binding.activitySurfaceView.setCameraIndex(98);
        } else {
            binding.activitySurfaceView.setCameraIndex(99);
        }
        // The default zoom comes from the third entry of KYP_SDK.M_ZOOM_LEVEL.
        binding.activitySurfaceView.setDefaultZoom(KYP_SDK.M_ZOOM_LEVEL[2]);
        binding.activitySurfaceView.setRecoding(false);
        binding.activitySurfaceView.setCaptureCallback(captureCallback);
        binding.activitySurfaceView.setVisibility(View.VISIBLE);

        // Only a GradientDrawable background is recolored, with a 1 px dark stroke and a text
        // color that MUtils derives from the background; shape and color drawables are left as
        // they are.
        Drawable _drawable = binding.burstShotRequestButton.getBackground();

        if(_drawable instanceof ShapeDrawable){

        }else if(_drawable instanceof GradientDrawable){
            ((GradientDrawable) _drawable).setColor(mCustomColor);
            ((GradientDrawable) _drawable).setStroke(1, getBaseContext().getColor(R.color.cl_black_272727));
            int _text_color = MUtils.mBGColorToTextColor(mCustomColor);
            binding.textView4.setTextColor(_text_color);
            binding.textView5.setTextColor(_text_color);

        }else if(_drawable instanceof ColorDrawable){

        }


        // The Retrofit service is created last; MAPI_VerifyOrRegister uses it when the capture
        // target is reached.
        mServiceAPI = MAPIClient.mGetClient().create(MAPIService.class);

    }

    /**
     * On Android 13 and later this needs camera, READ_MEDIA_IMAGES and READ_MEDIA_VIDEO; on
     * earlier versions camera plus read and write external storage. Any denied permission gives
     * false, and nothing is requested here.
     */
    public boolean mIsActivePermission(){
        int writePermissionCheck = 0;
        int readPermissionCheck = 0;
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int _media_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            if(cameraPermissionCheck==PackageManager.PERMISSION_GRANTED&&readPermissionCheck==PackageManager.PERMISSION_GRANTED&&
                    _media_permission ==PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            return false;
        }else{
            readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(readPermissionCheck==PackageManager.PERMISSION_GRANTED&&writePermissionCheck==PackageManager.PERMISSION_GRANTED&&
                cameraPermissionCheck==PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops frames while the activity is in the background; onResume enables the view again
        // through the loader callback.
        binding.activitySurfaceView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // initDebug loads the OpenCV build packed with the app; only when that fails does
        // initAsync load it through the version string and callback. Either way, success enables
        // the view.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "onResume :: Internal OpenCV library not found.");
            OpenCVLoader.initAsync("4.5.3", this, mLoaderCallback);
        } else {
            Log.d(TAG, "onResume :: OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        // mIsLoadOn keeps the tint task to a single run, however many times the activity resumes.
        if(!mIsLoadOn){
            mIsLoadOn = true;
            new MNoseImageColorChange().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disables the camera view before the media players are released.
        binding.activitySurfaceView.disableView();
        // MediaPlayer.create gives null when it fails.
        if(pipSound!=null) pipSound.release();
        if(basrakSound!=null) basrakSound.release();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {


        // Scales the guide image from a 1080 x 1920 reference layout. A layout no wider than 9:16
        // (ratio ≤ 0.5625) scales by width, a wider one by height. For example, 1080 x 2340 gives
        // a ratio of 0.46 and a scale of 1.0, so the guide is 475 px; 720 x 1280 gives exactly
        // 0.5625 and 720/1080 ≈ 0.667, so 316 px; 1200 x 1920 gives 0.625 and 1920/1920 = 1.0.
        int layoutWidth = binding.opencv.getWidth();
        int layoutHeight = binding.opencv.getHeight();

        MDebug.d_("layoutWidth: "+layoutWidth+", layoutHeight: "+layoutHeight);

        double _ratio = (double)layoutWidth / layoutHeight;
        double _stretch_ratio = 0;

        if(_ratio <= 0.5625) {
            _stretch_ratio = (double)layoutWidth/1080;
        } else {
            _stretch_ratio = (double)layoutHeight/1920;
        }

        double center_layout = (double)layoutHeight/2;
        int guideline_wh = 475;
        int guideline_wh_src = (int)(guideline_wh*_stretch_ratio);
        int margin_top = (int)(center_layout-(((double)guideline_wh/2+46)*_stretch_ratio));

        MDebug.d_("marginTop: "+margin_top+", stretchRatio: "+_stretch_ratio);

        // Layout changes are posted to the UI thread because this callback comes from the camera
        // view.
        runOnUiThread(()->{
            binding.guidelineImage.getLayoutParams().width = guideline_wh_src;
            binding.guidelineImage.getLayoutParams().height = guideline_wh_src;

            binding.guidelineImage.requestLayout();
            binding.guidelineImage.setVisibility(View.VISIBLE);

        });

        // The processor is told the frame size, and the clock starts so the first frame's duration
        // is measured from here.
        mFrameProceccer.setSize(width, height);

        startTime = System.nanoTime();
    }

    @Override
    public void onCameraViewStopped() {
    }

    /**
     * After a capture, the UI thread clears this once the nose bitmap is shown, so the next
     * uncaptured frame skips setGuidelineImage and only later uncaptured frames reset the guide.
     */
    boolean isShow = false;

    /**
     * Called by the camera view for each frame. It always returns false, which tells the view that
     * texOut was not written, so the camera input is drawn as it is.
     */
    @Override
    public synchronized boolean onCameraTexture(int texIn, int texOut, int width, int height) {

        // The finish check runs on the count left by earlier frames, before the pause check.
        boolean _isFinished = isFinished();

        if(!isPaused) {

            if(!_isFinished) {
                // The processor returns its results as Intent extras; a missing extra defaults to
                // not captured and a blur rate of 1.
                Intent result = mFrameProceccer.processFrame(numCapture, mode, focusState, sOrientation, isBurstShotEnabled, durationAfterCaptureMs);

                boolean isImageCaptured = result.getBooleanExtra("isImageCaptured", false);
                double blurRate = result.getDoubleExtra("blurRate", 1);



                double endTime = System.nanoTime();
                // Frame duration is measured from the previous frame, paused or not, or from
                // onCameraViewStarted for the first one. Dividing nanoseconds by 1,000,000 gives
                // milliseconds, so 33,000,000 ns becomes 33 ms.
                double durationMs = (endTime - startTime) / 1000000;
                startTime = endTime;
                totalDurationMs += durationMs;

                // A capture restarts the since-capture timer; otherwise this frame's time adds to
                // it toward the 10000 ms limit.
                if (isImageCaptured) {
                    numCapture++;
                    viewModel.increaseCount();
                    durationAfterCaptureMs = 0;
                } else {
                    durationAfterCaptureMs += durationMs;
                }

                if (!isImageCaptured) {

                    if(isShow) viewModel.setGuidelineImage(isImageCaptured);

                    isShow = true;


                } else if(mNoseBm!=null) {


                    runOnUiThread(()->{
                        binding.guidelineImage.setImageBitmap(mNoseBm);

                        isShow = false;
                    });

                }

                // Pulls the new blur rate toward the previous smoothed value. With a previous
                // value of 0.6, a new value of 0.4 and sensitivity 1, the offset is 0.1, giving
                // 0.5 and 50%; with sensitivity 2 it gives 0.45 and 45%, so a higher sensitivity
                // follows the raw value more closely.
                double _blurRateOffset = (mPreBlurrate - blurRate) / 2 ;
                double _inBlurRate = blurRate + _blurRateOffset /  mSensitivity;

                viewModel.setBlurRatePercentage((int) (_inBlurRate * 100));

                mPreBlurrate = _inBlurRate;

                if (mode == Enums.Mode.DETECT) {

                    // The timeout check runs only while the request button is hidden; once shown,
                    // it stays visible until setAutoCapture hides it.
                    if (binding.burstShotRequestButton.getVisibility() != View.VISIBLE) {

                        if (totalDurationMs >= TOLERATE_TOTAL_MS || durationAfterCaptureMs >= TOLERATE_PER_CAPTURE_MS) {

                            runOnUiThread(() -> {
                                binding.burstShotRequestButton.setClickable(true);
                                binding.burstShotRequestButton.setVisibility(View.VISIBLE);
                            });

                        }

                    }
                }
            }else{
                // Pausing at once keeps the frames after this one from posting a second upload,
                // since nothing on this path clears isPaused again.
                isPaused = true;

                // The progress dialog and the upload task are posted with separate delays from
                // MDelay.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        mProgressbarDialog.mShowDialog(OpenCvActivity.this,mCustomColor);
                    }
                }, MDelay.MIN_);

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        new MAPI_VerifyOrRegister().execute();
                    }
                }, MDelay.UI_MIN );

            }
        } else {
            // Paused frames move the clock on, so paused time counts toward no duration.
            startTime = System.nanoTime();
        }

        return false;
    }

    /**
     * Created at the end of onCreate.
     */
    private MAPIService mServiceAPI;
    /**
     * Lists savePath in the background and sorts file names: those containing "NROI_" are sent
     * first and those containing "N_" after them, while other files are skipped. Because "NROI_"
     * is tested first, a name containing both goes only into the first list.
     */
    class MAPI_VerifyOrRegister extends AsyncTask<Void, Void, Call<UploadResult>>{
        @Override
        protected Call<UploadResult> doInBackground(Void... _voids) {

            File _file_path = new File(savePath);
            File[] _file_list = _file_path.listFiles();

            // A null listing, from a missing folder or an I/O error, returns no call, which
            // onPostExecute reports as a detection failure. An existing but empty folder still
            // builds a request, with an empty image list.
            if(_file_list==null) return null;

            List<File> _nroi_file_list = new ArrayList<>();
            List<File> _n_file_list = new ArrayList<>();

            for(int i=0; i<_file_list.length; i++){

                String _file_name = _file_list[i].getName();

                if(_file_name.contains("NROI_")){

                    _nroi_file_list.add(_file_list[i]);

                }else if(_file_name.contains("N_")){

                    _n_file_list.add(_file_list[i]);

                }

            }

            List<MultipartBody.Part> _multipart_list = new ArrayList<>();

            for(int i=0; i<_nroi_file_list.size(); i++){

                File _file = _nroi_file_list.get(i);
                RequestBody _req_file = RequestBody.create(MediaType.parse("multipart/form-data"), _file);
                // Each file becomes an "images" part that carries its own file name.
                MultipartBody.Part _multipart_file = MultipartBody.Part.createFormData("images", _nroi_file_list.get(i).getName(), _req_file);

                _multipart_list.add(_multipart_file);

            }

            for(int i=0; i<_n_file_list.size(); i++){

                File _file = _n_file_list.get(i);
                RequestBody _req_file = RequestBody.create(MediaType.parse("multipart/form-data"), _file);
                MultipartBody.Part _multipart_file = MultipartBody.Part.createFormData("images", _n_file_list.get(i).getName(), _req_file);

                _multipart_list.add(_multipart_file);

            }

            // The mode is sent as a text part: "DETECT", or "BURST_SHOT" after the switch.
            RequestBody _mode = null;

            if(mode==Enums.Mode.DETECT){

                _mode = RequestBody.create(MediaType.parse("multipart/form-data"), "DETECT");

            }else if(mode==Enums.Mode.BURST_SHOT){

                _mode = RequestBody.create(MediaType.parse("multipart/form-data"), "BURST_SHOT");

            }

            RequestBody _pet_id = RequestBody.create(MediaType.parse("multipart/form-data"), mPetID);
            RequestBody _user_id = RequestBody.create(MediaType.parse("multipart/form-data"), mUserID);

            Call<UploadResult> _call = null;


            // The method picks the service call, with the API key as the first argument. The call
            // is only built here; onPostExecute enqueues it so the request runs off the UI thread.
            if(method==Enums.Method.AUTHENTICATION) {

                _call = mServiceAPI.noseVerify(mAPIKey, _pet_id, _user_id, _mode, _multipart_list);

            }else if(method==Enums.Method.REGISTRATION){

                _call = mServiceAPI.noseRegister(mAPIKey, _pet_id, _user_id, _mode, _multipart_list);

            }

            return _call;
        }

        @Override
        public void onPostExecute(Call<UploadResult> _call) {


            // Closes the progress dialog and shows a failure dialog whose confirm button finishes,
            // because mIsFinish is set.
            if(_call==null){

                mProgressbarDialog.mCancelDialog(mHandler);

                mIsFinish = true;

                mShowDialog(getString(R.string.text_popup_nose_detect_fail),true);
                return;
            }

            _call.enqueue(new Callback<UploadResult>() {
                @Override
                public void onResponse(Call<UploadResult> call, Response<UploadResult> response) {

                    UploadResult result = response.body();

                    MDebug.d_("result : "+(result != null ? result.result : null));

                    mProgressbarDialog.mCancelDialog(mHandler);

                    // Only a body whose result is "SUCCESS" or "FAIL" is passed on with the
                    // server's message and code. Anything else, including a null body from an
                    // unsuccessful response, becomes "FAIL" with code "CONN_ERR". Either way the
                    // result code is RESULT_OK, so the caller has to read the "result" extra.
                    if(result != null && ("SUCCESS".equals(result.result) || "FAIL".equals(result.result))) {

                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                                Intent _intent = new Intent();
                                _intent.putExtra("result", result.result);
                                _intent.putExtra("message", result.message);
                                _intent.putExtra("code", result.code);
                                setResult(RESULT_OK, _intent);
                                finish();
                            }
                        }, MDelay.UI_MIN);

                    }else {

                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                                Intent _intent = new Intent();
                                _intent.putExtra("result", "FAIL");
                                _intent.putExtra("message", getString(R.string.text_popup_msg_network_error));
                                _intent.putExtra("code", "CONN_ERR");
                                setResult(RESULT_OK, _intent);
                                finish();
                            }
                        }, MDelay.UI_MIN);

                    }
                }

                @Override
                public void onFailure(Call<UploadResult> call, Throwable t) {
                    // A transport failure is reported to the caller the same way as an unusable
                    // response: "FAIL" with "CONN_ERR".
                    MDebug.d_("t : "+t.toString());
                    mProgressbarDialog.mCancelDialog(mHandler);

                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            Intent _intent = new Intent();
                            _intent.putExtra("result", "FAIL");
                            _intent.putExtra("message", getString(R.string.text_popup_msg_network_error));
                            _intent.putExtra("code", "CONN_ERR");
                            setResult(RESULT_OK, _intent);
                            finish();
                        }
                    }, MDelay.UI_MIN);
                }
            });
        }
    }



    /**
     * Recolors every pixel of the nose_primary drawable that has any alpha to the custom RGB,
     * keeping that alpha, so a pixel with alpha 128 becomes argb(128, red, green, blue); fully
     * transparent pixels stay as they are. If an exception is thrown after the bitmap is made, the
     * bitmap is returned as far as the tinting got.
     */
    class MNoseImageColorChange extends AsyncTask<Void, Void, Bitmap>{
        @Override
        protected Bitmap doInBackground(Void... voids) {

            Bitmap _bm = null;

            try{

                Drawable _drawable = getResources().getDrawable(R.drawable.nose_primary, null);

                _bm = MUtils.drawableToBitmap(_drawable);

                int[] _colors;   // 이미지 픽셀
                _colors = new int[_bm.getWidth()*_bm.getHeight()];
                _bm.getPixels(_colors, 0, _bm.getWidth(), 0, 0, _bm.getWidth(), _bm.getHeight());

                for(int i=0; i<_colors.length; i++){

                    int _a = Color.alpha(_colors[i]);

                    if(_a!=0) {
                        _colors[i] = Color.argb(_a, mCustomRed, mCustomGreen, mCustomBlue);
                    }
                }

                _bm.setPixels(_colors, 0, _bm.getWidth(), 0, 0, _bm.getWidth(), _bm.getHeight());

            }catch (Exception e){

                MDebug.d_("error : e : "+e.toString());

            }

            return _bm;

        }

        @Override
        public void onPostExecute(Bitmap _bm) {

            MDebug.d_("MNoseImageColorChange!!!!!");

            // On a null bitmap this returns without clearing isPaused, so frame processing stays
            // off.
            if(_bm==null){

                MDebug.d_("bm is null!!!!!");
                return;
            }

            // Runs on the UI thread: the bitmap is stored for the guide image, then frames are let
            // through.
            mNoseBm = _bm;
            isPaused = false;

        }

    }

    /**
     * Deletes each entry directly under savePath in the background, logging each result, then
     * clears isPaused on the UI thread. setAutoCapture runs it so the burst upload holds only
     * burst images.
     */
    class MNoseImageClean extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {

            File _files = new File(savePath);

            MDebug.d_("savePath : "+savePath);

            File[] _file_list = _files.listFiles();

            if(_file_list==null) return null;

            for(int i=0; i<_file_list.length; i++){

                MDebug.d_("_file_list[i] : "+_file_list[i].getAbsolutePath());

                boolean _file_del_st = _file_list[i].delete();

                MDebug.d_("_file_del_st : "+_file_del_st);

            }

            return null;

        }

        @Override
        public void onPostExecute(Void _void) {

            // This ends the pause that setAutoCapture set.
            isPaused = false;

        }

    }


    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap. In confirm mode the
     * single button finishes the activity only when mIsFinish is set; otherwise the yes button
     * does nothing and the no button finishes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void mShowDialog(String msg, boolean _is_confirm){
        // 알림창 객체 생성
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_popup_title);
        builder.setMessage(msg);
        // 알림창이 취소가 되지 않도록 설정
        builder.setCancelable(false);
        if(_is_confirm){
            builder.setPositiveButton(R.string.text_popup_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mIsFinish) finish();
                }
            });
        }else{
            builder.setPositiveButton(R.string.text_popup_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setNegativeButton(R.string.text_popup_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // NO 버튼을 누르면 화면을 종료한다.
                    finish();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
