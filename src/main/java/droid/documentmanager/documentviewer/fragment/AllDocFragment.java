/*
 * Scans external storage for documents of one category, lists them, and opens the chosen one in a
 * viewer fragment. onCreateView reads the category from the "all_doc" argument and sets the
 * toolbar title and search listeners. Then initViews either asks for read permission or starts a
 * background task. That task walks the directory tree and fills the shared docFiles list through
 * searchDocument and searchDoc. When it finishes, it either shows an empty-state frame or builds a
 * DataAdapter over the list, which search queries then filter. A row click recolors the bars by
 * file type and pushes a FileViewFragment into the parent container.
 */
package droid.documentmanager.documentviewer.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import droid.documentmanager.documentviewer.DocMainActivity;
import droid.documentmanager.documentviewer.R;
import droid.documentmanager.documentviewer.adapter.DataAdapter;
import droid.documentmanager.documentviewer.adapter.DocFiles;
import droid.documentmanager.documentviewer.container.BaseContainerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AllDocFragment extends Fragment implements DataAdapter.OnItemClick {

    /**
     * Request codes passed with permission requests and matched again in onActivityResult.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    private File path;
    private File file;
    /**
     * Filled on the background thread during the scan, then handed to the adapter, which keeps it
     * as its unfiltered source.
     */
    private ArrayList<DocFiles> docFiles;
    /**
     * Stays null until a scan finds at least one document. Search input is ignored while it is
     * null.
     */
    private DataAdapter adapter;
    private AlertDialog mAlertDialog;
    private RecyclerView recyclerView;
    private FrameLayout flNoFounds;
    /**
     * Category from the "all_doc" argument: "al" for every supported type, otherwise a bare
     * extension such as "pdf". It is also sent as the viewer's title.
     */
    String name;
    /**
     * Scratch values shared by the recursive scan and overwritten for each matched file.
     */
    private Date lastMod;
    private long size;
    private int counter;
    private ProgressDialog mProgressDialog;
    private AsyncTask<Void, Void, Void> loadingOperation;
    DocFiles doc;
    public int pos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_doc, container, false);
        flNoFounds = view.findViewById(R.id.flNoFounds);
        recyclerView = view.findViewById(R.id.card_recycler_second);
        // Arguments are required here; HomeContainerFragment.allDocScreen supplies them before
        // adding this fragment.
        name = getArguments().getString("all_doc");
        ((DocMainActivity) getActivity()).searchItem.setVisible(true);
        // Title example: "pdf" gives "PDF Documents".
        if ("al".equals(name)) {
            ((DocMainActivity) getActivity()).setAppbarTitle("All Documents");
        } else {
            ((DocMainActivity) getActivity()).setAppbarTitle(name.toUpperCase() + " Documents");

        }
        docFiles = new ArrayList<>();
        // Root of the scan for every category.
        path = Environment.getExternalStorageDirectory();
        ((DocMainActivity) getActivity()).searchView.setOnQueryTextListener(new SearchQueryListener());
        ((DocMainActivity) getActivity()).searchView.setOnSearchViewListener(new SearchViewStateListener());
        // Starts the scan or the permission request. The view is returned before any results
        // exist.
        initViews();
        return view;
    }


    private void initViews() {
        // Without read access this only requests it and returns. The list stays empty and the
        // adapter stays null until onActivityResult calls initViews again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            return;
        }
        loadingOperation = new LoadingOperation().execute();
    }

    class SearchViewStateListener implements MaterialSearchView.SearchViewListener {

        @Override
        public void onSearchViewShown() {

        }

        @Override
        public void onSearchViewClosed() {

        }
    }

    class SearchQueryListener implements MaterialSearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String newText) {
            // No adapter while loading or when no documents were found
            if (adapter == null) {
                return false;
            }
            // Cleared text goes through filter with "", so the adapter shows every scanned entry
            // again.
            if (TextUtils.isEmpty(newText)) {
                adapter.filter("");
                recyclerView.clearOnChildAttachStateChangeListeners();
            } else {
                adapter.filter(newText);
                adapter.getItemId(pos);
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    /**
     * Runs the scan off the UI thread. Only onPreExecute and onPostExecute run on the UI thread,
     * so only they touch views.
     */
    private class LoadingOperation extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage("Loading Documents......");
            // Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses
            // it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Recurses from the storage root and appends each match to docFiles as it is found.
            searchDocument(path, name);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // No matches: hide the list and show the empty-state frame, leaving the adapter null.
            if (docFiles.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                flNoFounds.setVisibility(View.VISIBLE);

            } else {
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The adapter receives the same list object the scan filled and copies it into its
                // own shown list.
                adapter = new DataAdapter(getActivity(), AllDocFragment.this, docFiles);
                recyclerView.setAdapter(adapter);
            }
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Either request code reruns initViews. That checks the permission again and starts the
        // scan only if access is now granted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
                initViews();
            }
            if (requestCode == REQUEST_STORAGE_WRITE_ACCESS_PERMISSION) {
                initViews();
            }
        }
    }

    /**
     * Builds and shows a two-button dialog and keeps it in mAlertDialog. A null listener on a
     * button just closes the dialog when that button is tapped.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        mAlertDialog = builder.show();
    }


    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale is due, the request waits until the user taps OK.
        // Cancel closes the dialog without requesting. Otherwise the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, requestCode);
        }
    }

    /**
     * A single-type category such as "pdf" hands the directory to searchDoc. Any other value,
     * including "al", walks the tree here and keeps files with any of the eight supported
     * extensions.
     */
    private void searchDocument(File directory, String name) {

        if ("pdf".equals(name)) {
            searchDoc(directory, "pdf");
        } else if ("doc".equals(name)) {
            searchDoc(directory, "doc");
        } else if ("txt".equals(name)) {
            searchDoc(directory, "txt");
        } else if ("xls".equals(name)) {
            searchDoc(directory, "xls");
        } else if ("ppt".equals(name)) {
            searchDoc(directory, "ppt");
        } else if (directory != null) {

            File[] listFiles = directory.listFiles();

            // listFiles returns null for unreadable paths and for non-directories, so those are
            // skipped.
            if (listFiles != null) {
                for (File child : listFiles) {

                    // Anything that is not a regular file is treated as a directory and searched
                    // with the same category.
                    if (!child.isFile()) {
                        searchDocument(child, name);
                    } else {
                        if (child.getName().endsWith(".pdf") || child.getName().endsWith(".doc") ||
                                child.getName().endsWith(".docx") || child.getName().endsWith(".xls") || child.getName().endsWith(".xlsx") || child.getName().endsWith(".ppt") || child.getName().endsWith(".pptx") || child.getName().endsWith(".txt")) {
                            Log.e("Tag==", "searhDocument=" + child.getName());
                            lastMod = new Date(child.lastModified());
                            Log.e("Tag==", "Date=" + lastMod.toString());
                            // Size in whole kilobytes, truncated: 1536 bytes gives 1.5 and is
                            // stored as 1, and files under 1024 bytes store 0.
                            size = (long) (child.length() / 1024.0f);
                            DocFiles doc = new DocFiles();
                            doc.name = child.getName();
                            doc.path = child.getAbsolutePath();
                            doc.date = lastMod;
                            doc.size = size;
                            counter = 0;
                            while (counter <= docFiles.size()) {
                                Log.d("Tag==", "counter---" + counter);
                                counter++;
                            }
                            docFiles.add(doc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps files ending in the extension or in the extension plus "x": "doc" keeps .doc and
     * .docx, and "xls" keeps .xls and .xlsx.
     */
    public void searchDoc(File directory, String name) {
        if (directory != null) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (!child.isFile()) {
                        // Subdirectories go back through searchDocument, which sends the same
                        // category straight back here. This way the whole tree is searched for one
                        // extension.
                        searchDocument(child, name);
                    } else {
                        if (child.getName().endsWith("." + name) || child.getName().endsWith("." + name + "x")) {
                            Log.e("Tag==", "searhDocument=" + child.getName());
                            lastMod = new Date(child.lastModified());
                            Log.e("Tag==", "Date=" + lastMod.toString());
                            // Same truncating kilobyte conversion as in searchDocument.
                            size = (long) (child.length() / 1024.0f);
                            doc = new DocFiles();
                            doc.name = child.getName();
                            doc.path = child.getAbsolutePath();
                            doc.date = lastMod;
                            doc.size = size;
                            counter = 0;
                            while (counter <= docFiles.size()) {
                                Log.d("Tag==", "counter---" + counter);
                                counter++;
                            }
                            docFiles.add(doc);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onListClick(DocFiles docFiles) {
        openDoc(docFiles);
    }

    @SuppressLint("NewApi")
    private void openDoc(DocFiles docFiles) {
        ((DocMainActivity) getActivity()).searchView.closeSearch();
        file = new File(docFiles.path);
        Log.d("Tag", "PATH===" + path);
        // Each branch recolors the status bar and toolbar on Lollipop and later, where
        // setStatusBarColor exists, then opens the viewer. .xlsx opens without recoloring, and any
        // other extension does nothing.
        if (docFiles.path.endsWith(".pdf")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // The status bar color takes effect only while this flag is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.pdf_status_color));
                ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.pdf_color));
            }
            Log.d("path--Alldoc", "" + docFiles.path);
            // Size is narrowed from long kilobytes to int for the viewer's arguments.
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);

        } else if (docFiles.path.endsWith(".doc") || docFiles.path.endsWith(".docx")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.doc_status_color));
                ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.doc_color));
            }
            Log.d("path--Alldoc", "" + docFiles.path);
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);

        } else if (docFiles.path.endsWith(".xls")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.xls_status_color));
                ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.xls_color));
            }
            Log.d("path--Alldoc", "" + docFiles.path);
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);
        } else if (docFiles.path.endsWith(".xlsx")) {
            Log.d("path--Alldoc", "" + docFiles.path);
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);
        } else if (docFiles.path.endsWith(".txt")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.txt_status_color));
                ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.txt_color));
            }
            Log.d("path--Alldoc", "" + docFiles.path);
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);
        } else if (docFiles.path.endsWith(".ppt") || docFiles.path.endsWith(".pptx")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.ppt_status_color));
                ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.ppt_color));
            }
            Log.d("path--Alldoc", "" + docFiles.path);
            docViewScreen(docFiles.path, file, docFiles.date, (int) docFiles.size);
        }
    }

    /**
     * Packs the file details into arguments for FileViewFragment and pushes it into the parent
     * container with the flag true. The parent must be a BaseContainerFragment, or the cast fails.
     */
    public void docViewScreen(String path, File file, Date date, int size) {
        ((DocMainActivity) getActivity()).searchItem.setVisible(false);

        FileViewFragment fragment = new FileViewFragment();
        Bundle bundle = new Bundle();
        // Sends the category, not the file name, as the title.
        bundle.putString("title", name);
        bundle.putString("path", path);
        bundle.putString("name", file.getName());
        // String.valueOf gives a File's path and a Date's toString form, so the viewer receives
        // plain text for both.
        bundle.putString("file", String.valueOf(file));
        bundle.putString("date", String.valueOf(date));
        bundle.putInt("size", size);
        fragment.setArguments(bundle);
        ((BaseContainerFragment) getParentFragment()).addFragment(fragment, true);
        ((DocMainActivity) getActivity()).showBackArrow();

    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
        // A scan still running ends with this screen: its dialog closes and its result is dropped.
        if (loadingOperation != null) {
            // Passing false lets a walk already running go on to its end rather than interrupting
            // it.
            loadingOperation.cancel(false);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Restores the default bar and toolbar colors that openDoc may have changed. The lines
        // after this also reset the title and hide the search item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            ((DocMainActivity) getActivity()).toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        ((DocMainActivity) getActivity()).searchItem.setVisible(false);
        ((DocMainActivity) getActivity()).setAppbarTitle("Document Manager & Viewer");
    }
}
