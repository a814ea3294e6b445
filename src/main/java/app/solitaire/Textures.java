package app.solitaire;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.solitaire2.GameState;

import com.ixteto.spider.CardText;
import com.ixteto.spider.R;

/**
 * The GL textures of the table, made anew for each surface: 0 to 51 the faces (suit * 13 + rank - 1),
 * drawn from CardText's labels, 52 the back, which is the image of the deck chosen in the settings,
 * and BOARD the plain shade of the board's boxes and slots.
 */
public final class Textures {
    public static final int BACK = 52;
    public static final int BOARD = 53;
    public static final int[] handles = new int[54];
    /** The label drawn on each face. */
    public static final String[] labels = new String[52];

    public static void load(Context context) {
        GLES20.glGenTextures(handles.length, handles, 0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44f);
        for (int i = 0; i < labels.length; i++) {
            int suit = i / 13;
            labels[i] = String.format(CardText.SUIT_SYMBOLS[suit], CardText.RANK_LABELS[i % 13]);
            Bitmap face = Bitmap.createBitmap(128, 180, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(face);
            canvas.drawColor(Color.WHITE);
            // Hearts and diamonds red, clubs and spades black.
            paint.setColor(suit < 2 ? Color.RED : Color.BLACK);
            canvas.drawText(labels[i], 8f, 48f, paint);
            upload(handles[i], face);
        }
        Resources resources = context.getResources();
        TypedArray decks = resources.obtainTypedArray(R.array.deck_images);
        int deck = GameState.getInstance().deck.getDeckIndex();
        upload(handles[BACK], BitmapFactory.decodeResource(resources, decks.getResourceId(deck < decks.length() ? deck : 0, 0)));
        decks.recycle();
        Bitmap board = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        board.eraseColor(Color.argb(96, 0, 60, 0));
        upload(handles[BOARD], board);
    }

    private static void upload(int handle, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }
}
