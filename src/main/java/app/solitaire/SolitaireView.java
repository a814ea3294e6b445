/*
 * Hosts the GL surface and turns touches into card moves on the shared GameState singleton.
 * Touch-down picks up a card or run on the UI thread, and move events drag it. Touch-up hands the
 * drop to the shared executor, which places cards, records undo, animates, removes completed sets
 * and relays out. Static fields hold the world scale, screen size, column spacing and the three
 * board rectangles; the renderer writes them on each surface change, and layout and hit tests read
 * them. readyForTouch keeps one gesture in flight: an accepted down clears it, and it is set again
 * only when the drop finishes or the gesture is cancelled. Frames render only on request, while a
 * 40 ms timer started in onResume advances the animator.
 */
package app.solitaire;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import app.solitaire2.CardDeck;
import app.solitaire2.CardPile;
import app.solitaire2.GameState;
import app.spider.support.SoundPlayer;

import com.ixteto.spider.GameActivity;

import ui.GameHost;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import render.Card;

public final class SolitaireView extends GLSurfaceView {
    // Aspect ratio
    public static float scaleY = 1;
    public static float scaleX = 1;
    public static float screenHeight;
    public static float screenWidth;

    /**
     * These defaults hold until the renderer's first surface change replaces them.
     */
    public static float columnSpacing = .1f;
    public static float margin = .01f;

    /**
     * Board areas in world units with y up, so top is greater than bottom. The renderer sets them;
     * layout and hit tests read them.
     */
    public static final RectF tableauRect = new RectF();
    public static final RectF stockRect = new RectF();
    public static final RectF foundationRect = new RectF();

    /**
     * Counts whole column spacings from the tableau's left edge. For left 0.25 and spacing 0.1466,
     * x 0.6 gives 0.35/0.1466 ≈ 2.39, which becomes 2. The cast truncates toward zero, so x
     * slightly left of the edge still gives 0. Callers check the result against 0..9.
     */
    public static int columnAt(float x) {
        return (int) ((x - tableauRect.left) / columnSpacing);
    }
    private final GameHost host;
    public final  SolitaireRenderer renderer;
    public final  AnimationController animator;

    /**
     * Touch point minus card position at pick-up, so the card keeps the same grip point while it
     * is dragged.
     */
    private float dragOffsetY;
    private float dragOffsetX;
    public final Handler handler = new Handler();
    private Timer timer = null;
    private Card draggedCard = null;
    private Card[] draggedCards = null;
    /**
     * The largest distance from home seen on each axis in the current drag. drop compares these
     * with half a card width to tell a tap from a drag.
     */
    private float maxDragX = 0;
    private float maxDragY = 0;
    private boolean readyForTouch = true;
    /**
     * Guards layoutPending so that test and set happen together.
     */
    private final Object frameLock = new Object();
    private boolean layoutPending = false;
    /**
     * Where the next solved card lands. The layout methods set it and advance it past each
     * completed set.
     */
    private float anchorX = 0;
    private float anchorY = 0;
    /**
     * The last vertical step between cards in each tableau column. arrangeColumns sets it, and
     * moveCardToColumn uses it to find the slot below a pile's cards.
     */
    private final float[] columnOffsets = {0,0,0,0,0,0,0,0,0,0};

    public SolitaireView(Context context, GameHost activity) {
        super(context);
        host = activity;
        // Must come before setRenderer so the GL thread creates an ES 2.0 context.
        setEGLContextClientVersion(2);
        renderer = new SolitaireRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        animator = new AnimationController(this);
        requestRender();
        setHapticFeedbackEnabled(true);
    }

    /**
     * Finds the card under the touch and asks GameState how many cards can move with it; a value
     * of zero or less rejects the pick. A state-3 card with more than one movable card lifts the
     * top run of m cards with it. Each lifted card is requeued, then the snapshot is saved, so the
     * renderer's next frame sees the new order. The grip offset is stored for ACTION_MOVE.
     */
    private void pickUp(float x, float y) {
        maxDragY = 0;
        maxDragX = 0;
        GameState game = GameState.getInstance();
        synchronized (this) {
            draggedCard = game.findCardAt(x, y);
            if (draggedCard != null) {
                // can we select this card(s)?
                int m = game.getMoveValue(draggedCard);
                if (m <= 0) {
                    draggedCard = null;
                } else {
                    if (draggedCard.getState() == 3 && m > 1) {
                        draggedCards = game.piles[draggedCard.column].peekCards(m);
                        for (Card c : draggedCards) {
                            c.lift();
                            game.deck.requeue(c);
                        }
                    } else {
                        draggedCards = null;
                        game.deck.requeue(draggedCard);
                    }
                    game.deck.saveSnapshot();
                    draggedCard.lift();
                    draggedCard.z = .03f;
                    dragOffsetX = x - draggedCard.x;
                    dragOffsetY = y - draggedCard.y;
                    draggedCard.update();
                    requestRender();
                }
            }
        }
    }

    /**
     * Runs on the executor through finishDrop. With nothing picked up, a tap on any stock card
     * deals a row. A drag shorter than half a card width on both axes counts as a tap and goes
     * through moveToBestColumn. A longer drag lands on the column under x if canStackOn accepts
     * it. Cards that no column takes land back home.
     */
    private void drop(float x, float y) {
        GameState game = GameState.getInstance();
        synchronized (this) {
            if (draggedCard == null) {
                boolean click = false;
                synchronized (game.stock) {
                    for (Iterator<Card> it = game.stock.reverseIterator(); it.hasNext() && !click; ) {
                        if (it.next().contains(x, y)) click = true;
                    }
                }
                if (click) dealCards();
                return;
            }
            draggedCard.z = 0;
            draggedCard.update();
            // Half a card width. For cardWidth 0.132, a drag under 0.066 on both axes counts as a
            // tap.
            float threshold = Card.cardWidth * .5f;
            boolean moveApplied = false;
            // Tap selection logic: move card to another column
            if (Math.abs(maxDragX) < threshold && Math.abs(maxDragY) < threshold) {
                moveApplied = moveToBestColumn(draggedCard);
                if (moveApplied) countMove();
            } else {
                // Only x picks the target column; the drop's y plays no part here.
                int col = columnAt(x);
                int movingSize = draggedCards == null ? 1 : draggedCards.length;
                if (col >= 0 && col < 10 && game.canStackOn(draggedCard, col)) {
                    moveApplied = true;
                    if (draggedCards != null) {
                        // The whole run goes into undo as one entry before any card is placed.
                        game.undoStack.pushCards(draggedCards);
                        for (int i = draggedCards.length - 1; i >= 0; i--) {
                            moveCardToColumn(draggedCards[i], col, 300, false);
                        }
                    } else {
                        game.undoStack.pushCard(draggedCard);
                        moveCardToColumn(draggedCard, col, 300, false);
                    }
                    animator.commit();
                    arrangeColumns(true);
                    countMove();
                }
            }

            // if no valid moves were found the return the draggedCard to its correct place
            if (!moveApplied) landDragged();
            // re-add all cards to the deck list in the correct order
            if (draggedCards != null) {
                // The run is requeued last to first and the snapshot saved, whether or not a
                // column took it, so the renderer draws the cards in their settled order.
                for (int i = draggedCards.length - 1; i >= 0; i--) {
                    game.deck.requeue(draggedCards[i]);
                }
                game.deck.saveSnapshot();
                draggedCards = null;
            }
        }
        animator.commit();
        draggedCard = null;
        // Each drop ends with a check of every pile for a finished run or a state-4 top card.
        removeCompletedSets();
    }

    /** Returns the dragged card, or the run dragged with it, to the home that pickUp remembered. */
    private void landDragged() {
        if (draggedCards == null) {
            draggedCard.land();
        } else {
            for (Card card : draggedCards) {
                card.land();
            }
        }
    }

    /**
     * Executor side of ACTION_UP. It runs the drop, commits what it queued, frees touch input for
     * the next gesture, then relays out the board.
     */
    private void finishDrop(float x, float y) {
        drop(x,y);
        animator.commit();
        readyForTouch = true;
        relayout();
    }

    /**
     * Tap auto-move. State-5 cards are ignored. Among the columns that accept the card, the one
     * with the longest getRunLength wins. If no column accepts it, nothing changes. Returns
     * whether a column took it.
     */
    private boolean moveToBestColumn(Card card) {
        int state = card.getState();
        if (state == 5) return false;
        GameState game = GameState.getInstance();
        int m = game.getMoveValue(card);
        // Like pickUp, a state-3 card with more than one movable card takes its run along, so the
        // tap path moves the whole run.
        if (card.getState() == 3 && m > 1) {
            draggedCards = game.piles[card.column].peekCards(m);
        }
        int col = -1;
        int maxLen = -1;
        // The comparison is strictly greater-than, so on a tie the lowest column index wins.
        // Example: if columns 2 and 7 both accept and both have run length 3, column 2 is chosen.
        for (int i = 0; i < 10; i++) {
            if (!game.canStackOn(card, i)) continue;
            int length = game.piles[i].getRunLength();
            if (length > maxLen) {
                maxLen = length;
                col = i;
            }
        }

        if (col >= 0) {
            game.deck.requeue(card);
            if (m > 1) {
                game.undoStack.pushCards(draggedCards);
                for (int i = draggedCards.length - 1; i >= 0; i--) {
                    moveCardToColumn(draggedCards[i], col, 500, false);
                }
            } else {
                game.undoStack.pushCard(card);
                moveCardToColumn(card, col, 500, false);
            }
            animator.commit();
            arrangeColumns(true);
        }
        return col >= 0;
    }

    /**
     * First sends each pile's completed run (a face-up king down to ace of one suit on top) to the
     * solutions, recorded for undo as one batch with the move that completed it. Then checks only
     * each pile's top card; an empty pile (peek null) is skipped. A state-4 top card is requeued,
     * set to state 3 after 400 ms and recorded for undo by id.
     */
    public void removeCompletedSets() {
        GameState game = GameState.getInstance();
        for (CardPile pile : game.piles) {
            Card[] run = pile.peekCards(13);
            // A pile qualifies only when its run length is 13 and the twelfth-index card of the
            // peeked run is in state 3.
            if (pile.getRunLength() != 13 || run[12].getState() != 3) continue;
            game.undoStack.pushBatch(run, true);
            for (Card card : run) {
                moveCardToSolutions(card, 400, false, false);
            }
            animator.commit();
            // This runs on the executor, so the host refresh is posted to the UI thread through
            // handler.
            if (game.isWon()) handler.post(host::refresh);
        }
        for (CardPile pile : game.piles) {
            Card card = pile.peek();
            if (card == null || card.getState() != 4) continue;
            game.deck.requeue(card);
            animator.setStateAfter(card, 400, 3);
            game.undoStack.addToTop(card.id);
            SoundPlayer.playCardOpen(getContext());
        }
    }

    /**
     * Pops ten cards from the stock under its lock, one per column, and records them for undo as
     * one entry. Each later column's card gets 100 ms more animation, from 600 ms for column 0 to
     * 1500 ms for column 9, so the cards arrive one after another. After the commit, every dealt
     * card is set to state 3 at z 0, then the board relays out and completed sets are checked.
     */
    private void dealCards() {
        GameState game = GameState.getInstance();
        CardDeck deck = game.deck;
        Card[] dealtCards = new Card[10];
        synchronized (game.stock) {
            for (int i = 0; i < 10; i++) {
                dealtCards[i] = game.stock.pop();
            }
        }
        game.undoStack.pushCards(dealtCards);
        for (int i = 0; i < 10; i++) {
            moveCardToColumn(dealtCards[i], i, (i * 100) + 600, false);
        }
        animator.commit();
        for (int i = 0; i < 10; i++) {
            Card card = dealtCards[i];
            card.setState(3);
            card.z = 0;
            card.update();
        }
        requestRender();
        relayout();
        animator.commit();
        removeCompletedSets();
    }

    /**
     * Increments moves on the calling thread and posts the score and refresh to the UI thread
     * through handler.
     */
    private void countMove() {
        GameState game = GameState.getInstance();
        game.moves++;
        handler.post(() -> refreshScore(game));
    }

    private void refreshScore(GameState gameState) {
        host.setMoves(gameState.moves);
        host.refresh();
    }

    private void vibrate() {
        // HapticFeedbackConstants.REJECT exists from API 30, so older versions fall back to
        // VIRTUAL_KEY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            performHapticFeedback(HapticFeedbackConstants.REJECT);
        } else {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Completed sets stack at the anchor below stockRect, and each rank-13 card moves anchorY by
     * half a card height. The anchor stays where the last set ended; moveCardToSolutions uses it as
     * the target for the next solved card. All stock cards share one position.
     */
    private void layoutLandscape() {
        GameState game = GameState.getInstance();

        anchorX = stockRect.left + Card.cardWidth;
        anchorY = stockRect.bottom + Card.cardHeight + margin;
        synchronized (game.solutions) {
            for (Iterator<Card> it = game.solutions.reverseIterator(); it.hasNext();) {
                Card card = it.next();
                game.deck.requeue(card);
                card.place(anchorX, anchorY, card.rotation);
                card.setWidth(Card.cardWidth);
                card.update();
                if (card.rank==13) anchorY += Card.cardHeight * 0.5f;
            }
        }
        // All stock cards sit one card width right of foundationRect's left edge, and one card
        // height plus margin below its top.
        float x = foundationRect.left + Card.cardWidth;
        float y = foundationRect.top - Card.cardHeight - margin;
        synchronized (game.stock) {
            for (Iterator<Card> it = game.stock.reverseIterator(); it.hasNext();) {
                Card card = it.next();
                game.deck.requeue(card);
                card.place(x, y, card.rotation);
                card.setWidth(Card.cardWidth);
                card.update();
            }
        }
        arrangeColumns(true);
    }

    /**
     * The portrait counterpart of layoutLandscape. Solved cards start one slot width plus margin
     * left of stockRect's left edge, and each rank-13 card moves the anchor one card width right.
     * All stock cards share one spot 1.5 slot widths in from foundationRect's left edge. This path
     * neither resets card widths nor requeues stock cards.
     */
    private void layoutPortrait() {
        GameState game = GameState.getInstance();
        anchorX = stockRect.left - Card.slotWidth - margin;
        anchorY = stockRect.top - (Card.cardHeight * 1.5f) - margin;

        synchronized (game.solutions) {
            for (Iterator<Card> it = game.solutions.reverseIterator(); it.hasNext();) {
                Card card = it.next();
                game.deck.requeue(card);
                card.place(anchorX, anchorY, card.rotation);
                card.update();
                if (card.rank==13) anchorX += Card.cardWidth;
            }
        }
        float x = foundationRect.left + (Card.slotWidth * 1.5f);
        float y = foundationRect.top - (Card.cardHeight * 1.5f) - margin;

        synchronized (game.stock) {
            for (Iterator<Card> it = game.stock.reverseIterator(); it.hasNext();) {
                Card card = it.next();
                card.place(x, y, card.rotation);
                card.update();
            }
        }
        arrangeColumns(true);
    }

    /**
     * A call that comes while another layout is running returns without laying out. The flag is
     * tested and set in one synchronized block so two callers cannot both start, and it is cleared
     * once the orientation's layout returns.
     */
    public final void relayout() {
        synchronized (frameLock) {
            if (layoutPending) return;
            layoutPending = true;
        }
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLandscape();
        } else {
            layoutPortrait();
        }
        synchronized (frameLock) {
            layoutPending = false;
        }
    }

    /**
     * Animates each tableau pile's cards to their slots. The first card from reverseIterator goes
     * at the top of tableauRect, and each next card goes rowHeight lower. rowHeight is the free
     * height (tableau height minus a card height and two margins) divided by the pile size, capped
     * at 0.1. For free height 0.9, 12 cards give 0.075 and 5 cards hit the cap of 0.1. For an
     * empty pile with positive free height, the float division gives infinity, so rowHeight is
     * 0.1.
     */
    public void arrangeColumns(boolean force) {
        GameState game = GameState.getInstance();
        float firstCardOffsetX = tableauRect.left + Card.cardWidth + margin;
        for (int col = 0; col < 10; col++) {
            CardPile pile = game.piles[col];
            float rowHeight = Math.min(.1f, ((tableauRect.top - tableauRect.bottom) - Card.cardHeight - (margin * 2)) / pile.size());
            // Unless force is set, a column whose step is exactly unchanged keeps its cards where
            // they are.
            if (!force && columnOffsets[col] == rowHeight) continue;
            columnOffsets[col] = rowHeight;
            float cardDrawOffsetY = tableauRect.top - Card.cardHeight;
            float cardDrawOffsetX = firstCardOffsetX + col * columnSpacing;
            for (Iterator<Card> p = pile.reverseIterator(); p.hasNext();) {
                Card card = p.next();
                card.setWidth(Card.cardWidth);
                game.deck.requeue(card);
                animator.animate(card, cardDrawOffsetX, cardDrawOffsetY, 0, 0, 500, card.getState(), false, 0, false);
                cardDrawOffsetY -= rowHeight;
            }
        }
        // Saved after all requeues so one snapshot carries the whole new order.
        game.deck.saveSnapshot();
        requestRender();
    }

    /**
     * The target is the column's x plus one card width. Its y sits below the pile's current cards
     * at the column's stored step, so y must be read before placeCard adds the card. Example: top
     * 0.9, card height 0.2, step 0.1 and 4 cards give y = 0.3. With allowSnapback the card flies
     * there and back home in half the time, with no change to the game. Otherwise it animates to
     * state 3 and placeCard puts it on the pile.
     */
    public void moveCardToColumn(Card card, int i, long duration, boolean allowSnapback) {
        GameState game = GameState.getInstance();
        game.deck.requeue(card);
        game.deck.saveSnapshot();
        float x = tableauRect.left + margin + columnSpacing * i + Card.cardWidth;
        float y = tableauRect.top - Card.cardHeight - (columnOffsets[i] * game.piles[i].size());
        if (allowSnapback) {
            card.lift();
            card.z = .03f;
            animator.animate(card, x, y, 0, 0, duration, card.getState(), false, .03f, false);
            animator.commit();
            animator.animate(card, card.homeX, card.homeY, 0, 0, duration / 2, card.getState(), false, 0, false);
            animator.commit();
            card.land();
            requestRender();
        } else {
            card.z = .03f;
            animator.animate(card, x, y, 0, 0, duration, 3, false, 0, false);
            game.placeCard(card, i, true);
            SoundPlayer.playRandomCardShove(getContext());
        }
    }

    public void moveCardsToColumn(Card[] cards, int col, long duration, boolean allowSnapback) {
        int last = cards.length - 1;
        GameState game = GameState.getInstance();
        // With allowSnapback, every card first slides to the column's x at its own y, then all
        // return home. Each phase is committed as one batch.
        if (allowSnapback) {
            float cardDrawOffsetX = tableauRect.left + margin + columnSpacing * col + Card.cardWidth;
            Card card;
            for (int i = last; i >= 0; i--) {
                card = cards[i];
                game.deck.requeue(card);
                game.deck.saveSnapshot();
                card.lift();
                animator.animate(card, cardDrawOffsetX, card.y, 0, 40, duration, card.getState(), false, 0.03f, false);
            }
            animator.commit();
            for (int i = last; i >= 0; i--) {
                card = cards[i];
                animator.animate(card, card.homeX, card.homeY, 0, 0, duration, card.getState(), false, 0.0f, false);
            }
            animator.commit();
        }

    }

    /**
     * The target is the current anchor that the layout methods left. Without snapback, solveCard
     * records the card (addUndo passed through) and the card animates there, ending in state 5.
     * With snapback it flies there and back home with no change to the game.
     */
    public void moveCardToSolutions(Card card, long duration, boolean addUndo, boolean allowSnapback) {
        GameState game = GameState.getInstance();
        game.deck.requeue(card);
        game.deck.saveSnapshot();
        float x = anchorX;
        float y = anchorY;
        if (allowSnapback) {
            card.lift();
            card.z = .03f;
            animator.animate(card, x, y, 0, 0, duration, card.getState(), false, .03f, false);
            animator.commit();
            animator.animate(card, card.homeX, card.homeY, 0, 0, duration / 2, card.getState(), false, 0f, false);
            animator.commit();
            card.land();
            requestRender();
        } else {
            game.solveCard(card, addUndo);
            card.z = .03f;
            animator.animate(card, x, y, 0, 0, duration, 5, false, 0f, false);
        }
    }

    public synchronized boolean isRendererReady() {
        return renderer.isReady();
    }

    @Override
    public void onPause(){
        // Stops ticking before the animator and the GL thread pause.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        animator.setPaused(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        animator.setPaused(false);
        requestRender();
        // A cancelled Timer cannot be reused, so a fresh one is made each time. It calls
        // animator.tick every 40 ms after a 100 ms delay, on the timer's own thread.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                animator.tick();
            } } ,100, 40);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Converts pixels to world units with y flipped. On a 1920x1080 screen, a touch at (960,
        // 270) gives x = 960*1.778/1920 ≈ 0.889 and y = 1 - 270/1080 = 0.75.
        final float touchX = event.getX() * scaleX / screenWidth;
        final float touchY = scaleY - event.getY() * scaleY / screenHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down during animation is refused, and the vibration runs off the UI thread.
                // Returning false from ACTION_DOWN means this view gets no more events from that
                // gesture.
                if (animator.isBusy()) {
                    if (isHapticFeedbackEnabled()) {
                        GameActivity.executor.execute(this::vibrate);
                    }
                    return false;
                } else {
                    if (readyForTouch) {
                        readyForTouch = false;
                        pickUp(touchX, touchY);
                    }
                    return true;
                }

            case MotionEvent.ACTION_MOVE:
                // The field is read once, since the executor clears it during a drop.
                Card dragged = draggedCard;
                if (dragged != null) {
                    dragged.place(touchX - dragOffsetX, touchY - dragOffsetY, 0.1f);
                    dragged.update();
                    // The distance from home drives both the tap threshold and the offset applied
                    // to the rest of the run. Each maximum only grows within a gesture.
                    float dx = dragged.x - dragged.homeX;
                    float dy = dragged.y - dragged.homeY;
                    maxDragX = Math.max(Math.abs(dx), maxDragX);
                    maxDragY = Math.max(Math.abs(dy), maxDragY);
                    Card[] cards = draggedCards;
                    if (cards != null) {
                        for (Card card: cards) card.offset(dx,dy);
                    }
                    requestRender();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The coordinates are captured as finals, so the executor task uses the release
                // point.
                GameActivity.executor.execute(() -> finishDrop(touchX, touchY));
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The gesture ends here with no drop, so the dragged cards land back home.
                synchronized (this) {
                    if (draggedCard != null) {
                        draggedCard.z = 0;
                        landDragged();
                    }
                    draggedCard = null;
                    draggedCards = null;
                }
                requestRender();
                readyForTouch = true;
                return true;
            default:
                return false;
        }
    }

    public SolitaireRenderer getRenderer() {
        return renderer;
    }
}
