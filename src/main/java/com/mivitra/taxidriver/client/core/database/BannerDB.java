/*
 * Keeps banner data in a one-row table: the applyTo value plus the banner list serialized to JSON
 * with Gson. addBanners overwrites every existing row, or inserts one when the table is empty.
 * getBanners and getApplyTo each read the first row.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;

import java.util.List;

class BannerDB {

	static final String TABLE_NAME              = "Banner";
	private static final String APPLY_TO        = "applyTo";
	private static final String LIST_BANNERS    = "banners";

	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ APPLY_TO + " TEXT,"
			+ LIST_BANNERS + " TEXT)";


	static void addBanners (SQLiteDatabase database, AdsBanner adsBanner){
		ContentValues values = new ContentValues();
		values.put(APPLY_TO, adsBanner.getApplyTo());
		Gson gson = new Gson();
		String banners = gson.toJson(adsBanner.getResponse());
		values.put(LIST_BANNERS, banners);
		// With no where clause, the update rewrites every row. A result of 0 means the table is
		// empty, so a row is inserted, which keeps the table at one row when only this method
		// writes to it.
		int success = database.update(TABLE_NAME, values, null, null);
		if (success == 0) {
			database.insert(TABLE_NAME, null, values);
		}
	}

	static List<Banner> getBanners(SQLiteDatabase database) {
		// Remains null when the table is empty, so callers get null rather than an empty list.
		List<Banner> listBanners = null;
		//Get Banner
		String selectQuery = "SELECT "
				+ LIST_BANNERS
				+ " FROM " + TABLE_NAME;

		Cursor cursor = database.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			String dispatchInfo = cursor.getString(cursor.getColumnIndex(LIST_BANNERS));
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the List<Banner> element type, so Gson builds
			// Banner objects instead of generic maps.
			listBanners = gson.fromJson(dispatchInfo, new TypeToken<List<Banner>>() {}.getType());

		}
		cursor.close();
		return listBanners;
	}


	static String getApplyTo(SQLiteDatabase database) {
		// Returns an empty string, not null, when no row exists.
		String applyTo = "";
		//Get applyTo
		String selectQuery = "SELECT " + APPLY_TO + " FROM " + TABLE_NAME;

		Cursor cursor = database.rawQuery(selectQuery, null);
		if(cursor.moveToFirst()){
			applyTo = cursor.getString(0);
		}
		cursor.close();
		return applyTo;
	}

}
