/*
 * Keeps one stack of cards in a LinkedList whose first element is the top card: push adds at the
 * head, and pop, peek and isTop read there. getRunLength and indexInRun walk down from the top for
 * as long as each next card has the same suit and a rank one higher. GameState uses those runs to
 * decide which cards can move.
 */
package app.solitaire2;

import java.util.Iterator;
import java.util.LinkedList;

import render.Card;

public final class CardPile {

	final LinkedList<Card> cards;

	CardPile() {
		cards = new LinkedList<Card>();
	}

	/**
	 * Returns at most count cards, top first.
	 */
	public Card[] peekCards(int count) {
		// The count is clamped to the pile size, so asking for more cards than exist gives a
		// shorter array, and asking for 0 gives an empty one.
		count = Math.min(count, cards.size());
		Card[] rc = new Card[count];
		for (int i = 0; i < count; i++) {
			rc[i] = cards.get(i);
		}
		return rc;
	}

	/**
	 * Gives the 1-based position of target within the top run. For example, with 5, 6, 7 of one
	 * suit on top and then a 2, the 7 gives 3, while the 2 or a card in another pile gives 0.
	 */
	final int indexInRun(final Card target) {
		if (cards.isEmpty())
			return 0;
		final Iterator<Card> it = cards.iterator();
		Card crd = it.next();
		if (crd == target)
			return 1;
		int score = 1;
		while (it.hasNext()) {
			final Card next = it.next();
			if ((crd.suit != next.suit) || (crd.rank != (next.rank - 1))) {
				break;
			}
			score++;
			if (next == target) {
				return score;
			}
			crd = next;
		}
		// card not in run
		return 0;
	}

	public final int getRunLength() {
		if (cards.isEmpty())
			return 0;
		final Iterator<Card> it = cards.iterator();
		Card crd = it.next();
		int score = 1;
		while (it.hasNext()) {
			final Card next = it.next();
			if ((crd.suit != next.suit) || (crd.rank != (next.rank - 1))) {
				break;
			}
			score++;
			crd = next;
		}
		return score;
	}

	final boolean isTop(final Card card) {
		return !cards.isEmpty() && (cards.getFirst() == card);
	}

	public final Card pop() {
		return (cards.isEmpty()) ? null : cards.removeFirst();
	}

	final boolean removeById(int id) {
		final Iterator<Card> it = cards.iterator();
		while (it.hasNext()) {
			Card card = it.next();
			if (card.id == id) {
				it.remove();
			}
		}
		return false;
	}

	public final void clear() {
		cards.clear();
	}

	public final Iterator<Card> iterator() {
		return cards.iterator();
	}

	public boolean isEmpty() {
		return cards.isEmpty();
	}

	public final Iterator<Card> reverseIterator() {
		return cards.descendingIterator();
	}

	public final void push(final Card card) {
		cards.addFirst(card);
	}

	public final int size() {
		return cards.size();
	}

	public final Card peek() {
		return cards.peek();
	}
}
