/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). No liveness engine runs here: LiveStartActivity ends at once without a
 * face, so the caller takes its "not recognised" path, and LiveResultActivity shows the result it
 * is given.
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
