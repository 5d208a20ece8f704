/*
 * Stores provinces in a raw table on CategoryDbHelper's database, one row per province with its
 * city list serialized to JSON by Gson. save replaces the whole table in one transaction.
 * getVersion rebuilds a city-level string from those rows and hashes it, so callers can compare it
 * with the server's data.
 */
package com.renmeren.kaoba.datacache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renmeren.kaoba.engine.dto.KBAreaInfo;
import com.renmeren.kaoba.engine.dto.KBCityInfo;
import com.dratera.lib.task.GsonHelper;

import java.util.List;

/**
 * Provinces with their cities (table area_info, the cities kept as JSON).
 */
public class KBAreaDao {
    /**
     * Cities are kept as one JSON text column per province, not as rows of their own.
     */
    static final String CREATE = "CREATE TABLE area_info (province_id INTEGER PRIMARY KEY, title TEXT, cities TEXT)";

    private final CategoryDbHelper helper;

    KBAreaDao(CategoryDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Replaces the stored provinces. A null list (the server's data was current) keeps them.
     */
    public void save(List<KBAreaInfo> areas) {
        if (areas == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the inserts share one transaction. endTransaction without
        // setTransactionSuccessful rolls back, so a failed insert leaves the old provinces in
        // place.
        db.beginTransaction();
        try {
            db.delete("area_info", null, null);
            for (KBAreaInfo a : areas) {
                db.execSQL("INSERT INTO area_info (province_id, title, cities) VALUES (?, ?, ?)",
                        new Object[] {a.provinceId, a.provinceTitle, GsonHelper.getGson().toJson(a.cities)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * MD5 of "province_id|city_id|city_title" lines in province order; null while nothing is
     * stored.
     */
    public String getVersion() {
        StringBuilder sb = new StringBuilder();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT province_id, cities FROM area_info ORDER BY province_id", null);
        try {
            while (c.moveToNext()) {
                // Each line joins the province id with one city's id and title, for example
                // 11|1101|Title.
                KBCityInfo[] cities = GsonHelper.getGson().fromJson(c.getString(1), KBCityInfo[].class);
                // A stored JSON null gives a null array and adds nothing, so a province without
                // cities does not change the hash.
                for (int i = 0; cities != null && i < cities.length; i++) {
                    sb.append(c.getInt(0)).append('|').append(cities[i].cityId).append('|').append(cities[i].cityTitle).append('\n');
                }
            }
        } finally {
            c.close();
        }
        return sb.length() == 0 ? null : CategoryDbHelper.md5(sb.toString());
    }
}
