/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). The camera is a device: LiveStartActivity takes the face from a camera
 * screen (ACTION_IMAGE_CAPTURE) as a picture file that the run provides, and a returned picture
 * counts as a live face; LiveResultActivity shows the result it is given.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LiveResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String message = getIntent().getStringExtra("facedect_result_msg");
        boolean passed = getIntent().getBooleanExtra("isverfypass", false);
        text.setText(message != null && !message.isEmpty() ? message : (passed ? "认证通过" : "认证未通过"));
        setContentView(text);
    }
}
