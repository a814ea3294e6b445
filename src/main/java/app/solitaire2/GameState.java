package app.solitaire2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.AtomicFile;
import androidx.preference.PreferenceManager;

import app.spider.support.PlayGamesHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Locale;

import render.Card;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Single shared instance: ten piles, the solved cards and the stock, plus score, timing and undo
 * history.
 */
public final class GameState {

	private static final GameState INSTANCE = new GameState();

	public final CardDeck deck;
	public final CardPile[] piles;
	public final CardPile solutions;
	public final CardPile stock;

	public int level;
	public int moves = 0;
	public long gems = 0;
	public long startTime;
	/**
	 * -1 means the game is still running; elapsed time and saves then use the current clock.
	 */
	public long endTime = -1;
    public int stage;
    public final UndoStack undoStack = new UndoStack();
	public final Statistics statistics = new Statistics();

	/**
	 * Constructor
	 */
	private GameState() {
        level = 1;
        stage = 1;
		piles = new CardPile[10];
		solutions = new CardPile();
		stock = new CardPile();
		deck = new CardDeck();
		for (int i = 0; i < 10; i++) {
			piles[i] = new CardPile();
		}
		startTime = System.currentTimeMillis();
	}

	// section 1 is a pile, 2 the solutions, anything else the stock
	private void loadCard(final int section, final XmlPullParser xpp) {
		int cardId = Integer.parseInt(xpp.getAttributeValue(null, "i")); //$NON-NLS-1$
		Card card = deck.getCard(cardId);
		card.faceUp = true;
		card.column = Integer.parseInt(xpp.getAttributeValue(null, "c")); //$NON-NLS-1$
		card.setState(Integer.parseInt(xpp.getAttributeValue(null, "s"))); //$NON-NLS-1$

		switch (section) {
		case 1:
			// Cards are pushed onto the top in file order, and save writes each pile bottom first,
			// so reloading restores the same top card.
			piles[card.column].push(card);
			break;
		case 2:
			synchronized (solutions) {
				solutions.push(card);
			}
			break;
		default:
			synchronized (stock) {
				stock.push(card);
			}
			break;
		}
	}

	// location 5 is solved, 3 and 4 are face up and face down in a pile, others are in the stock
	private void detachCard(final Card card) {
		if (card.getState() == 5) {
			synchronized (solutions) {
				// Only the top card is removed, so the detached card must be on top of its pile or
				// of the solutions; otherwise a different card is lost.
				if (!solutions.isEmpty())
					solutions.pop();
				else
					PlayGamesHelper.logMessage("A: Solutions inconsistency");
			}
			// Reverses the 10 gems given by solveCard, never going below zero.
			gems = Math.max(gems - 10, 0);
		} else if ((card.getState() == 3)
				|| (card.getState() == 4)) {
			if (!piles[card.column].isEmpty())
				piles[card.column].pop();
			else
				PlayGamesHelper.logMessage("B: Column inconsistency");
		} else {
			synchronized (stock) {
				stock.removeById(card.id);
			}
		}
		// Location 1 marks the card as detached until the caller assigns its new place.
		card.setState(1);
	}

	private void writeCard(final PrintWriter wr, final Card card) {
		// Example: id 12 in column 3 face up gives <c i='12' c='3' s='3'/>.
		wr.format(Locale.US, "<%s %s='%d' %s='%d' %s='%d'/>", "c", "i", card.id, "c", card.column, "s", card.getState()); //$NON-NLS-1$
	}

	public void newGame(final Context context, final int lvl) {
		undoStack.clear();
		level = lvl;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int deckType = prefs.getInt("pref_deck", 0);
		// init must run before shuffle, which orders the cards init creates.
		deck.init(deckType, lvl);
		deck.shuffle();
		for (int i = 0; i < 10; i++) {
			piles[i].clear();
		}
		synchronized (solutions) {
			solutions.clear();
		}
		synchronized (stock) {
			stock.clear();
		}
		// Deals from dealOrder: 54 cards round the ten piles (six to the first four, five to the
		// others), the last of each face up, and the other 50 to the stock.
		for (int i = 0; i < 54; i++) {
			placeCard(deck.dealOrder.poll(), i % 10, i >= 44);
		}
		synchronized (stock) {
			for (Card card; (card = deck.dealOrder.poll()) != null;) {
				stock.push(card);
			}
		}
		moves = 0;
		gems = 500;
		startTime = System.currentTimeMillis();
		endTime = -1;
	}

	public final void placeCard(final Card card, final int column, final boolean faceUp) {
		detachCard(card);
		card.column = column;
		piles[column].push(card);
		card.setState(faceUp ? 3 : 4);
	}

	public void solveCard(final Card card, boolean addUndo) {
		if (addUndo)
			undoStack.pushCard(card);
		detachCard(card);
		card.setState(5);
		solutions.push(card);
		gems += 10;
	}

	/**
	 * Returns the position of the card within the run at the top of its pile,
	 * counted from the top card, or 0 if the card cannot be moved
	 * 
	 * @param card
	 * @return int
	 */
	public final int getMoveValue(final Card card) {
		if (card.getState() == 5)
			return 0;
		if (card.getState() == 3) {
			final CardPile pile = piles[card.column];
			if (pile.isTop(card)) {
				// return value of top card is 1
				return 1;
			}
			return pile.indexInRun(card);
		}
		// deck cards cannot be moved
		return 0;
	}

	/**
	 * Return true iff a card can be stacked on the top card of the pile at
	 * index
	 * 
	 * @param card
	 * @param index
	 * @return boolean
	 */
	public final boolean canStackOn(final Card card, final int index) {
		if (piles[index].size() == 0) {
			return true;
		}
		final Card top = piles[index].peek();
		// Only rank is checked, not suit: any 7 goes on any 8, and any card on an empty pile.
		return (top != null) && (top.rank == (card.rank + 1));
	}

	public boolean isWon() {
		synchronized (solutions) {
			return solutions.size() >= 104;
		}
	}

	/**
	 * Scans each pile from the top down through the same-suit run only, so a card under the top
	 * one is returned only if it belongs to that run.
	 */
	public final Card findCardAt(float x, float y) {
		for (CardPile p : piles) {
			Iterator<Card> it = p.iterator();
			if (it.hasNext()) {
				Card last = it.next();
				if (last.contains(x, y)) {
					return last;
				}
				while (it.hasNext()) {
					Card crd = it.next();
					if ((crd.suit != last.suit) || (crd.rank != (last.rank + 1))) {
						break;
					}
					if (crd.contains(x, y))
						return crd;
					last = crd;
				}
			}
		}
		return null;
	}
	
	public final long getElapsedTime() {
		if (endTime == -1)
			return System.currentTimeMillis() - startTime;
		return endTime - startTime;
	}

	/**
	 * The table move that hasAvailableMove found last: the card whose run moves, and the column it
	 * can go to; null when it found none.
	 */
	public Card hintCard = null;
	public int hintColumn = -1;

	public final boolean hasAvailableMove() {
		hintCard = null;
		for (CardPile p : piles) {
			Iterator<Card> it = p.iterator();
			while (it.hasNext()) {
				Card card = it.next();
				if (getMoveValue(card) > 0) {
					for (int i = 0; i < 10; i++) {
						// Because canStackOn accepts any card on an empty pile, one movable card
						// plus an empty column counts as a move.
						if (i != card.column && canStackOn(card, i)) {
							hintCard = card;
							hintColumn = i;
							return true;
						}
					}
				}
			}
		}
		synchronized (stock) {
			if (!stock.isEmpty()) {
				// can deal cards
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes back the last move: its cards return to the place and column it recorded, the cards it
	 * turned up go face down again, and a batch move goes back together with the move beneath it.
	 * Returns false when there is nothing to undo.
	 */
	public final synchronized boolean undo() {
		Move move = undoStack.pop();
		if (move == null)
			return false;
		for (; move != null; move = move.isBatch ? undoStack.pop() : null) {
			if (move.turnedUp != null) {
				for (int id : move.turnedUp)
					deck.getCard(id).setState(4);
			}
			// A move's cards are the top ones of where they lie now, so they come off in any order;
			// ids[0] was the top card where they came from, so they go back last first.
			for (int id : move.ids)
				detachCard(deck.getCard(id));
			for (int i = move.size() - 1; i >= 0; i--) {
				final Card card = deck.getCard(move.ids[i]);
				final int state = move.states[i];
				if (state == 3 || state == 4) {
					placeCard(card, move.columns[i], state == 3);
				} else if (state == 5) {
					solveCard(card, false);
				} else {
					synchronized (stock) {
						stock.push(card);
					}
					card.setState(state);
				}
			}
		}
		return true;
	}

	public final synchronized boolean load(final Context context, final String name) {
		statistics.load(context);
		// Clearing happens before the file check, so a missing file leaves an empty table and
		// returns false.
		for (CardPile p : piles)
			p.clear();
		synchronized (solutions) {
			solutions.clear();
		}
		synchronized (stock) {
			stock.clear();
		}
		File f = new File(context.getFilesDir(), name);
		if (!f.exists())
			return false;
		AtomicFile file = new AtomicFile(f);
		FileInputStream input = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            input = file.openRead();
            xpp.setInput(input, null);

			int section = 0;

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
				    switch (xpp.getName()) {
                        case "game":
                            String attribute = xpp.getAttributeValue(null, "time");
                            // The saved time is elapsed milliseconds; backdating startTime keeps
                            // the clock running, e.g. 60000 saved gives startTime = now - 60000.
                            startTime = System.currentTimeMillis() - Long.parseLong(attribute);
                            gems = Long.parseLong(xpp.getAttributeValue(null, "gems"));
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            int deckType = prefs.getInt("pref_deck", 0);
                            level = Integer.parseInt(xpp.getAttributeValue(null, "lev"));
                            moves = Integer.parseInt(xpp.getAttributeValue(null, "moves"));
                            // deck.init creates new Card objects, so the game tag must precede the
                            // card tags or earlier cards refer to the discarded deck.
                            deck.init(deckType, level);
                            break;
                        case "col":
                            section = 1;
                            break;
                        case "sol":
                            section = 2;
                            break;
                        case "deck":
                            section = 0;
                            break;
                        case "c":
                            loadCard(section, xpp);
                            break;
                    }
					break;
				case XmlPullParser.TEXT:
				case XmlPullParser.END_TAG:
					break;
				}
                eventType = xpp.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			deck.reset();
			return false;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		deck.reset();
		return true;
	}

	public final synchronized boolean save(final Context context, final String name) {
		File f = new File(context.getFilesDir(), name);
		AtomicFile file = new AtomicFile(f);
		FileOutputStream fos = null;
		try {
			fos = file.startWrite();
			PrintWriter wr = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos)));
			wr.println("<?xml version='1.0' encoding='UTF-8' ?>"); //$NON-NLS-1$

			// This local shadows the field so a running game is saved with the time up to now.
			long endTime = (this.endTime == -1) ? System.currentTimeMillis() : this.endTime;
			final long gameTime = endTime - startTime;
			wr.format(Locale.US, "<%s %s='%d' %s='%d' %s='%d' %s='%d'>\n", "game", "gems",
                    gems, "time", gameTime, "lev", level, "moves", moves); //$NON-NLS-1$
			wr.format(Locale.US, "<%s>", "sol"); //$NON-NLS-1$
			synchronized (solutions) {
				Iterator<Card> solIterator = solutions.reverseIterator();
				while (solIterator.hasNext()) {
					writeCard(wr, solIterator.next());
				}
			}
			wr.format(Locale.US, "</%s>\n", "sol"); //$NON-NLS-1$

			/*
			 * Write pile section
			 */
			for (int i = 0; i < 10; i++) {
				wr.format(Locale.US, "<%s>", "col"); //$NON-NLS-1$
				synchronized (piles[i]) {
					Iterator<Card> it = piles[i].reverseIterator();
					while (it.hasNext()) {
						Card card = it.next();
						// Each card's column is rewritten to the pile it is in before it is saved.
						card.column = i;
						writeCard(wr, card);
					}
				}
				wr.format(Locale.US, "</%s>\n", "col"); //$NON-NLS-1$
			}

			/*
			 * Write deck section
			 */
			wr.format(Locale.US, "<%s>", "deck"); //$NON-NLS-1$
			synchronized (stock) {
				Iterator<Card> it = stock.reverseIterator();
				while (it.hasNext()) {
					writeCard(wr, it.next());
				}
			}
			wr.format(Locale.US, "</%s>\n", "deck"); //$NON-NLS-1$
			wr.format(Locale.US, "</%s>\n", "game"); //$NON-NLS-1$
			wr.flush();
			// PrintWriter keeps write errors to itself; one here must not replace the previous save.
			if (wr.checkError())
				throw new IOException("save failed: " + name);
			// Only finishWrite replaces the previous save; failWrite discards the partial file and
			// leaves that save intact.
			file.finishWrite(fos);
		} catch (IOException e) {
			file.failWrite(fos);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static GameState getInstance() {
		return INSTANCE;
	}
}
