package render;

import java.nio.FloatBuffer;

/**
 * A strip of n quads, one above the other, that setRect spreads over a rectangle in world units;
 * drawn as one triangle strip.
 */
public final class QuadMesh {
    public final FloatBuffer positions;
    public final FloatBuffer texCoords;
    public final int vertexCount;
    private final int quads;

    public QuadMesh(int n) {
        quads = n;
        vertexCount = 2 * (n + 1);
        positions = VertexData.buffer(new float[vertexCount * 3]);
        texCoords = VertexData.buffer(new float[vertexCount * 2]);
    }

    public void setRect(float left, float top, float right, float bottom) {
        for (int i = 0; i <= quads; i++) {
            float t = i / (float) quads;
            float y = top + (bottom - top) * t;
            positions.put(new float[] {left, y, 0, right, y, 0});
            texCoords.put(new float[] {0, t, 1, t});
        }
        positions.position(0);
        texCoords.position(0);
    }
}
