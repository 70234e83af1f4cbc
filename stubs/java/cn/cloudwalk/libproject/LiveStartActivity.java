/*
 * Stand-in for the CloudWalk liveness SDK (cn.cloudwalk.libproject, a face liveness engine that
 * no registry serves). The camera is a device: LiveStartActivity takes the face from a camera
 * screen (ACTION_IMAGE_CAPTURE) as a picture file that the run provides, and a returned picture
 * counts as a live face; LiveResultActivity shows the result it is given.
 */
package cn.cloudwalk.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The live capture: the returned picture is handed to the builder's front-live callback as the
 * best face, the action frame and the clipped face, not marked as a hack; a cancelled capture
 * calls nothing.
 */
public class LiveStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bulider builder = Bulider.started;
        if (resultCode == RESULT_OK && data != null && data.getData() != null && builder != null && builder.frontLiveCallback != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int length; (length = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, length);
                }
                byte[] face = out.toByteArray();
                builder.frontLiveCallback.onFrontLivessFinished(face, UUID.randomUUID().toString(), face, UUID.randomUUID().toString(), face, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
