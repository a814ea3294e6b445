package preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.ixteto.spider.R;

/**
 * Fragment showing one settings page: the root screen, or the nested screen whose key
 * GamePreferencesActivity hands over as the preference root argument.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Load the page from the preferences file.
     *
     * @param savedInstanceState data to recycle data from a previous state (optional)
     * @param rootKey key of the nested screen to show, or null for the root screen
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
