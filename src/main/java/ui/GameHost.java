/*
 * Callbacks a table screen implements: setMoves receives the move count, refresh takes no
 * arguments.
 */
package ui;

/**
 * The screen that holds the card table: it shows the move count and the elapsed time.
 */
public interface GameHost {
    void setMoves(int moves);

    void refresh();
}
