package app.solitaire;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import render.Card;

/**
 * Moves cards in batches: animate queues a card's move in the open batch, commit closes the batch, and
 * batches play one after another, the open one last. A card takes its end state when its move ends.
 * Time advances one tick (40 ms, the view's timer period) per call to tick while not paused.
 */
public final class AnimationController {
    private static final long TICK = 40;

    private final SolitaireView view;
    private final ArrayDeque<Map<Card, Motion>> batches = new ArrayDeque<>();
    private Map<Card, Motion> open = new LinkedHashMap<>();
    /** Timed state changes: the motion's delay is when, its end state what. */
    private final Map<Card, Motion> stateChanges = new LinkedHashMap<>();
    private long now = 0;
    private long batchStart = -1;
    private boolean paused = false;

    AnimationController(SolitaireView view) {
        this.view = view;
    }

    /**
     * Queues a move of the card to (x, y) and rotation, starting delay ms after its batch starts and
     * lasting duration ms, at height z over the draw order; with relative, x and y are offsets from the
     * card's place now. The card ends in endState, back at height 0 unless keepZ.
     */
    public synchronized void animate(Card card, float x, float y, float rotation, long delay, long duration,
                                     int endState, boolean relative, float z, boolean keepZ) {
        if (relative) {
            x += card.x;
            y += card.y;
        }
        open.put(card, new Motion(x, y, rotation, delay, duration, endState, z, keepZ));
    }

    public synchronized void commit() {
        if (!open.isEmpty()) {
            batches.add(open);
            open = new LinkedHashMap<>();
        }
    }

    /** The card takes the state ms from now, and keeps it at the end of moves queued for it. */
    public synchronized void setStateAfter(Card card, long ms, int state) {
        stateChanges.put(card, new Motion(0, 0, 0, now + ms, 0, state, 0, false));
    }

    public void tick() {
        synchronized (this) {
            if (paused || !isBusy()) {
                return;
            }
            now += TICK;
            for (Iterator<Map.Entry<Card, Motion>> it = stateChanges.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Card, Motion> change = it.next();
                if (change.getValue().delay <= now) {
                    setEndState(change.getKey(), change.getValue().endState);
                    it.remove();
                }
            }
            if (batches.isEmpty()) {
                commit();
            }
            Map<Card, Motion> batch = batches.peek();
            if (batch != null) {
                if (batchStart < 0) {
                    batchStart = now - TICK;
                }
                boolean done = true;
                for (Map.Entry<Card, Motion> entry : batch.entrySet()) {
                    done &= entry.getValue().step(entry.getKey(), now - batchStart);
                }
                if (done) {
                    batches.poll();
                    batchStart = -1;
                }
            }
        }
        view.requestRender();
    }

    private void setEndState(Card card, int state) {
        card.setState(state);
        for (Map<Card, Motion> batch : batches) {
            Motion motion = batch.get(card);
            if (motion != null) {
                motion.endState = state;
            }
        }
        Motion motion = open.get(card);
        if (motion != null) {
            motion.endState = state;
        }
    }

    public synchronized boolean isBusy() {
        return !batches.isEmpty() || !open.isEmpty() || !stateChanges.isEmpty();
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private static final class Motion {
        final float toX;
        final float toY;
        final float toRotation;
        final long delay;
        final long duration;
        int endState;
        final float z;
        final boolean keepZ;
        boolean started = false;
        float fromX;
        float fromY;
        float fromRotation;

        Motion(float x, float y, float rotation, long delay, long duration, int endState, float z, boolean keepZ) {
            toX = x;
            toY = y;
            toRotation = rotation;
            this.delay = delay;
            this.duration = duration;
            this.endState = endState;
            this.z = z;
            this.keepZ = keepZ;
        }

        /** Moves the card to where it is at time t of its batch; true once the move has ended. */
        boolean step(Card card, long t) {
            t -= delay;
            if (t < 0) {
                return false;
            }
            if (!started) {
                started = true;
                fromX = card.x;
                fromY = card.y;
                fromRotation = card.rotation;
            }
            float p = (duration <= 0) ? 1f : Math.min(1f, t / (float) duration);
            card.place(fromX + (toX - fromX) * p, fromY + (toY - fromY) * p, fromRotation + (toRotation - fromRotation) * p);
            card.z = z;
            if (p >= 1f) {
                card.setState(endState);
                if (!keepZ) {
                    card.z = 0;
                }
            }
            card.update();
            return p >= 1f;
        }
    }
}
