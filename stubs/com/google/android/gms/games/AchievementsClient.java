// Stand-in for Play Games' AchievementsClient (the SDK is not served here): unlocks and steps are kept here, the screen is a plain intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
  public static final String ACTION_ACHIEVEMENTS = "stand_in.gms.ACHIEVEMENTS";
  /** Ids of the unlocked achievements. */
  public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();
  /** Steps added so far, by achievement id. */
  public static final Map<String, Integer> steps = new ConcurrentHashMap<>();

  AchievementsClient() {
  }

  public Task<Intent> getAchievementsIntent() {
    return new Task<>(new Intent(ACTION_ACHIEVEMENTS));
  }

  public void unlock(final String id) {
    unlocked.add(id);
  }

  /**
   * Sums steps with no cap, where Play Games stops at the achievement's total steps.
   */
  public void increment(final String id, final int numSteps) {
    steps.merge(id, numSteps, Integer::sum);
  }
}
