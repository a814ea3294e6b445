package render;

import android.opengl.Matrix;

import app.solitaire.ShaderProgram;

/**
 * A model placed by translation, rotation and scale; apply composes them, in that fixed order
 * whatever the order of the calls, with the projection into matrix.
 */
public final class MatrixTransform {
    public final float[] matrix = new float[16];
    private final float[] model = new float[16];
    private final float[] rotation = {0, 0, 0, 1};
    private final float[] translation = {0, 0, 0};
    private final float[] scale = {1, 1, 1};

    public void setRotation(float angle, float x, float y, float z) {
        rotation[0] = angle;
        rotation[1] = x;
        rotation[2] = y;
        rotation[3] = z;
    }

    public void translate(float x, float y, float z) {
        translation[0] = x;
        translation[1] = y;
        translation[2] = z;
    }

    public void scale(float x, float y, float z) {
        scale[0] = x;
        scale[1] = y;
        scale[2] = z;
    }

    public void apply() {
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, translation[0], translation[1], translation[2]);
        Matrix.rotateM(model, 0, rotation[0], rotation[1], rotation[2], rotation[3]);
        Matrix.scaleM(model, 0, scale[0], scale[1], scale[2]);
        Matrix.multiplyMM(matrix, 0, ShaderProgram.projectionMatrix, 0, model, 0);
    }
}
