/*
 * Shows one document's detail screen inside a container fragment, built from the "title", "name",
 * "file", "path", "date" and "size" arguments read in onCreateView. onCreateView picks colours and
 * an icon from the name's extension, then uiClick attaches five listeners that open, share,
 * delete, rename or describe the file. Opening hands .txt files and any other unmatched extension,
 * .pdf included, to in-app viewer fragments pushed on the parent BaseContainerFragment, while
 * Word, Excel and PowerPoint files go to an outside app through a FileProvider URI. When a delete
 * or rename succeeds, this screen is popped and replaced with HomeFragment, and onDestroy restores
 * the host activity's title, toolbar colours and search controls. The parent must be a
 * BaseContainerFragment and the activity a DocMainActivity, since both are cast without checks.
 */
package droid.documentmanager.documentviewer.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import droid.documentmanager.documentviewer.DocMainActivity;
import droid.documentmanager.documentviewer.R;
import droid.documentmanager.documentviewer.container.BaseContainerFragment;

import java.io.File;

public class FileViewFragment extends Fragment {

    CardView card_doc_view;
    LinearLayout lin_open_doc, lin_share, lin_doc_delete, lin_rename, lin_info;
    TextView tv_doc_name;
    /**
     * "title" picks the app bar text that onDestroy restores; "file" is the path given to
     * FileProvider, while "path" is the one tested for extensions and used for delete, rename and
     * the in-app viewers.
     */
    String title, name, file, path, date;
    ImageView img_view_doc;
    /**
     * Reassigned by the rename and info listeners on each click before they build their dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * Kept as a field so RenameConfirmListener can read the text typed into the dialog that
     * RenameClickListener inflated.
     */
    private EditText edt_rename;
    private TextView tv_info_title, tv_info_full_name, tv_info_path, tv_info_date, tv_info_size;
    private ImageView img_info;
    private TextView tv_counter;
    /**
     * Size in kilobytes as passed in the arguments; InfoClickListener prints it with a "kb"
     * suffix.
     */
    int size;
    /**
     * Holds arguments for the viewer fragment being pushed; a new Bundle is made for each push, so
     * fragments pushed earlier keep their own.
     */
    Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Every argument comes from getArguments(), so the fragment must be created with a bundle. The
     * extension tests are case-sensitive, e.g. "Report.PDF" matches no branch and keeps the
     * layout's default colours and icon. The lint suppression covers calls such as setBackground,
     * which needs API 16.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_file_view, container, false);
        card_doc_view = view.findViewById(R.id.card_doc_view);

        img_view_doc = view.findViewById(R.id.img_view_doc);
        lin_open_doc = view.findViewById(R.id.lin_open_doc);
        lin_share = view.findViewById(R.id.lin_share);
        lin_doc_delete = view.findViewById(R.id.lin_doc_delete);
        lin_rename = view.findViewById(R.id.lin_rename);
        lin_info = view.findViewById(R.id.lin_info);

        tv_doc_name = view.findViewById(R.id.tv_doc_name);


        title = getArguments().getString("title");
        name = getArguments().getString("name");
        file = getArguments().getString("file");
        path = getArguments().getString("path");
        date = getArguments().getString("date");
        // A missing "size" key reads as 0.
        size = getArguments().getInt("size");

        tv_doc_name.setText(name);
        // The host activity must be a DocMainActivity; the file name becomes the title.
        DocMainActivity homeActivity = (DocMainActivity) getActivity();
        homeActivity.setAppbarTitle(name);
        builder = new AlertDialog.Builder(getActivity());

        // Only the name's ending is checked here; the later open and info actions test "path"
        // instead, so both must carry the same extension for the colours and the action to agree.
        if (name.endsWith(".pdf")) {
            Log.d("path--pdf--", "" + name);
            lin_open_doc.setBackground(getResources().getDrawable(R.drawable.buttonshape_pdf_file_view));
            card_doc_view.setBackgroundColor(getResources().getColor(R.color.pdf_color));
            img_view_doc.setImageResource(R.drawable.pdf);
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            lin_open_doc.setBackground(getResources().getDrawable(R.drawable.buttonshape_doc_file_view));
            card_doc_view.setBackgroundColor(getResources().getColor(R.color.doc_color));
            Log.d("path--doc--", "" + name);
            img_view_doc.setImageResource(R.drawable.doc);
        } else if (name.endsWith(".txt")) {

            lin_open_doc.setBackground(getResources().getDrawable(R.drawable.buttonshape_txt_file_view));
            card_doc_view.setBackgroundColor(getResources().getColor(R.color.txt_color));
            Log.d("path--txt--", "" + name);
            img_view_doc.setImageResource(R.drawable.txt);
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            Log.d("path--xls--", "" + name);
            lin_open_doc.setBackground(getResources().getDrawable(R.drawable.buttonshape_xls_file_view));
            card_doc_view.setBackgroundColor(getResources().getColor(R.color.xls_color));
            img_view_doc.setImageResource(R.drawable.xls);
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            lin_open_doc.setBackground(getResources().getDrawable(R.drawable.buttonshape_pdf_file_view));
            card_doc_view.setBackgroundColor(getResources().getColor(R.color.ppt_color));
            Log.d("path--ppt--", "" + name);
            img_view_doc.setImageResource(R.drawable.ppt);
        }
        // Called last because each listener reads the view and argument fields that were filled
        // above.
        uiClick();
        return view;
    }

    public void uiClick() {

        lin_open_doc.setOnClickListener(new OpenDocClickListener());
        lin_share.setOnClickListener(new ShareClickListener());
        lin_doc_delete.setOnClickListener(new DeleteClickListener());
        lin_rename.setOnClickListener(new RenameClickListener());
        lin_info.setOnClickListener(new InfoClickListener());
    }

    /**
     * Returns the text after the last dot, e.g. "a.b.docx" gives "docx". With no dot, lastIndexOf
     * gives -1, so the whole name comes back, e.g. "README" gives "README".
     */
    public String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Shown when startActivity finds no app for the view intent; it uses a local builder, so the
     * field builder is left alone.
     */
    public void appNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No Application Found");
        builder.setMessage(R.string.app_not_found);
        builder.create().show();
    }

    /**
     * Chooses the action from path's ending. PDF files reach the final else branch along with any
     * extension not listed, so all of them go to PDFViewFragment.
     */
    class OpenDocClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            // These flags let the receiving app open the content URI without needing storage
            // permission of its own.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (path.endsWith(".doc") || path.endsWith(".docx")) {
                target.setDataAndType(Uri.parse(path), "application/msword");
                // The authority is the package name plus ".provider", so the manifest must declare
                // a FileProvider with that authority whose paths cover "file"; otherwise
                // getUriForFile throws IllegalArgumentException.
                target.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(file)), "application/msword");
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    appNotFound();
                }
            } else if (path.endsWith(".txt")) {
                // Text files are shown in-app on top of this screen, with the name passed along
                // for the viewer.
                TXTViewFragment txtViewFragment = new TXTViewFragment();
                bundle = new Bundle();
                bundle.putString("path", path);
                bundle.putString("name", name);
                txtViewFragment.setArguments(bundle);

                ((BaseContainerFragment) getParentFragment()).addFragment(txtViewFragment, true);
                // The back arrow lets the user return from the pushed viewer to this detail
                // screen.
                DocMainActivity homeActivity = (DocMainActivity) getActivity();
                homeActivity.showBackArrow();
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
                target.setDataAndType(Uri.parse(path), "application/vnd.ms-excel");
                target.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(file)), "application/vnd.ms-excel");
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    appNotFound();
                }
            } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {

                target.setDataAndType(Uri.parse(path), "application/vnd.ms-powerpoint");
                target.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(file)), "application/vnd.ms-powerpoint");
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    appNotFound();
                }
            } else {
                // PDFViewFragment receives only "path", unlike TXTViewFragment, which also gets
                // "name".
                PDFViewFragment pdfViewFragment = new PDFViewFragment();
                bundle = new Bundle();
                bundle.putString("path", path);
                pdfViewFragment.setArguments(bundle);

                ((BaseContainerFragment) getParentFragment()).addFragment(pdfViewFragment, true);
                DocMainActivity homeActivity = (DocMainActivity) getActivity();
                homeActivity.showBackArrow();
            }

        }
    }

    /**
     * Sends the file as a stream together with a text body made of the app name, a blank line,
     * then app_url followed by the package name.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String shareBody = getResources().getString(R.string.app_name) + "\n\n" + getString(R.string.app_url) + getActivity().getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("*/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(file)));
            startActivity(Intent.createChooser(sendIntent, "Share File using"));

        }
    }

    /**
     * Deletes the file at "path", not at the "file" field; the local named file hides that field
     * inside this listener.
     */
    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.d("Tag==", "deleteImage---" + path);
            final File file = new File(path);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete File")
                    .setMessage("Are You Sure....!")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // File.delete reports failure by returning false rather than throwing,
                            // so a failed delete keeps this screen and shows a toast.
                            if (file.delete()) {
                                HomeFragment homeFragment = new HomeFragment();
                                // Taken before the pop, which detaches this fragment from the activity.
                                DocMainActivity homeActivity = (DocMainActivity) getActivity();
                                ((BaseContainerFragment) getParentFragment()).popFragment();
                                ((BaseContainerFragment) getParentFragment()).replaceFragment(homeFragment, false);
                                // Restores the home title, since this screen set the document name
                                // as the title.
                                homeActivity.setAppbarTitle("Document Viewer");
                            } else {
                                Toast.makeText(getActivity(), "File Not Deleted", Toast.LENGTH_SHORT).show();
                            }
                            // Dismissed on both outcomes, so the dialog closes even when nothing
                            // was deleted.
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("No", new DeleteCancelListener());
            builder.create().show();
        }


        /**
         * Closes the confirmation without touching the file.
         */
        class DeleteCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds the rename dialog each time, so edt_rename always points at the dialog currently
     * shown.
     */
    class RenameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.rename_dailog, null);
            builder.setView(dialogView);
            edt_rename = dialogView.findViewById(R.id.edt_rename);
            // Prefilled with the full current name, extension included, so the user edits it in
            // place.
            edt_rename.setText(name);

            builder.setPositiveButton(android.R.string.yes, new RenameConfirmListener());
            builder.setNegativeButton(android.R.string.no, new RenameCancelListener());
            builder.create().show();
        }


        /**
         * Renames within the parent folder of "path"; "from" is built from "name", so name must
         * equal the last segment of path for the source file to be found.
         */
        class RenameConfirmListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int i) {

                File docFile = new File(path);

                Log.d("Tag==", "edt--" + edt_rename.getText());
                // The extension comes from the original name, so the renamed file keeps the same
                // type whatever the user types.
                String ext = getFileExt(name);
                // The check is against the extension with its dot, e.g. renaming "a.txt" to
                // "notes" gives "notes.txt", and "mytxt" gives "mytxt.txt".
                if (!edt_rename.getText().toString().endsWith("." + ext)) {
                    edt_rename.setText(edt_rename.getText().toString() + "." + ext);
                }
                File from = new File(docFile.getParent(), name);
                File to = new File(docFile.getParent(), edt_rename.getText().toString());
                // Only a rename that took place leaves this screen; an existing file of the new
                // name is never replaced, and a failure keeps the screen with a toast.
                if (!to.exists() && from.renameTo(to)) {
                    HomeFragment homeFragment = new HomeFragment();
                    // Taken before the pop, which detaches this fragment from the activity.
                    DocMainActivity homeActivity = (DocMainActivity) getActivity();
                    ((BaseContainerFragment) getParentFragment()).popFragment();
                    ((BaseContainerFragment) getParentFragment()).replaceFragment(homeFragment, false);
                    homeActivity.setAppbarTitle("Document Viewer");
                } else {
                    Toast.makeText(getActivity(), "File Not Renamed", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }

        class RenameCancelListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fills the info dialog from the arguments; the icon is picked from path's ending, and an
     * unmatched extension leaves the layout's default image.
     */
    class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.info_dailog, null);
            builder.setView(dialogView);

            tv_info_title = dialogView.findViewById(R.id.tv_info_title);
            tv_info_full_name = dialogView.findViewById(R.id.tv_info_full_name);
            tv_info_path = dialogView.findViewById(R.id.tv_info_path);
            tv_info_date = dialogView.findViewById(R.id.tv_info_date);
            tv_info_size = dialogView.findViewById(R.id.tv_info_size);
            img_info = dialogView.findViewById(R.id.img_info);


            if (path.endsWith(".pdf")) {

                img_info.setImageResource(R.drawable.pdf);
            } else if (path.endsWith(".doc") || path.endsWith(".docx")) {

                img_info.setImageResource(R.drawable.doc);
            } else if (path.endsWith(".txt")) {

                img_info.setImageResource(R.drawable.txt);
            } else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {

                img_info.setImageResource(R.drawable.xls);
            } else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {

                img_info.setImageResource(R.drawable.ppt);
            }

            // The title line and the full-name line both show the same name.
            tv_info_title.setText(name);
            tv_info_full_name.setText(name);
            tv_info_path.setText(path);
            // Concatenating with "" shows a missing date as the text "null" rather than throwing.
            tv_info_date.setText("" + date);


            // The number is shown as stored, in whole kilobytes, e.g. 500 shows "500kb" and 2048
            // shows "2048kb".
            if (size < 1024) {
                tv_info_size.setText("" + size + "kb");
            } else {
                tv_info_size.setText("" + size + "kb");
            }
            builder.create().show();
        }


    }

    /**
     * Restores the app bar for the list the user came from, chosen by "title". The value "al"
     * gives "All Documents"; any other title is upper-cased, e.g. "pdf" becomes "PDF Documents". A
     * null title reaches toUpperCase in the else branch and throws.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ("al".equals(title)) {

            DocMainActivity homeActivity = (DocMainActivity) getActivity();
            homeActivity.setAppbarTitle("All Documents");

            // Status bar colour calls need API 21. In this branch the toolbar colour and search
            // controls sit inside the same check, so below API 21 they are not restored here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // The window must draw system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.all_status_color));
                homeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.all_color));
                homeActivity.searchItem.setVisible(true);
                homeActivity.searchView.setVisibility(View.VISIBLE);
            }

        } else {
            DocMainActivity homeActivity = (DocMainActivity) getActivity();
            homeActivity.setAppbarTitle(title.toUpperCase() + " Documents");
            // Search is hidden while a document is shown, so both the menu item and the search
            // view are made visible again on leaving.
            homeActivity.searchItem.setVisible(true);
            homeActivity.searchView.isSearchOpen();
            homeActivity.searchView.setVisibility(View.VISIBLE);
            // The list's own colours come back too, as they do for "al".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.all_status_color));
            }
            homeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.all_color));
        }

    }


}
