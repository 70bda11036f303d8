/*
 * Makes SQLite queries return MyCursor objects by passing the driver, edit table and query
 * straight to the MyCursor constructor.
 */
package com.syrilin.trackthedresslite;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class MyCursorFactory implements SQLiteDatabase.CursorFactory {
	
	@Override
	public MyCursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
		return new MyCursor(db, masterQuery, editTable, query);
	}
}
