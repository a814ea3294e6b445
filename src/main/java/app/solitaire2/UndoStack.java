/*
 * Holds recorded moves newest first, in a LinkedList used as a stack at its head. addToTop
 * attaches the ids of cards turned face up to the newest move.
 */
package app.solitaire2;

import java.util.LinkedList;

import render.Card;

public final class UndoStack {

	private final LinkedList<Move> history = new LinkedList<Move>();

	public void addToTop(int id) {
		Move move = history.peek();
		// With no recorded move the id is dropped.
		if (move != null)
			move.addTurnedUp(id);
	}

	public final Move pop() {
		return (history.isEmpty()) ? null : history.pop();
	}

    public final void pushCard(final Card card) {
        Move move = new Move(card);
        history.push(move);
    }

	public final void pushBatch(final Card[] array, boolean batch) {
		if (array == null)
			return;
		Move move = new Move(array);
		// GameState.undo keeps popping while the popped move is flagged as a batch, so a batch
		// move is undone together with the move beneath it.
		move.isBatch = batch;
		history.push(move);
	}

    public final void pushCards(final Card[] array) {
        pushBatch(array, false);
    }

	public final void clear() {
		history.clear();
	}

	public final boolean isEmpty() {
		return history.isEmpty();
	}
}
