// native-lib: stitches images into a panorama with OpenCV's stitching module and crops the black
// border that warping leaves, for uz.greenwhite.camera_native.NativeLib. Mats pass as the native
// addresses of Java Mat objects.
#include <jni.h>

#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/stitching.hpp>

namespace {

// Reads back the list that Converters.vector_Mat_to_Mat packed: one CV_32SC2 row per Mat, holding
// the high and the low 32 bits of its native address.
std::vector<cv::Mat> unpackMats(const cv::Mat &packed) {
    std::vector<cv::Mat> mats;
    if (packed.empty() || packed.type() != CV_32SC2 || packed.cols != 1) return mats;
    for (int i = 0; i < packed.rows; i++) {
        cv::Vec2i address = packed.at<cv::Vec2i>(i, 0);
        auto nativeObj = (jlong) (((uint64_t) (uint32_t) address[0] << 32) | (uint32_t) address[1]);
        mats.push_back(*reinterpret_cast<cv::Mat *>(nativeObj));
    }
    return mats;
}

}  // namespace

extern "C" {

// Stitches the packed images into out; flag is the stitcher's mode (0 panorama, 1 scans). Returns
// whether stitching succeeded: fewer than two images, or images that don't overlap, fail.
JNIEXPORT jboolean JNICALL
Java_uz_greenwhite_camera_1native_NativeLib_makePanoramaNative(JNIEnv *, jclass, jlong matAddrImages,
                                                              jlong matAddrOut, jint flag) {
    std::vector<cv::Mat> images = unpackMats(*reinterpret_cast<cv::Mat *>(matAddrImages));
    cv::Mat &out = *reinterpret_cast<cv::Mat *>(matAddrOut);
    if (images.size() < 2) return JNI_FALSE;
    auto mode = flag == cv::Stitcher::SCANS ? cv::Stitcher::SCANS : cv::Stitcher::PANORAMA;
    try {
        cv::Ptr<cv::Stitcher> stitcher = cv::Stitcher::create(mode);
        return stitcher->stitch(images, out) == cv::Stitcher::OK && !out.empty() ? JNI_TRUE : JNI_FALSE;
    } catch (const cv::Exception &) {
        return JNI_FALSE;
    }
}

// Crops the stitched source to the largest upright rectangle without the black border around the
// warped images, into out. Where nothing is black, out is the whole source. Returns false only for
// an empty source.
JNIEXPORT jboolean JNICALL
Java_uz_greenwhite_camera_1native_NativeLib_makeCropStitching(JNIEnv *, jclass, jlong matAddrSource,
                                                             jlong matAddrOut) {
    const cv::Mat &source = *reinterpret_cast<cv::Mat *>(matAddrSource);
    cv::Mat &out = *reinterpret_cast<cv::Mat *>(matAddrOut);
    if (source.empty()) return JNI_FALSE;

    cv::Mat gray, mask;
    if (source.channels() == 1) gray = source;
    else cv::cvtColor(source, gray, source.channels() == 4 ? cv::COLOR_RGBA2GRAY : cv::COLOR_RGB2GRAY);
    cv::threshold(gray, mask, 0, 255, cv::THRESH_BINARY);

    // Start from the bounding box of the image content and move in the side with the most border
    // pixels until none is left.
    std::vector<cv::Point> content;
    cv::findNonZero(mask, content);
    if (content.empty()) {
        out = source.clone();
        return JNI_TRUE;
    }
    cv::Rect rect = cv::boundingRect(content);
    while (rect.width > 1 && rect.height > 1) {
        int top = rect.width - cv::countNonZero(mask(cv::Rect(rect.x, rect.y, rect.width, 1)));
        int bottom = rect.width - cv::countNonZero(mask(cv::Rect(rect.x, rect.y + rect.height - 1, rect.width, 1)));
        int left = rect.height - cv::countNonZero(mask(cv::Rect(rect.x, rect.y, 1, rect.height)));
        int right = rect.height - cv::countNonZero(mask(cv::Rect(rect.x + rect.width - 1, rect.y, 1, rect.height)));
        int most = std::max(std::max(top, bottom), std::max(left, right));
        if (most == 0) break;
        if (most == top) rect.y++, rect.height--;
        else if (most == bottom) rect.height--;
        else if (most == left) rect.x++, rect.width--;
        else rect.width--;
    }
    out = source(rect).clone();
    return JNI_TRUE;
}

}  // extern "C"
