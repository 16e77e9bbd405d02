/*
 * onCreate wires up the album grid and the new-grid button, onResume fills the grid again from the
 * disk, and onActivityResult passes the photo the user picked, as a URI string in the "uri" extra,
 * to NineGridActivity.
 */
package ninegrid.lib.cuts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import mobo.app.instrasave.R;

/**
 * Lists the saved albums (the folders under <external storage>/<app_name>/9grids) and starts a
 * new grid from a photo the user picks.
 */
public class NineGridCreationActivity extends AppCompatActivity {
    /**
     * Request code that ties the gallery pick to its result in onActivityResult.
     */
    private static final int PICK_IMAGE = 112;
    private int spanCount = 2;
    private RecyclerView albumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nine_grid_creation);
        albumList = (RecyclerView) findViewById(R.id.rv_albums);
        // The same spanCount goes to the grid layout and to the adapter.
        albumList.setLayoutManager(new GridLayoutManager(this, spanCount));
        findViewById(R.id.btn_new_grid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
    }

    // Lists the albums again each time the screen shows, so new and deleted ones are current.
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<AlbumItem> albums = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet or cannot be read, which
        // leaves the list empty.
        File[] folders = new File(Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.app_name) + "/9grids").listFiles();
        if (folders != null) {
            // Files sort by path; all share one parent, so the albums appear in name order.
            Arrays.sort(folders);
            for (File folder : folders) {
                // Plain files in the folder are skipped; only folders count as albums.
                if (folder.isDirectory()) albums.add(new AlbumItem(folder.getName()));
            }
        }
        albumList.setAdapter(new AlbumAdapter(albums, spanCount, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, NineGridActivity.class).putExtra("uri", data.getData().toString()));
        }
    }
}
