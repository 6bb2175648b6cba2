package org.torbevel.kypsdk;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;

/** Camera frames drawn for the tests (1920x1080, BGR), and the camera stand-in's frames folder. */
final class Frames {
    static final File FOLDER = new File(System.getenv("KYP_CAMERA_FRAMES"));

    static {
        System.loadLibrary("opencv_java4");
    }

    /** A light muzzle with two dark nostrils, one above the other as the sensor sees them. */
    static Mat nose(int shiftX) {
        Mat frame = flat();
        for (int y : new int[]{450, 630}) {
            Imgproc.ellipse(frame, new Point(960 + shiftX, y), new Size(45, 60), 0, 0, 360, new Scalar(40, 40, 40), -1);
        }
        return frame;
    }

    static Mat flat() {
        return new Mat(1080, 1920, CvType.CV_8UC3, new Scalar(170, 170, 170));
    }

    /** Dark and light squares: a texture with many dark blobs. */
    static Mat checkerboard() {
        Mat frame = flat();
        for (int x = 0; x < 1920; x += 120) {
            for (int y = (x / 120 % 2) * 60; y < 1080; y += 120) {
                Imgproc.rectangle(frame, new Point(x, y), new Point(x + 59, y + 59), new Scalar(30, 30, 30), -1);
            }
        }
        return frame;
    }

    /** The frame as glReadPixels gives it. */
    static Mat rgba(Mat bgr) {
        Mat rgba = new Mat();
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        return rgba;
    }

    /** What the camera sees from now on: these frames, in turn. */
    static void show(Mat... frames) {
        FOLDER.mkdirs();
        for (File old : FOLDER.listFiles()) old.delete();
        for (int i = 0; i < frames.length; i++) {
            Imgcodecs.imwrite(new File(FOLDER, "frame_" + i + ".png").getPath(), frames[i]);
        }
    }
}
