/*
 * Checks the app end to end through AppTestBase. It covers the home screen, the lists it opens and
 * what they contain, storage permission handling, search, the detail screen, and back navigation
 * with its titles and colours. It also checks reopening the last list on a new start and a screen
 * turn during a scan. Every test starts from the eight files made in documents(): seven documents
 * and one photo.
 */
package droid.documentmanager.documentviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import droid.documentmanager.documentviewer.fragment.AllDocFragment;
import droid.documentmanager.documentviewer.fragment.FileViewFragment;
import droid.documentmanager.documentviewer.fragment.HomeFragment;
import droid.documentmanager.documentviewer.utils.DocMyPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocMainActivityTest extends AppTestBase {

    @Before
    public void documents() throws Exception {
        // Eight files spread over nested folders. The .jpg is the one every list must leave out,
        // and letter.doc has 3000 bytes for the size check.
        file("report.pdf", "%PDF");
        file("work/Notes.docx", "d");
        file("work/old/budget.xls", "x");
        file("work/old/plan.xlsx", "x");
        file("slides.ppt", "p");
        file("readme.txt", "hello");
        file("work/photo.jpg", "j");
        file("letter.doc", new String(new char[3000]));
    }

    private int toolbarColor() {
        return ((ColorDrawable) activity.toolbar.getBackground()).getColor();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void startShowsHomeWithItsSixLists() {
        start(true);
        assertEquals("Document Manager & Viewer", title());
        assertTrue(top() instanceof HomeFragment);
        assertFalse(activity.searchItem.isVisible());
        // Same order as HomeFragment's entries.
        int[] entries = {R.id.tv_home_all_doc, R.id.tv_home_pdf, R.id.tv_home_doc, R.id.tv_home_xls, R.id.tv_home_ppt, R.id.tv_home_txt};
        StringBuilder labels = new StringBuilder();
        for (int id : entries) {
            labels.append(((TextView) top().getView().findViewById(id)).getText()).append('|');
        }
        assertEquals("All Documents|PDF|DOC|XLS|PPT|TXT|", labels.toString());
    }

    @Test
    public void allDocumentsListsEverySupportedFileInNestedFolders() {
        start(true);
        tap(R.id.tv_home_all_doc);
        assertTrue(top() instanceof AllDocFragment);
        assertEquals("All Documents", title());
        assertTrue(activity.searchItem.isVisible());
        // Compared after sorting without case, because the list's own order is not part of this
        // check. Notes.docx and plan.xlsx show that .docx and .xlsx files are listed too.
        assertEquals(Arrays.asList("budget.xls", "letter.doc", "Notes.docx", "plan.xlsx", "readme.txt", "report.pdf", "slides.ppt"),
                sorted(rows()));
        View letter = rowView("letter.doc");
        // 3000 bytes is 2.93 KB; the expected "2kb" shows the fraction is dropped.
        assertEquals("Size:2kb", ((TextView) letter.findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals(R.drawable.doc, shadowOf(((ImageView) letter.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachTypeListsOnlyItsOwnFilesOrSaysNoneWereFound() throws Exception {
        start(true);
        tap(R.id.tv_home_doc);
        assertEquals("DOC Documents", title());
        assertEquals(Arrays.asList("letter.doc", "Notes.docx"), sorted(rows()));
        activity.onBackPressed();
        tap(R.id.tv_home_xls);
        assertEquals(Arrays.asList("budget.xls", "plan.xlsx"), sorted(rows()));
        activity.onBackPressed();
        // Deleting the only .txt before opening the list leaves it empty, so the no-results frame
        // shows instead of the list.
        new File(storage.getRoot(), "readme.txt").delete();
        tap(R.id.tv_home_txt);
        assertEquals("TXT Documents", title());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.flNoFounds).getVisibility());
        assertEquals(View.GONE, top().getView().findViewById(R.id.card_recycler_second).getVisibility());
    }

    @Test
    public void listAsksForStorageAccessAndScansOnceGranted() {
        start(false);
        tap(R.id.tv_home_pdf);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // DocMainActivity forwards only a granted result to its screens, so after a denial no scan
        // runs and the list stays empty.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(rows().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded first, so the list's own check passes when the forwarded RESULT_OK
        // arrives. Only report.pdf has the pdf extension.
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList("report.pdf"), rows());
    }

    @Test
    public void rationaleComesBeforeTheRequestWhenThePlatformAsksForOne() {
        start(false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        tap(R.id.tv_home_all_doc);
        // With a rationale required, the first tap shows an explanation dialog instead of
        // requesting.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Back leaves the list, so the next tap opens it again and shows the rationale once more;
        // that dialog's positive button is what sends request 101.
        activity.onBackPressed();
        tap(R.id.tv_home_all_doc);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void searchFiltersByNameIgnoringCase() {
        start(true);
        tap(R.id.tv_home_all_doc);
        // The search menu item opens the search view that DocMainActivity attached it to.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        assertTrue(activity.searchView.isSearchOpen());
        EditText field = (EditText) activity.searchView.getChildAt(0);
        // "NOTES" matches only Notes.docx, so the filter ignores case. Clearing the field brings
        // back all seven rows.
        field.setText("NOTES");
        idle();
        assertEquals(Arrays.asList("Notes.docx"), rows());
        field.setText("");
        idle();
        assertEquals(7, rows().size());
        // The first back only closes the search, and the list stays on top.
        activity.onBackPressed();
        assertFalse(activity.searchView.isSearchOpen());
        assertTrue(top() instanceof AllDocFragment);
    }

    @Test
    public void rowOpensItsDetailScreen() {
        start(true);
        tap(R.id.tv_home_all_doc);
        // Search is left open here to check that opening a row closes it.
        activity.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) activity.searchView.getChildAt(0)).setText("report");
        idle();
        tapRow("report.pdf");
        assertTrue(top() instanceof FileViewFragment);
        assertFalse(activity.searchView.isSearchOpen());
        assertEquals("report.pdf", title());
        assertEquals("report.pdf", ((TextView) top().getView().findViewById(R.id.tv_doc_name)).getText().toString());
        // The detail screen colours the toolbar by file type, here pdf_color, and hides the search
        // item.
        assertEquals(color(R.color.pdf_color), toolbarColor());
        assertFalse(activity.searchItem.isVisible());
    }

    @Test
    public void backGoesOneScreenAtATimeRestoringTitlesAndColours() {
        start(true);
        tap(R.id.tv_home_ppt);
        tapRow("slides.ppt");
        assertEquals(color(R.color.ppt_color), toolbarColor());
        // The toolbar's back arrow calls onBackPressed. So this returns to the list, which
        // restores its title, colorPrimary and the search item.
        tap(navigationButton());
        assertTrue(top() instanceof AllDocFragment);
        assertEquals("PPT Documents", title());
        assertEquals(color(R.color.colorPrimary), toolbarColor());
        assertTrue(activity.searchItem.isVisible());
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof HomeFragment);
        assertEquals("Document Manager & Viewer", title());
        // Home has no back arrow and sets isHome, as onBackPressed does once the back stack is
        // empty. A further back finishes the activity.
        assertNull(activity.toolbar.getNavigationIcon());
        assertFalse(activity.searchItem.isVisible());
        assertTrue(DocMyPreference.isHome);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newStartReopensTheLastList() {
        start(true);
        tap(R.id.tv_home_pdf);
        // The finished activity is replaced by a new one, while DocMyPreference keeps the last
        // list type in its static field.
        activity.finish();
        // Equal to "pdf" but another instance, as a type restored from saved state is.
        DocMyPreference.addFrag = new String(DocMyPreference.addFrag);
        start(true);
        assertTrue(top() instanceof AllDocFragment);
        assertEquals("PDF Documents", title());
        assertEquals(Arrays.asList("report.pdf"), rows());
        // The reopened list sits above home, so one back returns there.
        activity.onBackPressed();
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void turningTheScreenDuringTheScanClosesItsDialogAndListsAgain() {
        List<Runnable> scans = new ArrayList<>();
        // Scans are collected instead of run, so the loading dialog is still up when the activity
        // is recreated.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        start(true);
        tap(R.id.tv_home_pdf);
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.recreate();
        activity = controller.get();
        assertFalse(loading.isShowing());
        // The scans run only after the recreate, and their result still reaches the new activity's
        // list.
        for (Runnable scan : scans) {
            scan.run();
        }
        idle();
        assertEquals("PDF Documents", title());
        assertEquals(Arrays.asList("report.pdf"), rows());
    }

    /**
     * The first ImageView child of the toolbar is taken as its navigation button.
     */
    private View navigationButton() {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageView) {
                return activity.toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no back arrow");
    }

    /**
     * Sorts in place and returns the same list.
     */
    private static List<String> sorted(List<String> names) {
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
