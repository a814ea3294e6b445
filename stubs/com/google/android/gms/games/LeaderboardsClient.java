// Stand-in for Play Games' LeaderboardsClient (the SDK is not served here): submitted scores are kept here, the screen is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
  public static final String ACTION_LEADERBOARDS = "stand_in.gms.LEADERBOARDS";
  /** The last score submitted, by leaderboard id. */
  public static final Map<String, Long> scores = new ConcurrentHashMap<>();

  LeaderboardsClient() {
  }

  public Task<Intent> getAllLeaderboardsIntent() {
    return new Task<>(new Intent(ACTION_LEADERBOARDS));
  }

  public void submitScore(final String leaderboardId, final long score) {
    // Keeps the last score even when lower; Play Games keeps each player's best.
    scores.put(leaderboardId, score);
  }
}
