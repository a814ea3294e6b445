/*
 * Drives GameActivity under Robolectric to check how it reaches the banner and interstitial ads,
 * Play Games sign-in and the achievements screen, the sound pool, the share chooser and the
 * analytics preference. Each test launches the activity through TableHost, which also hands its
 * table a surface and drains pending work, then calls onOptionsItemSelected with a RoboMenuItem as
 * a menu tap would. The outcomes are read back from what the calls leave behind: the banner's
 * child label, the event names in FirebaseAnalytics.events, and the intents recorded by the
 * activity's shadow. GameState is a singleton, so the game read here is the one the launched
 * activity deals and plays.
 */
package com.ixteto.spider;

import static com.ixteto.spider.TableHost.drag;
import static com.ixteto.spider.TableHost.launch;
import static com.ixteto.spider.TableHost.onColumn;
import static com.ixteto.spider.TableHost.settle;
import static com.ixteto.spider.TableHost.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.solitaire.SolitaireView;
import app.solitaire2.GameState;
import app.spider.support.SoundPlayer;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import render.Card;

/** Ads, sign-in with achievements, sounds and sharing, as GameActivity reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The one GameState instance the activity also uses, so its piles, stock and level show what a
     * menu item or a drag did.
     */
    private final GameState game = GameState.getInstance();

    @Test
    public void theBannerLoads() {
        GameActivity activity = launch().get();
        // The stub AdView adds its "Ad" label in a task posted to the main looper, and launch's
        // settle has already idled that looper, so the label is the banner's first child by now.
        ViewGroup banner = activity.findViewById(R.id.adViewBanner);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void aNewGameShowsTheInterstitialFirstAndStartsWhenItCloses() {
        GameActivity activity = launch().get();
        Card top = game.piles[0].peek();
        // Set to 1 so that a later 0 can be told apart and shows that the one-suit game was dealt.
        game.level = 1;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_one_suit));
        // The interstitial is logged as soon as the menu item is handled, before any looper work
        // runs.
        assertTrue(FirebaseAnalytics.events.contains("interstitial_ad"));
        // Still 1: the new game waits for the interstitial's dismissal, which the stub posts to
        // the main looper instead of calling at once.
        assertEquals(1, game.level);
        // Runs the posted dismissal, which lets the activity start the new game.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the executor and the deal's animations so the table holds the finished deal.
        settle(table(activity));
        assertEquals(0, game.level);
        // Cards are fixed objects in game.deck, so a different reference on top means pile 0 was
        // dealt again.
        assertFalse(top == game.piles[0].peek());
        // A Spider deal puts 54 of the 104 cards on the tableau, leaving 50 in the stock.
        assertEquals(50, game.stock.size());
    }

    @Test
    public void achievementsAskToSignInOrSayOfflineAndOpenOnceSignedIn() {
        GameActivity activity = launch().get();
        // Not signed in yet, so the activity answers with a dialog asking to sign in.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_achievements));
        assertEquals(activity.getString(R.string.not_connected_please_sign_in_to_google_play), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the sign-in intent; idling runs anything the click posted
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so its result can be delivered later through receiveResult.
        Intent signIn = shadowOf(activity).getNextStartedActivity();

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same menu item gives the offline message instead of the
        // sign-in prompt.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_achievements));
        assertEquals(activity.getString(R.string.error_message_network_unavailable), message());

        // An intent with the account extra is what the stub Auth reads as a successful sign-in.
        Intent signedIn = new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT, "player");
        // Hands the result to the activity as the answer to the sign-in intent it started.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signedIn);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_achievements));
        // The network is still null here, yet the achievements screen is started for a result with
        // request code 3, so once signed in the offline message is not shown.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aMovePlaysAShoveWithSoundOnAndNothingWithSoundOff() throws Exception {
        // Each call launches a fresh activity with the sound preference written first.
        assertTrue(shoves(true));
        assertFalse(shoves(false));
    }

    @Test
    public void shareStartsTheChooserWithTheAppLink() {
        GameActivity activity = launch().get();
        // Only a chooser handler is installed, so Share is expected to start the chooser.
        Intent started = share(activity, new IntentFilter(Intent.ACTION_CHOOSER));
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The intent offered in the chooser carries the HTML text with the app link.
        Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).contains(activity.getString(R.string.www_link)));
    }

    @Test
    public void theAnalyticsSwitchStopsAndRestartsCollectionAtOnce() {
        GameActivity activity = launch().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // True here turns analytics off: the new game below logs nothing.
        preferences.edit().putBoolean("pref_analytics_b", true).commit();
        // Cleared so that only events from this point on are counted.
        FirebaseAnalytics.events.clear();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_one_suit));
        // Not even the interstitial event is logged while the switch is on.
        assertTrue(FirebaseAnalytics.events.isEmpty());
        preferences.edit().putBoolean("pref_analytics_b", false).commit();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_one_suit));
        // Turning the preference off again makes the very next new game log new_game, with no
        // relaunch.
        assertTrue(FirebaseAnalytics.events.contains("new_game"));
    }

    @Test
    public void shareWithNothingForTheChooserFallsBackToAMailApp() {
        GameActivity activity = launch().get();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        // With activity checks on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException as on a device; no chooser handler is installed here, so the
        // mailto intent is what gets started.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent started = share(activity, filter);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(activity.getString(R.string.app_name), started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(started.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(activity.getString(R.string.www_link)));
    }

    /** Installs an activity that the filter leads to, then taps Share; gives what was started. */
    private static Intent share(GameActivity activity, IntentFilter filter) {
        ComponentName handler = new ComponentName("handler", "HandlerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        // Implicit intents passed to startActivity resolve only to activities whose filters list
        // CATEGORY_DEFAULT, so it is added to every filter given here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Takes the earliest start not yet read from the activity's shadow, which is the intent
        // Share started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean shoves(boolean sound) throws Exception {
        // Written before launch, so the activity is created with this sound setting in place.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sound_b", sound).commit();
        SolitaireView view = table(launch().get());
        // Empties piles, stock, solutions and undo history so only the two piles below are in
        // play.
        TableHost.clear();
        // Pile 0 gets card id 5 and pile 1 card id 4, both face up; dragging card 4 onto pile 0 is
        // the move whose sound is checked.
        TableHost.lay(0, true, 5);
        TableHost.lay(1, true, 4);
        // The piles were changed behind the view, so it is laid out again and settled before card
        // positions are read.
        view.relayout();
        settle(view);
        // Read after the settle, so the top card's y is its laid-out position.
        float[] target = onColumn(0);
        drag(view, game.deck.cards[4], target[0], target[1]);
        // The pool is a private static field of SoundPlayer, hence reflection and get(null).
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        // A shove counts as played when any one of the three shove sounds was played on that pool.
        return pool.wasResourcePlayed(R.raw.cardshove1) || pool.wasResourcePlayed(R.raw.cardshove2)
                || pool.wasResourcePlayed(R.raw.cardshove3);
    }

    private static String message() {
        // Idles first so a dialog posted by the menu item is showing before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
