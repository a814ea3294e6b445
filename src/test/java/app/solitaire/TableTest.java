/*
 * Launches the game under Robolectric and checks the card table that SolitaireView lays out and
 * animates, reading positions from the shared GameState singleton. assertLaidOut walks every
 * column, the stock and a freshly solved run, and requires each to fit the scaled screen, with
 * columns running left to right. Other tests queue renderer surface changes behind a blocked
 * executor task, step the AnimationController tick by tick, hit-test one card and read the face
 * labels that Textures builds from string resources.
 */
package app.solitaire;

import static com.ixteto.spider.TableHost.launch;
import static com.ixteto.spider.TableHost.settle;
import static com.ixteto.spider.TableHost.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.solitaire2.CardPile;
import app.solitaire2.GameState;

import com.ixteto.spider.GameActivity;
import com.ixteto.spider.R;
import com.ixteto.spider.TableHost;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import render.Card;

/** The card table laid out on a surface, its animations and hit test, and the faces' labels. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    /**
     * The same singleton the launched activity fills, so every test reads the live table through
     * it.
     */
    private final GameState game = GameState.getInstance();

    @Test
    public void portraitLayoutKeepsEveryCardOnTheScreen() {
        assertLaidOut(table(launch().get()));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLayoutKeepsEveryCardOnTheScreen() {
        GameActivity activity = launch().get();
        float spacing = SolitaireView.columnSpacing;
        // A second surface setup on the same activity must leave the static column spacing where
        // the first layout put it.
        TableHost.surface(activity);
        assertEquals(spacing, SolitaireView.columnSpacing, 1e-6);
        assertLaidOut(table(activity));
    }

    @Test
    public void onlyTheNewestSurfaceChangeTurnsDrawingOn() throws Exception {
        SolitaireView view = table(launch().get());
        // The first executor task waits on this latch, so work queued behind it cannot run until
        // countDown; the readiness query is queued between the two surface changes and must report
        // false, because a newer change has already arrived by the time it runs.
        CountDownLatch hold = new CountDownLatch(1);
        GameActivity.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        view.renderer.onSurfaceChanged(null, 1080, 1920);
        Future<Boolean> between = GameActivity.executor.submit(view::isRendererReady);
        view.renderer.onSurfaceChanged(null, 1080, 1920);
        hold.countDown();
        assertFalse(between.get());
        settle(view);
        assertTrue(view.isRendererReady());
    }

    @Test
    public void movesPlayBatchByBatchAndEnd() {
        SolitaireView view = table(launch().get());
        AnimationController animator = view.animator;
        // Pausing the view leaves the animator paused, so the first tick must not move the card.
        view.onPause();
        Card card = game.piles[0].peek();
        float x = card.x;
        float y = card.y;
        animator.animate(card, x + .2f, y, 0, 0, 200, 3, false, .03f, false);
        // Commit closes the first batch; the second animate call starts a batch that plays only
        // after it, which is why y stays put while x moves.
        animator.commit();
        animator.animate(card, x, y + .2f, 0, 0, 200, 3, false, 0, false);
        // The card takes state 4 once its last batch ends.
        animator.setStateAfter(card, 80, 4);
        animator.tick();
        assertEquals(x, card.x, 1e-6);
        animator.setPaused(false);
        animator.tick();
        animator.tick();
        assertTrue(card.x > x && card.x < x + .2f);
        assertEquals(y, card.y, 1e-6);
        assertEquals(.03f, card.z, 1e-6);
        // Five ticks in all bring the first batch to its target, yet the animator stays busy
        // because the second batch is still queued.
        for (int i = 0; i < 3; i++) {
            animator.tick();
        }
        assertEquals(x + .2f, card.x, 1e-5);
        assertTrue(animator.isBusy());
        // Five more ticks play the second batch: x returns to its start, y grows by .2, and z goes
        // back to 0, the value the second call passed where the first passed .03.
        for (int i = 0; i < 5; i++) {
            animator.tick();
        }
        assertFalse(animator.isBusy());
        assertEquals(x, card.x, 1e-5);
        assertEquals(y + .2f, card.y, 1e-5);
        assertEquals(0, card.z, 1e-6);
        assertEquals(4, card.getState());
    }

    @Test
    public void aCardContainsItsCentreAndNotWhatIsBesideIt() {
        table(launch().get());
        Card card = game.piles[3].peek();
        // card.x is the right edge and card.y the low edge, as assertOnScreen also assumes, so the
        // centre lies half a card back from x and half a card on from y.
        float centreX = card.x - Card.cardWidth / 2;
        float centreY = card.y + Card.cardHeight / 2;
        assertTrue(card.contains(centreX, centreY));
        assertSame(card, game.findCardAt(centreX, centreY));
        assertFalse(card.contains(card.x + .01f, centreY));
        assertFalse(card.contains(centreX, card.y - .01f));
    }

    @Test
    public void facesCarryTheCardLabels() {
        GameActivity activity = launch().get();
        // Labels run suit by suit, 13 to a suit with the ace first: index 22 is 13 + 9, the tenth
        // card of the second suit, and 51 is the last card of the fourth.
        assertEquals(String.format(activity.getString(R.string.card_fr_s_of_hearts), activity.getString(R.string.card_ace)), Textures.labels[0]);
        assertEquals(String.format(activity.getString(R.string.card_fr_s_of_diamonds), "10"), Textures.labels[22]);
        assertEquals(String.format(activity.getString(R.string.card_fr_s_of_spades), activity.getString(R.string.card_fr_king)), Textures.labels[51]);
    }

    private void assertLaidOut(SolitaireView view) {
        float right = 0;
        for (CardPile pile : game.piles) {
            Card bottom = pile.reverseIterator().next();
            // Each column's left edge must lie at or beyond the previous column's right edge, so
            // columns run left to right without overlap; right starts at 0, so the first column
            // must start on screen.
            assertTrue(bottom.x - Card.cardWidth >= right);
            right = bottom.x;
            for (Iterator<Card> it = pile.iterator(); it.hasNext();) {
                Card card = it.next();
                assertEquals(bottom.x, card.x, 1e-5);
                assertOnScreen(card);
            }
        }
        Card stock = game.stock.peek();
        for (Iterator<Card> it = game.stock.iterator(); it.hasNext();) {
            Card card = it.next();
            assertEquals(stock.x, card.x, 1e-5);
            assertEquals(stock.y, card.y, 1e-5);
        }
        assertOnScreen(stock);
        float stockX = stock.x;
        float stockY = stock.y;

        // Lays a full run, cards 12 down to 0, on column 0, then removes completed sets and relays
        // out on the game executor; settle waits for that work to finish.
        TableHost.clear();
        TableHost.lay(0, true, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        GameActivity.executor.execute(() -> {
            view.removeCompletedSets();
            view.relayout();
        });
        settle(view);
        Card solved = game.solutions.peek();
        assertEquals(13, game.solutions.size());
        for (Iterator<Card> it = game.solutions.iterator(); it.hasNext();) {
            assertEquals(solved.x, it.next().x, 1e-5);
        }
        assertOnScreen(solved);
        // The solved pile must stand more than a card width from the stock, measured as x distance
        // plus y distance.
        assertTrue(Math.abs(solved.x - stockX) + Math.abs(solved.y - stockY) > Card.cardWidth);
    }

    private static void assertOnScreen(Card card) {
        assertTrue(card.x - Card.cardWidth >= 0 && card.x <= SolitaireView.scaleX);
        assertTrue(card.y >= 0 && card.y + Card.cardHeight <= SolitaireView.scaleY);
    }
}
