package render;

import android.opengl.GLES20;

import app.solitaire.ShaderProgram;
import app.solitaire.SolitaireView;
import app.solitaire.Textures;

/**
 * Draws the board under the cards: the two boxes and the strip that SolitaireRenderer lays out, and
 * an empty slot under each of the ten piles.
 */
public final class CardRenderer {
    private final MatrixTransform[] boxes = new MatrixTransform[12];
    private final QuadMesh strip;

    public CardRenderer(MatrixTransform right, MatrixTransform left, QuadMesh strip) {
        boxes[0] = right;
        boxes[1] = left;
        for (int i = 2; i < boxes.length; i++) {
            boxes[i] = new MatrixTransform();
        }
        this.strip = strip;
    }

    /** Places the pile slots where the layout puts each pile's first card. */
    public void prepare() {
        for (int col = 0; col < 10; col++) {
            MatrixTransform slot = boxes[col + 2];
            slot.translate(SolitaireView.tableauRect.left + Card.cardWidth + SolitaireView.margin + col * SolitaireView.columnSpacing,
                    SolitaireView.tableauRect.top - Card.cardHeight, -0.07f);
            slot.scale(Card.cardWidth, Card.cardHeight, 1f);
            slot.apply();
        }
    }

    public void render() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Textures.handles[Textures.BOARD]);
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, VertexData.positions);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, VertexData.texCoords);
        for (MatrixTransform box : boxes) {
            GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, box.matrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glUniformMatrix4fv(ShaderProgram.mvpMatrixLocation, 1, false, ShaderProgram.projectionMatrix, 0);
        GLES20.glVertexAttribPointer(ShaderProgram.positionLocation, 3, GLES20.GL_FLOAT, false, 12, strip.positions);
        GLES20.glVertexAttribPointer(ShaderProgram.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, strip.texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, strip.vertexCount);
    }
}
