/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). No liveness engine runs here: LiveStartActivity ends at once without a
 * face, so the caller takes its "not recognised" path, and LiveResultActivity shows the result it
 * is given.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;

public class LiveStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
