/*
 * Wraps one lazily built AlertDialog holding a spinner. The first mShowDialog builds and shows it,
 * later calls show the same dialog again, and mCancelDialog dismisses it either at once or after
 * MDelay.MIN_ through a Handler.
 */
package org.torbevel.kypsdk.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.torbevel.kypsdk.R;
import org.torbevel.kypsdk.common.MDelay;

public abstract class MProgressbarDialog {
    private Activity mActivity;
    private AlertDialog mDialog;
    public MProgressbarDialog(Activity _activity) {
        mActivity = _activity;
    }

    /**
     * _color takes effect only on the first call; later calls reuse the dialog with its original
     * tint.
     */
    public void mShowDialog(Activity _activity, int _color) {
        if (mDialog != null) {
            mDialog.show();
            return;
        }

        AlertDialog.Builder _builder = new AlertDialog.Builder(_activity, R.style.MDialog);
        LayoutInflater _inflater = _activity.getLayoutInflater();
        View view = _inflater.inflate(R.layout.layout_progress_dialog, null);
        _builder.setView(view);

        ProgressBar _pb = view.findViewById(R.id.cp_pbar);
        _pb.getIndeterminateDrawable().setColorFilter(_color, PorterDuff.Mode.SRC_IN);

        mDialog = _builder.create();
        mDialog.setCancelable(true);
        mDialog.setCustomTitle(null);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.show();
    }

    /**
     * Requires an earlier mShowDialog, since mDialog stays null until then.
     */
    public void mCancelDialog() {
        mDialog.dismiss();
    }

    /**
     * The dismiss runs on the looper thread of _handler after MDelay.MIN_ milliseconds.
     */
    public void mCancelDialog(Handler _handler) {
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, MDelay.MIN_);
    }
}
