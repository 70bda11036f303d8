package com.syrilin.trackthedresslite;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * The cursor that MyCursorFactory builds for every DDB query. It holds the database that DDB
 * opened for the query, so closing the cursor also closes that database.
 */
public class MyCursor extends SQLiteCursor {

	SQLiteDatabase db = null;

	public MyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(driver, editTable, query);
	}

	public void setDB(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public void close() {
		super.close();
		if(db != null) {
			db.close();
		}
	}
}
