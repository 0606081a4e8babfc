/*
 * Stores saved repost entries in one SQLite table, RE, and reads them back as FeedModel lists. A
 * single database version drives onCreate and onUpgrade. Readers pick values by column position,
 * so the order in onCreate must match every getString and getInt index below. Each write helper
 * opens the writable database and closes it when done. Reads leave the database open and close
 * only their cursor.
 */
package com.torrorix.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.activities.ActivityMode;
import com.torrorix.reposter.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

public class DataProvider extends SQLiteOpenHelper {
    final static String DATABASE = "ir.db";
    final static int VERSION = 4;

    public final static String TABLE_REPOST_ENTRIES = "RE";
    public final static String TRE_RECORD_ID = "_id";
    public final static String TRE_TYPE = "type";
    public final static String TRE_USERID = "userid";
    public final static String TRE_USERNAME = "username";
    public final static String TRE_PROFILE_IMAGE_URL = "profile_image_url";
    public final static String TRE_IMAGE_URL_LOW = "image_url_l";
    public final static String TRE_VIDEO_URL = "video_url";
    public final static String TRE_THUMBNAIL = "thumbnail";
    public final static String TRE_CAPTION = "caption";
    public final static String TRE_CREATED_TIME = "created_time";
    public final static String TRE_IMAGE_URL_HIGH = "image_url_h";
    public final static String TRE_APP_MODE = "app_mode";

    /**
     * Public and never assigned in this class. It holds whatever instance the code outside
     * assigns, and getSharedInstance returns null until then.
     */
    public static DataProvider _sharedInstance;

    public static DataProvider getSharedInstance() {
        return _sharedInstance;
    }

    public DataProvider(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions 0 to 11 follow this order: 0 is _id, 5 is image_url_l, 9 is
        // created_time and 11 is app_mode. The readers below depend on these positions.
        db.execSQL("create table " + TABLE_REPOST_ENTRIES
                + " (" + TRE_RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TRE_TYPE + " TEXT ,"
                + TRE_USERID + " TEXT ,"
                + TRE_USERNAME + " TEXT ,"
                + TRE_PROFILE_IMAGE_URL + " TEXT ,"
                + TRE_IMAGE_URL_LOW + " TEXT ,"
                + TRE_VIDEO_URL + " TEXT ,"
                + TRE_THUMBNAIL + " TEXT ,"
                + TRE_CAPTION + " TEXT ,"
                + TRE_CREATED_TIME + " INTEGER ,"
                + TRE_IMAGE_URL_HIGH + " TEXT ,"
                + TRE_APP_MODE + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each version step in turn, from oldVersion + 1 up to newVersion. A database at
        // version 2 runs steps 3 and 4, and only step 4 does any work.
        int upgradeTo = oldVersion + 1;

        while (upgradeTo <= newVersion) {
            switch (upgradeTo) {
                case 4:
                    db.execSQL("ALTER TABLE "+ TABLE_REPOST_ENTRIES +" ADD COLUMN " + TRE_APP_MODE
                                + " INTEGER");
                    // Rows that existed before this column was added are tagged with the INSTAGRAM
                    // mode value.
                    db.execSQL("UPDATE " + TABLE_REPOST_ENTRIES  + " SET " + TRE_APP_MODE
                                + " = " + ActivityMode.INSTAGRAM.value + ";");
                    break;
                default:
                    break;
            }
            upgradeTo++;
        }
    }

    public Cursor getTable(String table, String ordrby) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(table, null, null, null, null, null, ordrby);

    }

    public List<FeedModel> getAllSavedModels(){
        List<FeedModel> feed = new ArrayList<>();
        Cursor c = getTable(TABLE_REPOST_ENTRIES,null);
        while (c.moveToNext()){
            // The columns are passed in a different order from the table order. Type, username,
            // userid, profile image, thumbnail, low image, high image, video, caption, created
            // time and app mode go in as positions 1, 3, 2, 4, 7, 5, 10, 6, 8, 9 and 11.
            FeedModel model = new FeedModel(c.getString(1),c.getString(3), c.getString(2), c.getString(4), c.getString(7), c.getString(5), c.getString(10), c.getString(6), c.getString(8), c.getLong(9), c.getInt(11));
            model.setRowId(c.getLong(0));
            feed.add(model);

        }
        c.close();
        return feed;
    }

    public List<FeedModel> getSavedModelsOfAppMode(ActivityMode mode) {
        List<FeedModel> feed = new ArrayList<>();
        Cursor c = getTable(TABLE_REPOST_ENTRIES, null);
        while (c.moveToNext()) {
            // The mode filter runs in Java over every row, not in the query.
            if (c.getInt(11) == mode.value) {
                FeedModel model = new FeedModel(c.getString(1), c.getString(3),
                        c.getString(2), c.getString(4), c.getString(7), c.getString(5),
                        c.getString(10), c.getString(6), c.getString(8), c.getLong(9), c.getInt(11));
                model.setRowId(c.getLong(0));
                feed.add(model);
            }
        }
        c.close();
        return feed;
    }

    public boolean ispresent(String url){
        boolean toret = false;
        Cursor c = getTable(TABLE_REPOST_ENTRIES,null);
        // Position 5 is the image_url_l column, so the url is matched against the stored low image
        // address.
        int col = 5;
        while(c.moveToNext()){
            String check = c.getString(col);
            if( check.equals(url) ){
                toret = true;
                break;
            }
        }

        c.close();
        return toret;
    }

    public long insertOrIgnore(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // CONFLICT_REPLACE deletes the row that clashes with the new one and inserts the new
            // one. The return value is the new row id, or -1 on failure.
            return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    public void deleterow(String table, String where){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(table, where, null);
        } finally {
            db.close();
        }
    }

    public void delete(long id){
        // Builds the where clause by concatenation, for example "_id=42".
        deleterow(TABLE_REPOST_ENTRIES ,TRE_RECORD_ID + "=" + id);
    }
}
