/*
 * Puts the home screen inside a container fragment. When a shared preference flag says home is not
 * the target, it also adds a document list on top of home. Setup runs once per instance from
 * onActivityCreated. allDocScreen passes the document category under the "all_doc" key, which the
 * list fragment reads back.
 */
package droid.documentmanager.documentviewer.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import droid.documentmanager.documentviewer.DocMainActivity;
import droid.documentmanager.documentviewer.R;
import droid.documentmanager.documentviewer.fragment.AllDocFragment;
import droid.documentmanager.documentviewer.fragment.HomeFragment;
import droid.documentmanager.documentviewer.utils.DocMyPreference;

public class HomeContainerFragment extends BaseContainerFragment {
    private boolean mIsViewInited;

    public HomeContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.container_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again when the view is rebuilt. The flag stops the home and
        // list fragments from being placed a second time.
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    private void initView() {

        // Both branches install the home fragment first. Only the second branch then adds the list
        // above it.
        if (DocMyPreference.isHome) {
            replaceFragment(new HomeFragment(), false);
        } else {
            replaceFragment(new HomeFragment(), false);
            allDocScreen(DocMyPreference.addFrag);
        }
    }


    public void allDocScreen(String addDocument) {

        AllDocFragment fragment = new AllDocFragment();
        Bundle bundle = new Bundle();
        // This key must match the one AllDocFragment reads in onCreateView. There, "al" means
        // every type and any other value names one extension.
        bundle.putString("all_doc", addDocument);
        fragment.setArguments(bundle);
        addFragment(fragment, true);
        ((DocMainActivity) getActivity()).showBackArrow();
    }
}
