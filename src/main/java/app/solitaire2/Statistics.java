/*
 * Keeps a count of games played and a points total in the default shared preferences. load reads
 * both values back. Each update call adds one game, adds 1 point on level 0 or 3 points on other
 * levels, and stores for that difficulty the lower of this game's elapsed time and move count and
 * the stored bests.
 */
package app.solitaire2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class Statistics {

	private int gamesPlayed;
	private int points;

	public final void load(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		gamesPlayed = prefs.getInt("knm0", 0);
        points = prefs.getInt("knpt0", 0);
	}

	public void update(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		GameState state = GameState.getInstance();
		gamesPlayed++;
		editor.putInt("knm0", gamesPlayed);
		long time = state.getElapsedTime();
		int moves = state.moves;

		/*
		 * Game statistics
		 */
		if (state.level == 0) {
			points++;
			// A stored best is compared only when one exists, so the first game counted at a
			// difficulty stores its own time and moves.
			if (prefs.contains("minteasy")) {
				time = Math.min(time, prefs.getLong("minteasy", Long.MAX_VALUE));
			}
			if (prefs.contains("minmoveasy")) {
				moves = Math.min(moves, prefs.getInt("minmoveasy", Integer.MAX_VALUE));
			}
			editor.putLong("minteasy", time);
			editor.putInt("minmoveasy", moves);
		} else {
			points += 3;
			if (prefs.contains("mintdiff")) {
				time = Math.min(time, prefs.getLong("mintdiff", Long.MAX_VALUE));
			}
			if (prefs.contains("minmovdiff")) {
				moves = Math.min(moves, prefs.getInt("minmovdiff", Integer.MAX_VALUE));
			}
			editor.putLong("mintdiff", time);
			editor.putInt("minmovdiff", moves);
		}
		editor.putInt("knpt0", points);
		editor.apply();
	}

	public final int getGamesPlayed() {
		return gamesPlayed;
	}
}
