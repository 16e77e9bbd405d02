/*
 * Opens the video preview from the videos tab of My downloads and checks its controls against
 * Robolectric's VideoView shadow. The shadow never prepares or plays anything itself. The test
 * therefore calls the prepared and completion listeners with a MediaPlayer whose length it
 * registers, and uses seekTo to stand for time passing. Looper idling then lets the preview's
 * periodic update of the seek bar and elapsed time run. The shared helpers of GalleryTest open the
 * tab, check the share and repost intents, and confirm the delete.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.activity.VideoPreviewActivity;
import mobo.app.instrasave.util.MediaUtils;

import static mobo.app.instrasave.GalleryTest.chosen;
import static mobo.app.instrasave.GalleryTest.confirm;
import static mobo.app.instrasave.GalleryTest.mediaRows;
import static mobo.app.instrasave.GalleryTest.nextStarted;
import static mobo.app.instrasave.GalleryTest.repostedTo;
import static mobo.app.instrasave.GalleryTest.videoNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The video preview, opened from a tap in the videos tab of My downloads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPreviewTest {

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        GalleryTest.freshStatics();
    }

    static String text(Activity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /**
     * Gives the main looper 50 ms after the click, so work posted by the button runs before the
     * test reads the screen.
     */
    static void click(Activity preview, int button) {
        preview.findViewById(button).performClick();
        AppRun.idle(50);
    }

    /** The host's player, prepared on the file: Robolectric's does not decode, so the length is given. */
    static MediaPlayer hostPlayer(String path, int millis) throws IOException {
        // Registers a duration for this path so prepare() succeeds and getDuration() returns
        // millis; 65000 ms is what shows as 00:01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    @Test
    public void previewShowsTheNamePlaysWithSeekBarAndTimesAndActsOnTheVideo() throws IOException {
        MyDownloadActivity downloads = GalleryTest.openDownloads(2, 3);
        RecyclerView videos = GalleryTest.videosTab(downloads);
        // Back while playing: the elapsed time is no longer polled once the screen is left.
        GalleryTest.cell(videos, 0).performClick();
        VideoPreviewActivity left = AppRun.openNext();
        // The elapsed time before play: after Back, moving the video to 4 s and idling 300 ms must
        // leave it unchanged.
        String start = text(left, R.id.tvLeftSeek);
        click(left, R.id.btnPlay);
        click(left, R.id.btnBack);
        ((VideoView) left.findViewById(R.id.videoview)).seekTo(4000);
        AppRun.idle(300);
        assertEquals(start, text(left, R.id.tvLeftSeek));

        GalleryTest.cell(videos, 1).performClick();
        VideoPreviewActivity preview = AppRun.openNext();
        assertEquals("vid2", text(preview, R.id.txtVideoName));
        String path = MediaUtils.albumList.get(1).path;
        VideoView view = preview.findViewById(R.id.videoview);
        ShadowVideoView video = shadowOf(view);
        assertEquals(path, video.getVideoPath());

        // Handing the prepared player to the view's listener is what sets the end time and the
        // seek bar's maximum to the 65 s length.
        MediaPlayer player = hostPlayer(path, 65000);
        video.getOnPreparedListener().onPrepared(player);
        SeekBar seekBar = preview.findViewById(R.id.seekBar);
        assertEquals("00:01:05", text(preview, R.id.tvRightSeek));
        assertEquals(65000, seekBar.getMax());
        // Before play the bar is expected at 100, not 0.
        assertEquals(100, seekBar.getProgress());

        click(preview, R.id.btnPlay);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        view.seekTo(3000); // the host's playback reached 3 s
        // 100 ms of idling is enough for the update to copy the 3000 ms position to the bar and to
        // "00:00:03".
        AppRun.idle(100);
        assertEquals(3000, seekBar.getProgress());
        assertEquals("00:00:03", text(preview, R.id.tvLeftSeek));
        click(preview, R.id.btnPlay);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        view.seekTo(5000);
        // After pause, moving the video to 5 s and idling 300 ms leaves the bar at 3000, so
        // updates stop while paused.
        AppRun.idle(300);
        assertEquals(3000, seekBar.getProgress());

        // Playing to the end puts the bar and the time back at the start.
        click(preview, R.id.btnPlay);
        // Completion is driven by hand, because the shadow never reaches the end itself.
        video.getOnCompletionListener().onCompletion(player);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(100, seekBar.getProgress());
        assertEquals("00:00:00", text(preview, R.id.tvLeftSeek));

        // A drag by the user moves the video there and shows the new elapsed time.
        seekBar.setProgress(20000);
        // SeekBar.setProgress from code reports fromUser false, so the listener is called directly
        // with true, as a user drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
        assertEquals(20000, view.getCurrentPosition());
        assertEquals("00:00:20", text(preview, R.id.tvLeftSeek));

        click(preview, R.id.btnShare);
        assertEquals("video/*", chosen("vid2.mp4").getType());
        click(preview, R.id.btnrepost);
        repostedTo("vid2.mp4", "video/mp4");
        GalleryTest.uninstallInstagram();
        click(preview, R.id.btnrepost);
        assertEquals("You need to install Instagram App First!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());

        click(preview, R.id.btnDelete);
        confirm();
        // Once the preview finishes, the file and its media-store row are gone, leaving two videos
        // listed as vid3 and vid1.
        AppRun.waitUntil(preview::isFinishing);
        assertFalse(new File(path).exists());
        assertEquals(2, mediaRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Arrays.asList("vid3", "vid1"), videoNames());
    }
}
