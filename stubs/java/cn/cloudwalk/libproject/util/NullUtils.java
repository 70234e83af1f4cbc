/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). No liveness engine runs here: LiveStartActivity ends at once without a
 * face, so the caller takes its "not recognised" path, and LiveResultActivity shows the result it
 * is given.
 */
package cn.cloudwalk.libproject.util;

public class NullUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
