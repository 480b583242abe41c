/*
 * Turns each page of the PDF named by the "path" argument into a bitmap with PdfBox and stacks the
 * bitmaps as image views in the layout's page container, all while the view is created. If reading
 * fails, the error is logged, no further pages are added, and the view is still returned.
 */
package droid.documentmanager.documentviewer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import droid.documentmanager.documentviewer.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of the PDF at the "path" argument, one under the other.
 */
public class PDFViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        LinearLayout pages = view.findViewById(R.id.lin_pdf_pages);
        // PdfBox needs its resource loader set up with a context before it loads a document.
        PDFBoxResourceLoader.init(getActivity().getApplicationContext());
        // The try-with-resources block closes the document once every page is rendered, and the
        // image views already hold the bitmaps.
        try (PDDocument document = PDDocument.load(new File(getArguments().getString("path")))) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                ImageView page = new ImageView(getActivity());
                page.setAdjustViewBounds(true);
                // The 8 pixels of bottom padding leave a gap between one page and the next.
                page.setPadding(0, 0, 0, 8);
                // Scale 2 renders at twice the page size in points, so an A6 page of about 298 by
                // 420 points becomes about 595 by 839 pixels.
                page.setImageBitmap(renderer.renderImage(i, 2));
                pages.addView(page);
            }
        } catch (IOException e) {
            Log.e("Tag==", "pdf read failed", e);
        }
        return view;
    }
}
