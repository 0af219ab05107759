/*
 * Lets the user place a drawable sticker over a picture handed over by ImagePicker_Activty, then
 * flatten, save and share the result. A horizontal list of thumbnails drives the sticker: a tap
 * loads the drawable named "d" plus the tapped position into ghostImage and shows the opacity bar.
 * Touch gestures on ghostImage drag, pinch-scale and rotate it by editing imageMatrix, which
 * composeBitmaps also uses to draw its top bitmap. The save button stores its File in savedFile,
 * and share reads that field. Banner and interstitial ads are requested in onCreate, and the
 * banner follows the activity lifecycle.
 */
package com.jaldaria.asiacupcricket2018;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own View.OnClickListener, so one onClick handles the four toolbar buttons by
 * view id.
 */
public class PhotoEditor_Activity extends Activity implements View.OnClickListener {

    Bitmap resultBitmap;
    ImageView selectedImage, pickImage, ghostImage,
            doneButton, saveButton, shareButton, changeBackButton;
    Uri imageUri;

    Context context;
    SeekBar opacitySeekBar;
    RelativeLayout canvasLayout;
    Animation dropAnimation;

    // touch state for moving, scaling and rotating the sticker
    Matrix imageMatrix = new Matrix();
    /**
     * savedMatrix snapshots imageMatrix when a gesture starts, and each move rebuilds imageMatrix
     * from it. Deltas are therefore measured from the gesture start and do not compound from one
     * event to the next.
     */
    Matrix savedMatrix = new Matrix();
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing in pixels when the second finger went down; it is the denominator of the
     * pinch scale.
     */
    float oldDist = 1f;
    /**
     * 0 is idle, 1 is a one-finger drag, and 2 is two-finger scale and rotate.
     */
    int touchMode = 0;
    float[] lastTouchPoints = null;
    float oldRotation = 0;
    float newRotation = 0;

    File savedFile;

    LinearLayout alphaLayout;

    /**
     * Returns a new bitmap with mainImage's size and config. mainImage is drawn untransformed and
     * topImage is drawn through the sticker's current imageMatrix. pickImage is also set to show
     * mainImage.
     */
    private Bitmap composeBitmaps(final Bitmap mainImage, final Bitmap topImage) {
        //create a bitmap the size of the main image
        Bitmap resultBitmap = Bitmap.createBitmap(mainImage.getWidth(), mainImage.getHeight(),
                mainImage.getConfig());

        Canvas canvas = new Canvas(resultBitmap);
        pickImage.setImageBitmap(mainImage);
        canvas.drawBitmap(mainImage, new Matrix(), null);
        canvas.drawBitmap(topImage, imageMatrix, null);

        return resultBitmap;
    }

    private void setupViews() {
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        changeBackButton = findViewById(R.id.change_back);
        changeBackButton.setOnClickListener(this);


        ghostImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Raised on every touch so the sticker stays drawn above its siblings in the same
                // parent.
                ghostImage.bringToFront();

                ImageView v = (ImageView) view;

                //handle touch events here
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    // A first finger starts a drag from the current transform and clears the
                    // two-finger flag.
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(imageMatrix);
                        startPoint.set(motionEvent.getX(), motionEvent.getY());
                        touchMode = 1;
                        lastTouchPoints = null;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = calcDistance(motionEvent);
                        // Fingers closer than 10 px do not start scaling, because a tiny oldDist
                        // would make the scale ratio jump. The rotation start is still recorded.
                        if (oldDist > 10f) {
                            savedMatrix.set(imageMatrix);
                            midPoint(midPoint, motionEvent);
                            touchMode = 2;
                        }
                        // Only the non-null state of this array is read later, and it is what
                        // enables rotation during moves.
                        lastTouchPoints = new float[4];
                        lastTouchPoints[0] = motionEvent.getX(0);
                        lastTouchPoints[1] = motionEvent.getX(1);
                        lastTouchPoints[2] = motionEvent.getY(0);
                        lastTouchPoints[3] = motionEvent.getY(1);
                        oldRotation = calcAngle(motionEvent);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the gesture. A finger still down does nothing
                        // until another finger goes down or the touch restarts.
                        touchMode = 0;
                        lastTouchPoints = null;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            imageMatrix.set(savedMatrix);
                            // The drag offset is measured from the down point. For example, down
                            // at (100,200) and now at (130,180) translates by (30,-20).
                            imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                        } else if (touchMode == 2 && motionEvent.getPointerCount() == 2) {
                            float newDist = calcDistance(motionEvent);
                            imageMatrix.set(savedMatrix);
                            if (newDist > 10f) {
                                // For example, fingers 100 px apart at pointer-down and 150 px
                                // apart now give a scale of 1.5 about the midpoint saved then.
                                float scale = newDist / oldDist;
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                            if (lastTouchPoints != null) {
                                newRotation = calcAngle(motionEvent);
                                float angle = newRotation - oldRotation;
                                // Rotation pivots on the view's centre, not on the finger
                                // midpoint. An angle that goes from 0 to 30 degrees turns the
                                // sticker 30 degrees.
                                imageMatrix.postRotate(angle, v.getMeasuredWidth() / 2, v.getMeasuredHeight() / 2);
                            }
                        }
                        break;
                }
                // ImageView applies this matrix only when its scale type is MATRIX.
                v.setImageMatrix(imageMatrix);
                // Returning true keeps the later move and up events coming to this listener.
                return true;
            }

            @SuppressLint("FloatMath")
            private float calcDistance(MotionEvent motionEvent) {
                float x = motionEvent.getX(0) - motionEvent.getX(1);
                float y = motionEvent.getY(0) - motionEvent.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            private void midPoint(PointF point, MotionEvent motionEvent) {
                float x = motionEvent.getX(0) + motionEvent.getX(1);
                float y = motionEvent.getY(0) + motionEvent.getY(1);
                point.set(x / 2, y / 2);
            }

            // Returns the angle of the vector from pointer 1 to pointer 0 in degrees, in the range
            // -180 to 180. For example, pointer 0 at (100,100) and pointer 1 at (0,0) give 45.
            private float calcAngle(MotionEvent motionEvent) {
                double x = motionEvent.getX(0) - motionEvent.getX(1);
                double y = motionEvent.getY(0) - motionEvent.getY(1);
                double radians = Math.atan2(y, x);
                return (float) Math.toDegrees(radians);
            }
        });
    }

    private void initLayouts() {
        canvasLayout = findViewById(R.id.ral1);
        alphaLayout = findViewById(R.id.alpha);
    }

    /**
     * Renders canvasLayout as currently laid out into an ARGB_8888 bitmap. It writes that bitmap
     * as a PNG in a fixed folder on external storage, named from the current time in milliseconds.
     */
    private File saveImage() {

        Calendar c = Calendar.getInstance();

        // This needs the layout measured: a zero width or height makes createBitmap throw, and
        // that happens outside the try below.
        Bitmap toSave = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(toSave);
        canvasLayout.draw(canvas); // you've got your bitmap


        File rootPath = Environment.getExternalStorageDirectory();
        File dir = new File(rootPath.getAbsolutePath() + "/AsiaCup PhotoEditor 2018/");
        // If the folder cannot be created, the FileOutputStream below throws and the method ends
        // in the null branch.
        dir.mkdirs();

        String imageName = "image" + c.getTimeInMillis() + ".png";

        final File file = new File(dir, imageName);


        MediaScannerConnection.scanFile(this,
                new String[]{file.getPath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        OutputStream out = null;
        // The File is returned only when the PNG was written; a failed write returns null.
        try {
            out = new FileOutputStream(file);
            // PNG ignores the quality value of 100. A false result from compress is turned into an
            // exception so it reaches the same failure path.
            if (!toSave.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG not written");
            }
            out.flush();
            out.close();
            Toast.makeText(this, "Image Saved to SD Card",
                    Toast.LENGTH_SHORT).show();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
        return null;
    }

    private Intent createShareIntent() {

        // The authority is the package name plus a fixed suffix. FileProvider.getUriForFile throws
        // IllegalArgumentException unless a provider with that authority is declared and its paths
        // cover savedFile.
        Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", savedFile);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, photoURI);

        return share;
    }


    /**
     * The banner and the interstitial are requested separately. The interstitial is shown later
     * from onBackPressed.
     */
    private void setupAds() {
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")  // add device ID..
                .build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_key));
        // Begin loading your interstitial.
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    @Override
    public void onBackPressed() {
        interstitialAd.show();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoeditor);

        MobileAds.initialize(PhotoEditor_Activity.this, getString(R.string.app_id));

        setupAds();


        ghostImage = findViewById(R.id.setimageghost);
        selectedImage = findViewById(R.id.selected_image);

        pickImage = findViewById(R.id.pickImage);

        // The picture arrives through static fields of ImagePicker_Activty, which must be set
        // before this activity starts. The later setImageURI replaces the bitmap shown here.
        resultBitmap = ImagePicker_Activty.imageBitmap;
        selectedImage.setImageBitmap(resultBitmap);

        imageUri = ImagePicker_Activty.imageUri;
        selectedImage.setImageURI(imageUri);

        context = this;

        opacitySeekBar = findViewById(R.id.opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                ghostImage.setAlpha(0xFF0000 + i * 0x1000000);

                // ImageView.setAlpha(int) reads 0 as fully clear and 255 as opaque, so the seek
                // bar progress is used directly as that alpha.
                int alphaVal = opacitySeekBar.getProgress();
                ghostImage.setAlpha(alphaVal);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ghostImage must already be assigned above, because setupViews attaches the touch
        // listener to it. canvasLayout and alphaLayout are assigned afterwards, which works
        // because they are read only from callbacks.
        setupViews();
        initLayouts();

        dropAnimation = AnimationUtils.loadAnimation
                (PhotoEditor_Activity.this, R.anim.animation_drop_button_a);
        dropAnimation.reset();
        // setFillAfter keeps the done button in the animation's end state until clearAnimation
        // runs in the done handler.
        dropAnimation.setFillAfter(true);


        RecyclerView thumbnailsRecyclerView;
        ThumbnailAdapter thumbnailAdapter;
        LinearLayoutManager horizontalLayoutManager;

        // thumbnails recyclerview
        thumbnailsRecyclerView = findViewById(R.id.recycler_view);

        horizontalLayoutManager = new LinearLayoutManager(PhotoEditor_Activity.this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailsRecyclerView.setLayoutManager(horizontalLayoutManager);

        thumbnailAdapter = new ThumbnailAdapter(PhotoEditor_Activity.this);
        thumbnailsRecyclerView.setAdapter(thumbnailAdapter);

        // The tap position indexes both lists: thumbnail i shows drawable "d" plus i, so the same
        // name picks the sticker. getIdentifier returns 0 when no drawable has that name.
        ItemClickSupport.from(thumbnailsRecyclerView).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {

                ghostImage.setVisibility(View.VISIBLE);
                ghostImage.setImageResource(getResources().getIdentifier("d" + position, "drawable", getPackageName()));

                alphaLayout.setVisibility(View.VISIBLE);

                doneButton.startAnimation(dropAnimation);
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.change_back:

                finish();
                break;

            case R.id.done:

                // bm is taken from the layout's drawing cache, which includes the placed sticker,
                // while caching is still enabled.
                canvasLayout.setDrawingCacheEnabled(true);
                canvasLayout.buildDrawingCache(true);
                Bitmap bm = Bitmap.createBitmap(canvasLayout.getDrawingCache());
                canvasLayout.setDrawingCacheEnabled(false);

                doneButton.clearAnimation();

                // This is read before setImageBitmap(bm) replaces the drawable. The cast requires
                // the current drawable to be a BitmapDrawable.
                Bitmap previousBitmap = ((BitmapDrawable) selectedImage.getDrawable()).getBitmap();
                selectedImage.setImageBitmap(bm);

                // resultBitmap has bm's size, with the previous picture drawn over it through the
                // sticker's imageMatrix.
                resultBitmap = composeBitmaps(bm, previousBitmap);

                doneButton.setVisibility(View.INVISIBLE);

                break;

            case R.id.save:

                // Overwritten on every save, including with null when the write fails, which turns
                // share off again.
                savedFile = saveImage();

                break;

            case R.id.share:

                // Sharing is allowed only after a save whose file was written; savedFile is set
                // only by a save, and is null when its write failed.
                if (savedFile != null) {
                    startActivity(createShareIntent());
                } else {
                    Toast.makeText(PhotoEditor_Activity.this, "First save picture then click to share !", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * An inner, non-static class, so its constructor can call the activity's getResources and
     * getPackageName.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter {

        private Context context;
        ArrayList<Integer> drawableIds = new ArrayList<>();

        public ThumbnailAdapter(Context ctx) {

            // Drawables d0 through d54 are resolved by name. The count 55 sets the list length and
            // so the range of tap positions.
            for (int i = 0; i < 55; i++) {
                drawableIds.add(getResources().getIdentifier("d" + i, "drawable", getPackageName()));
            }
            context = ctx;
        }

        @Override
        public int getItemCount() {
            return drawableIds.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createThumbnailHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder thumbnailHolder, int position) {
            bindThumbnail((ThumbnailHolder) thumbnailHolder, position);
        }

        public void bindThumbnail(ThumbnailHolder holder, int pos) {
            holder.thumbnail.setImageResource(drawableIds.get(pos));
        }

        public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemrecyclerview, null);
            return new ThumbnailHolder(itemView);
        }

        class ThumbnailHolder extends RecyclerView.ViewHolder {

            protected ImageView thumbnail;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
            }

        }
    }


    InterstitialAd interstitialAd;
    AdView adView;

    /**
     * The banner is destroyed, paused and resumed along with the activity.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
