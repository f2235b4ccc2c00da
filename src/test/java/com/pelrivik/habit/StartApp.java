package com.pelrivik.habit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelrivik.habit.alarm.FCMService;
import com.pelrivik.habit.server.HabitServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README (not a test): Robolectric is the host. It creates MApp from the
 * manifest, then this starts the launcher activity from its MAIN/LAUNCHER intent, with the server
 * stand-in running, a push token delivered and notifications allowed, and writes what the screen
 * shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        HabitServer server = new HabitServer();
        server.start(80);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The grant comes before launch, so the app finds notifications allowed and does not
            // ask.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // as Firebase does on a first start: the messaging service gets its token
            Robolectric.buildService(FCMService.class,
                    new Intent("com.google.firebase.messaging.NEW_TOKEN")).create().startCommand(0, 1);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // This is a fixed wait. Answers later than one second do not show in the picture.
            Thread.sleep(1000); // the server's answers arrive on the main looper
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The qualifiers give 360×640 dp at xhdpi (factor 2), so 720×1280 px. A view not laid
            // out has size 0, and createBitmap would throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless; the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath()
                    + "; tokens registered with the server: " + server.tokens.size());
        } finally {
            // The server is stopped in finally, so port 80 is freed even if drawing fails.
            server.stop();
        }
    }
}
