/*
 * Checks the rating prompt shown by three screens. It never appears at once but 1.5 s after a
 * screen opens, and only from the third opening, counted across all three screens. Each screen
 * styles it with its own colours and feedback address. Screens are reached from Home by clicks; a
 * nine-grid album is written to storage so that the share screen can be reached. Answers set the
 * stars, then click a button: a good rating opens the store, a low one opens mail, both mark that
 * screen rated, and the negative button only closes.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.activity.DownloadHistory;
import mobo.app.instrasave.activity.MyDownloadActivity;
import ninegrid.lib.cuts.NineShareActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rate prompt of DownloadHistory, MyDownloadActivity and NineShareActivity, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    /** Home with one saved album, so that the share screen can be reached from it. */
    static Activity home() throws Exception {
        Activity home = AppRun.startHome();
        // One 9x9 JPEG tile in an album folder is enough for the album list to show one card.
        File tile = new File(Environment.getExternalStorageDirectory(), "InstraSave/9grids/Trip/Square_1.jpg");
        tile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tile)) {
            Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return home;
    }

    /** Opens the screen from Home as the user does, then lets the 1.5 s pass. */
    static Activity open(Activity home, Class<?> screen) {
        // The share screen is two steps away: the grid screen, then the first album card.
        if (screen == NineShareActivity.class) {
            home.findViewById(R.id.lay_grid).performClick();
            Activity grid = AppRun.openNext();
            // The idle lets the album list lay out its card before it is tapped.
            AppRun.idle(100);
            ViewGroup albums = grid.findViewById(R.id.rv_albums);
            albums.getChildAt(0).findViewById(R.id.card_view).performClick();
        } else {
            home.findViewById(screen == DownloadHistory.class ? R.id.lay_recent : R.id.lay_downloads).performClick();
        }
        Activity a = AppRun.openNext();
        assertEquals(screen, a.getClass());
        assertNull("shown at once", prompt());
        AppRun.idle(1500);
        return a;
    }

    /** The rate prompt on screen, or null. */
    static AlertDialog prompt() {
        // The latest AlertDialog counts only while it is showing and holds a RatingBar, so other
        // alert dialogs are not taken for the prompt.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && !views(d.getWindow().getDecorView(), RatingBar.class).isEmpty() ? d : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add((T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }

    static boolean rated(Activity a) {
        // getPreferences is kept per activity class, so each screen has its own isRated; rating on
        // one screen leaves the others asking.
        return a.getPreferences(Context.MODE_PRIVATE).getBoolean("isRated", false);
    }

    /** The screen's title, colours and e-mail, as each screen builds them. */
    static void assertPrompt(AlertDialog d, Activity screen, String email) {
        // Title, feedback line and positive button use colorPrimaryDark and the negative button
        // colorPrimary; the filled-star layer gets a SRC_ATOP filter of colorPrimary.
        int primary = screen.getResources().getColor(R.color.colorPrimary);
        int dark = screen.getResources().getColor(R.color.colorPrimaryDark);
        TextView title = null, feedback = null;
        for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals("InstraSave")) title = t;
            if (t.getText().toString().contains(email)) feedback = t;
        }
        assertEquals(dark, title.getCurrentTextColor());
        assertEquals(dark, feedback.getCurrentTextColor());
        assertEquals(dark, d.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(primary, d.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        Drawable stars = views(d.getWindow().getDecorView(), RatingBar.class).get(0).getProgressDrawable();
        Drawable full = ((LayerDrawable) stars).findDrawableByLayerId(android.R.id.progress);
        assertEquals(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), full.getColorFilter());
        assertNull("empty stars stay plain", ((LayerDrawable) stars).findDrawableByLayerId(android.R.id.background).getColorFilter());
    }

    // ---------- the prompt shows once due, on each screen, as that screen gives it ----------

    @Test
    public void promptShowsOnEachScreenOnceDue() throws Exception {
        Activity home = home();
        open(home, DownloadHistory.class);
        open(home, MyDownloadActivity.class);
        assertNull(prompt()); // two launches: not due yet

        // The third opening brings the prompt; dismissing it does not mark the screen rated, so
        // the next two screens show it as well.
        Activity share = open(home, NineShareActivity.class);
        assertPrompt(prompt(), share, "feedback@apps.example");
        prompt().dismiss();
        Activity history = open(home, DownloadHistory.class);
        assertPrompt(prompt(), history, "support@app.example");
        prompt().dismiss();
        Activity downloads = open(home, MyDownloadActivity.class);
        assertPrompt(prompt(), downloads, "feedback@mail.example");
    }

    // ---------- the answers ----------

    static Intent answer(Activity screen, float stars, int button) {
        // The stars are set before the click because the positive button's target depends on the
        // rating; the result is the started intent, or null when nothing started.
        AlertDialog d = prompt();
        views(d.getWindow().getDecorView(), RatingBar.class).get(0).setRating(stars);
        d.getButton(button).performClick();
        AppRun.idle(50);
        assertFalse(d.isShowing());
        return shadowOf(AppRun.app).getNextStartedActivity();
    }

    @Test
    public void goodRatingOpensTheStoreLowOneTheMailAndThenItAsksNoMore() throws Exception {
        Activity home = home();
        open(home, NineShareActivity.class);
        open(home, MyDownloadActivity.class);

        Activity history = open(home, DownloadHistory.class);
        // Five stars with the positive button open the store.
        Intent store = answer(history, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mobo.app.instrasave", store.getDataString());
        assertTrue(rated(history));
        open(home, DownloadHistory.class);
        assertNull(prompt());

        Activity downloads = open(home, MyDownloadActivity.class);
        assertNull(answer(downloads, 5, DialogInterface.BUTTON_NEGATIVE)); // only closes it
        assertFalse(rated(downloads));
        downloads = open(home, MyDownloadActivity.class);
        // Two stars with the positive button open mail instead.
        Intent mail = answer(downloads, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(rated(downloads));
        open(home, MyDownloadActivity.class);
        assertNull(prompt());

        Activity share = open(home, NineShareActivity.class);
        // Three stars also lead to mail, so the store needs more than 3.
        assertEquals("mailto:feedback@apps.example", answer(share, 3, DialogInterface.BUTTON_POSITIVE).getDataString());
        assertTrue(rated(share));
        open(home, NineShareActivity.class);
        assertNull(prompt());
        // Answers on the other screens leave history's flag as it was.
        assertTrue(rated(history));
    }
}
