/*
 * Lets the user pick a gallery photo, decodes it into a bitmap and opens the photo editor.
 * pickPhoto sends the pick request, and onActivityResult checks the reply and reads the picked
 * stream. Only a successful read publishes the image through the static imageBitmap and imageUri
 * fields, which the editor reads, so both are set before the editor starts.
 */
package com.jaldaria.asiacupcricket2018;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the gallery for a photo and hands it to PhotoEditor_Activity through imageUri and
 * imageBitmap.
 */
public class ImagePicker_Activty extends Activity {

    /**
     * Request code that onActivityResult matches to tell this pick apart from any other result.
     */
    static final int PICK_IMAGE = 1;

    public static Bitmap imageBitmap;
    public static Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
    }

    public void pickPhoto(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or no data returns before any field changes, so
        // the picker stays open.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A failed open, such as a missing file, throws here and returns before imageUri is set or
        // the editor starts.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            imageBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        imageUri = data.getData();
        startActivity(new Intent(this, PhotoEditor_Activity.class));
    }
}
