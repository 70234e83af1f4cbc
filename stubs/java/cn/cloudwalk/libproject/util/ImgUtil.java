/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). The camera is a device: LiveStartActivity takes the face from a camera
 * screen (ACTION_IMAGE_CAPTURE) as a picture file that the run provides, and a returned picture
 * counts as a live face; LiveResultActivity shows the result it is given.
 */
package cn.cloudwalk.libproject.util;

import android.content.Context;

public class ImgUtil {

    /**
     * Writes the JPEG bytes to the given file.
     */
    public static void saveJpegToGallery(Context context, byte[] jpeg, String path) {
        FileUtil.writeByteArrayToFile(jpeg, path);
    }
}
