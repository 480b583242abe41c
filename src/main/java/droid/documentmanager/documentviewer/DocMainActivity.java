package droid.documentmanager.documentviewer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import droid.documentmanager.documentviewer.container.HomeContainerFragment;
import droid.documentmanager.documentviewer.utils.DocMyPreference;

/**
 * The only activity: a toolbar with its search view over the screens of HomeContainerFragment.
 */
public class DocMainActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public MenuItem searchItem;
    public MaterialSearchView searchView;
    private HomeContainerFragment homeContainerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Ready before any fragment's view, since the lists show it and set their listeners.
        searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchItem.setVisible(false);
        searchView = findViewById(R.id.search_view);
        searchView.setMenuItem(searchItem);

        homeContainerFragment = new HomeContainerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, homeContainerFragment).commit();
    }

    public void setAppbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void showBackArrow() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }

    /**
     * An open search closes first; then one screen back. Once home is on top again the arrow
     * hides, and back on home leaves.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else if (!homeContainerFragment.popFragment()) {
            super.onBackPressed();
        } else if (homeContainerFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            toolbar.setNavigationIcon(null);
            DocMyPreference.isHome = true;
        }
    }

    /**
     * A granted request reaches the screens as the RESULT_OK that AllDocFragment waits for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (Fragment fragment : homeContainerFragment.getChildFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        }
    }
}
