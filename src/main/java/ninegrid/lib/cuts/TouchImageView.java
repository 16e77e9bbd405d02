/*
 * One Matrix holds the photo's zoom and pan, and every change is pushed with setImageMatrix, which
 * relies on ScaleType.MATRIX. fit rebuilds the matrix whenever a photo is loaded or the size
 * changes, and records fitScale, the base for the zoom limits. Each touch goes to the scale
 * detector first, then pans by how far the pointers' centre moved.
 */
package ninegrid.lib.cuts;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo under the grid. It starts scaled to cover the view and centred; pinch zooms (from half
 * to five times that size) and dragging pans. A new view size fits the photo again.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The scale that covers the view, set by fit; zoom is clamped to between half and five times
     * it.
     */
    private float fitScale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                matrix.getValues(values);
                // The matrix only ever gets scales and translations, so MSCALE_X is the current
                // zoom.
                float scale = values[Matrix.MSCALE_X];
                // With fitScale 2, current 9 and a factor 1.2: 10.8 clamps to 10, and postScale
                // applies 10/9 about the pinch focus.
                float target = Math.max(fitScale / 2, Math.min(fitScale * 5, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Takes a content or file URI, or a bare file path parsed as a URI (no scheme). */
    @Override
    public void setImageURI(Uri uri) {
        try {
            // With no scheme the whole string is opened as a file path; otherwise the content
            // resolver opens it.
            InputStream in = uri.getScheme() == null ? new FileInputStream(uri.toString())
                    : getContext().getContentResolver().openInputStream(uri);
            try {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed load is only logged; the view keeps whatever it showed before.
            Log.e("TouchImageView", "Could not load " + uri + ": " + e.getMessage());
        }
        // Does nothing until the view has a size and a drawable; onSizeChanged fits it later.
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The larger ratio covers the view. A 2000x500 photo in a 1000x1000 view gets max(0.5, 2)
        // = 2, which makes it 4000x1000 at (-1500, 0).
        fitScale = Math.max((float) getWidth() / dw, (float) getHeight() / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    // Draws again with the current zoom and pan.
    public void refresh() {
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans with the centre of the pointers that stay down.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still counted in the event, so it is left
        // out to keep the centre from jumping.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        // count is at least 1: a pointer-up event carries at least two pointers, and every other
        // event carries at least one.
        x /= count;
        y /= count;
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            setImageMatrix(matrix);
        }
        // Also stored on ACTION_DOWN and pointer changes, so the next move pans only by real
        // movement.
        lastX = x;
        lastY = y;
        return true;
    }
}
