/*
 * Position, scale and rotation are all held in one Matrix that maps bitmap pixels to view
 * coordinates. Drawing, hit tests and handle positions all read it through points(). place sets
 * the first matrix once the view has both a size and a bitmap, and touches then post translations,
 * scales and rotations onto it. On a delete press the listener gets onDeleteClick; on every grab
 * it gets onEdit and then onTop with this view.
 */
package mobo.app.instrasave.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap the user drags over the grid. While in edit it shows a frame, a delete handle at the
 * top-left corner and a handle at the bottom-right corner that scales and turns it about its
 * centre. Touches outside the bitmap and its handles are not consumed.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Set on ACTION_DOWN, it decides what ACTION_MOVE does, and it returns to NONE on up or
     * cancel.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Keeps place from undoing the user's moves when the view's size changes again; only setBitmap
     * clears it.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * 12 dp: the size of the drawn handles; touches count as hitting a handle within 1.5 times
     * this.
     */
    private final float radius;
    private int mode = NONE;
    /**
     * The previous pointer position, so that each move applies only the change since the last
     * event.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        radius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes the new bitmap start centred and fitted, replacing the old matrix.
        placed = false;
        place();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first moment the view's size is known, so a bitmap set before layout is placed here.
        place();
    }

    // Centres the bitmap, at most half the view's shorter side, once the view has a size.
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // For a 1080x1920 view and an 800x400 bitmap: min(1, 540/800) = 0.675, giving 540x270 at
        // (270, 825). Bitmaps already small enough keep scale 1.
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
                / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    // Corners top-left, top-right, bottom-right, bottom-left, then the centre, in view coordinates.
    private float[] points() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Pairs of x, y: indices 0-1 top-left, 4-5 bottom-right, 8-9 centre. mapPoints applies the
        // rotation too, so these need not form an upright box.
        float[] pts = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) return;
        float[] p = points();
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // The % 8 wraps the fourth side back to the first corner, drawing the frame from
            // bottom-left to top-left.
            canvas.drawLine(p[2 * i], p[2 * i + 1], p[(2 * i + 2) % 8], p[(2 * i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        // Delete handle at p[0], p[1] and the scale-and-turn handle at p[4], p[5], the same points
        // onTouchEvent tests.
        canvas.drawCircle(p[0], p[1], radius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p[4], p[5], radius, paint);
        paint.setColor(Color.WHITE);
        float d = radius / 2;
        // Two diagonals d = radius/2 long each way draw an X in the delete handle.
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, paint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, paint);
        canvas.drawCircle(p[4], p[5], d / 2, paint);
    }

    private boolean near(float x, float y, float px, float py) {
        // With radius 12 dp this accepts touches up to 18 dp from the handle's centre.
        return Math.hypot(x - px, y - py) <= radius * 1.5f;
    }

    /**
     * Mapping the touch back through the inverse matrix tests it against the bitmap's own bounds,
     * so a turned or scaled sticker is still hit exactly.
     */
    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= bitmap.getWidth() && pt[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        // Taken before this event's change, so RESIZE turns about the centre as it stood before
        // the move.
        float[] p = points();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so where it overlaps the bitmap or the other
                // handle, delete wins.
                if (inEdit && near(x, y, p[0], p[1])) {
                    if (operationListener != null) operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(x, y, p[4], p[5])) {
                    mode = RESIZE;
                } else if (inside(x, y)) {
                    mode = DRAG;
                } else {
                    // Not consuming ACTION_DOWN means this view gets no more events of the
                    // gesture, so views below it can take the touch.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == RESIZE) {
                    // Scale is the ratio of the pointer's distances from the centre, and the turn
                    // is the change in its angle. A pointer going from 100 px to 150 px away gives
                    // 1.5.
                    float cx = p[8], cy = p[9];
                    double before = Math.hypot(lastX - cx, lastY - cy);
                    // A previous point exactly on the centre would divide by zero, so that step is
                    // skipped.
                    if (before > 0) {
                        float scale = (float) (Math.hypot(x - cx, y - cy) / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)
                                - Math.atan2(lastY - cy, lastX - cx));
                        matrix.postScale(scale, scale, cx, cy);
                        matrix.postRotate(degrees, cx, cy);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Updated on every event, ACTION_DOWN included, so the first move measures from the press
        // point.
        lastX = x;
        lastY = y;
        return true;
    }
}
