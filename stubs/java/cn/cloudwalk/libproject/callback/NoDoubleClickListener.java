/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). The camera is a device: LiveStartActivity takes the face from a camera
 * screen (ACTION_IMAGE_CAPTURE) as a picture file that the run provides, and a returned picture
 * counts as a live face; LiveResultActivity shows the result it is given.
 */
package cn.cloudwalk.libproject.callback;

import android.view.View;

/**
 * A click within a second of the last accepted one is dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClick > 1000) {
            lastClick = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
