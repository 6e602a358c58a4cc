/*
 * Stitches a set of image files into one panorama bitmap by handing OpenCV matrices to native
 * code. createPanorama loads each path through loadImageAsMat, which decodes a Bitmap, converts it
 * to a Mat and drops the alpha channel, skipping files that fail. The surviving Mats are packed
 * into one Mat whose native address goes to makePanoramaNative; its output is then cropped
 * natively by makeCropStitching and copied back into an ARGB_8888 Bitmap. A failure at any stage
 * returns null instead of throwing.
 */
package uz.greenwhite.camera_native;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class NativeLib {
    /**
     * Returns null on a decode failure, an empty Mat or any exception, so the caller can treat
     * null as "skip this file" and keep going.
     */
    private static Mat loadImageAsMat(Context context, String path) {
        try {
            try (InputStream is = new FileInputStream(path)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) {
                    is.close();
                    return null;
                }
                is.close();

                Mat mat = new Mat();
                Utils.bitmapToMat(bitmap, mat);
                if (mat.empty()) {
                    return null;
                }
                Mat result = new Mat();
                // Bitmap conversion yields four-channel RGBA, so converting here means every image
                // passed to the native side has three channels.
                Imgproc.cvtColor(mat, result, Imgproc.COLOR_RGBA2RGB);
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Paths are processed in list order, and unreadable ones are dropped silently, so the native
     * stitcher may receive fewer images than paths were given.
     */
    public static Bitmap createPanorama(Context context, List<String> paths, int flag) {
        List<Mat> images = new ArrayList<>();
        for (String path : paths) {
            Mat image = loadImageAsMat(context, path);
            if (image == null) {
                continue;
            }
            images.add(image);
        }
        Mat out = new Mat();
        boolean ok = makePanorama(images, out, flag);
        if (ok) {
            Mat crop = new Mat();
            // The native call fills crop through its address, so crop's size is only known
            // afterwards, which is why the bitmap is created after this call.
            if (!makeCropStitching(out.nativeObj, crop.nativeObj)) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(crop.cols(), crop.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(crop, bitmap);
            return bitmap;
        }
        return null;
    }

    private static boolean makePanorama(List<Mat> images, Mat out, int flag) {
        // The list is packed into a single Mat so the native method receives one address for all
        // images.
        Mat all = Converters.vector_Mat_to_Mat(images);
        return makePanoramaNative(all.nativeObj, out.nativeObj, flag);
    }

    private static native boolean makePanoramaNative(long matAddrImages, long matAddrOut, int flag);

    private static native boolean makeCropStitching(long matAddrSource, long matAddrOut);

}
