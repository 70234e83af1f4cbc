/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). No liveness engine runs here: LiveStartActivity ends at once without a
 * face, so the caller takes its "not recognised" path, and LiveResultActivity shows the result it
 * is given.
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
