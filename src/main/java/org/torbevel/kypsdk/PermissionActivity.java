/*
 * Collects the capture settings, checks the permissions that fit the device's API level and starts
 * OpenCvActivity for a result with the settings as extras. It then shows the returned result, code
 * and message in a toast. The start button runs mGoOpenCV, which starts at once when nothing is
 * missing and otherwise asks only for what is missing. onRequestPermissionsResult then starts the
 * capture only when no grant came back denied. Sensitivity and method live in fields that the
 * buttons change through setters, and those setters also refresh their labels.
 */
package org.torbevel.kypsdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.torbevel.kypsdk.common.MBaseActivity;
import org.torbevel.kypsdk.databinding.ActivityPermissionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's start: takes the pet and user ids, the colours, the sensitivity and the method,
 * asks for the permissions that OpenCvActivity checks, starts it with the API key that this screen
 * was started with, and shows the result that comes back.
 */
public class PermissionActivity extends MBaseActivity {
    /**
     * Request codes that let each callback ignore results meant for other requests.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_CAPTURE = 2;

    private ActivityPermissionBinding binding;
    /**
     * The minus button keeps this at 1 or more; plus has no upper limit, so 1, 2, 3 and so on are
     * sent as they stand.
     */
    private int mSensitivity = 1;
    /**
     * True sends the verify method, false sends register, as the boolean "method" extra.
     */
    private boolean mIsAuthTypeVerify = false;

    @Override
    protected void mResourceInit() {
    }

    @Override
    protected void mSetFont() {
    }

    @Override
    protected void mMakeDummyData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPermissionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.tvBtnMinus.setOnClickListener(v -> mSetSensitivity(Math.max(1, mSensitivity - 1)));
        binding.tvBtnPlus.setOnClickListener(v -> mSetSensitivity(mSensitivity + 1));
        binding.tvBtnVerifyOrRegisterOn.setOnClickListener(v -> mSetVerify(true));
        binding.tvBtnVerifyOrRegisterOff.setOnClickListener(v -> mSetVerify(false));
        binding.tvBtnGoOpenCV.setOnClickListener(v -> mGoOpenCV());
        // Runs both setters once so the labels show the starting values before any tap.
        mSetSensitivity(mSensitivity);
        mSetVerify(mIsAuthTypeVerify);
    }

    private void mSetSensitivity(int _sensitivity) {
        mSensitivity = _sensitivity;
        binding.tvTitleSensitivity.setText("Sensitivity : " + mSensitivity);
    }

    private void mSetVerify(boolean _is_verify) {
        mIsAuthTypeVerify = _is_verify;
        binding.tvTitleVerifyOrRegister.setText(_is_verify ? "Verify" : "Register");
    }

    /**
     * The permissions that OpenCvActivity.mIsActivePermission checks on this device.
     */
    private String[] mPermissions() {
        // From API 33, media reads are split into image and video permissions; older devices ask
        // for external storage read and write instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void mGoOpenCV() {
        List<String> _missing = new ArrayList<>();
        for (String _permission : mPermissions()) {
            // Only permissions not yet granted are collected, so a later tap after a partial grant
            // asks just for the rest.
            if (ContextCompat.checkSelfPermission(this, _permission) != PackageManager.PERMISSION_GRANTED) _missing.add(_permission);
        }
        if (_missing.isEmpty()) {
            mStartCapture();
        } else {
            ActivityCompat.requestPermissions(this, _missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) return;
        // Any one denial shows the notice and stops. An empty grantResults array passes the loop
        // and starts the capture.
        for (int _result : grantResults) {
            if (_result != PackageManager.PERMISSION_GRANTED) {
                mToastCenter(R.string.text_permission_noti, Toast.LENGTH_LONG);
                return;
            }
        }
        mStartCapture();
    }

    private void mStartCapture() {
        Intent _intent = new Intent(this, OpenCvActivity.class);
        // Passes on the API key this screen was started with, or null when it had none.
        _intent.putExtra(KYP_SDK.M_INTENT_TAG_API_KEY, getIntent().getStringExtra(KYP_SDK.M_INTENT_TAG_API_KEY));
        // The ids are trimmed; an empty field sends an empty string.
        _intent.putExtra("petID", binding.etPopupPetID.getText().toString().trim());
        _intent.putExtra("userID", binding.etPopupUserID.getText().toString().trim());
        _intent.putExtra("method", mIsAuthTypeVerify);
        _intent.putExtra("sensitivity", mSensitivity);
        // Each channel goes through mChannel, so fields holding 300, -5 and abc give rgb(255, 0,
        // 0).
        _intent.putExtra("primaryColor", Color.rgb(mChannel(binding.etPrimaryColorRed), mChannel(binding.etPrimaryColorGreen), mChannel(binding.etPrimaryColorBlue)));
        _intent.putExtra("textColor", Color.rgb(mChannel(binding.etPrimaryTextColorRed), mChannel(binding.etPrimaryTextColorGreen), mChannel(binding.etPrimaryTextColorBlue)));
        startActivityForResult(_intent, REQUEST_CAPTURE);
    }

    /**
     * A colour channel typed in a field: 0..255, 0 when it is not a number.
     */
    private static int mChannel(EditText _field) {
        try {
            // Trimmed first so " 12 " parses as 12; a number outside the range is clamped, not
            // rejected.
            return Math.max(0, Math.min(255, Integer.parseInt(_field.getText().toString().trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data intent nothing is shown. The result code is not checked, and a missing
        // extra prints as "null" in the text.
        if (requestCode != REQUEST_CAPTURE || data == null) return;
        mToastCenter(data.getStringExtra("result") + " (" + data.getStringExtra("code") + ") " + data.getStringExtra("message"), Toast.LENGTH_LONG);
    }
}
