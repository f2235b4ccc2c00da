/*
 * Tests choosing the main screen's background under Robolectric. Each step goes from MainActivity
 * through the side menu and display settings to BackgroundActivity, and there picks an own photo,
 * a built-in picture or the random option. Each test then checks the "background_bg" preference,
 * the saved background file and the pixels MainActivity shows. pick answers the image chooser with
 * a result intent, follow passes through the crop screen, and shownPixel polls because Glide
 * decodes off the main thread.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.popup.PopupSettingDisplay;
import com.pelrivik.habit.view.popup.PopupSideMenu;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

/**
 * Native graphics mode makes bitmaps hold real pixels, so colours can be set, compressed, decoded
 * and compared.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundActivityTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ownPhotoIsCroppedSavedAndShownOnTheMainScreen() throws Exception {
        // red | green | blue thirds: cropped to the portrait screen only the green middle is left
        Bitmap photo = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        // Columns 0-299 are red, 300-599 green and 600-899 blue. A portrait crop of this
        // 300-pixel-high image is less than 300 pixels wide and centred on column 450, so it lies
        // wholly inside the green band.
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 300; y++) {
                photo.setPixel(x, y, x < 300 ? Color.RED : x < 600 ? Color.GREEN : Color.BLUE);
            }
        }
        File picked = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless and ignores the quality value, so the source file keeps exact
            // colours.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the lambda pass the board view out, since a lambda can only
        // capture effectively final locals.
        View[] board = new View[1];

        MainActivity main = startMain();
        background(main, screen -> {
            board[0] = screen.findViewById(R.id.layoutBackground);
            pick(screen, new Intent().setData(Uri.fromFile(picked)));
            // The crop screen is passed through with its default crop area.
            follow(screen, CropImageActivity.class, crop -> { });
            assertTrue(screen.isFinishing());
        });

        // "USER_BG" is the value that marks an own photo as the background.
        assertEquals("USER_BG", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
        Bitmap saved = BitmapFactory.decodeFile(UtilManager.getInstance().getBGFilePath(app));
        // The saved file matches the measured size of the background view, showing that the crop
        // was scaled to the screen's layout.
        assertEquals(board[0].getWidth(), saved.getWidth());
        assertEquals(board[0].getHeight(), saved.getHeight());
        // Green at two opposite corners shows that no red or blue edge survived the crop.
        assertGreen(saved.getPixel(0, 0));
        assertGreen(saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        // Color.green(Color.GREEN) is 255, the green level that shownPixel waits for.
        assertGreen(shownPixel(main, Color.green(Color.GREEN)));

        // opening the screen and backing out keeps the own photo, also on the next start
        background(main, screen -> screen.findViewById(R.id.btnBack).performClick());
        // A fresh MainActivity also shows the photo, so the choice comes from the saved preference
        // and file, not from the old activity's state.
        assertGreen(shownPixel(startMain(), Color.green(Color.GREEN)));
        assertEquals("USER_BG", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void photoWhoseCropScalesToAFractionShortOfTheScreenIsSaved() throws Exception {
        // 100x115 crops to 69x115; scaled to the 800 pixel height it is 479.99... wide
        File picked = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(100, 115, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        background(startMain(), screen -> {
            pick(screen, new Intent().setData(Uri.fromFile(picked)));
            follow(screen, CropImageActivity.class, crop -> { });
            assertTrue(screen.isFinishing());
        });
        Bitmap saved = BitmapFactory.decodeFile(UtilManager.getInstance().getBGFilePath(app));
        assertEquals(480, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertEquals("USER_BG", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
    }

    @Test
    public void builtInAndRandomPicturesAreKept() {
        MainActivity main = startMain();
        background(main, screen -> {
            RecyclerView grid = screen.findViewById(R.id.listBG);
            // Adapter position 2 is the third picture, stored as "#BG3".
            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        });
        assertEquals("#BG3", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
        // The mask drops the alpha byte so only the RGB colour is compared; 0x5e is that colour's
        // green level, which shownPixel waits for.
        assertEquals(0x3d5e40, shownPixel(main, 0x5e) & 0xffffff);     // bg_3's colour
        assertEquals(View.GONE, main.findViewById(R.id.frontBG).getVisibility()); // pictures 1..10

        background(main, screen -> screen.findViewById(R.id.btnRandomBackground).performClick());
        assertEquals("#BG_RANDOM", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
    }

    @Test
    public void pickedImageThatCannotBeReadShowsAFailureToast() throws Exception {
        File broken = tmp.newFile("broken.png");
        // Plain text bytes give a .png file that no image decoder can read.
        Files.write(broken.toPath(), "not a picture".getBytes());
        BackgroundActivity screen = start(BackgroundActivity.class, new Intent(app, BackgroundActivity.class));

        // A result with no data Uri fails at once, before any crop screen.
        pick(screen, new Intent());
        assertEquals(app.getString(R.string.add_fail_upload_photo), ShadowToast.getTextOfLatestToast());

        // The broken file gets through the chooser and fails only in the crop step. The screen
        // stays open and the preference keeps the default "" passed to getPrefString.
        pick(screen, new Intent().setData(Uri.fromFile(broken)));
        follow(screen, CropImageActivity.class, crop -> { });
        assertEquals(app.getString(R.string.add_image_loading_filed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", MApp.getMAppContext().getDataManager().getPrefString("background_bg", ""));
    }

    /** Side menu, display settings, background: drive() acts on the background screen. */
    private void background(MainActivity main, Consumer<BackgroundActivity> drive) {
        main.findViewById(R.id.btnCategory).performClick();
        // Each nested follow runs its lambda while that screen is open, going one screen deeper
        // each time.
        follow(main, PopupSideMenu.class, menu -> {
            menu.findViewById(R.id.layoutDisplay).performClick();
            follow(menu, PopupSettingDisplay.class, display -> {
                display.findViewById(R.id.layoutBackground).performClick();
                follow(display, BackgroundActivity.class, screen -> {
                    // the window gets focus as on a device; the screen measures itself then
                    screen.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
                    idle();
                    drive.accept(screen);
                });
                // After the background screen has finished, back out of display settings and then
                // the side menu.
                display.findViewById(R.id.btnBack).performClick();
            });
            menu.findViewById(R.id.layoutSpare).performClick();
            // idleFor moves the main looper clock on by a second, so tasks posted with a delay
            // within that time run before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        });
    }

    /** Taps "select photo" and answers the image chooser with the given result. */
    private static void pick(BackgroundActivity screen, Intent picked) {
        screen.findViewById(R.id.btnSelectBackground).performClick();
        // The tap starts a chooser for a result. receiveResult feeds RESULT_OK and the given data
        // back, as an image app would.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, picked);
        idle();
    }

    /** The centre pixel of the main background once Glide has shown the picture (green as given). */
    private static int shownPixel(MainActivity main, int green) {
        ImageView shown = main.findViewById(R.id.imgLockBG);
        int pixel = 0;
        // Polls up to 100 times, 20 ms apart. It stops once the centre pixel's green level is
        // within 16 of the expected one; otherwise it returns the last pixel read, or 0 if no
        // bitmap was ever shown.
        for (int i = 0; i < 100; i++) {
            if (shown.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
                pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                if (Math.abs(Color.green(pixel) - green) < 16) break;
            }
            try {
                Thread.sleep(20); // Glide decodes on its own threads
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        return pixel;
    }

    /** JPEG (the crop's format) shifts colours a little. */
    private static void assertGreen(int pixel) {
        // The hex string is the failure message. The limits of 16 and 240 allow for the JPEG
        // colour shift while still ruling out red and blue.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 16 && Color.green(pixel) > 240 && Color.blue(pixel) < 16);
    }
}
