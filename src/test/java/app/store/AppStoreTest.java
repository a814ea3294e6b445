/*
 * Tests the store list fragment and its detail dialog against the catalog XML resources. showList
 * opens AppListFragment in a bare AppCompatActivity, waits for AppCatalog's background load, idles
 * the main looper and lays out the RecyclerView so every row is bound. tapApp and click press a
 * view, idle the looper, and return the newest child fragment or the next started intent. The
 * tests then compare row text and colours, dialog fields, started intents and toasts with the
 * catalog's contents.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import res.Ids;
import res.Strings;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest
{
    private AppCompatActivity act;
    private AppListFragment list;

    /**
     * Runs the tasks queued on the main looper, so clicks and fragment transactions take effect
     * before the next assertion.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list as the game's menu does, waits for the background load and lays out every row. */
    private RecyclerView showList() throws InterruptedException
    {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        list = AppListFragment.newInstance("Spider", 0, null);
        list.show(act.getSupportFragmentManager(), "store");
        idle();
        // Polls every 10 ms for up to 5 s (500 × 10) until the load puts in its first item; if it
        // never does, the assertions that follow fail.
        for (int t = 0; t < 500 && AppCatalog.instance.items.isEmpty(); t++)
            Thread.sleep(10);
        synchronized (AppCatalog.instance) { } // load holds this lock until the last row is in
        idle();
        final RecyclerView rv = (RecyclerView) list.requireView();
        // An exact 480 by 4000 pixel size is tall enough for all nine rows, so each has a bound
        // view holder for row().
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static View row(RecyclerView rv, int position)
    {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this then
        // throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private AppDetailDialog tapApp(RecyclerView rv, int position)
    {
        row(rv, position).performClick();
        idle();
        final List<Fragment> shown = list.getChildFragmentManager().getFragments();
        // The detail dialog is taken to be the newest child fragment of the list.
        return (AppDetailDialog) shown.get(shown.size() - 1);
    }

    private static View view(AppDetailDialog d, int id)
    {
        return d.requireView().findViewById(id);
    }

    private static String text(AppDetailDialog d, int id)
    {
        return ((TextView) view(d, id)).getText().toString();
    }

    private Intent click(AppDetailDialog d, int id)
    {
        view(d, id).performClick();
        idle();
        // Returns and consumes the next intent the application started, or null when the click
        // started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listShowsEachGroupHeaderThenItsAppsInDefaultOrder() throws Exception
    {
        final RecyclerView rv = showList();
        final String[] titles = {"Card games", "Patience Tower", "Puzzles", "Number Grid", "Board games",
                "Corner Jumps", "Three in a Row", "Tools", "Body Index"};
        // Non-zero ARGB colours mark the header rows at positions 0, 2, 4 and 7; zero marks an app
        // row.
        final int[] headerColours = {0xff5ac8ea, 0, 0xffef9500, 0, 0xff4cc964, 0, 0, 0xffef2d55, 0};
        assertEquals(titles.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++)
        {
            final TextView tv = (TextView) row(rv, i);
            final AppItem item = AppCatalog.instance.items.get(i);
            if (headerColours[i] != 0)
            {
                assertEquals(titles[i], tv.getText().toString());
                // Header rows show only the title, on a solid background of the group's colour.
                assertEquals(headerColours[i], ((ColorDrawable) tv.getBackground()).getColor());
            }
            else
            {
                // App rows show the title, a newline and the description, with the app's image as
                // the left compound drawable.
                assertEquals(titles[i] + "\n" + item.description, tv.getText().toString());
                assertEquals(item.imageRes, shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId());
            }
        }
    }

    @Test
    public void headerTapOpensNothingAndAppTapOpensItsDetail() throws Exception
    {
        final RecyclerView rv = showList();
        // Position 0 is a header, and tapping it must add no child fragment.
        row(rv, 0).performClick();
        idle();
        assertTrue(list.getChildFragmentManager().getFragments().isEmpty());
        final AppDetailDialog d = tapApp(rv, 3);
        assertEquals("Number Grid", text(d, Ids.title));
        assertEquals("Fill the grid so that no row, column or box repeats a digit.", text(d, Ids.description));
    }

    @Test
    public void storeButtonShowsToastThenFallsBackToWebThenOpensMarket() throws Exception
    {
        final AppDetailDialog d = tapApp(showList(), 1);
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, so with no handler no activity starts and the toast appears.
        app.checkActivities(true);
        assertNull(click(d, Ids.storeButton));
        assertEquals(act.getString(Strings.storeUnavailable), ShadowToast.getTextOfLatestToast());

        final ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "com.example.handler.Main";
        final Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.example.patiencetower");
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), handler);
        // Once only the web URL resolves, the button falls back to it.
        assertEquals(web, click(d, Ids.storeButton).getData());

        final Uri market = Uri.parse("market://details?id=com.example.patiencetower");
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), handler);
        // With both resolving, the market URI is the one opened, so the button tries it before the
        // web URL.
        assertEquals(market, click(d, Ids.storeButton).getData());
    }

    @Test
    public void urlButtonOpensTheUrlAndIsHiddenWithoutOne() throws Exception
    {
        final RecyclerView rv = showList();
        // Position 1's app has a URL; position 5's has none, so its URL button is gone.
        assertEquals(Uri.parse("https://example.com/patiencetower"), click(tapApp(rv, 1), Ids.urlButton).getData());
        assertEquals(View.GONE, view(tapApp(rv, 5), Ids.urlButton).getVisibility());
    }

    @Test
    public void shareTextHasOneLinePerStoreIdOfTheApp() throws Exception
    {
        final Intent chooser = click(tapApp(showList(), 3), Ids.shareButton);
        // The share button starts a chooser; the shared text sits in the intent held in its
        // EXTRA_INTENT extra.
        final String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Available for Android:\n http://play.google.com/store/apps/details?id=com.example.numbergrid"));
        assertTrue(body.contains(":\n http://itunes.apple.com/app/id100000002"));
        // A body with two store lines splits into three pieces, so length minus one is 2.
        assertEquals(2, body.split(":\n ").length - 1); // store lines only: no Kindle line
    }

    @Test
    public void closeDismissesTheDetail() throws Exception
    {
        final AppDetailDialog d = tapApp(showList(), 1);
        view(d, Ids.closeButton).performClick();
        idle();
        assertFalse(d.isAdded());
    }

    @Test
    public void loadSkipsDisabledAppsAppsWithoutTheStoreIdAndRepeatedIds()
    {
        final AppCatalog cat = AppCatalog.instance;
        // Loads synchronously on the test thread rather than through the fragment.
        cat.load(RuntimeEnvironment.getApplication(), 0, null);
        final List<Integer> apps = new ArrayList<>();
        for (final AppItem item : cat.items)
            if (!item.isHeader())
                apps.add(item.appId);
        // 3 is disabled, 5 has only a Kindle id, and 2 comes again in the second file's group 1.
        assertEquals(Arrays.asList(1, 2, 4, 7, 6), apps);
        // Index 3 is the Number Grid row (header, app 1, header, app 2) and must carry the v2 URL.
        assertEquals("https://example.com/numbergrid/v2", cat.items.get(3).url);
    }
}
