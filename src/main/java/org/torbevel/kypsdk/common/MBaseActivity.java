/*
 * Gives activities a shared base. onCreate caches the activity, its context, a layout inflater and
 * the window's decor view, and creates a progress dialog object. onPause and onResume keep
 * mIsPause in step with the lifecycle. Subclasses implement three abstract hooks, open other
 * screens with mStartActivity, and show messages through the toast helpers, whose resource-id
 * forms look up the string and pass it to the String forms.
 */
package org.torbevel.kypsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.torbevel.kypsdk.common.dialog.MProgressbarDialog;

public abstract class MBaseActivity extends AppCompatActivity {

    protected abstract void mResourceInit();
    protected abstract void mSetFont();
    protected abstract void mMakeDummyData();

    public Activity mActivity;
    public Context mContext;
    /**
     * Built when the activity object is constructed, so it is tied to the looper of that thread,
     * normally the main thread; delayed UI work such as MProgressbarDialog.mCancelDialog(Handler)
     * can be posted to it.
     */
    public final Handler mHandler = new Handler();
    public LayoutInflater mInflater;
    public View mDecorView;
    protected TextView mBtnBack;
    public RelativeLayout rlMainLayout;

    public boolean mIsFinish = false;
    public boolean mIsPause = false;
    public boolean mIsLoadOn = false;
    public boolean mIsReload = false;
    public boolean mIsUpdate = false;

    /**
     * MProgressbarDialog is abstract, so this empty inner subclass is what lets onCreate create an
     * instance.
     */
    public class MMProgressbarDialog extends MProgressbarDialog {
        public MMProgressbarDialog(Activity _activity) {
            super(_activity);
        }
    }

    public MMProgressbarDialog mProgressbarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDecorView = getWindow().getDecorView();
        mProgressbarDialog = new MMProgressbarDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause and cleared on every resume; the other flags above are not changed in
        // this class.
        mIsPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPause = false;
    }

    public void mStartActivity(Class _class) {
        Intent __intent = new Intent(this, _class);
        startActivity(__intent);
    }

    public void mToastCenter(int _res_id, int _show_time) {
        String _msg = getResources().getString(_res_id);
        mToastCenter(_msg, _show_time);
    }

    public void mToastCenter(String _msg, int _show_time) {
        // _show_time becomes the Toast duration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG rather than a count of milliseconds.
        Toast _toast = Toast.makeText(getBaseContext(), _msg, _show_time);
        _toast.setGravity(Gravity.CENTER, 0, 0);
        _toast.show();
    }

    public void mToast(int _res_id, int _show_time) {
        String _msg = getResources().getString(_res_id);
        mToast(_msg, _show_time);
    }

    public void mToast(String _msg, int _show_time) {
        Toast.makeText(getBaseContext(), _msg, _show_time).show();
    }
}
