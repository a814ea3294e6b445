package render;

import android.opengl.GLES20;

import app.solitaire.ShaderProgram;
import app.solitaire.Textures;

/**
 * One card of the deck and its place on the table, in world units: (x, y) is the card's bottom right
 * corner, as the layout places cards. The state is where the card lies: 5 solved, 3 face up in a
 * pile, 4 face down in a pile, 1 detached, any other value the stock.
 */
public final class Card {
    /** Height of a card for a width of 1. */
    private static final float ASPECT = 1.4f;

    public static float cardWidth = .08f;
    public static float cardHeight = cardWidth * ASPECT;
    /** A slot is as wide as a card is tall, and as tall. */
    public static float slotWidth = cardHeight;
    public static float slotHeight = cardHeight;

    public final int id;
    public final int rank;
    public final int suit;
    /** The pile the card lies in. */
    public int column;
    public boolean faceUp;
    public float x;
    public float y;
    /** Lift above the draw order while the card is dragged or moving. */
    public float z;
    public float rotation;
    public float homeX;
    public float homeY;
    /** Depth in the draw order: the card drawn last lies highest. */
    public float zOrder;

    private final MatrixTransform transform = new MatrixTransform();
    /** The MVP handed to the shader: projection times place, rotation and size. */
    public final float[] matrix = transform.matrix;

    private float width = cardWidth;
    private float height = cardHeight;
    private float depth = 1f;
    private int state;

    public Card(int id, int rank, int suit) {
        this.id = id;
        this.rank = rank;
        this.suit = suit;
    }

    /** Sets the card size, and the slots with it, from a card width. */
    public static void setCardWidth(float width) {
        cardWidth = width;
        cardHeight = width * ASPECT;
        slotWidth = cardHeight;
        slotHeight = cardHeight;
    }

    public static void setSlotHeight(float height) {
        slotHeight = height;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSize(float width, float height, float depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void place(float x, float y, float rotation) {
        this.x = x;
        this.y = y;
        this.rotation = rotation;
    }

    /** Places the card at its home moved by (dx, dy), as the cards dragged along with another. */
    public void offset(float dx, float dy) {
        x = homeX + dx;
        y = homeY + dy;
        update();
    }

    /** Remembers the current place as home, before the card leaves it. */
    public void lift() {
        homeX = x;
        homeY = y;
    }

    /** Returns the card to the home that lift remembered. */
    public void land() {
        x = homeX;
        y = homeY;
        update();
    }

    public void moveTo(float x, float y, float depth) {
        this.x = x;
        this.y = y;
        setDelay(depth);
        startAnimation();
    }

    /** Sets the depth in the draw order; startAnimation applies it. */
    public void setDelay(float depth) {
        zOrder = depth;
    }

    public void startAnimation() {
        update();
    }

    public boolean contains(float px, float py) {
        return px >= x - width && px <= x && py >= y && py <= y + height;
    }

    /** True while the back shows: a face-down card, or one in the stock. */
    public boolean isVisible() {
        return state != 3 && state != 5;
    }

    public void update() {
        transform.setRotation(rotation, 0, 0, 1);
        transform.translate(x, y, zOrder + z);
        transform.scale(width, height, depth);
        transform.apply();
    }

    /** Draws the face with the quad that the renderer has bound. */
    public void draw() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Textures.handles[suit * 13 + rank - 1]);
        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, matrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
