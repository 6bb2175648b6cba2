package org.torbevel.kypsdk;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State of the capture screen that activity_opencv shows. The camera's frame callbacks run off the
 * main thread, so the values they change are posted; the buttons' values are set at once.
 */
public class DDCameraViewModel extends ViewModel {
    public final MutableLiveData<Integer> count = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> blurRatePercentage = new MutableLiveData<>(0);
    public final MutableLiveData<Boolean> isPaused = new MutableLiveData<>(false);
    public final MutableLiveData<Float> zoomLevel = new MutableLiveData<>(KYP_SDK.M_ZOOM_LEVEL[2]);
    /** True while the guideline shows the captured (tinted) nose, false for the plain guideline. */
    public final MutableLiveData<Boolean> guidelineImage = new MutableLiveData<>(false);

    private final AtomicInteger mCount = new AtomicInteger();

    public void toggleIsPaused() {
        isPaused.setValue(!isPaused.getValue());
    }

    public void increaseCount() {
        count.postValue(mCount.incrementAndGet());
    }

    public void resetCount() {
        mCount.set(0);
        count.postValue(0);
    }

    public void setBlurRatePercentage(int percentage) {
        blurRatePercentage.postValue(percentage);
    }

    public void setGuidelineImage(boolean isCaptured) {
        guidelineImage.postValue(isCaptured);
    }

    public void setZoomLevel(float level) {
        zoomLevel.setValue(level);
    }
}
