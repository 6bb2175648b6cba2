/*
 * Shows a two-button dialog from the custom_dialog layout. The OK button is filled with a color
 * chosen by the caller and given a text color picked for that fill; OK runs the supplied Runnable
 * and then dismisses, and Cancel only dismisses. The context must be an OpenCvActivity, because
 * both click handlers cast it to one to dismiss on the UI thread.
 */
package org.torbevel.kypsdk.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.Button;

import org.torbevel.kypsdk.OpenCvActivity;
import org.torbevel.kypsdk.R;
import org.torbevel.kypsdk.common.MDebug;
import org.torbevel.kypsdk.common.MUtils;

public class CustomDialog {
    private Context context;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public void callFunction(Runnable func, int _color) {
        MDebug.d_("callFunction!!!!!!");
        Dialog dlg = new Dialog(context);
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.custom_dialog);
        Button okButton = dlg.findViewById(R.id.okButton);
        Drawable background = okButton.getBackground();
        // Only a GradientDrawable background is recolored; the other kinds are logged and left
        // unchanged.
        if (background instanceof ShapeDrawable) {
            MDebug.d_("ShapeDrawable!!!!!!");
        } else if (background instanceof GradientDrawable) {
            MDebug.d_("GradientDrawable!!!!!!");
            ((GradientDrawable) background).setColor(_color);
            ((GradientDrawable) background).setStroke(1, context.getColor(R.color.cl_black_272727));
            int _text_color = MUtils.mBGColorToTextColor(_color);
            okButton.setTextColor(_text_color);
        } else if (background instanceof ColorDrawable) {
            MDebug.d_("ColorDrawable!!!!!!");
        }

        Button cancelButton = dlg.findViewById(R.id.cancelButton);

        dlg.show();
        okButton.setOnClickListener(
                view -> {
                    // Exceptions from func are caught and printed, so the dialog is still
                    // dismissed afterwards.
                    try {
                        func.run();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((OpenCvActivity) context).runOnUiThread(dlg::dismiss);
                }
        );
        cancelButton.setOnClickListener(view -> {

            ((OpenCvActivity) context).runOnUiThread(dlg::dismiss);
        });
    }
}
