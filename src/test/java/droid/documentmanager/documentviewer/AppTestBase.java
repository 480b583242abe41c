/*
 * Base for Robolectric tests that run the real activity, with a temporary folder standing in for
 * external storage. Setup points storage at that folder, clears FileProvider's cached roots, makes
 * AsyncTask work run inline and resets the static home flag. Helpers then write files, start the
 * activity with or without storage permission, tap views or list rows, read the toolbar title and
 * press buttons on the latest dialog. Each helper that acts idles the main looper, so its effects
 * are visible when it returns.
 */
package droid.documentmanager.documentviewer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import droid.documentmanager.documentviewer.utils.DocMyPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Drives the real app as a user would: storage in a temporary folder, taps, back. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Each test gets a new, empty folder, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected ActivityController<DocMainActivity> controller;
    protected DocMainActivity activity;

    @Before
    public void setUpStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // FileProvider keeps the storage root it saw first, and each test has a folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible before it can be read
        // and cleared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The list's scan runs on the calling thread, so idling the main looper finishes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // isHome is static and survives from one test to the next, so each test starts from the
        // home state.
        DocMyPreference.isHome = true;
    }

    protected File file(String path, String text) throws IOException {
        File file = new File(storage.getRoot(), path);
        // Missing folders are created, so nested paths such as "docs/notes.txt" work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected DocMainActivity start(boolean storageGranted) {
        if (storageGranted) {
            // Permissions are granted before the activity is built, so the list's first permission
            // check already sees them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through its lifecycle until it is visible.
        controller = Robolectric.buildActivity(DocMainActivity.class).setup();
        activity = controller.get();
        // The fragment transaction is committed asynchronously, so idling lets the home screen
        // attach and, with the inline executor, any scan finish.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tap(int id) {
        tap(top().getView().findViewById(id));
    }

    protected Fragment top() {
        // The activity's first fragment is taken as the home container, and the last of its child
        // fragments as the screen on top.
        List<Fragment> screens = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments();
        return screens.get(screens.size() - 1);
    }

    protected String title() {
        return activity.toolbar.getTitle().toString();
    }

    /** The file names of the list on top, in order. */
    protected List<String> rows() {
        RecyclerView list = top().getView().findViewById(R.id.card_recycler_second);
        // A RecyclerView creates row views only when laid out. A 1080 by 10000 layout binds every
        // row that fits, which covers the short lists these tests build.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return names;
    }

    protected View rowView(String name) {
        // Called only for its layout step, so the rows exist as child views.
        rows();
        RecyclerView list = top().getView().findViewById(R.id.card_recycler_second);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // The test fails when no row shows that name.
        throw new AssertionError("no row " + name);
    }

    protected void tapRow(String name) {
        // The row's click listener sits on lin_doc, not on the row itself.
        tap(rowView(name).findViewById(R.id.lin_doc));
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        // getButton takes the DialogInterface.BUTTON_ constants that the tests pass in.
        dialog().getButton(button).performClick();
        idle();
    }
}
