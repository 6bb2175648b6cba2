/*
 * Maps the module's single data-binding layout to its binding. The layout id of activity_opencv,
 * or its root tag, yields ActivityOpencvBindingImpl or that layout id. Any other id or tag, and
 * every multi-view request, yields null or 0, so the merged application mapper can ask its other
 * mappers.
 */
package org.torbevel.kypsdk;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.torbevel.kypsdk.databinding.ActivityOpencvBindingImpl;

/**
 * The module's data-binding layouts: activity_opencv alone, bound by ActivityOpencvBindingImpl.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The tag on the layout's root view, matched exactly by getLayoutId.
     */
    private static final String TAG_ACTIVITY_OPENCV = "layout/activity_opencv_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.activity_opencv ? new ActivityOpencvBindingImpl(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_ACTIVITY_OPENCV.equals(tag) ? R.layout.activity_opencv : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
