/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). The camera is a device: LiveStartActivity takes the face from a camera
 * screen (ACTION_IMAGE_CAPTURE) as a picture file that the run provides, and a returned picture
 * counts as a live face; LiveResultActivity shows the result it is given.
 */
package cn.cloudwalk.libproject;

import android.content.Context;
import android.content.Intent;

import cn.cloudwalk.libproject.callback.FrontLiveCallback;

import java.util.ArrayList;

public class Bulider {

    /** The builder whose live screen runs now: LiveStartActivity answers its callback. */
    static Bulider started;

    private String licence;
    FrontLiveCallback frontLiveCallback;
    private String publicFilePath;
    private ArrayList<Integer> lives;
    private int liveTime;

    public Bulider setLicence(String licence) {
        this.licence = licence;
        return this;
    }

    public Bulider setFrontLiveFace(FrontLiveCallback callback) {
        this.frontLiveCallback = callback;
        return this;
    }

    public Bulider isServerLive(boolean serverLive) {
        return this;
    }

    public Bulider isFrontHack(boolean frontHack) {
        return this;
    }

    public Bulider isResultPage(boolean resultPage) {
        return this;
    }

    public Bulider setPublicFilePath(String path) {
        this.publicFilePath = path;
        return this;
    }

    public Bulider setLives(ArrayList<Integer> lives, int liveCount, boolean random, boolean prepare, int liveMode) {
        this.lives = lives;
        return this;
    }

    public Bulider setLiveTime(int seconds) {
        this.liveTime = seconds;
        return this;
    }

    public void startActivity(Context context, Class<?> liveActivity) {
        started = this;
        context.startActivity(new Intent(context, liveActivity));
    }

    /**
     * Shows the outcome the caller reports for the capture: type 9 passed, 5 (a hack face or a
     * missing capture) failed.
     */
    public void setFaceResult(Context context, int resultType, double score, String sessionId, String message) {
        Intent intent = new Intent(context, LiveResultActivity.class);
        intent.putExtra("facedect_result_type", resultType);
        intent.putExtra("isverfypass", resultType == 9);
        intent.putExtra("facedect_result_msg", message);
        intent.putExtra("facescore", score);
        intent.putExtra("sessionid", sessionId);
        context.startActivity(intent);
    }
}
