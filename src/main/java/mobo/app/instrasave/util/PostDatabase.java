/*
 * Keeps a SQLite table of captured media: one row per media URL, with its post URL, owner, caption
 * and an is_image flag, plus an is_downloaded flag that starts at 0. insertPost adds rows, and
 * markDownloaded sets the flag to 1, matching on the media URL. getSavedPosts and getUnsavedPosts
 * split the table on that flag, newest first, and the delete methods remove rows by media URL or
 * by flag.
 */
package mobo.app.instrasave.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PostDatabase extends SQLiteOpenHelper {

    private static String DB_NAME = "postdata";
    private static String TABLE_NAME = "posthistory";

    private static String COLUMN_ID="id";

    private static String COLUMN_POST_URL="post_url";
    private static String COLUMN_USER_NAME="user_name";


    private static String COLUMN_PROFILE_URL="profile_url";
    private static String COLUMN_IMG_URL="img_url";

    private static String COLUMN_COMMENTS="comments";
    private static String COLUMN_IS_IMAGE="is_image";
    private static String COLUMN_IS_DOWNLOADED="is_downloaded";

    private static String COLUMN_TAG="tag";

    Context context;

    public PostDatabase(Context context) {
        // Schema version 1; raising it makes onUpgrade drop and recreate the table, losing all
        // rows.
        super(context, DB_NAME, null, 1);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Autoincrement ids grow with each insert, which the list queries use for newest-first
        // order, and is_downloaded defaults to 0, so new rows start unsaved. The text columns are
        // NOT NULL, so a post with a null field is not stored: insert reports the failure by
        // returning -1 instead of throwing, and insertPost still returns true.
        String createQuery="create table "+TABLE_NAME+" ("+
                COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+

                COLUMN_POST_URL +" TEXT NOT NULL,"+
                COLUMN_USER_NAME +" TEXT NOT NULL,"+
                COLUMN_PROFILE_URL +" TEXT NOT NULL,"+
                COLUMN_IMG_URL +" TEXT NOT NULL,"+
                COLUMN_COMMENTS +" TEXT NOT NULL,"+
                COLUMN_IS_IMAGE +" INTEGER,"+
                COLUMN_IS_DOWNLOADED +" INTEGER DEFAULT 0"+
                ")";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    /**
     * Always returns true. A non-numeric isImage throws NumberFormatException, which the
     * SQLException catch does not handle, but finally still closes the database.
     */
    public boolean insertPost(PostInfo postInfo) {

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(COLUMN_POST_URL, postInfo.postUrl);
            contentValues.put(COLUMN_USER_NAME, postInfo.username);
            contentValues.put(COLUMN_PROFILE_URL, postInfo.profilePicUrl);
            contentValues.put(COLUMN_IMG_URL, postInfo.mediaUrl);
            contentValues.put(COLUMN_COMMENTS, postInfo.comment);
            // isImage is stored as the integer 1 or 0.
            contentValues.put(COLUMN_IS_IMAGE, Integer.parseInt(postInfo.isImage));

            db.insert(TABLE_NAME, null, contentValues);
        }
        catch (SQLException e){

        }
        finally {
            if(db!=null)
            db.close();
        }

        return true;
    }

    /**
     * Sets is_downloaded to 1 on every row whose img_url equals url, so a media URL captured twice
     * is marked in both rows; an unknown URL changes nothing. Always returns true.
     */
    public boolean markDownloaded(String url){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_DOWNLOADED, 1);
        db.update(TABLE_NAME, values, COLUMN_IMG_URL + "=?", new String[]{url});
        return true;
    }
    /**
     * Returns rows with is_downloaded 1, newest first. The bound "1" is a string, but the column's
     * INTEGER affinity makes SQLite compare it as a number. On an empty result, moveToFirst leaves
     * the cursor after the last row, so the loop is skipped and an empty list is returned.
     */
    public ArrayList<PostInfo> getSavedPosts() {

        ArrayList<PostInfo> postList=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res= db.rawQuery("SELECT * FROM "+ TABLE_NAME +" WHERE "+COLUMN_IS_DOWNLOADED+" = ? ORDER BY "+COLUMN_ID+" DESC",
                new String[]{"1"});

        res.moveToFirst();
        while(!res.isAfterLast()){
            PostInfo posting=new PostInfo(res.getString(res.getColumnIndex(COLUMN_POST_URL)),
                    res.getString(res.getColumnIndex(COLUMN_USER_NAME)),
                    res.getString(res.getColumnIndex(COLUMN_PROFILE_URL)),
                    res.getString(res.getColumnIndex(COLUMN_IMG_URL)),
                    res.getString(res.getColumnIndex(COLUMN_COMMENTS)),
                    res.getString(res.getColumnIndex(COLUMN_IS_IMAGE)));
            postList.add(posting);
            res.moveToNext();
        }
        res.close();
        return postList;
    }
    /**
     * The same query with "0" returns rows captured but not yet marked downloaded, newest first.
     * is_image comes back as the string "1" or "0", the form insertPost parsed.
     */
    public ArrayList<PostInfo> getUnsavedPosts() {

        ArrayList<PostInfo> postList=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();

        Cursor res= db.rawQuery("SELECT * FROM "+ TABLE_NAME +" WHERE "+COLUMN_IS_DOWNLOADED+" = ? ORDER BY "+COLUMN_ID+" DESC",
                new String[]{"0"});

        res.moveToFirst();
        while(!res.isAfterLast()){
            PostInfo posting=new PostInfo(res.getString(res.getColumnIndex(COLUMN_POST_URL)),
                    res.getString(res.getColumnIndex(COLUMN_USER_NAME)),
                    res.getString(res.getColumnIndex(COLUMN_PROFILE_URL)),
                    res.getString(res.getColumnIndex(COLUMN_IMG_URL)),
                    res.getString(res.getColumnIndex(COLUMN_COMMENTS)),
                    res.getString(res.getColumnIndex(COLUMN_IS_IMAGE)));
            postList.add(posting);
            res.moveToNext();
        }
        res.close();
        return postList;
    }
    /**
     * Removes every row with this media URL; returns true when at least one row was deleted and
     * false when none matched.
     */
    public boolean deleteByImageUrl(String imgUrl){
        SQLiteDatabase database=this.getReadableDatabase();
        int deleted=database.delete(TABLE_NAME,COLUMN_IMG_URL+"=?",new String[]{String.valueOf(imgUrl)});
        if (deleted > 0)
            return true;
        else
            return false;
    }

    /**
     * Deletes all rows marked downloaded; returns false when there were none.
     */
    public boolean deleteDownloaded(){
        SQLiteDatabase database=this.getReadableDatabase();
        int deleted=database.delete(TABLE_NAME,COLUMN_IS_DOWNLOADED+"=1",null);
        if (deleted > 0)
            return true;
        else
            return false;
    }
    /**
     * Deletes all rows still marked 0; returns false when there were none.
     */
    public boolean deleteNotDownloaded(){
        SQLiteDatabase database=this.getReadableDatabase();
        int deleted=database.delete(TABLE_NAME,COLUMN_IS_DOWNLOADED+"=0",null);
        if (deleted > 0)
            return true;
        else
            return false;
    }
}
