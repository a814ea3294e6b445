/*
 * Gives tests one place to launch GameActivity, reach its SolitaireView, lay cards straight into
 * GameState and send touches in the table's own units. launch calls surface, which feeds the
 * renderer a screen size and then settles; drag and the callers settle after each change, so the
 * executor, the animator and the main looper are drained before a test asserts. Touch points are
 * turned from table units into screen pixels with SolitaireView's static scale and screen fields,
 * with y flipped.
 */
package com.ixteto.spider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.solitaire.SolitaireView;
import app.solitaire2.GameState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import render.Card;

/**
 * Plays the host's part for the game screen in tests: launches GameActivity, hands its table a GL
 * surface (Robolectric never makes one), waits for the executor and the animations, and touches.
 */
public final class TableHost {
    public static ActivityController<GameActivity> launch() {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        surface(controller.get());
        return controller;
    }

    public static SolitaireView table(GameActivity activity) {
        // The table view is the first child of the game_table container.
        return (SolitaireView) ((ViewGroup) activity.findViewById(R.id.game_table)).getChildAt(0);
    }

    public static void surface(GameActivity activity) {
        SolitaireView view = table(activity);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, so a landscape run gets a 1920 by
        // 1080 surface and a portrait run 1080 by 1920.
        boolean land = activity.getResources().getConfiguration().orientation == 2;
        // The renderer gets null GL objects, so these calls rely on it not using them.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, land ? 1920 : 1080, land ? 1080 : 1920);
        settle(view);
    }

    /** Runs what the executor holds and every queued move to its end, then the main looper. */
    public static void settle(SolitaireView view) {
        // Three rounds, since each stage can queue work for another (a looper task may submit to
        // the executor or start a move); work chained deeper than that is left pending.
        for (int round = 0; round < 3; round++) {
            try {
                // Waiting on an empty task returns once it has run; on a single-thread executor
                // that means every task queued before it has run too.
                GameActivity.executor.submit(() -> { }).get();
            } catch (Exception e) {
                // A failed or interrupted wait fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            // At most 500 ticks per round, so a move that never ends cannot hang the test.
            for (int i = 0; i < 500 && view.animator.isBusy(); i++) {
                view.animator.tick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Empties the table and lays the given cards, bottom first, on a pile. */
    public static void lay(int column, boolean faceUp, int... ids) {
        GameState game = GameState.getInstance();
        // Ids index game.deck.cards and are placed in the order given, so the last one ends on top
        // of the pile.
        for (int id : ids) {
            Card card = game.deck.cards[id];
            card.setState(0);
            game.placeCard(card, column, faceUp);
        }
    }

    public static void clear() {
        GameState game = GameState.getInstance();
        // Ten piles, the Spider tableau; level and score are left untouched.
        for (int i = 0; i < 10; i++) {
            game.piles[i].clear();
        }
        game.stock.clear();
        game.solutions.clear();
        game.undoStack.clear();
    }

    public static void drag(SolitaireView view, Card card, float toX, float toY) {
        // Presses at the card's x minus half a card width and y plus half a card height in table
        // units, the same point tap uses, then moves and lifts at the target.
        touch(view, MotionEvent.ACTION_DOWN, card.x - Card.cardWidth / 2, card.y + Card.cardHeight / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        settle(view);
    }

    public static void tap(SolitaireView view, Card card) {
        // A drag that ends where it began, so the view sees a press and release without movement.
        drag(view, card, card.x - Card.cardWidth / 2, card.y + Card.cardHeight / 2);
    }

    /** A point on the top card of a column. */
    public static float[] onColumn(int column) {
        Card top = GameState.getInstance().piles[column].peek();
        // For column 2 the x is tableauRect.left + margin + half a card width + 2 × columnSpacing.
        float x = SolitaireView.tableauRect.left + SolitaireView.margin + Card.cardWidth / 2 + column * SolitaireView.columnSpacing;
        // An empty pile gives a y half a card height off tableauRect.top, so a drop there still
        // targets the column.
        return new float[] {x, top == null ? SolitaireView.tableauRect.top - Card.cardHeight / 2 : top.y + Card.cardHeight / 2};
    }

    private static void touch(SolitaireView view, int action, float x, float y) {
        // Table units are scaled to pixels and y is flipped: with scaleY 10 and screenHeight 1920,
        // y = 2.5 gives (10 − 2.5) × 1920 / 10 = 1440 pixels.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                x * SolitaireView.screenWidth / SolitaireView.scaleX,
                (SolitaireView.scaleY - y) * SolitaireView.screenHeight / SolitaireView.scaleY, 0);
        view.onTouchEvent(event);
        // The event goes back to the shared pool, so the view must not keep a reference to it.
        event.recycle();
    }
}
