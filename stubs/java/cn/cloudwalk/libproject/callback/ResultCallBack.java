/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). No liveness engine runs here: LiveStartActivity ends at once without a
 * face, so the caller takes its "not recognised" path, and LiveResultActivity shows the result it
 * is given.
 */
package cn.cloudwalk.libproject.callback;

import java.util.HashMap;

public interface ResultCallBack {
    void result(boolean isLivePass, boolean isVerfyPass, String sessionId, double faceScore, int resultType,
                byte[] bestFace, byte[] otherFace, HashMap<Integer, byte[]> liveImages);
}
