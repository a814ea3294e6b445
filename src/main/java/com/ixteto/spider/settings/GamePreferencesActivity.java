package com.ixteto.spider.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ixteto.spider.R;

import preferences.SettingsFragment;

/**
 * Preference activity class to configure the settings.
 */
public class GamePreferencesActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /**
     * Move one step back in the preference hierarchy.
     *
     * @param view the activated button
     */
    private void onNavigateUp(View view) {
        // An empty back stack means the root page is showing, so leaving the page closes the whole
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            finish();
        }
        else {
            getSupportFragmentManager().popBackStack();
        }
    }
    
    /**
     * Initializes the toolbar and navigation press button.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_settings);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(getString(R.string.preferences));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(this::onNavigateUp);
        }
    }
    
    /**
     * Update the activity when starting a new category page.
     *
     * One fragment per settings page.
     *
     * @param caller the caller of this method
     * @param preference the new page
     * @return true to update this page, false otherwise
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preference) {
        // Prepare new settings page
        Fragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preference.getKey());
        fragment.setArguments(args);
        
        // Open new settings page in separate fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The arguments are enter, exit, popEnter and popExit, so going back slides the pages the
        // opposite way.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                      R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.viewPlaceholderSettings, fragment, preference.getKey());
        // Putting the page on the back stack is what lets onNavigateUp step back to it instead of
        // finishing.
        transaction.addToBackStack(preference.getKey());
        transaction.commit();
        
        // True tells the preference library that this screen switch was handled here.
        return true;
    }
    
    /**
     * Create the activity and setup the common menu items.
     *
     * @param savedInstanceState data to recycle data from a previous state (optional)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Create settings page
        super.onCreate(savedInstanceState);
        setTitle(R.string.preferences);
        setContentView(R.layout.activity_settings);
        
        SettingsFragment fragment;
        // After recreation the fragment manager restores the shown fragment itself, so adding one
        // again would place a duplicate in the container.
        if (savedInstanceState == null) {
            // Fragment created first time loaded
            fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
    
            // Show fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Uses the same tag as the lookup above, so an existing instance is found again
            // instead of being replaced by a new one.
            transaction.replace(R.id.viewPlaceholderSettings, fragment, "settings");
            transaction.commit();
        }
        
        // Init toolbar
        setupToolbar();
    }
}
