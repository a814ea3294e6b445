/*
 * Drives GL drawing for the card table. On surface creation it builds the shader program and loads
 * the textures. On each size change it sets the viewport, the world scale and slot sizes for the
 * current orientation and an orthographic projection, then hands box matrices and card sizing to
 * the shared executor. A layout counter guarded by the renderer's monitor lets only the newest
 * size change turn ready on, and onDrawFrame draws nothing while ready is false. Each frame draws
 * the board boxes through CardRenderer, then draws the cards from the deck snapshot with depth
 * testing and premultiplied-alpha blending.
 */
package app.solitaire;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;

import app.solitaire2.GameState;

import com.ixteto.spider.GameActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import render.Card;
import render.CardRenderer;
import render.MatrixTransform;
import render.QuadMesh;
import render.VertexData;

public final class SolitaireRenderer implements GLSurfaceView.Renderer {
    /**
     * Transforms for the two board boxes that CardRenderer draws. setupMatrices rewrites both on
     * every layout. They are static, so every renderer instance shares them.
     */
    private static final MatrixTransform rightMatrix = new MatrixTransform();
    private static final MatrixTransform leftMatrix = new MatrixTransform();
    /**
     * Mesh shared with CardRenderer. setupLandscape gives it a rectangle; setupPortrait leaves it
     * as it was.
     */
    private static final QuadMesh quad = new QuadMesh(57);

    private final SolitaireView view;
    private final CardRenderer cardRenderer;
    private long lastFrameTime = 0;
    private float animationProgress = 0;
    /**
     * Volatile because onDrawFrame reads it on the GL thread without the lock, while initLayout
     * sets it from the executor thread.
     */
    private volatile boolean ready = false;
    /** Counts surface changes; only the newest one's layout turns drawing on. */
    private int layouts = 0;

    SolitaireRenderer(SolitaireView view) {
        this.view = view;
        cardRenderer = new CardRenderer(rightMatrix, leftMatrix, quad);
    }

    /**
     * glGetError returns one pending flag per call, so the loop drains the queue and logs each
     * error with its GLU name until GL_NO_ERROR comes back. The first argument is used as the log
     * tag.
     */
    public static void checkGlError(String glOperation, String where) {
        for (int error; (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR;) {
            Log.e(glOperation, where + ": glError " + error + " " + GLU.gluErrorString(error));
        }
    }

    /**
     * Runs on GameActivity.executor, not the GL thread; ready becomes true only after matrices and
     * sizes are set, and only if no newer surface change has come since.
     */
    private void initLayout(int layout) {
        setupMatrices(view.getResources());
        cardRenderer.prepare();
        synchronized (this) {
            ready = layout == layouts;
        }
    }

    /**
     * The right side keeps one card of the width that the spacing gives (0.9 of it), so the
     * spacing solves spacing = (scaleX - 0.9*spacing)*0.98/11. Example for 1920x1080: spacing =
     * 1.778*0.98/11.882 ≈ 0.1466, margin ≈ 0.0073, cardWidth ≈ 0.132.
     */
    private void setupLandscape(int w, int h) {
        SolitaireView.screenWidth = (float) w;
        SolitaireView.screenHeight = (float) h;
        // Normalises the shorter side to 1 so the projection spans 0..scaleX by 0..scaleY. For
        // 1920x1080 that gives scaleX ≈ 1.778 and scaleY 1.
        if (w > h) {
            SolitaireView.scaleX = SolitaireView.screenWidth / SolitaireView.screenHeight;
            SolitaireView.scaleY = 1.0f;
        } else {
            SolitaireView.scaleX = 1.0f;
            SolitaireView.scaleY = SolitaireView.screenHeight / SolitaireView.screenWidth;
        }

        SolitaireView.columnSpacing = (SolitaireView.scaleX * .98f) / (11f + .98f * .9f);
        SolitaireView.margin = (SolitaireView.columnSpacing * 0.05f);
        Card.setCardWidth(SolitaireView.columnSpacing - SolitaireView.margin*2);
        // This is a local cap for the slot height, not Card.cardHeight.
        float cardHeight = (SolitaireView.scaleY / 4.0f) - SolitaireView.margin;
        // Only lowers slotHeight, to at most a quarter of scaleY minus a margin (0.2427 for scaleY
        // 1, margin 0.0073).
        if (Card.slotHeight > cardHeight) {
            Card.setSlotHeight(cardHeight);
        }

        // Foundation piles highlight rectangles
        SolitaireView.foundationRect.set(SolitaireView.margin, (SolitaireView.scaleY - SolitaireView.margin), Card.slotWidth+SolitaireView.margin, SolitaireView.scaleY - Card.slotHeight + SolitaireView.margin);
        // The rectangles use RectF.set(left, top, right, bottom) with y growing upward, so top
        // holds the larger y. The foundation takes the top-left corner, the stock the bottom-left,
        // and the tableau runs from just right of the slots to one card width short of the right
        // edge.
        SolitaireView.stockRect.set(SolitaireView.margin, Card.slotHeight + SolitaireView.margin, Card.slotWidth, SolitaireView.margin);
        SolitaireView.tableauRect.set(Card.slotWidth + SolitaireView.margin * 4.0f, (SolitaireView.scaleY - SolitaireView.margin), (SolitaireView.scaleX - Card.cardWidth), SolitaireView.margin*2);

        // A full-height strip three margins wide that starts one margin left of the tableau's left
        // edge.
        quad.setRect((Card.slotWidth + SolitaireView.margin * 3.0f), 0, (Card.slotWidth + SolitaireView.margin * 6.0f), SolitaireView.scaleY);
    }

    /**
     * Portrait uses ten equal columns across scaleX. A portrait screen has scaleX 1, which gives
     * spacing 0.1, margin 0.005 and card width 0.09. A top band 1.5 slot heights tall is split in
     * half, with the foundation on the left and the stock on the right, and the tableau fills
     * everything beneath it down to 0. Card.slotHeight is used as it stands, not capped as in
     * landscape.
     */
    private void setupPortrait(int w, int h) {
        SolitaireView.screenWidth = (float) w;
        SolitaireView.screenHeight = (float) h;
        if (w > h) {
            SolitaireView.scaleX = SolitaireView.screenWidth / SolitaireView.screenHeight;
            SolitaireView.scaleY = 1.0f;
        } else {
            SolitaireView.scaleX = 1.0f;
            SolitaireView.scaleY = SolitaireView.screenHeight / SolitaireView.screenWidth;
        }
        SolitaireView.columnSpacing = (SolitaireView.scaleX / 10.0f);
        SolitaireView.margin = (SolitaireView.columnSpacing * 0.05f);
        Card.setCardWidth(SolitaireView.columnSpacing - SolitaireView.margin * 2.0f);
        float foundationY = SolitaireView.scaleY - (Card.slotHeight * 1.5f);
        SolitaireView.tableauRect.set(0.0f, foundationY, SolitaireView.scaleX, 0.0f);
        SolitaireView.stockRect.set((SolitaireView.scaleX / 2.0f), SolitaireView.scaleY, SolitaireView.scaleX, foundationY);
        SolitaireView.foundationRect.set(0.0f, SolitaireView.scaleY, (SolitaireView.scaleX / 2.0f), foundationY);
    }

    /**
     * Runs on the executor from initLayout, after onSurfaceChanged has set the scale and sizes. It
     * places both board-box transforms for the current orientation, resizes every card in the deck
     * to the current card size, then commits pending animations and relays out the view.
     */
    private void setupMatrices(Resources resources) {
        GameState game = GameState.getInstance();
        int orientationState = resources.getConfiguration().orientation;
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the first box sits one card plus margin in from the left edge, halfway
            // up. The second sits one card plus margin in from the right edge at the same height,
            // and its height is half the usable height.
            float x = (SolitaireView.margin + Card.cardWidth);
            float width = 0.5f * (SolitaireView.scaleY - (SolitaireView.margin * 2.0f));
            float height = SolitaireView.scaleY / 2f;
            rightMatrix.setRotation(0, 0, 0, 1);
            rightMatrix.translate(x, height, -0.07f);
            rightMatrix.scale(Card.cardWidth + 0.005f, Card.slotHeight, 1.0f);
            rightMatrix.apply();
            x = SolitaireView.scaleX - Card.cardWidth - SolitaireView.margin;
            leftMatrix.setRotation(0, 0, 0, 1);
            leftMatrix.translate(x, height, -0.07f);
            leftMatrix.scale(Card.cardWidth + 0.005f, width, 1.0f);
        } else {
            // Portrait: both boxes sit 1.5 card heights below the top, and the second is shifted
            // half the world width to the right. Their x-scale, named height here, is half of
            // (half the width minus two margins); for scaleX 1 and margin 0.005 that is
            // 0.5*(0.5-0.01) = 0.245.
            float y = (SolitaireView.scaleY - Card.cardHeight * 1.5f);
            float width = (SolitaireView.scaleX / 2f) - (SolitaireView.margin * 2.0f);
            float height = 0.5f * width;
            float scaleY = Card.cardHeight + 0.005f;
            rightMatrix.setRotation(0, 0, 0, 1);
            float x = SolitaireView.margin + (Card.slotWidth * 1.5f) + height / 2f;
            rightMatrix.scale(height, scaleY, 1.0f);
            rightMatrix.translate(x, y, -0.07f);
            rightMatrix.apply();
            x = x + SolitaireView.scaleX / 2f;
            leftMatrix.setRotation(0, 0, 0, 1);
            leftMatrix.scale(height, scaleY, 1.0f);
            leftMatrix.translate(x, y, -0.07f);
        }
        // leftMatrix is applied here in both branches; rightMatrix was applied inside each branch.
        leftMatrix.apply();
        // Every card takes the new size and recomputes its matrix, so cards draw at the new scale
        // before relayout moves them.
        for (Card card: game.deck.cards) {
            card.setSize(Card.cardWidth, Card.cardHeight, 1f);
            card.update();
        }
        view.animator.commit();
        view.relayout();
    }

    synchronized final boolean isReady() {
        return ready;
    }

    /**
     * Draws nothing until a layout has finished for the current surface. Board boxes are drawn
     * first with depth test and blending off. Cards then draw with depth test LEQUAL and GL_ONE /
     * ONE_MINUS_SRC_ALPHA blending.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        if (!ready) return;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(ShaderProgram.programId);
        GLES20.glEnableVertexAttribArray(ShaderProgram.positionLocation);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordLocation);

        // Render all the solitaire boxes
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        cardRenderer.render();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Pass in the position information
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, VertexData.positions);
        GameState game = GameState.getInstance();
        // Pass in the texture coordinate information
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, VertexData.texCoords);

        // Visible cards all share this one binding, which is set once before the loop.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Textures.handles[Textures.BACK]);
        // The snapshot is read once into a local, so the whole frame iterates a single array
        // reference.
        Card[] snapshot = game.deck.snapshot;
        if (snapshot != null) {
            // Visible cards are drawn in snapshot order as plain quads with the back; the rest
            // then draw themselves in reverse order.
            for (Card card : snapshot) {
                if (card.isVisible()) {
                    GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, card.matrix, 0);
                    // Each card is four vertices drawn as a triangle strip, with its own matrix
                    // passed as the MVP uniform.
                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                }
            }
            for (int i = snapshot.length-1; i >= 0; i--) {
                Card card = snapshot[i];
                if (!card.isVisible()) {
                    card.draw();
                }
            }
        }

        GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordLocation);
        GLES20.glDisableVertexAttribArray(ShaderProgram.positionLocation);
    }

    /**
     * Runs on the GL thread for every size change. Under the lock, ready drops to false and the
     * counter advances before any other step. An executor task from an earlier change that
     * finishes late therefore compares a stale number. Example: change 1 and change 2 come
     * quickly, and task 1 ends after change 2 but before task 2; it computes 1 == 2, so ready
     * stays false until task 2 runs.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int w, int h) {
        final int layout;
        synchronized (this) {
            ready = false;
            layout = ++layouts;
        }
        GLES20.glViewport(0,0,w,h);
        checkGlError("GameRenderer", "glViewport");
        int orientationState = view.getContext().getResources().getConfiguration().orientation;
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) setupLandscape(w, h);
        else setupPortrait(w, h);

        // Maps 0..scaleX and 0..scaleY onto the viewport with y growing upward. Layout, hit tests
        // and touch conversion use the same units.
        Matrix.orthoM(ShaderProgram.projectionMatrix, 0, 0, SolitaireView.scaleX, 0, SolitaireView.scaleY, -1.0f, 1.0f);

        GameActivity.executor.execute(() -> initLayout(layout));

        // Replaces the clear colour set in onSurfaceCreated once a size is known.
        GLES20.glClearColor(.8509804f,.7019608f,.0627451f, 1f);
    }

    /**
     * The program and textures belong to the GL context, so both are rebuilt here each time the
     * context is created or recreated, before any frame.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig eglconfig) {
        ready = false;
        ShaderProgram.initProgram();
        GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
        checkGlError("GameRenderer", "GLES20.glClearColor");
        Textures.load(view.getContext());
    }
}
