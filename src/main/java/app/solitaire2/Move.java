package app.solitaire2;

import java.util.ArrayList;

import render.Card;

public final class Move {

	/**
	 * The location values of the cards
	 */
	public final int[] values;

	/**
	 * The starting pile indices of the cards.
	 */
	public final int[] columns;

	/**
	 * The id's of the cards.
	 */
	public final int[] ids;

	/**
	 * Flag set by the caller when the move is recorded
	 */
	public boolean isBatch = false;

	/**
	 * Values added to this move after it was recorded
	 */
	public ArrayList<Integer> pending = null;

	/**
	 * The three arrays are parallel, one entry per card, copied at construction so later card
	 * changes do not alter the record.
	 */
	Move(final Card[] orig) {
		values = new int[orig.length];
		columns = new int[orig.length];
		ids = new int[orig.length];
		for (int i = 0; i < orig.length; i++) {
			values[i] = orig[i].getState();
			columns[i] = orig[i].column;
			ids[i] = orig[i].id;
		}
	}

	/**
	 * pending stays null until the first value is added.
	 */
	void addPending(int value) {
		if (pending == null)
			pending = new ArrayList<Integer>();
		pending.add(value);
	}

	Move(final Card orig) {
        values = new int[1];
        columns = new int[1];
        ids = new int[1];
		values[0] = orig.getState();
        columns[0] = orig.column;
        ids[0] = orig.id;
	}

	public final int size() {
		return values.length;
	}
}
