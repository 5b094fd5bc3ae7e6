package com.mivitra.taxidriver.client.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class DBHelperUtil {

	/**
	 * Returns the names from columns, a comma separated list of "name type" entries, that already
	 * exist in table, in the table's own column order.
	 */
	static List<String> getTableColumns(SQLiteDatabase database, String table, String columns) {
		List<String> list = new ArrayList<>();

		String cmd = "pragma table_info(" + table + ");";
		Cursor cur = database.rawQuery(cmd, null);
		String[] data = columns.split(",");
		while (cur.moveToNext()) {
			String value = cur.getString(cur.getColumnIndex("name"));
			for (String aData : data) {
				String compare = aData.trim().split(" ")[0]; //data: [name] [type]
				if (value.equals(compare)) {
					list.add(value);
					break;
				}
			}
		}
		cur.close();

		return list;
	}

}
