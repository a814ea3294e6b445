/*
 * Checks the GameState rules that table moves rely on: stacking, run lengths and move values, the
 * hint search, batched undo, and save and load. Each test starts with newGame(context, 2), which
 * leaves level 2 as the load test later expects, then clears the table and lays chosen card ids,
 * so results depend only on those cards. Ids count 13 to a suit, the ace first and the king last.
 */
package app.solitaire2;

import static com.ixteto.spider.TableHost.clear;
import static com.ixteto.spider.TableHost.lay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import render.Card;

/** The rules that the table's moves rest on, and the save file. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GameState game = GameState.getInstance();
    private Card[] cards;

    @Before
    public void fourSuits() {
        game.newGame(context, 2);
        cards = game.deck.cards;
        clear();
    }

    @Test
    public void stackingGoesByRankAloneAndAnyCardOnAnEmptyPile() {
        // Card 6 is one rank below card 7 in the same suit, 32 is that rank in another suit (26 +
        // 6), and 5 is two ranks below, so rank alone decides; an empty column takes any card.
        lay(0, true, 7);
        assertTrue(game.canStackOn(cards[6], 0));
        assertTrue(game.canStackOn(cards[32], 0));
        assertFalse(game.canStackOn(cards[5], 0));
        assertTrue(game.canStackOn(cards[5], 1));
    }

    @Test
    public void moveValuesAndRunsFollowTheSameSuitRunOnTop() {
        lay(0, false, 9);
        // Card 33 is rank 7 of another suit (26 + 7), so the same-suit run on top is 4, 5, 6,
        // three cards; a card's move value counts the run cards from it to the top, and is 0
        // outside the run.
        lay(0, true, 8, 33, 6, 5, 4);
        CardPile pile = game.piles[0];
        assertEquals(3, pile.getRunLength());
        assertEquals(1, game.getMoveValue(cards[4]));
        assertEquals(3, game.getMoveValue(cards[6]));
        assertEquals(0, game.getMoveValue(cards[33]));
        assertEquals(0, game.getMoveValue(cards[9]));
        // Solving the top card takes it off the pile, so its value drops to 0 and the run shrinks
        // to two.
        game.solveCard(cards[4], false);
        assertEquals(0, game.getMoveValue(cards[4]));
        assertEquals(2, pile.getRunLength());
        clear();
        lay(1, true, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        assertEquals(13, game.piles[1].getRunLength());
    }

    @Test
    public void hintFindsATableMoveElseTheStock() {
        // Five aces and five kings: no two is there for an ace and no queen for a king, so only
        // the stock is left, and hasAvailableMove returns true with hintCard still null.
        int[] acesAndKings = {0, 13, 26, 39, 52, 12, 25, 38, 51, 64};
        for (int col = 0; col < 10; col++) {
            lay(col, true, acesAndKings[col]);
        }
        game.stock.push(cards[50]);
        assertTrue(game.hasAvailableMove());
        assertNull(game.hintCard);
        // Queen 11 on column 9 can go onto a king; the hint must name column 5, which holds king
        // 12 of the queen's own suit.
        lay(9, true, 11);
        assertTrue(game.hasAvailableMove());
        assertSame(cards[11], game.hintCard);
        assertEquals(5, game.hintColumn);
        game.stock.clear();
        game.piles[9].pop();
        assertFalse(game.hasAvailableMove());
    }

    @Test
    public void undoTakesABatchBackWithTheMoveBeneathAndNothingElse() {
        lay(0, true, 9);
        lay(1, true, 8, 7);
        // Records the two-card move of 8 and 7 onto 9, then solves 7 and 8 separately, the second
        // record pushed with pushBatch's flag set; one undo must take back both solves.
        game.undoStack.pushCards(new Card[] {cards[7], cards[8]});
        game.placeCard(cards[8], 0, true);
        game.placeCard(cards[7], 0, true);
        game.undoStack.pushCard(cards[7]);
        game.solveCard(cards[7], false);
        game.undoStack.pushBatch(new Card[] {cards[8]}, true);
        game.solveCard(cards[8], false);
        assertTrue(game.undo());
        assertTrue(game.solutions.isEmpty());
        assertSame(cards[7], game.piles[0].peek());
        assertEquals(3, game.piles[0].size());
        // The next undo returns both cards to column 1, and a third finds nothing to undo and
        // changes nothing.
        assertTrue(game.undo());
        assertEquals(1, game.piles[0].size());
        assertSame(cards[7], game.piles[1].peek());
        assertEquals(2, game.piles[1].size());
        assertFalse(game.undo());
        assertEquals(2, game.piles[1].size());
    }

    @Test
    public void saveAndLoadKeepTheWholeTable() {
        lay(0, false, 40);
        lay(0, true, 3, 2);
        game.stock.push(cards[70]);
        cards[90].setState(0);
        game.solveCard(cards[90], false);
        game.moves = 17;
        game.gems = 321;
        assertTrue(game.save(context, "t.xml"));
        clear();
        game.moves = 0;
        game.level = 0;
        assertTrue(game.load(context, "t.xml"));
        // cards is read again from the deck after load, so the assertSame checks compare against
        // the deck's current instances.
        cards = game.deck.cards;
        Iterator<Card> pile = game.piles[0].reverseIterator();
        assertEquals(4, pile.next().getState());
        assertEquals(3, pile.next().id);
        assertSame(cards[2], game.piles[0].peek());
        assertSame(cards[70], game.stock.peek());
        assertSame(cards[90], game.solutions.peek());
        assertEquals(17, game.moves);
        assertEquals(321, game.gems);
        assertEquals(2, game.level);
        // A failed load returns false and must leave column 0 empty, not holding the cards the
        // earlier load restored.
        assertFalse(game.load(context, "missing.xml"));
        assertTrue(game.piles[0].isEmpty());
    }
}
