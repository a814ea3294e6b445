package app.solitaire2;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import render.Card;

/**
 * Holds the 104 cards of a game and the order in which they are dealt
 * 
 */
public final class CardDeck {
	/**
	 * Order in which cards are dealt (shuffled).
	 */
	public final ConcurrentLinkedQueue<Card> dealOrder = new ConcurrentLinkedQueue<Card>();

	/**
	 * All cards, indexed by their id
	 * 
	 */
	public final Card[] cards = new Card[104];

	/**
	 * The selected deck type
	 */
	private int deckIndex = 0;

	/**
	 * Random source for shuffling
	 */
	private final Random random = new Random();

	/**
	 * The cards in drawing order
	 * 
	 */
	private final LinkedBlockingDeque<Card> queue = new LinkedBlockingDeque<Card>();

	/**
	 * Copy of the queue order taken by saveSnapshot
	 * 
	 */
	public Card[] snapshot = null;

	private Card[] buffer = null;

	CardDeck() {
	}

	public synchronized void shuffle() {
		/*
		 * Shuffle the card indices three times over
		 */
		int[] shuffle = new int[104];
		for (int i = 0; i < 104; i++) {
			shuffle[i] = i;
		}
		
		// Each pass swaps every position with one chosen from all 104, three passes in all.
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < 104; i++) {
				int r = random.nextInt(104);
				int swap = shuffle[i];
				shuffle[i] = shuffle[r];
				shuffle[r] = swap;
			}
		}

		/*
		 * Fill ordered dealing list
		 */
		dealOrder.clear();
		for (int i = 0; i < 104; i++) {
			int index = shuffle[i];
			dealOrder.add(cards[index]);
		}

		/*
		 * Set animation on the 'dealing' sequence
		 */
		queue.clear();
		float delay = 0.1f;
		// The queue holds the deal order reversed; delays start at 0.1 and fall by 0.01 per card,
		// reaching about -0.93 for the 104th.
		for (int i = 104 - 1; i >= 0; i--) {
			int index = shuffle[i];
			final Card card = cards[index];
			card.moveTo(card.x, card.y, delay);
			queue.add(card);
			delay -= 0.01f;
		}
	}

	/**
	 * Moves the card to the front of the queue; nothing happens if the queue is empty, the card is
	 * already first, or it is absent.
	 */
	public void requeue(final Card card) {
		final Card peeked = queue.peek();
		if (peeked == null)
			return;
		if (peeked.id != card.id) {
			if (queue.removeFirstOccurrence(card)) {
				queue.addFirst(card);
			}
		}
	}

	/**
	 * Refills the queue with all cards in their original order and takes a new
	 * snapshot
	 * 
	 */
	public void reset() {
		queue.clear();
		Collections.addAll(queue, cards);
		saveSnapshot();
	}

	public void init(final int deck, int level) {
		deckIndex = deck;

		// level 0 uses one suit, level 1 two suits, level 2 all four suits
		int suit = (level == 0) ? 2 : 0;
		int index = 0;
		// Level 0 gives eight runs of suit 2; level 1 four of suit 0 and four of suit 2; level 2
		// two of each suit; any other level makes all suit 0.
		for (int s = 0; s < 4; s++) {
			switch (level) {
			case 1:
				switch (s) {
				case 0:
					suit = 0;
					break;
				case 2:
					suit = 2;
				}
				break;
			case 2:
				suit = s;
			}
			for (int i = 0; i < 2; i++) {
				for (int r = 0; r < 13; r++) {
					// Ids run 0 to 103 with ranks 1 to 13; each call replaces the Card objects.
					cards[index] = new Card(index, r + 1, suit);
					index++;
				}
			}
		}
		reset();
	}

	public synchronized void saveSnapshot() {
		// snapshot and buffer swap each call, so an array read from snapshot is refilled two calls
		// later.
		if ((buffer == null) || (buffer.length != 104)) {
			buffer = new Card[104];
		}
		synchronized (queue) {
			float delay = 0.1f;
			int i = 0;
			for (final Card card : queue) {
				card.setDelay(delay);
				card.startAnimation();
				delay -= 0.01f;
				try {
					buffer[i] = card;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				i++;
			}
		}
		// done
		Card[] tmp = snapshot;
		snapshot = buffer;
		buffer = tmp;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		synchronized (queue) {
			for (final Card card : queue) {
				b.append("[").append(card.id).append(", z:").append(card.zOrder).append("]");
			}
		}
		return b.toString();
	}

	final Card getCard(int index) {
		return cards[index];
	}

	public int getDeckIndex() {
		return deckIndex;
	}

	public final Iterator<Card> cardIterator() {
		return queue.iterator();
	}
}
