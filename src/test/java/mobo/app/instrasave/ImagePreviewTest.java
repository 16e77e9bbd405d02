/*
 * Robolectric test of the image preview reached from My downloads: moving through images with the
 * buttons and by swipe, the slideshow, share, repost, the nine-grid cut, the store fallback when
 * Instagram is missing, and delete. It reuses GalleryTest's helpers and shared static state, which
 * is reset before the test so that saved files and positions from other tests cannot leak in.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.util.MediaUtils;
import ninegrid.lib.cuts.NineGridActivity;

import static mobo.app.instrasave.GalleryTest.chosen;
import static mobo.app.instrasave.GalleryTest.confirm;
import static mobo.app.instrasave.GalleryTest.mediaRows;
import static mobo.app.instrasave.GalleryTest.names;
import static mobo.app.instrasave.GalleryTest.nextStarted;
import static mobo.app.instrasave.GalleryTest.repostedTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The image preview, opened from a tap in the images tab of My downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

    /**
     * MediaUtils keeps static lists for the whole process, so they are reset before each test.
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        GalleryTest.freshStatics();
    }

    static String shown(Activity preview) {
        return ((TextView) preview.findViewById(R.id.txtImgName)).getText().toString();
    }

    /**
     * Every click is followed by 50 ms of idle so that posted work and page changes land before
     * the next assertion.
     */
    static void click(Activity preview, int button) {
        preview.findViewById(button).performClick();
        AppRun.idle(50);
    }

    @Test
    public void previewMovesThroughTheImagesPlaysAndActsOnTheOneShown() throws IOException {
        MyDownloadActivity downloads = GalleryTest.openDownloads(3, 2);
        RecyclerView images = downloads.findViewById(R.id.rc_image);
        GalleryTest.cell(images, 0).performClick();
        ImagePreviewActivity preview = AppRun.openNext();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // The first cell is img3, and the pager order that follows is img3, img2, img1.
        assertEquals("img3", shown(preview));

        click(preview, R.id.btnNext);
        assertEquals("img2", shown(preview));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2); // a swipe to the last
        assertEquals("img1", shown(preview));
        click(preview, R.id.btnNext); // nothing after the last
        assertEquals("img1", shown(preview));
        assertEquals(2, pager.getCurrentItem());
        click(preview, R.id.btnPrev);
        click(preview, R.id.btnPrev);
        click(preview, R.id.btnPrev); // nothing before the first
        assertEquals("img3", shown(preview));
        assertEquals(0, pager.getCurrentItem());

        // Play runs the slideshow, one image a second, and stops on the last.
        click(preview, R.id.btnPlay);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.playerPanel).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.hidePanel).getVisibility());
        // The hide panel coming back marks the end of the show, which must stop on the last page,
        // index 2.
        AppRun.waitUntil(() -> preview.findViewById(R.id.hidePanel).getVisibility() == View.VISIBLE);
        assertEquals("img1", shown(preview));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, preview.findViewById(R.id.playerPanel).getVisibility());

        // Back one, to img2 at index 1; share, repost and grid must all act on the image now
        // shown, not on the one first tapped.
        click(preview, R.id.btnPrev);
        click(preview, R.id.btnShare);
        assertEquals("image/*", chosen("img2.jpg").getType());
        click(preview, R.id.btnrepost);
        repostedTo("img2.jpg", "image/jpeg");
        click(preview, R.id.btngrid);
        Intent grid = nextStarted();
        assertEquals(NineGridActivity.class.getName(), grid.getComponent().getClassName());
        // savedFiles index 1 matches pager index 1, so the grid screen gets that file's path in
        // the uri extra.
        assertEquals(MediaUtils.savedFiles.get(1).path, grid.getStringExtra("uri"));
        Activity nineGrid = AppRun.open(grid);
        assertNotNull(((ImageView) nineGrid.findViewById(R.id.touch_imageview)).getDrawable());

        // With Instagram gone, repost shows a toast and opens its store page instead.
        GalleryTest.uninstallInstagram();
        click(preview, R.id.btnrepost);
        assertEquals("You need to install Instagram App First!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());

        // The path is read before the delete, because the list entry goes with it.
        String path = MediaUtils.savedFiles.get(1).path;
        click(preview, R.id.btnDelete);
        confirm();
        // A confirmed delete finishes the preview.
        AppRun.waitUntil(preview::isFinishing);
        pager.requestLayout(); // a layout pass while the screen closes
        AppRun.idle(50);
        // The adapter must already count 2 pages during that pass, and the file, its media row,
        // the name list and the downloads list must all lose the image.
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(new File(path).exists());
        assertEquals(2, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Arrays.asList("img3", "img1"), names());
        assertEquals(2, images.getAdapter().getItemCount());
    }
}
