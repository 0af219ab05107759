/*
 * Tests the photo editor under Robolectric. open fills the picker's static fields with a real PNG,
 * as a pick would, then starts the editor. The tests tap thumbnails in the sticker strip, send
 * hand-built multi-touch events to the sticker view and read back its image matrix. Other tests
 * press done, save, share and back, then check the bitmaps, saved files, toasts and started
 * intents that result.
 */
package com.jaldaria.asiacupcricket2018;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the editor on a photo handed over as the picker does. */
    private PhotoEditor_Activity open() throws Exception {
        ImagePicker_Activty.imageUri = ImagePickerActivityTest.photo(folder);
        // The editor reads both fields on start, so the bitmap is decoded from the same file the
        // uri names.
        ImagePicker_Activty.imageBitmap = BitmapFactory.decodeFile(ImagePicker_Activty.imageUri.getPath());
        return Robolectric.setupActivity(PhotoEditor_Activity.class);
    }

    private static RecyclerView strip(PhotoEditor_Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static PhotoEditor_Activity tapSticker(PhotoEditor_Activity activity, int position) {
        // Child index stands for adapter position here only because the strip's first items are
        // laid out from position 0.
        strip(activity).getChildAt(position).performClick();
        return activity;
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, so four floats make a two-finger
        // event.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The pointer count and per-pointer arrays let one event carry every finger's position,
        // which the scale and turn math needs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The pointer index sits in the action's index bits, so this marks pointer 1, the second
     * finger, going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private static float[] matrixOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void opensWithPhotoBannerAndStickerStrip() throws Exception {
        PhotoEditor_Activity activity = open();

        assertEquals(96, bitmapOf(activity.selectedImage).getWidth());
        assertNotNull(activity.adView.request);
        PhotoEditor_Activity.ThumbnailAdapter adapter = (PhotoEditor_Activity.ThumbnailAdapter) strip(activity).getAdapter();
        // 55 items cover stickers d0 through d54, as the first and last ids confirm.
        assertEquals(55, adapter.getItemCount());
        assertEquals(R.drawable.d0, (int) adapter.drawableIds.get(0));
        assertEquals(R.drawable.d54, (int) adapter.drawableIds.get(54));
    }

    @Test
    public void tappedThumbnailShowsSameStickerWithOpacityBarAndDoneDrop() throws Exception {
        PhotoEditor_Activity activity = tapSticker(open(), 2);

        ImageView thumbnail = strip(activity).getChildAt(2).findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, activity.ghostImage.getVisibility());
        // Sharing a constant state shows that the ghost holds the very sticker drawable tapped,
        // not a different image.
        assertSame(thumbnail.getDrawable().getConstantState(), activity.ghostImage.getDrawable().getConstantState());
        assertEquals(View.VISIBLE, activity.alphaLayout.getVisibility());
        assertSame(activity.dropAnimation, activity.doneButton.getAnimation());
    }

    @Test
    public void touchDragsScalesAndTurnsSticker() throws Exception {
        ImageView ghost = tapSticker(open(), 1).ghostImage;

        touch(ghost, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ghost, MotionEvent.ACTION_MOVE, 30, 50);
        // One finger moving from (10, 10) to (30, 50) shifts the sticker by (20, 40).
        assertEquals(20f, matrixOf(ghost)[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, matrixOf(ghost)[Matrix.MTRANS_Y], 0.01f);
        touch(ghost, MotionEvent.ACTION_UP, 30, 50);

        // Fingers 100px apart spread to 200px: scale 2 about their midpoint (150, 100).
        touch(ghost, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ghost, SECOND_DOWN, 100, 100, 200, 100);
        touch(ghost, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        // Starting from the (20, 40) shift, scaling by 2 about (150, 100) gives x' = 2(x + 20) −
        // 150 = 2x − 110 and y' = 2(y + 40) − 100 = 2y − 20. The midpoint does not move, so no
        // extra shift is added.
        assertArrayEquals(new float[]{2, 0, -110, 0, 2, -20, 0, 0, 1}, matrixOf(ghost), 0.01f);

        // The same fingers turned upright at their starting spread: a quarter turn, no scale.
        touch(ghost, MotionEvent.ACTION_MOVE, 150, 50, 150, 150);
        float[] unitX = {1, 0};
        // mapVectors ignores translation, so unit x landing on (0, 1) shows a quarter turn at
        // scale 1. The earlier scale of 2 is therefore measured against the starting spread, not
        // compounded.
        ghost.getImageMatrix().mapVectors(unitX);
        assertArrayEquals(new float[]{0, 1}, unitX, 0.01f);
    }

    @Test
    public void closeFingersKeepDraggingAndLiftingAFingerEndsTheGesture() throws Exception {
        ImageView ghost = tapSticker(open(), 1).ghostImage;

        touch(ghost, MotionEvent.ACTION_DOWN, 10, 10);
        // These fingers start only 5 px apart, and the result below shows only the (20, 40) shift
        // with no scale or turn.
        touch(ghost, SECOND_DOWN, 10, 10, 15, 10);
        touch(ghost, MotionEvent.ACTION_MOVE, 30, 50, 35, 50);
        assertArrayEquals(new float[]{1, 0, 20, 0, 1, 40, 0, 0, 1}, matrixOf(ghost), 0.01f);

        touch(ghost, SECOND_UP, 30, 50, 35, 50);
        touch(ghost, MotionEvent.ACTION_MOVE, 90, 90);
        // After the second finger lifts, a further move changes nothing, so the gesture ends until
        // a new touch begins.
        assertArrayEquals(new float[]{1, 0, 20, 0, 1, 40, 0, 0, 1}, matrixOf(ghost), 0.01f);
    }

    @Test
    public void opacityBarSetsStickerAlpha() throws Exception {
        PhotoEditor_Activity activity = tapSticker(open(), 1);

        ((SeekBar) activity.findViewById(R.id.opacity)).setProgress(128);
        // The bar's progress becomes the sticker's image alpha unchanged.
        assertEquals(128, activity.ghostImage.getImageAlpha());
    }

    @Test
    public void doneFlattensPhotoAndSticker() throws Exception {
        PhotoEditor_Activity activity = tapSticker(open(), 2);

        activity.doneButton.performClick();

        Bitmap flat = bitmapOf(activity.selectedImage);
        // Both the photo view and pickImage show the same flattened bitmap object.
        assertSame(flat, bitmapOf(activity.pickImage));
        assertEquals(activity.canvasLayout.getWidth(), flat.getWidth());
        Bitmap sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.d2);
        // The sticker is left where it was tapped, so its pixel at (48, 48) appears unchanged at
        // that point of the flattened image.
        assertEquals(sticker.getPixel(48, 48), flat.getPixel(48, 48));
        assertEquals(View.INVISIBLE, activity.doneButton.getVisibility());
    }

    @Test
    public void saveWritesCanvasAsPngAndTellsMediaScanner() throws Exception {
        PhotoEditor_Activity activity = open();

        activity.saveButton.performClick();

        File saved = activity.savedFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AsiaCup PhotoEditor 2018"), saved.getParentFile());
        // The name is "image" followed by digits and ".png".
        assertTrue(saved.getName().matches("image\\d+\\.png"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with options fills outMimeType and outHeight, confirming the file is a PNG as
        // tall as the canvas.
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(activity.canvasLayout.getHeight(), options.outHeight);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals("Image Saved to SD Card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaveSaysSoAndLeavesNothingToShare() throws Exception {
        PhotoEditor_Activity activity = open();
        // A plain file where the save folder belongs makes the save fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AsiaCup PhotoEditor 2018").createNewFile());

        activity.saveButton.performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(activity.savedFile);

        activity.shareButton.performClick();
        // With savedFile null, share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsSavedFileThroughFileProviderOnlyAfterSave() throws Exception {
        PhotoEditor_Activity activity = open();

        activity.shareButton.performClick();
        assertEquals("First save picture then click to share !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.saveButton.performClick();
        activity.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jaldaria.asiacupcricket2018.my.package.name.provider", stream.getAuthority());
        // The shared uri names the saved file through the app's FileProvider authority.
        assertEquals(activity.savedFile.getName(), stream.getLastPathSegment());
    }

    @Test
    public void changeBackClosesEditor() throws Exception {
        PhotoEditor_Activity activity = open();

        activity.changeBackButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyShowsInterstitialAndClosesEditor() throws Exception {
        PhotoEditor_Activity activity = open();
        // The interstitial finishes loading a second after it is asked for, so idling that long
        // lets back show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.onBackPressed();
        assertTrue(activity.interstitialAd.showing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemClickSupportIsOnePerRecyclerViewAndReportsAdapterPosition() throws Exception {
        RecyclerView recyclerView = strip(open());
        ItemClickSupport support = ItemClickSupport.from(recyclerView);
        // Support is kept one per RecyclerView, so a second from call returns the same object and
        // its listener.
        assertSame(support, ItemClickSupport.from(recyclerView));

        final List<Integer> clicked = new ArrayList<>();
        support.setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView rv, int position, View v) {
                clicked.add(position);
            }
        });
        recyclerView.getChildAt(3).performClick();
        // A click on child 3 reports adapter position 3.
        assertEquals(List.of(3), clicked);
    }
}
