package app.solitaire2;

import java.util.ArrayList;

import render.Card;

public final class Move {

	/**
	 * The states of the cards
	 */
	public final int[] states;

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
	 * Ids of the cards this move turned face up, added after it was recorded
	 */
	public ArrayList<Integer> turnedUp = null;

	/**
	 * The three arrays are parallel, one entry per card, copied at construction so later card
	 * changes do not alter the record.
	 */
	Move(final Card[] orig) {
		states = new int[orig.length];
		columns = new int[orig.length];
		ids = new int[orig.length];
		for (int i = 0; i < orig.length; i++) {
			states[i] = orig[i].getState();
			columns[i] = orig[i].column;
			ids[i] = orig[i].id;
		}
	}

	/**
	 * turnedUp stays null until the first id is added.
	 */
	void addTurnedUp(int id) {
		if (turnedUp == null)
			turnedUp = new ArrayList<Integer>();
		turnedUp.add(id);
	}

	Move(final Card orig) {
        states = new int[1];
        columns = new int[1];
        ids = new int[1];
		states[0] = orig.getState();
        columns[0] = orig.column;
        ids[0] = orig.id;
	}

	public final int size() {
		return states.length;
	}
}
