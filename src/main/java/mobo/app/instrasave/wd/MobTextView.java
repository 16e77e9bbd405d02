/*
 * TextView that reads a font asset path from the first attribute of its MobTextView styleable and
 * applies that typeface when created from layout XML.
 */
package mobo.app.instrasave.wd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import mobo.app.instrasave.R;

public class MobTextView extends TextView {
    /**
     * This constructor reads no attributes, so the default typeface stays until loadTypeface is
     * called.
     */
    public MobTextView(Context context) {
        super(context);

    }

    public MobTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public MobTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context, attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MobTextView);
        // Index 0 is the styleable's first attribute; when it is unset, getString gives null,
        // which is passed on as is.
        String typefaceAssetPath = typedArray.getString(0);
        loadTypeface(context, typefaceAssetPath);

        typedArray.recycle();
    }


    /**
     * Success sets the typeface and returns true; any exception from asset loading is logged under
     * the tag TextView and returns false.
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
