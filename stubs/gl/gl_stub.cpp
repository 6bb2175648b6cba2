// Stand-in for OpenGL ES on the host build of kyp (a renderer is not rebuilt here). glReadPixels
// gives the camera's frame: the next image, in name order and cycling, of the folder named by
// KYP_CAMERA_FRAMES, listed afresh on each call, scaled to the size asked and read as RGBA.
// Without the variable, or with an empty folder, the frame is black. Texture calls do nothing.
#include <GLES2/gl2.h>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <atomic>
#include <cstdlib>
#include <cstring>
#include <dirent.h>
#include <string>
#include <vector>

static std::atomic<unsigned> nextFrame(0);

static std::vector<std::string> listFrames(const char *folder) {
    std::vector<std::string> names;
    DIR *dir = folder != nullptr ? opendir(folder) : nullptr;
    if (dir == nullptr) return names;
    while (dirent *entry = readdir(dir)) {
        if (entry->d_name[0] != '.') names.push_back(std::string(folder) + "/" + entry->d_name);
    }
    closedir(dir);
    std::sort(names.begin(), names.end());
    return names;
}

extern "C" {

void GL_APIENTRY glReadPixels(GLint, GLint, GLsizei width, GLsizei height, GLenum, GLenum, void *pixels) {
    cv::Mat frame(height, width, CV_8UC4, pixels);
    frame.setTo(cv::Scalar(0, 0, 0, 255));
    std::vector<std::string> names = listFrames(std::getenv("KYP_CAMERA_FRAMES"));
    if (names.empty()) return;
    cv::Mat image = cv::imread(names[nextFrame++ % names.size()], cv::IMREAD_COLOR);
    if (image.empty()) return;
    cv::Mat scaled;
    cv::resize(image, scaled, frame.size(), 0, 0, cv::INTER_AREA);
    cv::cvtColor(scaled, frame, cv::COLOR_BGR2RGBA);
}

void GL_APIENTRY glBindTexture(GLenum, GLuint) {}

void GL_APIENTRY glTexImage2D(GLenum, GLint, GLint, GLsizei, GLsizei, GLint, GLenum, GLenum, const void *) {}

}
