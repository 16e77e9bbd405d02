/*
 * Exercises PostDatabase on a real SQLite store under Robolectric: rows split by whether their URL
 * was marked downloaded, each list newest first, and each delete reports whether it removed any
 * row.
 */
package mobo.app.instrasave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.util.PostDatabase;
import mobo.app.instrasave.util.PostInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PostDatabase: the split of downloaded and not downloaded rows, newest first, and its deletes. */
@RunWith(RobolectricTestRunner.class)
public class PostDatabaseTest {

    private static List<String> urls(List<PostInfo> rows) {
        List<String> list = new ArrayList<>();
        for (PostInfo p : rows) list.add(p.mediaUrl);
        return list;
    }

    @Test
    public void rowsSplitByDownloadedNewestFirstAndEachDeleteTakesItsRows() {
        PostDatabase db = new PostDatabase(RuntimeEnvironment.getApplication());
        db.insertPost(new PostInfo("p1", "ann", "pic", "u1", "one", "1"));
        db.insertPost(new PostInfo("p1", "ann", "pic", "u2", "one", "1"));
        // Both rows with URL u3 end up saved from one markDownloaded call, so it marks by URL, not
        // by a single row.
        db.insertPost(new PostInfo("p2", "bob", "pic", "u3", "", "0"));
        db.insertPost(new PostInfo("p2", "bob", "pic", "u3", "", "0"));
        // This row, with a null second field, appears in neither list below.
        db.insertPost(new PostInfo("p3", null, "pic", "u4", "", "1"));
        db.markDownloaded("u3");
        assertEquals(List.of("u3", "u3"), urls(db.getSavedPosts()));
        // u2 was inserted after u1, so it comes first.
        assertEquals(List.of("u2", "u1"), urls(db.getUnsavedPosts()));
        // The inserted isImage value of "0" is kept as it was.
        assertEquals("0", db.getSavedPosts().get(0).isImage);

        // Null and unknown URLs delete nothing and return false; true means at least one row went.
        assertFalse(db.deleteByImageUrl(null));
        assertFalse(db.deleteByImageUrl("u9"));
        assertTrue(db.deleteByImageUrl("u1"));
        assertEquals(List.of("u2"), urls(db.getUnsavedPosts()));
        assertTrue(db.deleteDownloaded());
        // The second call finds no rows, so false here means nothing was deleted, not a failure.
        assertFalse(db.deleteDownloaded());
        assertEquals(List.of(), urls(db.getSavedPosts()));
        assertEquals(List.of("u2"), urls(db.getUnsavedPosts()));
        assertTrue(db.deleteNotDownloaded());
        assertFalse(db.deleteNotDownloaded());
        assertEquals(List.of(), urls(db.getUnsavedPosts()));
    }
}
