/*
 * Draws a green outline square, four pixels wide, centred in the view, as a frame for the area to
 * aim the camera at.
 */
package app.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewfinder drawn over the camera preview: a square frame in the middle of the view.
 */
public final class CameraPreview extends View {
    public final Paint paint = new Paint();

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side is five eighths of the shorter edge. For 1080 x 1920 the side is 675, with left
        // = (1080 - 675) / 2 = 202 and top = (1920 - 675) / 2 = 622, using integer division.
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, paint);
    }
}
