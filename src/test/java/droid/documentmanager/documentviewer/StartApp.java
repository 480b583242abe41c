/*
 * Launches the app once on Robolectric as a standalone run rather than a check. It prepares
 * storage and permissions, starts DocMainActivity and lets queued main-thread work finish. It then
 * prints the storage folder, the toolbar title and every visible text, and saves a picture of the
 * screen.
 */
package droid.documentmanager.documentviewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The app's start (README): does the host's part, granting storage access as a user would and
 * pointing external storage at -Dstorage (an empty folder if none), launches DocMainActivity,
 * prints the toolbar title and the texts on screen, and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage", "");
        // Without -Dstorage a new temporary folder is used. A given path is made absolute, so a
        // relative one resolves against the working directory.
        File root = storage.isEmpty() ? Files.createTempDirectory("storage").toFile() : new File(storage).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Granted before launch, so the app does not stop at its storage request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DocMainActivity activity = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Storage: " + root);
        System.out.println("Title: " + activity.toolbar.getTitle());
        // The decor view holds the whole window, toolbar included.
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target folder must already exist in the working directory, or opening the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // Depth-first: each shown, non-empty TextView is printed, and groups are walked in child
        // order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
