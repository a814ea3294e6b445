package render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The one card quad, drawn as a 4-vertex triangle strip: x from -1 to 0 and y from 0 to 1, so that a
 * card's place is its bottom right corner.
 */
public final class VertexData {
    public static final FloatBuffer positions = buffer(new float[] {-1, 0, 0, 0, 0, 0, -1, 1, 0, 0, 1, 0});
    public static final FloatBuffer texCoords = buffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});

    static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
