package droid.documentmanager.documentviewer.container;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import droid.documentmanager.documentviewer.R;

/**
 * Holds a stack of screens in the frame of R.layout.container_fragment, on its child fragment
 * manager.
 */
public class BaseContainerFragment extends Fragment {

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        commit(getChildFragmentManager().beginTransaction().replace(R.id.container_framelayout, fragment), addToBackStack);
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        commit(getChildFragmentManager().beginTransaction().add(R.id.container_framelayout, fragment), addToBackStack);
    }

    private void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Takes the top screen off at once; false when only the base screen is left.
     */
    public boolean popFragment() {
        return getChildFragmentManager().popBackStackImmediate();
    }
}
