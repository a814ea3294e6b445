/*
 * Static helpers for Play Games sign-in, achievements, leaderboards and Crashlytics logging.
 * Sign-in state is the static signedIn flag. The flag is set only by onActivityResult after a
 * successful RC_SIGN_IN result and nothing here clears it, so the host activity must forward its
 * results to that method. showAchievements and showLeaderboards read the flag. When it is false
 * they offer a sign-in dialog, or a network error when offline, and confirming the dialog launches
 * the sign-in intent. The submit, unlock and increment methods call the game clients without
 * checking the flag and always return true.
 */
package app.spider.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.ixteto.spider.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class PlayGamesHelper {
  /**
   * onActivityResult reacts only to this code. The achievement and leaderboard screens use other
   * codes, so their results are ignored.
   */
  private static final int RC_SIGN_IN = 5427;

  private static boolean signedIn = false;

  /**
   * A destroyed or finishing activity gets no dialog. When offline, the network error dialog is
   * shown instead. OK calls signIn and Cancel just dismisses.
   */
  private static void showSignInDialog(final Activity activity) {
    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
      if (isNetworkAvailable(activity)) {
        new AlertDialog.Builder(activity)
          .setTitle("Google Play Games")
          .setMessage(R.string.not_connected_please_sign_in_to_google_play)
          .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> onSignInDialogConfirmed(activity, dialogInterface, i))
          .setNegativeButton(android.R.string.cancel, null)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .show();
      } else {
        showNetworkError(activity);
      }
    }
  }

  /**
   * Offline, this returns silently without a dialog, unlike showSignInDialog. The outcome arrives
   * later in onActivityResult under RC_SIGN_IN.
   */
  public static void signIn(final Activity activity) {
    if (!isNetworkAvailable(activity)) {
      return;
    }

    final GoogleSignInOptions signInOptions;
    final GoogleSignInClient signInClient;

    signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
    signInClient = GoogleSignIn.getClient(activity, signInOptions);

    activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
  }

  private static boolean isNetworkAvailable(final Context context) {
    final ConnectivityManager connectivityManager;
    final NetworkInfo networkInfo;

    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    networkInfo = connectivityManager.getActiveNetworkInfo();

    // getActiveNetworkInfo yields null when there is no active network, which counts as
    // unavailable.
    return networkInfo != null && networkInfo.isConnected();
  }

  private static void showNetworkError(final Context context) {
    new AlertDialog.Builder(context)
      .setTitle("Google Play Games")
      .setMessage(R.string.error_message_network_unavailable)
      .setNeutralButton(android.R.string.ok, null)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .show();
  }

  /**
   * Only RC_SIGN_IN is handled; other request codes are ignored. A success marks the user signed
   * in and shows nothing. A failure shows a dialog only when its status message is non-empty.
   */
  public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
    // The signed in account is stored in the result.
    if (requestCode == RC_SIGN_IN) {
      final GoogleSignInResult result;

      result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
      // A null result or a dead activity leaves signedIn unchanged and shows nothing.
      if (result != null && activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
        if (!result.isSuccess()) {
          String message = result.getStatus().getStatusMessage();

          if (message != null && !message.isEmpty()) {
            new AlertDialog.Builder(activity)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage(message)
              .setNeutralButton(android.R.string.ok, null)
              .show();
          }
        } else {
          signedIn = true;
        }
      }
    }
  }

  public static void showAchievements(final Activity activity) {
    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
      return;
    }

    if (!isSignedIn()) {
      showSignInDialog(activity);
    } else {
      // The intent is fetched asynchronously. Only a success listener is attached, so a failed
      // fetch shows nothing to the user.
      PlayGames.
        getAchievementsClient(activity).getAchievementsIntent()
        .addOnSuccessListener(intent -> startAchievementsIntent(activity, intent));
    }
  }

  public static void showLeaderboards(final Activity activity) {
    if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
      return;
    }

    if (!isSignedIn()) {
      showSignInDialog(activity);
    } else {
      PlayGames.
        getLeaderboardsClient(activity).getAllLeaderboardsIntent()
        .addOnSuccessListener(intent -> startLeaderboardsIntent(activity, intent));
    }
  }

  /**
   * name is the leaderboard identifier handed to the client, while id is only the value logged to
   * analytics as the level. The submission is not awaited, so true says nothing about whether it
   * succeeded.
   */
  public static boolean submitScore(
    final Activity activity,
    final AnalyticsTracker tracker,
    final long id, final String name, final long score) {

    PlayGames.getLeaderboardsClient(activity)
      .submitScore(name, score);

    if (tracker != null) {
      tracker.logScore(id, score);
    }
    return true;
  }

  public static boolean unlockAchievement(final Activity activity, final AnalyticsTracker tracker, final String id) {
    PlayGames.getAchievementsClient(activity).unlock(id);

    if (tracker != null) {
      tracker.logAchievementUnlocked(id);
    }

    return true;
  }

  /**
   * Advances the achievement by a single step. Unlike unlockAchievement, it logs no analytics
   * event.
   */
  public static boolean incrementAchievement(final Activity activity, final String id) {
    PlayGames.getAchievementsClient(activity).increment(id, 1);

    return true;
  }

  public static boolean isSignedIn() {
    return signedIn;
  }

  /**
   * Adds a breadcrumb to the next Crashlytics report; it is not a standalone event.
   */
  public static void logMessage(final String msg) {
    FirebaseCrashlytics.getInstance().log(msg);
  }

  public static void recordException(final Throwable throwable) {
    FirebaseCrashlytics.getInstance().recordException(throwable);
  }

  private static void onSignInDialogConfirmed(
    final Activity activity,
    final DialogInterface dialogInterface,
    final int which) {
    signIn(activity);
  }

  private static void startAchievementsIntent(final Activity activity, final Intent intent) {
    // Launched with a code other than RC_SIGN_IN, so onActivityResult here ignores its return.
    activity.startActivityForResult(intent, 3);
  }

  private static void startLeaderboardsIntent(final Activity activity, final Intent intent) {
    activity.startActivityForResult(intent, 2);
  }
}
