// Native half of the frame checks: reading the camera frame, cutting the nose ROIs, finding the
// nostrils, saving the nose images and rating focus and motion. Mats are passed as native addresses.
#include <jni.h>
#include <GLES2/gl2.h>
#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/video/tracking.hpp>
#include <string>
#include <vector>

namespace {

// The landmarks of the nose found in the current frame: one row (x, y) per nostril.
cv::Mat landmarks;

std::string toString(JNIEnv *env, jstring value) {
    const char *chars = env->GetStringUTFChars(value, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(value, chars);
    return result;
}

struct Blob {
    cv::Point2d centre;
    double area;
};

// Dark blobs that stand clear of the ROI's border, in a gray copy scaled to 128x128.
std::vector<Blob> darkBlobs(const cv::Mat &gray, double &surround, double &dark) {
    cv::Mat mask, labels, stats, centroids;
    double mean = cv::mean(gray)[0];
    cv::threshold(gray, mask, mean * 0.6, 255, cv::THRESH_BINARY_INV);
    int count = cv::connectedComponentsWithStats(mask, labels, stats, centroids);
    surround = cv::mean(gray, ~mask)[0];
    dark = cv::mean(gray, mask)[0];
    std::vector<Blob> blobs;
    const double total = gray.rows * gray.cols;
    for (int i = 1; i < count; i++) {
        int x = stats.at<int>(i, cv::CC_STAT_LEFT), y = stats.at<int>(i, cv::CC_STAT_TOP);
        int w = stats.at<int>(i, cv::CC_STAT_WIDTH), h = stats.at<int>(i, cv::CC_STAT_HEIGHT);
        double area = stats.at<int>(i, cv::CC_STAT_AREA);
        if (area < total * 0.004) continue;  // speckle
        if (x == 0 || y == 0 || x + w >= gray.cols || y + h >= gray.rows) return {};  // cut by the border
        blobs.push_back({cv::Point2d(centroids.at<double>(i, 0), centroids.at<double>(i, 1)), area});
    }
    return blobs;
}

}  // namespace

extern "C" {

JNIEXPORT void JNICALL
Java_org_torbevel_kypsdk_rnddcamera_RNDDFrameProceccer_setOriginalImageForAndroid_1(
        JNIEnv *, jobject, jlong img, jint width, jint height) {
    cv::Mat &frame = *(cv::Mat *) img;
    frame.create(height, width, CV_8UC4);
    glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, frame.data);
}

JNIEXPORT void JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_NoseDetect_setNoseRois_1(
        JNIEnv *env, jobject, jlong img, jlongArray rois, jint size, jlongArray landmarksAddrs) {
    const cv::Mat &frame = *(cv::Mat *) img;
    jlong *addrs = env->GetLongArrayElements(rois, nullptr);
    const int shortSide = std::min(frame.cols, frame.rows);
    // Squares around the frame's centre, from 90 % of the short side down by 15 % a step.
    for (int i = 0; i < size; i++) {
        int side = shortSide * (90 - 15 * i) / 100;
        cv::Rect rect((frame.cols - side) / 2, (frame.rows - side) / 2, side, side);
        frame(rect).copyTo(*(cv::Mat *) addrs[i]);
    }
    env->ReleaseLongArrayElements(rois, addrs, JNI_ABORT);
    landmarks.release();
    jlong address = (jlong) &landmarks;
    env->SetLongArrayRegion(landmarksAddrs, 0, 1, &address);
}

// Stand-in for the trained detector: a nose is two dark blobs of like size side by side
// (the nostrils), with nothing else dark, against a clearly lighter surround.
JNIEXPORT jboolean JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_NoseDetect_detectNose_1(
        JNIEnv *, jobject, jlong noseRoi, jlong ptrLandmarks) {
    const cv::Mat &roi = *(cv::Mat *) noseRoi;
    if (roi.empty()) return JNI_FALSE;
    cv::Mat gray, small;
    cv::cvtColor(roi, gray, cv::COLOR_RGBA2GRAY);
    cv::resize(gray, small, cv::Size(128, 128), 0, 0, cv::INTER_AREA);
    cv::GaussianBlur(small, small, cv::Size(5, 5), 0);
    double surround, dark;
    std::vector<Blob> blobs = darkBlobs(small, surround, dark);
    if (blobs.size() != 2 || surround < dark * 1.5 + 20) return JNI_FALSE;
    const Blob &a = blobs[0], &b = blobs[1];
    if (std::max(a.area, b.area) > 2.5 * std::min(a.area, b.area)) return JNI_FALSE;
    double radius = std::sqrt(std::max(a.area, b.area) / CV_PI);
    cv::Point2d d = a.centre - b.centre;
    double along = std::max(std::abs(d.x), std::abs(d.y)), across = std::min(std::abs(d.x), std::abs(d.y));
    if (along < 2.2 * radius || along > 8 * radius || across > along * 0.35) return JNI_FALSE;

    // The first ROI that finds a nose keeps its landmarks, in that ROI's pixels.
    cv::Mat &points = *(cv::Mat *) ptrLandmarks;
    if (ptrLandmarks != 0 && points.empty()) {
        double scale = roi.cols / 128.0;
        points = (cv::Mat_<float>(2, 2) << a.centre.x * scale, a.centre.y * scale,
                                           b.centre.x * scale, b.centre.y * scale);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_NoseDetect_saveNoseRoi_1(
        JNIEnv *env, jobject, jstring mode, jlong noseRoi, jlong ptrLandmarks,
        jstring imageSavingBasePath, jint numCapture, jstring extension) {
    const cv::Mat &roi = *(cv::Mat *) noseRoi;
    const std::string dir = toString(env, imageSavingBasePath) + "/detections/";
    const std::string name = toString(env, mode) + "_" + std::to_string(numCapture) + toString(env, extension);
    cv::Mat bgr;
    cv::cvtColor(roi, bgr, cv::COLOR_RGBA2BGR);
    cv::imwrite(dir + "NROI_" + name, bgr);

    // The nose: a square around the nostrils, twice their distance wide; without landmarks,
    // the ROI's central half.
    cv::Point2f centre(bgr.cols / 2.f, bgr.rows / 2.f);
    float side = bgr.cols / 2.f;
    const cv::Mat *points = ptrLandmarks != 0 ? (cv::Mat *) ptrLandmarks : nullptr;
    if (points != nullptr && points->rows == 2) {
        cv::Point2f a(points->at<float>(0, 0), points->at<float>(0, 1));
        cv::Point2f b(points->at<float>(1, 0), points->at<float>(1, 1));
        centre = (a + b) * 0.5f;
        side = 2 * (float) cv::norm(a - b);
    }
    cv::Rect rect = cv::Rect(cv::Point(centre.x - side / 2, centre.y - side / 2), cv::Size(side, side))
                    & cv::Rect(0, 0, bgr.cols, bgr.rows);
    cv::imwrite(dir + "N_" + name, bgr(rect));
}

JNIEXPORT void JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_NoseDetect_drawTestRoi_1(
        JNIEnv *env, jobject, jint texOut, jlong img, jint width, jint height, jintArray rect) {
    cv::Mat &frame = *(cv::Mat *) img;
    jint r[3];
    env->GetIntArrayRegion(rect, 0, 3, r);
    cv::rectangle(frame, cv::Rect(r[0], r[1], r[2], r[2]), cv::Scalar(255, 0, 0, 255), 2);
    glBindTexture(GL_TEXTURE_2D, texOut);
    glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, frame.data);
    glBindTexture(GL_TEXTURE_2D, 0);
}

// 0..100: how far the gray crop is out of focus, from the variance of its Laplacian.
JNIEXPORT jdouble JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_OpticalFlowBlur_getFocusOutRate_1(
        JNIEnv *, jobject, jlong roi) {
    cv::Mat laplacian;
    cv::Laplacian(*(cv::Mat *) roi, laplacian, CV_64F);
    cv::Scalar mean, deviation;
    cv::meanStdDev(laplacian, mean, deviation);
    const double sharpness = deviation[0] * deviation[0];
    return 100.0 * 20.0 / (20.0 + sharpness);
}

// 0..100: the mean optical flow between the two 32x32 gray ROIs; a shift of 4 px or more is 100.
JNIEXPORT jdouble JNICALL
Java_org_torbevel_kypsdk_rnddcamera_detectionmodules_OpticalFlowBlur_getMotionBlurRate_1(
        JNIEnv *, jobject, jlong prevRoi, jlong currRoi) {
    const cv::Mat &prev = *(cv::Mat *) prevRoi, &curr = *(cv::Mat *) currRoi;
    if (prev.size() != curr.size() || prev.type() != curr.type()) return 0;
    if (cv::norm(prev, curr, cv::NORM_L1) == 0) return 0;  // no motion at all
    cv::Mat flow, channels[2], magnitude;
    cv::calcOpticalFlowFarneback(prev, curr, flow, 0.5, 2, 9, 3, 5, 1.1, 0);
    cv::split(flow, channels);
    cv::magnitude(channels[0], channels[1], magnitude);
    return std::min(100.0, cv::mean(magnitude)[0] * 25.0);
}

}  // extern "C"
