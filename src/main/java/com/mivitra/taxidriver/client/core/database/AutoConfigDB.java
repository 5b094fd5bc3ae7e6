/*
 * Saves and loads StructConfigParameters in a SQLite table, keyed by a model string.
 * addConfigParameter writes one row by column name. geConfigParameters rebuilds a parameters
 * object from the first matching row and reads the columns by position. Because of that, the read
 * side depends on the column order in CREATE_TABLE, and the two must change together.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AutoConfigDB {

	static final String TABLE_NAME = "SwipeConfig";

	/**
	 * Position matters: model is column 0, direction_output_wave is 1, and so on up to strModel at
	 * 18, which matches the indexes used in geConfigParameters. IF NOT EXISTS makes repeated
	 * creation harmless.
	 */
	static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+	"( "
					+	"model TEXT, "
					+	"direction_output_wave INTEGER, "
					+	"input_frequency INTEGER, "
					+	"output_frequency INTEGER, "
					+	"record_buffer_size INTEGER, "
					+	"read_buffer_size INTEGER, "
					+	"wave_direction INTEGER, "
					+	"high_threshold INTEGER, "
					+	"low_threshold INTEGER, "
					+	"min INTEGER, "
					+	"max INTEGER, "
					+	"baud_rate INTEGER, "
					+	"preamble_factor INTEGER, "
					+	"set_default INTEGER, "
					+	"shuttle_channel INTEGER, "
					+	"headset_force_plug INTEGER, "
					+	"use_voice_recognizition INTEGER, "
					+	"volumeLevelAdjust INTEGER, "
					+	"strModel TEXT)";



	//get config
	static StructConfigParameters geConfigParameters (SQLiteDatabase database, String model) {
		// Stays null when no row has the given model, and that null is what callers receive.
		StructConfigParameters structConfigParameter=null;

		String sql = "select * from "+ TABLE_NAME + " where model=?";
		// The model is bound as a query argument. String.valueOf turns a null model into the text
		// "null", so such a call matches only rows saved with that text.
		Cursor res=database.rawQuery(sql, new String[]{String.valueOf(model)});
		// Only the first matching row is read, even when several rows were inserted for the same
		// model.
		if (res.moveToFirst()) {
			// previous saved
			structConfigParameter = new StructConfigParameters();
			// The narrowing casts to short and byte match the setter parameter types, and each
			// index follows the CREATE_TABLE order.
			structConfigParameter.setDirectionOutputWave((short)res.getInt(1));
			structConfigParameter.setFrequenceInput(res.getInt(2));
			structConfigParameter.setFrequenceOutput(res.getInt(3));
			structConfigParameter.setRecordBufferSize(res.getInt(4));
			structConfigParameter.setRecordReadBufferSize(res.getInt(5));
			structConfigParameter.setWaveDirection(res.getInt(6));
			structConfigParameter.sethighThreshold((short)res.getInt(7));
			structConfigParameter.setlowThreshold((short)res.getInt(8));
			structConfigParameter.setMin((short)res.getInt(9));
			structConfigParameter.setMax((short)res.getInt(10));
			structConfigParameter.setBaudRate(res.getInt(11));
			structConfigParameter.setPreAmbleFactor((short)res.getInt(12));
			structConfigParameter.setShuttleChannel((byte)res.getInt(14));
			structConfigParameter.setForceHeadsetPlug((short)res.getInt(15));
			structConfigParameter.setUseVoiceRecognition((short)res.getInt(16));
			structConfigParameter.setVolumeLevelAdjust((short)res.getInt(17));
			structConfigParameter.setModelNumber(res.getString(18));
			// The cursor is closed on both branches before returning.
			res.close();
		}else{
			res.close();
		}

		return structConfigParameter;
	}

	static void addConfigParameter(SQLiteDatabase database, String model, StructConfigParameters structConfigParameter ){
		ContentValues values = new ContentValues();
		// The model column is the lookup key. strModel separately stores the parameters object's
		// own model number.
		values.put("model", model);
		values.put("direction_output_wave", structConfigParameter.getDirectionOutputWave());
		values.put("input_frequency", structConfigParameter.getFrequenceInput());
		values.put("output_frequency", structConfigParameter.getFrequenceOutput());
		values.put("record_buffer_size", structConfigParameter.getRecordBufferSize());
		values.put("read_buffer_size", structConfigParameter.getRecordReadBufferSize());
		values.put("wave_direction", structConfigParameter.getWaveDirection());
		values.put("high_threshold", structConfigParameter.gethighThreshold());
		values.put("low_threshold", structConfigParameter.getlowThreshold());
		values.put("min", structConfigParameter.getMin());
		values.put("max", structConfigParameter.getMax());
		values.put("baud_rate",structConfigParameter.getBaudRate());
		values.put("preamble_factor", structConfigParameter.getPreAmbleFactor());
		values.put("shuttle_channel", structConfigParameter.getShuttleChannel());
		values.put("headset_force_plug", structConfigParameter.getForceHeadsetPlug());
		values.put("use_voice_recognizition", structConfigParameter.getUseVoiceRecognition());
		values.put("volumeLevelAdjust", structConfigParameter.getVolumeLevelAdjust());
		values.put("strModel", structConfigParameter.getModelNumber());

		// This always inserts and never replaces, so saving the same model twice leaves two rows,
		// and reads see only the first one.
		database.insert(TABLE_NAME, null, values);

	}


}
