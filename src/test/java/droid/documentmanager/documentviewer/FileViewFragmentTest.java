/*
 * Checks the actions of the detail screen that opens when a file in the all-documents list is
 * tapped. The actions are opening text and PDF files in the app, passing other files to another
 * app, sharing, deleting with confirmation, renaming and the info dialog. Each test writes files
 * into temporary storage and reaches the detail screen from home as a user would. It then checks
 * the started intents, dialogs, toasts, the screen on top, the toolbar title and the files on
 * disk.
 */
package droid.documentmanager.documentviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import droid.documentmanager.documentviewer.fragment.HomeFragment;
import droid.documentmanager.documentviewer.fragment.TXTViewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

public class FileViewFragmentTest extends AppTestBase {

    private File openDetail(String path, String text) throws Exception {
        // A null text means the test has already written the file itself, as the PDF test does.
        // The row is then found by file name alone, whatever folder the file is in.
        File file = text == null ? new File(storage.getRoot(), path) : file(path, text);
        start(true);
        // The home screen's all-documents entry opens the list, and tapping the row opens the
        // detail screen.
        tap(R.id.tv_home_all_doc);
        tapRow(file.getName());
        return file;
    }

    @Test
    public void openShowsTextFileInTheApp() throws Exception {
        openDetail("docs/notes.txt", "first line\nsecond line\n");
        tap(R.id.lin_open_doc);
        assertTrue(top() instanceof TXTViewFragment);
        // Each line comes back with '\n', so the trailing newline of the file survives.
        assertEquals("first line\nsecond line\n", ((TextView) top().getView().findViewById(R.id.tv_txt)).getText().toString());
        // After going back from the viewer, the title still reads the file name.
        activity.onBackPressed();
        assertEquals("notes.txt", title());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openShowsEveryPageOfAPdf() throws Exception {
        File file = new File(storage.getRoot(), "two.pdf");
        // PdfBox has to be set up before the test can build documents and fonts.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Page i gets a 100-point black square whose bottom is at y 20 + 100i: 20 on
                    // page one and 120 on page two, so pixel positions tell the pages apart.
                    content.addRect(20, 20 + 100 * i, 100, 100);
                    content.fill();
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    content.newLineAtOffset(20, 350);
                    content.showText("Page " + (i + 1));
                    content.endText();
                }
            }
            document.save(file);
        }
        openDetail("two.pdf", null);
        tap(R.id.lin_open_doc);
        LinearLayout pages = top().getView().findViewById(R.id.lin_pdf_pages);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Bitmap rows count from the top, and PDF y counts from the bottom, so height minus n
            // is n pixels above the bottom edge. x 100 is 50 points, inside the squares' 20 to
            // 120.
            Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            // The filled square, 100 points up per page, drawn at twice the size.
            assertEquals(Color.BLACK, page.getPixel(100, page.getHeight() - 100 - 200 * i));
            // Each page is also checked at the other page's spot, which must be white. Page one at
            // 300 pixels up is above its square's 40 to 240, and page two at 100 pixels up is
            // below its 240 to 440.
            assertEquals(Color.WHITE, page.getPixel(100, page.getHeight() - 100 - 200 * (1 - i)));
        }
    }

    @Test
    public void openSendsOfficeFileToAnotherAppOrSaysNoneFound() throws Exception {
        openDetail("work/plan.docx", "d");
        tap(R.id.lin_open_doc);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        // The URI combines the provider authority with the "external" root for the storage folder
        // and keeps the subfolder "work".
        assertEquals(Uri.parse("content://droid.documentmanager.documentviewer.provider/external/work/plan.docx"), view.getData());
        // With activity checking on, an intent that no installed app handles fails to start, so
        // the second tap shows the no-application dialog instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.lin_open_doc);
        assertTrue(dialog().isShowing());
        assertEquals("No Application Found", text(R.id.alertTitle));
    }

    @Test
    public void shareSendsAppTextAndFile() throws Exception {
        // The content only needs to exist, since sharing passes the file's URI and not its bytes.
        openDetail("report.pdf", "%PDF");
        tap(R.id.lin_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Document Manager & Viewer\n\n"));
        // The share text starts with the app name and ends with the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("droid.documentmanager.documentviewer"));
        assertEquals(Uri.parse("content://droid.documentmanager.documentviewer.provider/external/report.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstAndGoesHomeOnlyWhenTheFileIsGone() throws Exception {
        File file = openDetail("old.txt", "x");
        tap(R.id.lin_doc_delete);
        // Cancelling leaves the file in place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        // The file is removed outside the app, so the confirmed delete fails, a toast appears and
        // the detail screen stays.
        file.delete();
        tap(R.id.lin_doc_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Not Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("old.txt", title());
        // Once the file is recreated, the delete succeeds and returns to home: the home title is
        // back and the search item is hidden.
        file("old.txt", "x");
        tap(R.id.lin_doc_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(top() instanceof HomeFragment);
        assertEquals("Document Viewer", title());
        assertFalse(activity.searchItem.isVisible());
    }

    @Test
    public void renameKeepsTheFolderAndAddsTheExtension() throws Exception {
        File file = openDetail("notes/a.txt", "x");
        // A second file already holds the target name, so the rename can be checked not to
        // overwrite it.
        File other = file("notes/b.txt", "other");
        tap(R.id.lin_rename);
        EditText field = dialog().findViewById(R.id.edt_rename);
        assertEquals("a.txt", field.getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        tap(R.id.lin_rename);
        ((EditText) dialog().findViewById(R.id.edt_rename)).setText("b.txt");
        // Renaming onto an existing name fails, and the other file keeps its 5 bytes of "other".
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File Not Renamed", ShadowToast.getTextOfLatestToast());
        assertEquals(5, other.length());
        assertTrue(file.exists());
        assertEquals("a.txt", title());
        tap(R.id.lin_rename);
        ((EditText) dialog().findViewById(R.id.edt_rename)).setText("notes");
        // A name with no extension gets ".txt" and stays in the "notes" folder, giving
        // notes/notes.txt.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(new File(file.getParentFile(), "notes.txt").exists());
        assertTrue(top() instanceof HomeFragment);
        assertEquals("Document Viewer", title());
    }

    @Test
    public void infoShowsNamePathDateAndSize() throws Exception {
        // 5000 NUL characters are 5000 bytes in UTF-8. Shown as "4kb", this means 5000 / 1024 =
        // 4.88 is cut down to 4, not rounded to 5.
        File file = openDetail("sheets/sum.xls", new String(new char[5000]));
        tap(R.id.lin_info);
        assertEquals("sum.xls", text(R.id.tv_info_full_name));
        assertEquals(file.getPath(), text(R.id.tv_info_path));
        // The date is expected as Date.toString of the last-modified time, in the default time
        // zone.
        assertEquals(new Date(file.lastModified()).toString(), text(R.id.tv_info_date));
        assertEquals("4kb", text(R.id.tv_info_size));
    }

    private static String text(int id) {
        // Looks the view up inside the latest dialog, not inside the screen on top.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }
}
