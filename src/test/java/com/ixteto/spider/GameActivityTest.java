/*
 * Plays the game as a player would, through GameActivity and the real SolitaireView: dragging and
 * tapping cards, dealing from the stock, using the hint and undo menu items, and leaving and
 * launching again. Tests that need a known table clear it, lay chosen card ids, then relayout and
 * settle the view so the cards stand in place before any touch. cards() snapshots piles and stock,
 * so a test can show that a step was fully undone or restored.
 */
package com.ixteto.spider;

import static com.ixteto.spider.TableHost.clear;
import static com.ixteto.spider.TableHost.drag;
import static com.ixteto.spider.TableHost.lay;
import static com.ixteto.spider.TableHost.launch;
import static com.ixteto.spider.TableHost.onColumn;
import static com.ixteto.spider.TableHost.settle;
import static com.ixteto.spider.TableHost.table;
import static com.ixteto.spider.TableHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.solitaire.SolitaireView;
import app.solitaire2.CardPile;
import app.solitaire2.GameState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import render.Card;

/** The game as a player meets it, through GameActivity and the real table. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final GameState game = GameState.getInstance();

    @Test
    public void startShowsADealtGame() {
        launch();
        int faceUp = 0;
        for (int col = 0; col < 10; col++) {
            // Four columns get six cards and six get five: 24 + 30 = 54 on the table, which with
            // the 50 in the stock makes 104.
            assertEquals(col < 4 ? 6 : 5, game.piles[col].size());
            for (Iterator<Card> it = game.piles[col].iterator(); it.hasNext();) {
                faceUp += it.next().getState() == 3 ? 1 : 0;
            }
            assertEquals(3, game.piles[col].peek().getState());
        }
        // Only the ten top cards are in state 3.
        assertEquals(10, faceUp);
        assertEquals(50, game.stock.size());
        // cards() lists ids plus -1 separators, so 104 distinct values besides -1 show that no
        // card was dealt twice.
        assertEquals(104, new java.util.HashSet<>(cards()).size() - 1);
    }

    @Test
    public void dragMovesOntoAColumnThatTakesItAndARefusedDropGoesHome() {
        GameActivity activity = launch().get();
        SolitaireView view = table(activity);
        clear();
        // Card 5 on column 0 takes card 4, one rank below in its suit; card 20 on column 2 is rank
        // 7 of the second suit (13 + 7) and refuses it.
        lay(0, true, 5);
        lay(1, true, 4);
        lay(2, true, 20);
        view.relayout();
        settle(view);
        Card five = game.deck.cards[4];
        float[] target = onColumn(0);
        drag(view, five, target[0], target[1]);
        assertSame(five, game.piles[0].peek());
        assertEquals(1, game.moves);
        // The move counter and its on-screen text both update after an accepted drop.
        assertEquals("Moves: 1", ((TextView) activity.findViewById(R.id.text_moves)).getText().toString());

        // A refused drop must put the card back where it stood.
        float x = five.x;
        float y = five.y;
        target = onColumn(2);
        drag(view, five, target[0], target[1]);
        assertSame(five, game.piles[0].peek());
        assertEquals(x, five.x, 1e-4);
        assertEquals(y, five.y, 1e-4);
    }

    @Test
    public void tapMovesToTheColumnWithTheLongestRun() {
        SolitaireView view = table(launch().get());
        clear();
        // Card 4 can go on column 1's card 5, same suit, or on column 2's card 31, rank 5 of the
        // third suit (26 + 5); column 1 wins because there 4 and 5 form a run of two, against one
        // on column 2.
        lay(0, true, 4);
        lay(1, true, 19, 5);
        lay(2, true, 31);
        view.relayout();
        settle(view);
        tap(view, game.deck.cards[4]);
        assertSame(game.deck.cards[4], game.piles[1].peek());
    }

    @Test
    public void tapOnTheStockDealsTenAndUndoTakesThemBack() {
        SolitaireView view = table(launch().get());
        List<Integer> before = cards();
        tap(view, game.stock.peek());
        // Ten cards leave the stock, and every column's top is then in state 3.
        assertEquals(40, game.stock.size());
        for (CardPile pile : game.piles) {
            assertEquals(3, pile.peek().getState());
        }
        undo(view);
        assertEquals(50, game.stock.size());
        // The undo must restore piles and stock exactly, order included.
        assertEquals(before, cards());
    }

    @Test
    public void aFaceDownCardLeftOnTopTurnsUpAndUndoTurnsItDown() {
        SolitaireView view = table(launch().get());
        clear();
        lay(0, false, 30);
        // Card 30 lies in state 4 under card 5; moving 5 onto 6 leaves 30 on top, which must turn
        // to state 3, and one undo must reverse both the turn and the move.
        lay(0, true, 5);
        lay(1, true, 6);
        view.relayout();
        settle(view);
        float[] target = onColumn(1);
        drag(view, game.deck.cards[5], target[0], target[1]);
        assertEquals(3, game.deck.cards[30].getState());
        undo(view);
        assertEquals(4, game.deck.cards[30].getState());
        assertSame(game.deck.cards[5], game.piles[0].peek());
        assertSame(game.deck.cards[6], game.piles[1].peek());
    }

    @Test
    public void aCompletedRunGoesToTheSolutionsAndUndoPutsItBack() {
        SolitaireView view = table(launch().get());
        clear();
        // Column 0 holds 12 down to 1 of the first suit, so the ace completes a 13-card run.
        lay(0, true, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        long gems = game.gems;
        dragTheAceOntoColumnZero(view);
        assertEquals(13, game.solutions.size());
        assertTrue(game.piles[0].isEmpty());
        // Completing the run adds 130 gems, and one undo takes back both the solve and the ace's
        // move, gems included.
        assertEquals(gems + 130, game.gems);
        undo(view);
        assertEquals(0, game.solutions.size());
        assertEquals(12, game.piles[0].size());
        assertSame(game.deck.cards[0], game.piles[1].peek());
        assertEquals(gems, game.gems);
    }

    @Test
    public void aRunOverFaceDownCardsIsNotSolved() {
        SolitaireView view = table(launch().get());
        clear();
        lay(0, false, 12, 11, 10, 9, 8);
        // The same 13 cards, but the lower five are in state 4, so no run is taken off and no gems
        // are added.
        lay(0, true, 7, 6, 5, 4, 3, 2, 1);
        long gems = game.gems;
        dragTheAceOntoColumnZero(view);
        assertEquals(0, game.solutions.size());
        assertEquals(13, game.piles[0].size());
        assertEquals(4, game.deck.cards[12].getState());
        assertEquals(gems, game.gems);
    }

    @Test
    public void aTapThatNoColumnTakesLandsTheCardAndCountsNoMove() {
        GameActivity activity = launch().get();
        SolitaireView view = table(activity);
        clear();
        for (int col = 0; col < 10; col++) {
            lay(col, true, col);
        }
        view.relayout();
        settle(view);
        Card nine = game.deck.cards[9];
        float x = nine.x;
        // Each column holds only the card of its own index, so no top is a rank above card 9 and
        // nothing takes it; with the animator paused, x must already equal the start after
        // release, and no move may be counted.
        view.animator.setPaused(true);
        drag(view, nine, x - Card.cardWidth / 4, nine.y + Card.cardHeight / 2);
        assertEquals(x, nine.x, 1e-6);
        assertSame(nine, game.piles[9].peek());
        assertEquals(0, game.moves);
        assertEquals("Moves: 0", ((TextView) activity.findViewById(R.id.text_moves)).getText().toString());
    }

    @Test
    public void hintLeavesTheGameUnchanged() {
        GameActivity activity = launch().get();
        SolitaireView view = table(activity);
        List<Integer> before = cards();
        Card top = game.piles[0].peek();
        float x = top.x;
        // After the hint settles, card order, the top card's x and the move count must be as
        // before.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hint));
        settle(view);
        assertEquals(before, cards());
        assertEquals(x, top.x, 1e-4);
        assertEquals(0, game.moves);

        clear();
        // On the cleared table the hint finds nothing and shows the hint_none toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_hint));
        settle(view);
        assertEquals(activity.getString(R.string.hint_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAndStartingAgainRestoresTableMovesAndLevel() {
        ActivityController<GameActivity> controller = launch();
        SolitaireView view = table(controller.get());
        tap(view, game.stock.peek());
        game.level = 2;
        List<Integer> before = cards();
        int moves = game.moves;
        // Tearing the activity down must keep the table, moves and level, so a fresh launch after
        // clear and reset restores them.
        controller.pause().stop().destroy();
        clear();
        game.level = 0;
        game.moves = 0;
        launch();
        assertEquals(before, cards());
        assertEquals(moves, game.moves);
        assertEquals(2, game.level);
    }

    @Test
    public void aWonGameRecordsTheStatistics() {
        SolitaireView view = table(launch().get());
        clear();
        // Solves cards 13 to 103, 91 cards, before laying the last run, so the ace completes the
        // game.
        for (int id = 13; id < 104; id++) {
            game.deck.cards[id].setState(0);
            game.solveCard(game.deck.cards[id], false);
        }
        lay(0, true, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        dragTheAceOntoColumnZero(view);
        assertTrue(game.isWon());
        assertTrue(game.endTime != -1);
        // A win stores 1 under the preference key knm0, shows a dialog and records the gem count
        // as the score for leaderboard_id.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(view.getContext()).getInt("knm0", 0));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals(Long.valueOf(game.gems), com.google.android.gms.games.LeaderboardsClient.scores.get(view.getContext().getString(R.string.leaderboard_id)));
    }

    /** Lays the ace (card 0) alone on column 1 and drags it onto column 0. */
    private void dragTheAceOntoColumnZero(SolitaireView view) {
        lay(1, true, 0);
        view.relayout();
        settle(view);
        float[] target = onColumn(0);
        drag(view, game.deck.cards[0], target[0], target[1]);
    }

    private void undo(SolitaireView view) {
        ((GameActivity) view.getContext()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_undo));
        // Settling lets the undo play out; idling the main looper then runs whatever is queued
        // there.
        settle(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each pile's card ids, bottom first, and -1 after each pile, then the stock's. */
    private List<Integer> cards() {
        List<Integer> ids = new ArrayList<>();
        for (CardPile pile : game.piles) {
            for (Iterator<Card> it = pile.reverseIterator(); it.hasNext();) {
                ids.add(it.next().id);
            }
            // The -1 after each pile keeps pile boundaries in the list, so a card moving between
            // piles changes it even when the id order stays the same.
            ids.add(-1);
        }
        for (Iterator<Card> it = game.stock.iterator(); it.hasNext();) {
            ids.add(it.next().id);
        }
        return ids;
    }
}
