/*
 * EditText that, when inflated from XML, loads its typeface from an asset path given as the first
 * attribute of the MobTextView styleable.
 */
package mobo.app.instrasave.wd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import mobo.app.instrasave.R;

public class MobEditView extends EditText {
    /**
     * Built from code, it gets no custom font; call loadTypeface afterwards to set one.
     */
    public MobEditView(Context context) {
        super(context);
    }

    public MobEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public MobEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context, attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MobTextView);
        String typefaceAssetPath = typedArray.getString(0);
        loadTypeface(context, typefaceAssetPath);

        // Recycling returns the attribute array to the system pool, so it must not be used after
        // this.
        typedArray.recycle();
    }


    /**
     * When the asset cannot be loaded, logs the reason, keeps the current typeface and returns
     * false.
     */
    public boolean loadTypeface(Context context, String typefaceAssetPath) {
        Typeface typeFace = null;
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
        } catch (Exception e) {
            Log.e("TextView", "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(typeFace);
        return true;
    }
}
