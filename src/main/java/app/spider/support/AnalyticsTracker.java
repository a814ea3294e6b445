/*
 * Holds a FirebaseAnalytics handle and publishes the most recently constructed tracker through a
 * weak reference, so code such as AdManager can log events only while something else keeps that
 * tracker alive. The constructor registers the instance and then initializes analytics, with
 * collection switched by the "pref_analytics_b" preference. Each log method builds a Bundle of
 * parameters and does nothing while analytics is null. shareApp builds an HTML invitation and
 * sends it through a share chooser, or through a mailto intent when no chooser target resolves.
 */
package app.spider.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.preference.PreferenceManager;

import com.ixteto.spider.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class AnalyticsTracker {
  /**
   * The request code attached to the share intents, so their result comes back to the activity's
   * onActivityResult under this value.
   */
  private static final int REQUEST_INVITE = 6549;

  public FirebaseAnalytics analytics;

  /**
   * getInstance returns null before any tracker is constructed and after the last one is garbage
   * collected. Each new constructor replaces the reference.
   */
  private static WeakReference<AnalyticsTracker> instance;

  public static AnalyticsTracker getInstance() {
    return instance != null ? instance.get() : null;
  }

  public AnalyticsTracker(final Activity activity) {
    this.analytics = null;

    AnalyticsTracker.instance = new WeakReference<>(this);

    this.initAnalytics(activity);
  }

  /**
   * Collection follows the preference both ways: a true one switches it off, a false or missing
   * one on. Called again whenever the preference changes.
   */
  public void initAnalytics(final Activity activity) {
    this.analytics = FirebaseAnalytics.getInstance(activity);
    this.analytics.setAnalyticsCollectionEnabled(
      !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_analytics_b", false));
  }

  public void logEvent(String name) {
    if (this.analytics != null) {
      Bundle bundle = new Bundle();

      this.analytics.logEvent(name, bundle);
    }
  }

  public void logAchievementUnlocked(String id) {
    if (this.analytics != null) {
      Bundle bundle = new Bundle();

      bundle.putString("achievement_id", id);

      this.analytics.logEvent("unlock_achievement", bundle);
    }
  }

  /**
   * The id is logged under the "level" key next to the score.
   */
  public void logScore(long id, long score) {
    if (this.analytics != null) {
      Bundle bundle = new Bundle();

      bundle.putLong("level", id);
      bundle.putLong("score", score);

      this.analytics.logEvent("post_score", bundle);
    }
  }

  public void logDeckSelected(int countDecks) {
    if (this.analytics != null) {
      Bundle bundle = new Bundle();

      bundle.putString("content_type", "deck");
      // The count is logged as a decimal string; for example, 2 becomes "2".
      bundle.putString("item_id", Integer.toString(countDecks));

      this.analytics.logEvent("select_content", bundle);
    }
  }

  public void logShare(String method, String item) {
    if (this.analytics != null) {
      Bundle bundle = new Bundle();

      bundle.putString("content_type", method);
      bundle.putString("item_id", item);

      this.analytics.logEvent("share", bundle);
    }
  }

  public void shareApp(final AppCompatActivity activity) {
    final String url = activity.getString(R.string.www_link);

    // The body string is followed by a newline and then a paragraph whose link text is the app
    // name, a colon and the same URL.
    final String msgHtml =
      activity.getString(R.string.storeEmailbody) + "\n" +
      "<p><a href=\"" + url + "\">" + activity.getString(R.string.app_name) + ": " + url + "</a></p>";

    final String subject = activity.getString(R.string.app_name);

    try {
      Intent intent = new ShareCompat.IntentBuilder(activity)
        .setSubject(subject)
        .setType("text/html")
        .setHtmlText(msgHtml)
        .setChooserTitle(R.string.invitation_title)
        .createChooserIntent();

      // If nothing can handle the chooser, the fallback is a mailto intent that carries the HTML
      // as styled text converted by Html.fromHtml. Any exception, including a missing email
      // activity, is printed and swallowed.
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivityForResult(intent, REQUEST_INVITE);
      } else {
        intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msgHtml));
        activity.startActivityForResult(intent, REQUEST_INVITE);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
