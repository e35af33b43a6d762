/*
 * Opens store.db and defines a storeorder table with an autoincrement _id and text columns for
 * order fields. The name passed to the constructor is ignored in favor of DB_NAME. onUpgrade is
 * empty, so raising the version leaves an existing schema untouched.
 */
package com.evritec.mallorder.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "store.db";
	SQLiteDatabase db;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Every instance opens DB_NAME; the name argument plays no part.
		super(context, DB_NAME, factory, version);
	}

	public static void main(String[] args) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate always builds the table from scratch, even if one with
		// that name already exists.
		db.execSQL("DROP TABLE IF EXISTS " + "storeorder");
		// Every order field is VARCHAR, so amounts and times are stored and read back as strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "storeorder" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_order_id VARCHAR, good_id VARCHAR, add_time VARCHAR, pay_type VARCHAR, type VARCHAR, "
				+ "s_name VARCHAR, address VARCHAR, mobile VARCHAR, goods_amount VARCHAR, "
				+ "send_type VARCHAR, trade_no VARCHAR, cancel_time VARCHAR, cancel_text VARCHAR, "
				+ "good_money VARCHAR, order_money VARCHAR,remark VARCHAR,delivery_no VARCHAR,delivery_price VARCHAR,delivery_txt VARCHAR,yufu VARCHAR,invoice VARCHAR," +
						"invoice_title VARCHAR)");

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
