/*
 * Lets the user pick the app background in one of three ways: a bundled image from a two-column
 * grid, a random option, or a gallery photo. Every successful choice writes the "background_bg"
 * preference, sets RESULT_OK and finishes with a fade-out. A gallery photo goes from selectGallery
 * to onActivityResult, through a storage-permission request if one is needed, into the crop screen
 * and then into resizeAndSavePhotoImg. The crop aspect and every size calculation use the board
 * dimensions, which are captured from layoutBackground on the first window-focus callback.
 */
package com.pelrivik.habit.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.BackgroundListAdapter;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RealPathUtil;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.BackgroundData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackgroundActivity extends BaseActivity {

    /**
     * Static, so the board size is shared by every instance of this activity and survives
     * recreation within the process. Until the first focus callback it stays 0, and getBitmapSize
     * then skips downsampling.
     */
    private static int PAINTBOARD_WIDTH;
    private static int PAINTBOARD_HEIGHT;
    private static final int JPEG_TYPE = 0;
    private static final int PNG_TYPE = 1;
    /**
     * Makes sure onWindowFocusChanged records the board size only once; later focus changes, such
     * as returning from the crop screen, keep the first measurement.
     */
    boolean isFirstLoading = true;

    /**
     * Both bitmaps are held in fields so that onDestroy can recycle them.
     */
    Bitmap resultBitmap          = null;
    Bitmap resized               = null;

    GridLayoutManager gridLayoutManager;
    BackgroundListAdapter bgListAdapter;

    RelativeLayout layoutBackground;
    Button btnBack;
    Button btnSelectBackground;
    Button btnRandomBackground;
    TextView textTitle;
    RecyclerView listBG;

    /**
     * Holds the picked image while the read-permission dialog is open, so
     * onRequestPermissionsResult can resume the crop with it.
     */
    Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        initView();
        setBtnClickListener();
        setImageAndDataFolderName();
        loadBackgroundImage();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The bitmaps are recycled and nulled before the view tree is walked, so a second
        // onDestroy cannot recycle them twice.
        if(resultBitmap != null)
        {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        if(resized != null)
        {
            resized.recycle();
            resized = null;
        }

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView()
    {
        layoutBackground    = (RelativeLayout)findViewById(R.id.layoutBackground);
        btnBack             = (Button)findViewById(R.id.btnBack);
        btnSelectBackground = (Button)findViewById(R.id.btnSelectBackground);
        btnRandomBackground = (Button)findViewById(R.id.btnRandomBackground);
        textTitle           = (TextView)findViewById(R.id.textTitle);
        MApp.getMAppContext().setNormalFontToView(textTitle);
        listBG              = (RecyclerView)findViewById(R.id.listBG);
        // Two columns; every tile comes from loadBackgroundImage.
        gridLayoutManager   = new GridLayoutManager(this, 2);
        listBG.setLayoutManager(gridLayoutManager);

        bgListAdapter = new BackgroundListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Stores the tile id with a "#BG" prefix, so the tile with bg_id 12 saves "#BG12".
                String background = "#BG" + bgListAdapter.getItem(position).bg_id;
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", background);
                setResult(RESULT_OK);
                finish();
            }
        });
        bgListAdapter.setHasStableIds(true);
        listBG.setAdapter(bgListAdapter);
    }

    private void setBtnClickListener()
    {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        btnRandomBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A fixed marker value instead of an id.
                String background = "#BG_RANDOM";
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", background);
                setResult(RESULT_OK);
                finish();
            }
        });

        btnSelectBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The photo result comes back through onActivityResult, and the save happens only
                // after cropping.
                selectGallery();
            }
        });
    }

    public void loadBackgroundImage()
    {
        // Clears the adapter first so that calling this again rebuilds the list instead of
        // appending a duplicate set.
        bgListAdapter.clear();

        String bgName;
        // Adds 74 entries, ids 1 to 74, named "bg_1" to "bg_74".
        for (int i = 1; i < 75; i++) {
            bgName = "bg_" + i;
            BackgroundData newItem = new BackgroundData();
            newItem.bg_id = i;
            newItem.bg_name = bgName;
            bgListAdapter.addData(newItem);
        }

        bgListAdapter.notifyDataSetChanged();
    }

    public void setImageAndDataFolderName()
    {
        // mkdir creates only the last directory of the path; if the folder still does not exist,
        // the later PNG write fails inside SaveBitmapToFileCache and is only logged.
        String path = UtilManager.getInstance().getBGFolderPath(this);

        File folder = new File(path);
        if (!folder.isDirectory())
        {
            folder.mkdir();
        }
    }

    @SuppressLint("IntentReset")
    private void selectGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The chooser result arrives in onActivityResult under Definition.REQ_IMAGE_PICKER.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.add_image_select)), Definition.REQ_IMAGE_PICKER);
    }

    //UI control widthAxis heightAxis done, UI Paintboard setSize
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout has its final size once the window first gains focus, which is why it is read
        // here instead of in onCreate.
        if(isFirstLoading == true)
        {
            PAINTBOARD_WIDTH  = layoutBackground.getWidth();
            PAINTBOARD_HEIGHT = layoutBackground.getHeight();
            isFirstLoading = false;
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag, an unreadable file or any
     * value other than 90, 180 or 270 gives 0.
     */
    public synchronized static int GetExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if ( orientation != -1 ) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        degree = 0;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Rotates about the centre. When a new bitmap is produced, the input is recycled, so callers
     * must use only the returned reference. If memory runs out, or degrees is 0, the input comes
     * back unchanged.
     */
    public synchronized static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
        if ( degrees != 0 && bitmap != null ) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2f,
                    (float) bitmap.getHeight() / 2f);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }

    /**
     * Expects outWidth and outHeight already filled by a bounds-only decode; turns the same
     * Options object into a real decode request.
     */
    public BitmapFactory.Options getBitmapSize(BitmapFactory.Options bitmapOptions)
    {
        // With the board not measured yet, the image is decoded at full size.
        if(PAINTBOARD_WIDTH == 0 || PAINTBOARD_HEIGHT == 0)
        {
            bitmapOptions.inSampleSize = 1;
            bitmapOptions.inJustDecodeBounds = false;
            return bitmapOptions;
        }
        else
        {
            /* for decrease memory */
            Boolean heightAxis = (Math.abs(bitmapOptions.outHeight-PAINTBOARD_HEIGHT) >= Math.abs(bitmapOptions.outWidth-PAINTBOARD_WIDTH));

            // Images of 8192 pixels or more (for example 128x64) get a sample size; smaller ones
            // leave inSampleSize at its default.
            boolean keepSize = bitmapOptions.outHeight * bitmapOptions.outWidth * 2 >= 16384;

            if (keepSize)
            {
                // Uses the largest power of two not above the integer ratio. With a 1080x1920
                // board and a 3000x4000 image, the height axis wins (2080 >= 1920), 4000/1920 = 2,
                // and the sample size is 2. An image smaller than the board gives ratio 0, log
                // yields negative infinity and the result is 0, which the decoder treats as 1.
                bitmapOptions.inSampleSize=(int)Math.pow(2.0, Math.floor(Math.log(heightAxis ? (bitmapOptions.outHeight / PAINTBOARD_HEIGHT) : (bitmapOptions.outWidth / PAINTBOARD_WIDTH)) / Math.log(2.0)));
            }
            bitmapOptions.inJustDecodeBounds=false;
            // A 16 KB scratch buffer for the decoder.
            bitmapOptions.inTempStorage=new byte[16384];
            return bitmapOptions;
        }
    }

    /**
     * Errors are printed and swallowed, so the caller cannot tell whether the file was written.
     * The stream is always closed in finally.
     */
    private void SaveBitmapToFileCache(Bitmap bm, String fileName, int quality, int type) {
        UtilManager.ELog("BGActivity", fileName);
        File file = new File(fileName);
        OutputStream fOut = null;
        try
        {
            file.createNewFile();
            fOut = new FileOutputStream(file);

            // An unknown type writes nothing and leaves an empty file behind; PNG output is
            // lossless, so quality has no effect there.
            if ( type == JPEG_TYPE ) {
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            }
            else if ( type == PNG_TYPE ) {
                bm.compress(Bitmap.CompressFormat.PNG, quality, fOut);
            }
            fOut.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(fOut!= null)
            {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Locks the crop frame to the board's aspect ratio, so the later scale-and-centre step
        // trims little or nothing.
        CropImage.activity(imageUri)
                .setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
                .setOutputCompressQuality(80)
                .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                .start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Resumes the crop only if the first permission was granted and a URI was stored in
            // onActivityResult.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, R.string.add_image_permission_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void resizeAndSavePhotoImg(String photoPath)
    {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns null and only fills outWidth/outHeight.
        resultBitmap = BitmapFactory.decodeFile(photoPath, bitmapOptions);

        bitmapOptions = this.getBitmapSize(bitmapOptions);
        // The real decode, downsampled per getBitmapSize.
        resultBitmap = BitmapFactory.decodeFile(photoPath, bitmapOptions);

        // Extract exif information. If necessary, rotate it.
        int degree = this.GetExifOrientation(photoPath);
        // GetRotatedBitmap may recycle the decoded bitmap, so only its return value is kept.
        resultBitmap = this.GetRotatedBitmap(resultBitmap, degree);

        // These are the factors that would stretch the bitmap exactly to the board along each
        // axis.
        float widthAxis = (float)PAINTBOARD_WIDTH / (float)resultBitmap.getWidth();
        float heightAxis = (float)PAINTBOARD_HEIGHT / (float)resultBitmap.getHeight();

        File curFile = new File(photoPath);
        // The cropped temporary file is removed once it has been decoded, and before the output
        // path is resolved.
        curFile.delete();

        photoPath = UtilManager.getInstance().getBGFilePath(this);

        File deleteFile = new File(photoPath);
        // Any previous user background is deleted first so the new PNG replaces it.
        if(deleteFile.exists())
        {
            UtilManager.ELog("BGActivity", photoPath + "=Delete()");
            deleteFile.delete();
        }

        // 사이즈가 변경되지 않았다
        if ( widthAxis == 1 && heightAxis == 1 ) {
            // Saved at the decoded size.
            SaveBitmapToFileCache(resultBitmap, photoPath, 100, PNG_TYPE);
        }
        // 원본 img에 paintBoard 의 좌표를 mapping
        else {

            Bitmap scaled = null;
            int imgWidth = 0;
            int imgHeight = 0;
            int imgStartX = 0;
            int imgStartY = 0;

            // 이미지를 가로로 길게 함.
            if ( widthAxis > heightAxis ) {
                // Rounded, so float error cannot leave scaledHeight one pixel short of the board.
                int scaledHeight = Math.round((float)resultBitmap.getHeight() * widthAxis);
                scaled = Bitmap.createScaledBitmap(resultBitmap, PAINTBOARD_WIDTH, scaledHeight, true);
                imgWidth = PAINTBOARD_WIDTH;
                imgHeight = PAINTBOARD_HEIGHT;
                imgStartX = 0;
                // Centres the crop vertically by dropping half of the excess height from the top.
                imgStartY = (scaledHeight-PAINTBOARD_HEIGHT)>0?(scaledHeight-PAINTBOARD_HEIGHT)/2:0;
            }
            // 세로로 길게 함.
            else {
                // Otherwise it is scaled to the board height and centred horizontally.
                // scaledWidth is rounded, as above.
                int scaledWidth = Math.round((float)resultBitmap.getWidth() * heightAxis);
                scaled = Bitmap.createScaledBitmap(resultBitmap, scaledWidth, PAINTBOARD_HEIGHT, true);
                imgWidth = PAINTBOARD_WIDTH;
                imgHeight = PAINTBOARD_HEIGHT;
                // Continuing the example: the scaled width is round(1500 * 0.96) = 1440, so the
                // crop starts at x = (1440 - 1080) / 2 = 180.
                imgStartX = (scaledWidth-PAINTBOARD_WIDTH)>0?(scaledWidth-PAINTBOARD_WIDTH)/2:0;
                imgStartY = 0;
            }
            // Cuts a region exactly the size of the board out of the scaled bitmap.
            resized = Bitmap.createBitmap(scaled, imgStartX, imgStartY, imgWidth, imgHeight);
            SaveBitmapToFileCache(resized, photoPath, 100, PNG_TYPE);
            // Only the intermediate is recycled here; resized and resultBitmap stay alive until
            // onDestroy.
            if ( scaled != null ) {
                scaled.recycle();
            }
        }
        // "USER_BG" marks the saved file as the background instead of a bundled id.
        MApp.getMAppContext().getDataManager().setPrefString("background_bg", "USER_BG");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked URI may need the read-storage permission before the crop screen can open it;
        // in that case the URI is parked in mCropImageUri.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                } else {
                    startCropImageActivity(imageUri);
                }
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On a crop result, the real file path of the cropped output is resolved and handed to
            // resizeAndSavePhotoImg, which finishes the activity.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                resizeAndSavePhotoImg(RealPathUtil.getRealPath(this, resultUri));
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
            }
        }

        // Execution reaches here after the crop branches too, so non-OK results of any request end
        // here.
        if(resultCode != RESULT_OK)
        {
            return;
        }

        if(requestCode == Definition.REQ_IMAGE_PICKER)
        {
            // Intent data can be null for some pickers, so this is checked before use.
            Uri selectedImageUri = data.getData();
            if(selectedImageUri == null)
            {
                Toast.makeText(this, R.string.add_fail_upload_photo, Toast.LENGTH_SHORT).show();
                return;
            }

            if (CropImage.isReadExternalStoragePermissionsRequired(this, selectedImageUri)) {
                mCropImageUri = selectedImageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                startCropImageActivity(selectedImageUri);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Routes the back key through finish() so the fade-out transition is applied.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
