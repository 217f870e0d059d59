package com.telritec.epg.data.lookback.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The programmes watched back on this device, one row per channel and programme start. */
public class LookbackDBManager {

    private static final String DB_NAME = "lookback.db";

    private final SQLiteOpenHelper helper;

    public LookbackDBManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel_code TEXT, channel_name TEXT, wiki_id TEXT, poster_url TEXT,"
                        + " start_time TEXT, resum_time INTEGER, UNIQUE (channel_code, start_time))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Records a play, or a later play of the same programme on the same channel, which then
     * replaces the earlier row and becomes the newest.
     *
     * @param startTime the programme's start, as {@code Program.getStartTime()} gives it
     * @param resumTime where playing stopped, in ms
     */
    public void savePlay(String channelCode, String channelName, String wikiId, String posterUrl,
            String startTime, int resumTime) {
        helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO history (channel_code,"
                + " channel_name, wiki_id, poster_url, start_time, resum_time) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {channelCode, channelName, wikiId, posterUrl, startTime, resumTime});
    }

    /** Page {@code page} (from 0) of the history, {@code limit} rows a page, newest first. */
    public List<PlayHistory> getAllHistory(int limit, int page) {
        List<PlayHistory> list = new ArrayList<PlayHistory>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT channel_code, channel_name, wiki_id,"
                + " poster_url, start_time, resum_time FROM history ORDER BY _id DESC LIMIT ? OFFSET ?",
                new String[] {String.valueOf(limit), String.valueOf(limit * page)});
        try {
            while (c.moveToNext()) {
                list.add(new PlayHistory(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getInt(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void closeDB() {
        helper.close();
    }
}
