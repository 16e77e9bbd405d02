/*
 * Runs the nine-grid feature in Robolectric with native graphics on a 320dp-wide screen, from Home
 * through album listing, the editor, album creation and the share screen. Helpers make input the
 * way the app would find it: solid JPEGs under InstraSave/9grids registered in the media store,
 * and a picked photo's media-store row. Checks read back real pixels: pattern reads each cell's
 * background colour, spot finds handles and text by exact colour in a view's drawing, and count
 * and assertNear allow for JPEG loss. Touches are built as raw MotionEvents and sent through the
 * grid view, and background work is awaited with waitUntil or AppRun.idle before files or lists
 * are read.
 */
package ninegrid.lib.cuts;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;
import mobo.app.instrasave.AppRun;
import mobo.app.instrasave.R;
import mobo.app.instrasave.view.sticker.StickerView;
import stubs.InstagramApp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The nine-grid albums, editor, album creation and share screen, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h800dp")
public class GridTest {

    /**
     * Colour of the picked photo; tiles are compared with it to tell photo pixels from tinted
     * ones.
     */
    static final int PHOTO = 0xFF804020;

    // ---------- input the tests make ----------

    static File albums() {
        // The folder on external storage where albums live, one subfolder per album.
        return new File(Environment.getExternalStorageDirectory(), "InstraSave/9grids");
    }

    static File jpeg(File f, int color) throws Exception {
        // A 30x30 bitmap of one colour, written as JPEG at quality 90; JPEG loss is why the colour
        // checks allow a margin. Parent folders are made first.
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** An album as a save leaves it: Square_1.jpg … Square_n.jpg, registered in the media store. */
    static File album(String name, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            File f = jpeg(new File(albums(), name + "/Square_" + i + ".jpg"), Color.rgb(20 * i, 0, 0));
            MediaUtils.notifyMediaStore(AppRun.app, f, "image/*");
        }
        return new File(albums(), name);
    }

    static Bitmap decode(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    static int rows(String bucket) {
        // Counts image rows in the media store whose bucket_display_name is the album folder's
        // name.
        try (Cursor c = AppRun.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "bucket_display_name=?", new String[]{bucket}, null)) {
            return c.getCount();
        }
    }

    // ---------- the app's own path ----------

    static NineGridCreationActivity creation(Activity home) {
        // Home's 9 grid entry opens the album list; the 100 ms idle lets it load.
        home.findViewById(R.id.lay_grid).performClick();
        NineGridCreationActivity c = AppRun.openNext();
        AppRun.idle(100);
        return c;
    }

    /** Home, 9 grid, New Grid; the picker answers with the saved photo's media-store row, as the host would. */
    static NineGridActivity editor() throws Exception {
        Activity home = AppRun.startHome();
        // The photo is written to DCIM and given a media-store row by hand, so the pick result can
        // carry a content URI the editor resolves.
        File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"), PHOTO);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        Uri picked = AppRun.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        NineGridCreationActivity c = creation(home);
        c.findViewById(R.id.btn_new_grid).performClick();
        Intent pick = shadowOf(AppRun.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is not run; the test answers the pick with RESULT_OK and the row's URI, which
        // opens the editor.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        NineGridActivity g = AppRun.openNext();
        AppRun.idle(100);
        return g;
    }

    static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads album names in child order, which is display order, e.g. "[A, B, C]".
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.al_name)).getText().toString());
        }
        return names.toString();
    }

    static void assertNear(int expected, int actual) {
        // Compares the four 8-bit channels one at a time, shifting by 0, 8, 16 and 24 for blue,
        // green, red and alpha. Each channel may differ by up to 12 because JPEG shifts colours
        // slightly, and the hex of the actual colour is the failure message.
        for (int shift = 0; shift <= 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 12);
        }
    }

    static int color(View v) {
        // Only backgrounds that are ColorDrawables work here; another background type throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The tinted cells of the showing container, as "rows:cells" (cells counted from 1). */
    static String pattern(NineGridActivity g) {
        // Picks the container by row count (imgcon_one, imgcon_two, imgcon_three) and walks its
        // cells imgconN, with N from 1 to rows * 3.
        String prefix = g.rows == 1 ? "imgcon_one" : g.rows == 2 ? "imgcon_two" : "imgcon_three";
        StringBuilder s = new StringBuilder(g.rows + ":");
        for (int i = 1; i <= g.rows * 3; i++) {
            int id = g.getResources().getIdentifier(prefix + i, "id", g.getPackageName());
            int c = color(g.findViewById(id));
            // A cell counts as tinted only if it has exactly selectedColor, and any other cell
            // must be transparent, so a stray colour fails the test. For two rows with cells 1, 3
            // and 5 tinted, the result is "2:135".
            if (c == g.selectedColor) s.append(i);
            else assertEquals(Color.TRANSPARENT, c);
        }
        return s.toString();
    }

    static void click(Activity a, String id) {
        // Looks the view up by its resource name, so patterns and tools can be clicked by string,
        // then idles 50 ms.
        a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
        AppRun.idle(50);
    }

    static MotionEvent event(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, and pointer i gets id i, so a call
        // with two pairs builds a two-finger event.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments give no meta or button
        // state, precision 1 and no flags.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger down at (x0, y0), moved in steps to (x1, y1), lifted. */
    static boolean drag(View v, float x0, float y0, float x1, float y1) {
        // Returns whether the view took the down event. With four equal steps, a drag from (100,
        // 100) to (130, 120) moves through (107.5, 105), (115, 110), (122.5, 115) and (130, 120);
        // equal start and end points make a tap.
        boolean taken = v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4));
        }
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
        AppRun.idle(50);
        return taken;
    }

    /** Centre and count of the pixels of exactly this colour in the view's drawing. */
    static float[] spot(View v, int color) {
        // Draws the view into a bitmap of its own size and averages the positions of pixels
        // exactly equal to color. With no match the count is 0 and the centre is NaN, so callers
        // check index 2 before using the position.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        float x = 0, y = 0, n = 0;
        for (int j = 0; j < b.getHeight(); j++) {
            for (int i = 0; i < b.getWidth(); i++) {
                if (b.getPixel(i, j) == color) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        return new float[]{x / n, y / n, n};
    }

    static float[] matrix(TouchImageView photo) {
        float[] m = new float[9];
        // The photo's current image matrix, read to see how drags and pinches moved or scaled it.
        photo.getImageMatrix().getValues(m);
        return m;
    }

    /** Text through EditTextActivity: typed, coloured on its picker, in the second font of its list. */
    static StickerView addText(NineGridActivity g, String text, int color) {
        // The text tool starts EditTextActivity for a result. The test opens it from the recorded
        // intent, fills it in, and hands its result back to the editor by hand.
        click(g, "imgcon_txt");
        Intent edit = shadowOf(AppRun.app).getNextStartedActivity();
        EditTextActivity e = AppRun.open(edit);
        AppRun.idle(100);
        ((EditText) e.findViewById(R.id.et_text)).setText(text);
        ((ColorPicker) e.findViewById(R.id.text_picker)).setColor(color);
        RecyclerView fonts = e.findViewById(R.id.rv_fonts);
        // The font list shows three fonts; choosing the second is checked through the font extra
        // of the result.
        assertEquals(3, fonts.getChildCount());
        fonts.getChildAt(1).performClick();
        e.findViewById(R.id.btn_done).performClick();
        assertEquals(e.fonts[1], shadowOf(e).getResultIntent().getStringExtra("font"));
        shadowOf(g).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        return last(g);
    }

    /** The sticker tab, a tap on the sticker of that index (assets/strickers, listed by name). */
    static StickerView addSticker(NineGridActivity g, int index) {
        ViewGroup grid = g.findViewById(R.id.rel_size_view);
        // The sticker is added in the background, so the test waits for the grid to gain a child
        // before taking the last one.
        int before = grid.getChildCount();
        click(g, "imgcon_sticker");
        RecyclerView list = g.findViewById(R.id.recycler);
        assertEquals(3, list.getChildCount());
        list.getChildAt(index).performClick();
        AppRun.waitUntil(() -> grid.getChildCount() > before);
        return last(g);
    }

    static StickerView last(NineGridActivity g) {
        ViewGroup grid = g.findViewById(R.id.rel_size_view);
        AppRun.idle(100);
        // New overlays are added on top, so the last child is the newest.
        return (StickerView) grid.getChildAt(grid.getChildCount() - 1);
    }

    // ---------- albums ----------

    @Test
    public void albumsAreListedReListedOpenedAndDeleted() throws Exception {
        // Albums are made out of name order and the list must show them sorted: B, A, C are listed
        // as A, B, C.
        Activity home = AppRun.startHome();
        album("B", 3);
        album("A", 3);
        album("C", 3);
        NineGridCreationActivity c = creation(home);
        RecyclerView list = c.findViewById(R.id.rv_albums);
        assertEquals("[A, B, C]", names(list));

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // An album saved while the list is paused must appear once the list resumes.
        host.callActivityOnPause(c);
        album("D", 6); // saved meanwhile
        host.callActivityOnResume(c);
        AppRun.idle(100);
        // the fourth row is also where the ad row goes while online; it still shows its album
        assertEquals("[A, B, C, D]", names(list));

        // Tapping the first card opens the share screen with the album's folder path as albumpath.
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(AppRun.app).getNextStartedActivity();
        assertEquals(NineShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(albums(), "A").getPath(), open.getStringExtra("albumpath"));

        // Deleting the second album asks first. After the confirm, the test waits for the folder
        // to go and idles so the list refreshes. The list and B's media-store rows must then be
        // gone, while A's three rows stay.
        list.getChildAt(1).findViewById(R.id.al_delete).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        AppRun.waitUntil(() -> !new File(albums(), "B").exists());
        AppRun.idle(1000);
        assertEquals("[A, C, D]", names(list));
        assertEquals(0, rows("B"));
        assertEquals(3, rows("A"));
    }

    // ---------- a new grid from a picked photo ----------

    @Test
    public void pickedPhotoOpensTheEditorOnIt() throws Exception {
        NineGridActivity g = editor();
        // The editor gets the picked row's content URI as its uri extra.
        assertTrue(g.getIntent().getStringExtra("uri").startsWith("content://media/external/images/media/"));
        Bitmap shot = NineGridActivity.captureView(g.findViewById(R.id.rel_size_view));
        // A pixel a sixth of the way across and halfway down the captured grid shows the photo,
        // within JPEG's margin.
        assertNear(PHOTO, shot.getPixel(shot.getWidth() / 6, shot.getHeight() / 2));
    }

    // ---------- the editor ----------

    @Test
    public void editorPatternsColoursPhotoTextAndStickers() throws Exception {
        NineGridActivity g = editor();
        ViewGroup grid = g.findViewById(R.id.rel_size_view);
        // Each cell is a third of the screen width; views holds the grid's child count before any
        // overlay is added.
        int cell = g.screenWidth / 3, views = grid.getChildCount();
        // Each pattern sets the row count and the tinted cells, and the grid becomes rows cells
        // high; pattern 13 gives two rows, 2 * cell high, with cells 1, 3 and 5 tinted.
        for (String[] p : new String[][]{{"img_ptn_8", "1:13"}, {"img_ptn_13", "2:135"}, {"img_ptn_31", "3:14789"}}) {
            click(g, p[0]);
            assertEquals(p[1], pattern(g));
            assertEquals(cell * g.rows, grid.getHeight());
        }
        assertEquals(0x78FFFFFF, g.selectedColor);

        click(g, "imgcon_colo");
        // A preset colour replaces the tint of the cells already tinted without changing which
        // cells they are.
        click(g, "rel_setcolor5");
        assertEquals(0x78EA281E, g.selectedColor);
        assertEquals("3:14789", pattern(g));
        click(g, "coloricon");
        assertEquals(View.VISIBLE, g.findViewById(R.id.rel_colordialog).getVisibility());
        ColorPicker picker = g.findViewById(R.id.picker);
        // The custom colour comes from the picker, value bar and opacity bar together.
        // bt_choose_clor closes the dialog and takes the picker's colour as it stands, with alpha
        // 0x40 from the opacity bar.
        picker.setColor(Color.BLUE);
        ((com.larswerkman.holocolorpicker.SVBar) g.findViewById(R.id.svbar)).setValue(0.5f);
        ((com.larswerkman.holocolorpicker.OpacityBar) g.findViewById(R.id.opacitybar)).setOpacity(0x40);
        click(g, "bt_choose_clor");
        assertEquals(View.GONE, g.findViewById(R.id.rel_colordialog).getVisibility());
        assertEquals(picker.getColor(), g.selectedColor);
        assertEquals(0x40, Color.alpha(g.selectedColor));
        assertTrue(Color.blue(g.selectedColor) < 0xF0 && Color.red(g.selectedColor) < 0x10);
        assertEquals("3:14789", pattern(g));

        TouchImageView photo = g.findViewById(R.id.touch_imageview);
        float[] m0 = matrix(photo);
        // A one-finger drag that starts on no overlay moves the photo: 30 right and 20 down shifts
        // the matrix translation by the same amounts.
        drag(grid, 100, 100, 130, 120);
        float[] m1 = matrix(photo);
        assertEquals(m0[Matrix.MTRANS_X] + 30, m1[Matrix.MTRANS_X], 0.5f);
        assertEquals(m0[Matrix.MTRANS_Y] + 20, m1[Matrix.MTRANS_Y], 0.5f);
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 150));
        // The second finger goes down as pointer index 1. The fingers start 200 px apart at x 60
        // and 260, then spread 10 px each per step to 10 and 310, 300 px apart: a 1.5x spread.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 150, 260, 150));
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60 - 10 * i, 150, 260 + 10 * i, 150));
        }
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 150, 310, 150));
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 150));
        // The zoom is read as the ratio of the scale after the pinch to the scale before it.
        float zoom = matrix(photo)[Matrix.MSCALE_X] / m1[Matrix.MSCALE_X];
        assertTrue("zoom " + zoom, zoom > 1.2f && zoom < 1.51f); // the detector starts past its slop

        StickerView text = addText(g, "Hi", Color.YELLOW);
        // The text is drawn in its chosen yellow, with more than 20 pixels of it.
        assertTrue(spot(text, Color.YELLOW)[2] > 20);
        // a new overlay is in edit: red delete and blue resize handles at two corners
        float[] red = spot(text, Color.RED), blue = spot(text, Color.BLUE);
        assertTrue(red[2] > 0 && blue[2] > 0);
        // A drag from the midpoint of the two handles moves the overlay by the drag's offset, and
        // the red handle moves with it, checked within 1 px.
        assertTrue(drag(grid, (red[0] + blue[0]) / 2, (red[1] + blue[1]) / 2, 70, 80)); // moves
        float[] red1 = spot(text, Color.RED);
        assertEquals(red[0] + 70 - (red[0] + blue[0]) / 2, red1[0], 1);
        assertEquals(red[1] + 80 - (red[1] + blue[1]) / 2, red1[1], 1);

        // Adding a sticker takes the text out of edit, so the text shows no red handle.
        StickerView sticker = addSticker(g, 1);
        assertEquals(views + 2, grid.getChildCount());
        assertEquals(0, spot(text, Color.RED)[2], 0);
        float[] r = spot(sticker, Color.RED), b = spot(sticker, Color.BLUE);
        float cx = (r[0] + b[0]) / 2, cy = (r[1] + b[1]) / 2;
        // the resize handle dragged half as far again from the centre, a quarter turn on
        drag(grid, b[0], b[1], cx - (b[1] - cy) * 1.5f, cy + (b[0] - cx) * 1.5f);
        float[] b2 = spot(sticker, Color.BLUE), r2 = spot(sticker, Color.RED);
        // The distance between the handles grows by the same factor of 1.5, within 3 px.
        assertEquals(Math.hypot(b[0] - r[0], b[1] - r[1]) * 1.5, Math.hypot(b2[0] - r2[0], b2[1] - r2[1]), 3);
        // The red handle, opposite the blue one, ends at the negated new offset: (dy * 1.5, -dx *
        // 1.5) from the centre.
        assertEquals(cx + (b[1] - cy) * 1.5f, r2[0], 3); // the opposite corner turned with it
        assertEquals(cy - (b[0] - cx) * 1.5f, r2[1], 3);
        // a tap on the text takes it into edit and the sticker out; the text's delete handle removes it
        float[] t = spot(text, Color.YELLOW);
        // A tap on the text's yellow centre puts the text back in edit and takes the sticker out
        // of it.
        drag(grid, t[0], t[1], t[0], t[1]);
        assertEquals(0, spot(sticker, Color.RED)[2], 0);
        float[] tr = spot(text, Color.RED);
        // A touch down on the red handle removes the text from the grid at once, leaving only the
        // sticker added.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, tr[0], tr[1]));
        AppRun.idle(50);
        assertEquals(-1, grid.indexOfChild(text));
        assertEquals(views + 1, grid.getChildCount());

        click(g, "back");
        // Back needs two presses: the first only toasts and leaves the editor open.
        assertEquals("Please Tap BACK Again To Exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
        click(g, "back");
        assertTrue(g.isFinishing());
    }

    // ---------- create ----------

    static AlertDialog nameDialog(NineGridActivity g, String name) {
        // Opens the name dialog from create, types the name and presses the positive button; the
        // dialog must close whatever the outcome.
        click(g, "create");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.album)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
        assertFalse(d.isShowing());
        return d;
    }

    static int count(Bitmap b, int r, int g, int bl) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel matches when each channel is within 40 of the target, wide enough for
                // JPEG loss and tints.
                if (Math.abs(Color.red(p) - r) < 40 && Math.abs(Color.green(p) - g) < 40 && Math.abs(Color.blue(p) - bl) < 40) n++;
            }
        }
        return n;
    }

    static void await(CountDownLatch latch) {
        try {
            // Blocks an AsyncTask worker for up to 15 seconds. The returned boolean is ignored, so
            // a latch that is never counted down ends the wait silently at the timeout.
            latch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createSavesTheGridAsTilesOfANewAlbumAndOpensItsShare() throws Exception {
        NineGridActivity g = editor();
        album("Trip", 3);
        ViewGroup grid = g.findViewById(R.id.rel_size_view);
        // Pattern 13 tints cells 1, 3 and 5 over two rows, so the album will have six tiles.
        click(g, "img_ptn_13"); // two rows, cells 1, 3 and 5 tinted
        StickerView text = addText(g, "Hi", Color.YELLOW);
        float[] r = spot(text, Color.RED), b = spot(text, Color.BLUE);
        // Moving the text to (55, 55) puts it inside the first tile, which the tile loop below
        // checks by finding all the yellow there.
        drag(grid, (r[0] + b[0]) / 2, (r[1] + b[1]) / 2, 55, 55); // into the first tile
        addSticker(g, 1); // the green triangle, in the middle, in edit

        // An empty name and the name of an existing album are refused with toasts; Trip keeps its
        // three files and no share screen starts.
        nameDialog(g, "");
        assertEquals("Enter Your Album Name!", ShadowToast.getTextOfLatestToast());
        nameDialog(g, "Trip");
        assertEquals("This name already taken by another album, Choose other name.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new File(albums(), "Trip").list().length);
        assertNull(shadowOf(AppRun.app).peekNextStartedActivity());

        // the save waits behind one held task, a second held task queues behind the save
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        // A task holding the serial executor makes the save queue behind it, and a second held
        // task queues behind the save. Releasing the first lets the save run. The files are
        // counted when the share screen starts, while the second task still holds the executor,
        // which shows all six tiles were written before the share started.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> await(first));
        nameDialog(g, "Mine");
        AsyncTask.SERIAL_EXECUTOR.execute(() -> await(second));
        first.countDown();
        AppRun.waitUntil(() -> shadowOf(AppRun.app).peekNextStartedActivity() != null);
        int written = new File(albums(), "Mine").list().length; // when the share screen starts
        second.countDown();
        assertEquals(6, written);
        assertEquals(6, rows("Mine"));
        try (Cursor c = AppRun.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"date_added"}, "bucket_display_name=?", new String[]{"Mine"}, null)) {
            c.moveToFirst();
            // date_added is stored in seconds, so it is compared with the clock divided by 1000,
            // within 60 s.
            assertEquals(System.currentTimeMillis() / 1000, c.getLong(0), 60); // in seconds
        }
        Intent share = shadowOf(AppRun.app).getNextStartedActivity();
        assertEquals(NineShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(new File(albums(), "Mine").getPath(), share.getStringExtra("albumpath"));
        // The editor closes once the share screen opens.
        assertTrue(g.isFinishing());
        assertEquals(6, new File(albums(), "Mine").list().length);

        int cell = g.screenWidth / 3, yellow = 0, green = 0;
        for (int k = 1; k <= 6; k++) {
            Bitmap tile = decode(new File(albums(), "Mine/Square_" + k + ".jpg"));
            assertEquals(cell, tile.getWidth());
            assertEquals(cell, tile.getHeight());
            // Odd tiles are the tinted cells 1, 3 and 5: their corner pixel has red more than 30
            // above the photo's red, while even tiles show the photo as it is.
            int c = tile.getPixel(4, 4); // the photo, under a tint in cells 1, 3 and 5
            if (k % 2 == 1) assertTrue(Color.red(c) > Color.red(PHOTO) + 30);
            else assertNear(PHOTO, c);
            yellow += count(tile, 255, 255, 0);
            green += count(tile, 0x43, 0xA0, 0x47);
            // Edit handles never reach a saved tile, even though the sticker was still in edit
            // when the album was created.
            assertEquals("handles in tile " + k, 0, count(tile, 255, 0, 0) + count(tile, 0, 0, 255));
        }
        // All the yellow text pixels are in tile 1, and the sticker's green shows across the
        // tiles.
        assertTrue(yellow > 20 && count(decode(new File(albums(), "Mine/Square_1.jpg")), 255, 255, 0) == yellow);
        assertTrue(green > 500);
    }

    // ---------- share ----------

    @Test
    public void shareShowsTheTilesInOrderAndHandsTheTappedOneToInstagram() throws Exception {
        Activity home = AppRun.startHome();
        album("A", 9);
        album("B", 3);
        RecyclerView albumList = creation(home).findViewById(R.id.rv_albums);
        albumList.getChildAt(0).findViewById(R.id.card_view).performClick();
        NineShareActivity s = AppRun.openNext();
        // Loading is awaited through albumLoaded before the grid is read.
        AppRun.waitUntil(() -> s.albumLoaded);
        AppRun.idle(100);
        assertEquals("Tap on Sequence to Share On Instagram!", ShadowToast.getTextOfLatestToast());
        RecyclerView tiles = s.findViewById(R.id.grid);
        assertEquals(9, tiles.getChildCount());
        for (int i = 0; i < 9; i++) {
            View tile = tiles.getChildAt(i);
            assertEquals(new File(albums(), "A/Square_" + (i + 1) + ".jpg").getPath(), s.imagePaths.get(i));
            // Tiles keep the file order Square_1 to Square_9 but are numbered in reverse, 9 down
            // to 1, so the first tile shows 9 and the last shows 1.
            assertEquals("" + (9 - i), ((TextView) tile.findViewById(R.id.txtNumber)).getText());
            assertEquals(s.screenWidth / 3, tile.getWidth());
        }
        // overlays with -1 reads the shown colours, and with an index it builds what the marking
        // rule gives; this checks that the last tile, numbered 1, starts marked.
        assertEquals(overlays(s, 8), overlays(s, -1)); // the last tile, "1", is marked first

        tiles.getChildAt(4).performClick();
        AppRun.idle(50);
        assertEquals(overlays(s, 4), overlays(s, -1));
        Intent sent = InstagramApp.nextReceived(AppRun.app);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertTrue(InstagramApp.stream(sent).getPath().endsWith("InstraSave/9grids/A/Square_5.jpg"));

        // Removing Instagram's share activity from the package manager makes the next tap toast
        // and send nothing.
        shadowOf(AppRun.app.getPackageManager()).removeActivity( // as if Instagram were not installed
                new android.content.ComponentName(InstagramApp.PACKAGE, InstagramApp.PACKAGE + ".ShareActivity"));
        tiles.getChildAt(3).performClick();
        assertEquals("Instagram App is not installed!", ShadowToast.getTextOfLatestToast());
        assertNull(InstagramApp.nextReceived(AppRun.app));
    }

    /** The overlay colours the tiles show (-1), or those SequenceAdapter's rule gives with that tile marked. */
    static String overlays(NineShareActivity s, int marked) {
        RecyclerView tiles = s.findViewById(R.id.grid);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            int c = marked < 0 ? color(tiles.getChildAt(i).findViewById(R.id.lay_trans))
                    : s.getResources().getColor(i == marked ? R.color.selectgrid : i > marked ? R.color.selected : R.color.normal);
            out.append(Integer.toHexString(c)).append(' ');
        }
        return out.toString();
    }

    // ---------- the rules these rest on ----------

    @Test
    public void eachPatternSetsItsRowsAndTintsItsCells() throws Exception {
        NineGridActivity g = editor();
        // The expected "rows:cells" for patterns 1 to 33 in order, where entry n - 1 belongs to
        // img_ptn_n; pattern 1 is "1:" with nothing tinted, and pattern 13 is "2:135".
        String[] table = ("1: 2: 3: 1:2 2:25 3:13579 1:1 1:13 1:3 2:14 2:36 2:1346 2:135 2:246 3:123789 3:123 3:456"
                + " 3:456789 3:789 3:369 3:235689 3:258 3:147 3:134679 3:2468 3:12346789 3:5 3:124689 3:234678"
                + " 3:36789 3:14789 3:12347 3:12369").split(" ");
        // Going from 33 down to 1 leaves pattern 1 picked last. Each step also checks that only
        // the divider and container for the pattern's row count are visible.
        for (int n = 33; n >= 1; n--) {
            click(g, "img_ptn_" + n);
            assertEquals("pattern " + n, table[n - 1], pattern(g));
            assertEquals(g.rows == 2, g.findViewById(R.id.rel_divider_2).getVisibility() == View.VISIBLE);
            assertEquals(g.rows == 3, g.findViewById(R.id.rel_divider_3).getVisibility() == View.VISIBLE);
            assertEquals(g.rows, g.findViewById(R.id.relfor3x1).getVisibility() == View.VISIBLE ? 1
                    : g.findViewById(R.id.relfor3x2).getVisibility() == View.VISIBLE ? 2 : 3);
        }
        // only the last pattern picked is highlighted
        assertFalse(g.findViewById(R.id.img_ptn_1).getBackground() instanceof ColorDrawable);
        assertEquals(Color.TRANSPARENT, color(g.findViewById(R.id.img_ptn_2)));
    }

    @Test
    public void tilesAreCutRowByRowFromTheGridArea() throws Exception {
        NineGridActivity g = editor();
        int cell = g.screenWidth / 3;
        // Patterns of one, two and three rows: 9 tints only cell 3, 14 tints cells 2, 4 and 6, and
        // 31 tints cells 1, 4, 7, 8 and 9.
        for (String[] p : new String[][]{{"9", "1:3"}, {"14", "2:246"}, {"31", "3:14789"}}) {
            click(g, "img_ptn_" + p[0]);
            String name = "cut" + p[0];
            // createAlbum is called directly, without the name dialog; the media-store row count
            // shows when all 3 * rows tiles are saved.
            g.createAlbum(name);
            AppRun.waitUntil(() -> rows(name) == 3 * g.rows);
            for (int k = 1; k <= 3 * g.rows; k++) {
                Bitmap tile = decode(new File(albums(), name + "/Square_" + k + ".jpg"));
                assertEquals(cell + "x" + cell, tile.getWidth() + "x" + tile.getHeight());
                int c = tile.getPixel(cell / 2, cell / 2);
                // substring(2) drops the "n:" prefix, leaving the tinted cell digits; a tile's
                // centre must have raised red exactly when its number is among them.
                assertEquals(name + " tile " + k, p[1].substring(2).contains("" + k), Color.red(c) > Color.red(PHOTO) + 30);
            }
        }
    }

    @Test
    public void shareSaysWhenTheAlbumIsMissingOrEmpty() throws Exception {
        // Launches the app without going through Home and opens the share screen directly with an
        // albumpath extra.
        AppRun.launch(true);
        Intent open = new Intent(AppRun.app, NineShareActivity.class);
        // A path with no folder gives the Album Not Found toast.
        AppRun.open(open.putExtra("albumpath", new File(albums(), "gone").getPath()));
        assertEquals("Album Not Found!", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(albums(), "empty").mkdirs());
        // An existing but empty folder gives the No Album Found toast and leaves the grid without
        // an adapter.
        NineShareActivity s = AppRun.open(open.putExtra("albumpath", new File(albums(), "empty").getPath()));
        AppRun.waitUntil(() -> "No Album Found!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) s.findViewById(R.id.grid)).getAdapter());
    }
}
