// Stand-in for Play Games' PlayGames (the SDK is not served here): hands out the achievements and leaderboards clients.
package com.google.android.gms.games;

import android.app.Activity;

/**
 * Both getters ignore the activity, which Play Games uses.
 */
public final class PlayGames {
  private PlayGames() {
  }

  public static AchievementsClient getAchievementsClient(final Activity activity) {
    return new AchievementsClient();
  }

  public static LeaderboardsClient getLeaderboardsClient(final Activity activity) {
    return new LeaderboardsClient();
  }
}
