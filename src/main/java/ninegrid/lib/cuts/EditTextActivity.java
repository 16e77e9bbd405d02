/*
 * The font list shows the asset paths gathered here, and the done button reads the edit text, the
 * picker's colour and fonts[fontIndex] before finishing. fontIndex starts at 0, the font that
 * onCreate applies first.
 */
package ninegrid.lib.cuts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.IOException;

import mobo.app.instrasave.R;
import mobo.app.instrasave.wd.MobEditView;

/**
 * Lets the user type a text and pick its font (from assets/fonts) and colour. Returns RESULT_OK
 * with the extras "text", "color" (ARGB) and "font" (an asset-relative path).
 */
public class EditTextActivity extends AppCompatActivity {
    // Index of the chosen font in fonts; set by FontAdapter.
    public int fontIndex;
    /**
     * Starts as an empty array, not null, so a failed asset listing leaves zero fonts and the
     * length checks still work.
     */
    String[] fonts = new String[0];
    private MobEditView editText;
    private ColorPicker colorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        editText = (MobEditView) findViewById(R.id.et_text);
        colorPicker = (ColorPicker) findViewById(R.id.text_picker);
        try {
            // AssetManager.list returns names relative to the folder, so each one gets the
            // "fonts/" prefix to make it loadable from the asset root.
            fonts = getAssets().list("fonts");
            for (int i = 0; i < fonts.length; i++) {
                fonts[i] = "fonts/" + fonts[i];
            }
        } catch (IOException e) {
        }
        RecyclerView fontList = (RecyclerView) findViewById(R.id.rv_fonts);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(new FontAdapter(this, fonts));
        // fonts[0] would throw on an empty list, so nothing is applied then.
        if (fonts.length > 0) {
            applyFont(0);
        }
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("text", editText.getText().toString());
                data.putExtra("color", colorPicker.getColor());
                // Without any font the caller cannot render the text and asks to add it again.
                data.putExtra("font", fonts.length > 0 ? fonts[fontIndex] : null);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    public void applyFont(int index) {
        // index must lie within fonts; the edit view loads the typeface from this asset path.
        editText.loadTypeface(this, fonts[index]);
    }
}
