package com.garrador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the liveness SDK's detection screen (outside code, not served by any registry). The
 * camera is a device: the picture comes back from a camera screen (ACTION_IMAGE_CAPTURE) as a file
 * that the run provides, and a returned picture counts as a passed check.
 */
public class GarraDorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        byte[] picture = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                picture = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle result = new Bundle();
        result.putBoolean("check_pass", picture != null);
        result.putByteArray("pic_result", picture);
        setResult(resultCode, new Intent().putExtra("result", result));
        finish();
    }
}
