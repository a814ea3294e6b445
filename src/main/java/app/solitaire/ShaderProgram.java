/*
 * Builds the one GL ES 2.0 program used for all drawing. Its vertex shader multiplies each
 * position by a single MVP matrix and passes the texture coordinate through, and its fragment
 * shader samples one 2D texture at that coordinate. initProgram must run on the GL thread with a
 * current context, before any frame is drawn. It stores the program handle and the uniform and
 * attribute locations in static fields, which the renderer reads every frame. The renderer fills
 * projectionMatrix on each surface change.
 */
package app.solitaire;

import android.opengl.GLES20;

public final class ShaderProgram {
    public static int programId;
    public static final float[] projectionMatrix = new float[16];
    public static int mvpMatrixLocation;
    public static int positionLocation;
    public static int texCoordLocation;

    public static void initProgram() {
        String vertexShaderSource =
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "attribute vec2 texCoord;\n" +
                "varying vec2 texCoordOut;\n" +
                "void main() {\n" +
                "  gl_Position =  uMVPMatrix*vPosition;\n" +
                "  texCoordOut = texCoord;\n" +
                "}\n";

        String fragmentShaderSource =
                "precision mediump float;\n" +
                        "varying vec2 texCoordOut;\n" +
                        "uniform sampler2D u_texture;\n" +
                        "void main() {\n" +
                        " gl_FragColor = texture2D(u_texture, texCoordOut);\n" +
                        "}\n";
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);

        programId = GLES20.glCreateProgram();
        SolitaireRenderer.checkGlError("ShadersProgram", "glCreateProgram");
        GLES20.glAttachShader(programId, vertexShader);
        SolitaireRenderer.checkGlError("ShadersProgram", "glAttachShader vertex shader");
        GLES20.glAttachShader(programId, fragmentShader);
        SolitaireRenderer.checkGlError("ShadersProgram", "glAttachShader fragment shader");
        GLES20.glLinkProgram(programId);
        SolitaireRenderer.checkGlError("ShadersProgram", "glLinkProgram");
        // Leaves the program current, so the location lookups below and any draw that follows use
        // it.
        GLES20.glUseProgram(programId);

        // Locations are found by the names declared in the shader sources above. Renaming a
        // variable in one place but not the other makes the lookup return -1.
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        SolitaireRenderer.checkGlError("ShadersProgram", "glGetUniformLocation");
        positionLocation = GLES20.glGetAttribLocation(programId, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texCoord");
    }

    /**
     * Creates a shader of the given type, loads the source into it, compiles it and returns its
     * handle so initProgram can attach it.
     */
    private static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
