package org.torbevel.kypsdk.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MUtils {
    /**
     * A mutable ARGB_8888 bitmap of the drawable, so the caller may rewrite its pixels.
     */
    public static Bitmap drawableToBitmap(Drawable _drawable) {
        if (_drawable instanceof BitmapDrawable && ((BitmapDrawable) _drawable).getBitmap() != null) {
            return ((BitmapDrawable) _drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        }
        int _width = Math.max(1, _drawable.getIntrinsicWidth());
        int _height = Math.max(1, _drawable.getIntrinsicHeight());
        Bitmap _bm = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        Canvas _canvas = new Canvas(_bm);
        _drawable.setBounds(0, 0, _width, _height);
        _drawable.draw(_canvas);
        return _bm;
    }

    /**
     * Black on a light background, white on a dark one (perceived brightness, 0..255, against 128).
     */
    public static int mBGColorToTextColor(int _bg_color) {
        int _brightness = (Color.red(_bg_color) * 299 + Color.green(_bg_color) * 587 + Color.blue(_bg_color) * 114) / 1000;
        return _brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
