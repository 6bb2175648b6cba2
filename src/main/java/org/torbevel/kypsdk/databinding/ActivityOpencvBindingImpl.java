/*
 * Keeps activity_opencv's views in step with a DDCameraViewModel through a dirty-bit mask. Bits 0
 * to 4 stand for the five observed LiveData fields and bit 5 for the view model itself. Setters,
 * invalidateAll and LiveData changes set bits and request a rebind. executeBindings takes and
 * clears the mask under the lock, re-registers each affected LiveData and pushes its current value
 * into the views through bind. A new view model sets bit 5, which makes every field re-observed
 * and rebound.
 */
package org.torbevel.kypsdk.databinding;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import org.torbevel.kypsdk.DDCameraViewModel;
import org.torbevel.kypsdk.KYP_SDK;
import org.torbevel.kypsdk.R;

/**
 * Binds activity_opencv to DDCameraViewModel: count -> progress bar, blur percentage -> blur bar
 * and blur text, isPaused -> pause toggle, zoom level -> the checked zoom radio, guideline -> the
 * plain guideline image. Each LiveData is a local field; only what changed is bound again.
 */
public class ActivityOpencvBindingImpl extends ActivityOpencvBinding {
    private static final int FIELD_COUNT = 0;
    private static final int FIELD_BLUR = 1;
    private static final int FIELD_PAUSED = 2;
    private static final int FIELD_ZOOM = 3;
    private static final int FIELD_GUIDELINE = 4;
    private static final int NUM_FIELDS = 5;
    /**
     * Bit 5, value 32; FLAGS_ALL is then 64 - 1 = 63, covering every field plus the view model.
     */
    private static final long FLAG_VIEW_MODEL = 1L << NUM_FIELDS;
    private static final long FLAGS_ALL = (FLAG_VIEW_MODEL << 1) - 1;

    /**
     * Starts all-dirty so the first executeBindings registers and binds everything.
     */
    private long mDirtyFlags = FLAGS_ALL;

    public ActivityOpencvBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, NUM_FIELDS,
                root.findViewById(R.id.activitySurfaceView), root.findViewById(R.id.attentionButton),
                root.findViewById(R.id.back), root.findViewById(R.id.blackOverlay),
                root.findViewById(R.id.blurInfo), root.findViewById(R.id.blurRateBar),
                root.findViewById(R.id.burstCaptureButton), root.findViewById(R.id.burstShotGuide),
                root.findViewById(R.id.burstShotRequestButton), root.findViewById(R.id.buttons),
                root.findViewById(R.id.guidelineImage), root.findViewById(R.id.imageView),
                root.findViewById(R.id.opencv), root.findViewById(R.id.pauseButton),
                root.findViewById(R.id.progressBar), root.findViewById(R.id.textView3),
                root.findViewById(R.id.textView4), root.findViewById(R.id.textView5),
                root.findViewById(R.id.zoom10), root.findViewById(R.id.zoom15),
                root.findViewById(R.id.zoom20), root.findViewById(R.id.zoom25),
                root.findViewById(R.id.zoom30));
        // Clears the layout tag the mapper matched on, then ties this binding to its root view so
        // the binding can be found from that view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable DDCameraViewModel viewModel) {
        // The field itself is written outside the lock; only the mask is guarded. Setting the
        // view-model bit makes the next pass swap every registration over to the new model's
        // LiveData.
        mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= FLAG_VIEW_MODEL;
        }
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The variable id is not checked, so any id sets the view model. Null clears it, and any
        // other type returns false and leaves it unchanged.
        if (variable != null && !(variable instanceof DDCameraViewModel)) return false;
        setViewModel((DDCameraViewModel) variable);
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = FLAGS_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // localFieldId is the FIELD_ index the LiveData was registered under. A
            // blurRatePercentage change (field 1) therefore sets bit 2, and only the blur bar and
            // text are rebound.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and zeroing the mask together means a change made during the pass sets a
            // fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DDCameraViewModel viewModel = mViewModel;
        for (int field = 0; field < NUM_FIELDS; field++) {
            // With mask 4, only FIELD_PAUSED runs and the other fields are skipped; with bit 32
            // set, all five run.
            if ((dirtyFlags & (FLAG_VIEW_MODEL | 1L << field)) == 0) continue;
            // A null view model unregisters each dirty field and touches no view, so the views
            // keep their last values.
            LiveData<?> data = viewModel == null ? null : liveData(viewModel, field);
            updateLiveDataRegistration(field, data);
            // A LiveData holding null is still observed but leaves its views unchanged.
            if (data != null && data.getValue() != null) bind(field, data.getValue());
        }
    }

    private static LiveData<?> liveData(DDCameraViewModel viewModel, int field) {
        switch (field) {
            case FIELD_COUNT: return viewModel.count;
            case FIELD_BLUR: return viewModel.blurRatePercentage;
            case FIELD_PAUSED: return viewModel.isPaused;
            case FIELD_ZOOM: return viewModel.zoomLevel;
            // The default case covers FIELD_GUIDELINE, the only index left below NUM_FIELDS.
            default: return viewModel.guidelineImage;
        }
    }

    private void bind(int field, Object value) {
        switch (field) {
            case FIELD_COUNT:
                progressBar.setProgress((Integer) value);
                break;
            case FIELD_BLUR:
                blurRateBar.setProgress((Integer) value);
                blurInfo.setText(value + "%");
                break;
            case FIELD_PAUSED:
                pauseButton.setChecked((Boolean) value);
                break;
            case FIELD_ZOOM:
                RadioButton[] zooms = {zoom10, zoom15, zoom20, zoom25, zoom30};
                for (int i = 0; i < zooms.length; i++) {
                    // Exact float equality: only a value equal to one of M_ZOOM_LEVEL checks a
                    // radio, so 2.0f checks zoom20, while a value such as 1.7f checks none.
                    if (KYP_SDK.M_ZOOM_LEVEL[i] == (Float) value) zooms[i].setChecked(true);
                }
                break;
            case FIELD_GUIDELINE:
                // A capture shows the tinted nose that the activity sets; otherwise the plain one.
                if (!(Boolean) value) guidelineImage.setImageResource(R.drawable.nose_primary);
                break;
        }
    }
}
