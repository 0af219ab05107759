/*
 * Drives the picker under Robolectric. pick clears the static hand-off fields, clicks the pick
 * button and checks the gallery intent it sends. It then feeds a result back, and each test checks
 * which fields are set and whether the editor starts.
 */
package com.jaldaria.asiacupcricket2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A real PNG file, as the gallery would hand back. */
    static Uri photo(TemporaryFolder folder) throws Exception {
        // Copying the app's d0 drawable gives a readable PNG of known size, 96 pixels wide as
        // asserted below.
        File file = folder.newFile("photo.png");
        Files.copy(Paths.get("src/main/res/drawable/d0.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Uri.fromFile(file);
    }

    private static ImagePicker_Activty pick(int resultCode, Uri picked) {
        // Static fields outlive each activity and test, so they are cleared first; otherwise the
        // null checks could see an earlier test's values.
        ImagePicker_Activty.imageUri = null;
        ImagePicker_Activty.imageBitmap = null;
        ImagePicker_Activty activity = Robolectric.setupActivity(ImagePicker_Activty.class);
        activity.findViewById(R.id.pick_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The button's startActivityForResult is recorded rather than run, so the test can inspect
        // the request and answer it itself.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // receiveResult matches the request intent to its request code, so onActivityResult sees
        // PICK_IMAGE along with the given result code and uri.
        shadow.receiveResult(request, resultCode, new Intent().setData(picked));
        return activity;
    }

    @Test
    public void pickedPhotoOpensEditor() throws Exception {
        Uri picked = photo(folder);
        ImagePicker_Activty activity = pick(Activity.RESULT_OK, picked);

        assertEquals(picked, ImagePicker_Activty.imageUri);
        assertEquals(96, ImagePicker_Activty.imageBitmap.getWidth());
        assertEquals(PhotoEditor_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledOrUnreadablePickOpensNothing() throws Exception {
        ImagePicker_Activty cancelled = pick(Activity.RESULT_CANCELED, photo(folder));
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        // A cancel neither finishes the picker nor sets imageUri.
        assertFalse(cancelled.isFinishing());
        assertNull(ImagePicker_Activty.imageUri);

        // This file is never created, so opening it fails and the IOException path must leave
        // imageUri null and start nothing.
        ImagePicker_Activty unreadable = pick(Activity.RESULT_OK, Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        assertNull(shadowOf(unreadable).getNextStartedActivity());
        assertNull(ImagePicker_Activty.imageUri);
    }
}
