/*
 * Checks GamePreferencesActivity under Robolectric: its toolbar, the settings page shown in
 * viewPlaceholderSettings, the deck picker and its row image, the sound switch, the message
 * dialogs and the nested privacy screen with its up navigation. Tests write and read the
 * application's default SharedPreferences directly, open the activity, then tap preferences by key
 * on the page now shown and read what the latest dialog or started intent holds. Each tap is
 * followed by idling the main looper, so dialogs, fragment transactions and posted clicks have
 * finished before anything is read.
 */
package com.ixteto.spider.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteto.spider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamePreferencesActivityTest {
    /**
     * Set by open; every helper that reads the page or toolbar needs open to have run first.
     */
    private GamePreferencesActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // The default preferences of the application, the same store the settings page writes to.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void open() {
        activity = Robolectric.buildActivity(GamePreferencesActivity.class).setup().get();
        // Lets the fragment transaction that puts the first page in place finish.
        idle();
    }

    /** The settings page now in the placeholder. */
    private PreferenceFragmentCompat page() {
        // The fragment here changes when a nested screen replaces the top page, so call this again
        // after each navigation.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.viewPlaceholderSettings);
    }

    private void click(String key) {
        // findPreference gives null for a key not on the current page, so a wrong or unshown key
        // fails here with a NullPointerException.
        page().findPreference(key).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        // The title view of the AppCompat alert dialog layout.
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private int deckImage() {
        RecyclerView list = page().getListView();
        // Scans only the rows the list has laid out and returns the first deck image found, or 0
        // when no row shows one.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.preferences_img_imgview);
            if (image != null) {
                return shadowOf(image.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    private void up() {
        // Clicks every ImageButton in the toolbar; the up arrow is the one expected there.
        Toolbar toolbar = activity.findViewById(R.id.toolbar_settings);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        idle();
    }

    @Test
    public void opensWithToolbarTitledPreferences() {
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_settings);
        assertEquals(activity.getString(R.string.preferences), toolbar.getTitle().toString());
        assertNotNull(page().findPreference("pref_deck"));
    }

    @Test
    public void deckPickerStoresChoiceAndRowShowsItsImage() {
        // Stored before opening, so the row must show the image for index 7, R.drawable.deck_red,
        // as soon as the page loads.
        prefs().edit().putInt("pref_deck", 7).commit();
        open();
        assertEquals(R.drawable.deck_red, deckImage());

        click("pref_deck");
        // Picks position 1 in the dialog's list, which should store 1 and switch the row to
        // R.drawable.deck_blue.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, prefs().getInt("pref_deck", 0));
        assertEquals(R.drawable.deck_blue, deckImage());
    }

    @Test
    public void soundSwitchFlipsPreference() {
        open();
        // Reads true despite a false fallback, so a true value is already stored once the page
        // opens.
        assertTrue(prefs().getBoolean("pref_sound_b", false));
        click("pref_sound_b");
        // The fallback is now true, so reading false means the click stored false.
        assertFalse(prefs().getBoolean("pref_sound_b", true));
    }

    @Test
    public void messageDialogsShowTitlesAndGoogleOneOpensPrivacyPage() {
        open();
        click("pref_about");
        assertEquals(activity.getString(R.string.pref_about_title), dialogTitle());

        // The Google entry lives on the nested privacy screen, so that screen is opened first.
        click("pref_screen_privacy");
        click("pref_google");
        assertEquals(activity.getString(R.string.pref_google_title), dialogTitle());
        assertEquals(activity.getString(R.string.pref_google_summary),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The neutral button is the one that opens the privacy page.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Read from the application's shadow, not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.google.com/policies/privacy/", intent.getDataString());
    }

    @Test
    public void nestedScreenShowsAloneAndUpGoesBackThenCloses() {
        open();
        click("pref_screen_privacy");
        // The nested screen replaces the top page in the placeholder instead of stacking on it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertNull(page().findPreference("pref_deck"));
        assertNotNull(page().findPreference("pref_analytics_b"));

        up();
        assertNotNull(page().findPreference("pref_deck"));
        // The first up only returns to the top page.
        assertFalse(activity.isFinishing());
        up();
        // Up on the top page closes the activity.
        assertTrue(activity.isFinishing());
    }
}
