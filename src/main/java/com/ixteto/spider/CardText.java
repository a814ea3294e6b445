package com.ixteto.spider;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Text label functionality.
 */
public final class CardText {
    /** French suit symbol format strings. */
    public static final String[] SUIT_SYMBOLS = {"♥%s", "♦%s", "♣%s", "♠%s"};
    
    /** Rank labels from ace to king. */
    public static final String[] RANK_LABELS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    
    public static final int[] INDEX_ORDER = {0, 3, 2};
    
    /**
     * Convert millis to time string.
     *
     * @param millis time in milli seconds
     * @return time string m:ss
     */
    public static String formatTime(long millis) {
        // Minutes are not wrapped at 60, so hours fold into them: 125000 ms gives "2:05" and
        // 3725000 ms gives "62:05".
        int minutes = (int) (millis / 60000);
        // Seconds left after removing whole minutes: 125000 / 1000 = 125, and 125 % 60 = 5.
        int seconds = (int) (millis / 1000 % 60);
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
    
    /**
     * Load the localized suit and rank strings from resources.
     *
     * @param resources application resources
     */
    static void loadStrings(@NonNull Resources resources) {
        // Overwrites the shared public arrays in place, so the built-in symbols stay in use until
        // this runs.
        SUIT_SYMBOLS[0] = resources.getString(R.string.card_fr_s_of_hearts);
        SUIT_SYMBOLS[1] = resources.getString(R.string.card_fr_s_of_diamonds);
        SUIT_SYMBOLS[2] = resources.getString(R.string.card_fr_s_of_clubs);
        SUIT_SYMBOLS[3] = resources.getString(R.string.card_fr_s_of_spades);
        
        // Only ace and face cards are localized; ranks 2 to 10 keep their numeric labels.
        RANK_LABELS[0] = resources.getString(R.string.card_ace);
        RANK_LABELS[10] = resources.getString(R.string.card_fr_jack);
        RANK_LABELS[11] = resources.getString(R.string.card_fr_queen);
        RANK_LABELS[12] = resources.getString(R.string.card_fr_king);
    }
}
