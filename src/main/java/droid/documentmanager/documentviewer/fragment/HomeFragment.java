/*
 * Builds the home screen, where each of six entries opens a document list. A tap records in
 * DocMyPreference that home is being left and which list was chosen, then asks the parent
 * HomeContainerFragment to show that list.
 */
package droid.documentmanager.documentviewer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import droid.documentmanager.documentviewer.DocMainActivity;
import droid.documentmanager.documentviewer.R;
import droid.documentmanager.documentviewer.container.HomeContainerFragment;
import droid.documentmanager.documentviewer.utils.DocMyPreference;

/**
 * The home screen: one entry for every document list.
 */
public class HomeFragment extends Fragment {

    /**
     * Paired by index with TYPES: entry i opens the list of type TYPES[i], so both arrays must
     * keep the same length and order.
     */
    private static final int[] ENTRIES = {R.id.tv_home_all_doc, R.id.tv_home_pdf, R.id.tv_home_doc,
            R.id.tv_home_xls, R.id.tv_home_ppt, R.id.tv_home_txt};
    private static final String[] TYPES = {"al", "pdf", "doc", "xls", "ppt", "txt"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Home has no list to search, also when a delete or rename comes back to it.
        ((DocMainActivity) getActivity()).searchItem.setVisible(false);
        for (int i = 0; i < ENTRIES.length; i++) {
            view.findViewById(ENTRIES[i]).setOnClickListener(new EntryClickListener(TYPES[i]));
        }
        return view;
    }

    class EntryClickListener implements View.OnClickListener {
        private final String type;

        EntryClickListener(String type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            DocMyPreference.isHome = false;
            // addFrag is what a later start of DocMainActivity uses to reopen this list.
            // getParentFragment is cast, so this screen must sit inside HomeContainerFragment.
            DocMyPreference.addFrag = type;
            ((HomeContainerFragment) getParentFragment()).allDocScreen(type);
        }
    }
}
