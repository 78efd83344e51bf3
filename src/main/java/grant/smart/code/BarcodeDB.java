/*
 * Stores barcode records in one SQLite table of four text columns: name, content, type and date.
 * Each public call opens the database, runs one query, insert or delete, and closes it again, so
 * no connection stays open between calls and the db field only holds the handle of the call in
 * progress. A version change drops the table and recreates it empty.
 */
package grant.smart.code;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class BarcodeDB {

	//database constants
			public static final String DB_ID = "Barcode.db";
			public static final int DB_VERSION = 1;

			//table constants
			
			public static final String BARCODE_TABLE = "barcode";
			
			public static final String BARCODE_NAME = "barcode_name";
			/**
			 * The *_COL indexes are positions in SELECT * results, which follow the column order
			 * in CREATE_BARCODE_TABLE, so reordering that statement means updating them.
			 */
			public static final int BARCODE_NAME_COL = 0;
			
			public static final String CONTENT = "content";
			public static final int CONTENT_COL = 1;
			
			public static final String TYPE = "type";
			public static final int TYPE_COL = 2;
			
			public static final String DATE = "DATE";
			public static final int DATE_COL = 3;
						
			public static final String CREATE_BARCODE_TABLE =
					"CREATE TABLE " + BARCODE_TABLE + " (" +
							BARCODE_NAME  + " TEXT," +
							CONTENT + " TEXT," +
							TYPE  + " TEXT," +
					        DATE  + " TEXT);";

			public static final String DROP_BARCODE_TABLE =
			      "DROP TABLE IF EXISTS " + BARCODE_TABLE;
			
			public static final String QUERY_BARCODE_TABLE =
					"SELECT * FROM "+BARCODE_TABLE;

			private DBHelper dbHelper;
			private SQLiteDatabase db;


			public BarcodeDB(Context context) {
				dbHelper = new DBHelper(context, DB_ID, null, DB_VERSION);
			}

			
			
			private void openReadableDB() {
				db = dbHelper.getReadableDatabase();
			}

			private void openWriteableDB() {
				db = dbHelper.getWritableDatabase();
			}

			private void closeDB() {
				if (db != null)
					db.close();
			}

			/**
			 * Returns every row in the order SQLite yields them, or an empty list when the table
			 * is empty.
			 */
			public ArrayList<Barcode> getBarcodes() {
				ArrayList<Barcode> barcodes = new ArrayList<Barcode>();

				openReadableDB();
				Cursor cursor = db.rawQuery(QUERY_BARCODE_TABLE, null);
				while (cursor.moveToNext()) {
					Barcode barcode = new Barcode(
										cursor.getString(BARCODE_NAME_COL),
										cursor.getString(CONTENT_COL),
										cursor.getString(TYPE_COL),
										cursor.getString(DATE_COL));												
					barcodes.add(barcode);
				}

				if (cursor != null)
					cursor.close();
				closeDB();

				return barcodes;
			}
			
			/**
			 * Returns the new row id, or -1 if SQLite reports an error; nothing here stops two
			 * identical rows from being stored.
			 */
			public long insertBarcode(Barcode barcode) {
				ContentValues cv = new ContentValues();
				cv.put(BARCODE_NAME, barcode.getName());
				cv.put(CONTENT, barcode.getContent());
				cv.put(TYPE, barcode.getType());
				cv.put(DATE, barcode.getDate());

				openWriteableDB();
				long rowID = db.insert(BARCODE_TABLE, null, cv);
				closeDB();

				return rowID;
			}
			
			/**
			 * A row is removed only when all four fields equal the barcode's, and every such
			 * identical row goes at once; the return value is how many were removed, so 0 means no
			 * match.
			 */
			public int deleteBarcode(Barcode barcode) {
				
				openWriteableDB();
				String where = BARCODE_NAME + " = ? AND "
												+ " " + CONTENT + " = ? AND "
												 + " " + TYPE + " = ? AND "
										 		  + " " + DATE + " = ?";

				String[] whereArgs = { barcode.getName(), barcode.getContent(), barcode.getType(), barcode.getDate() };
				int rowCount = db.delete(BARCODE_TABLE, where, whereArgs);
				closeDB();
				return rowCount;
			}
			
			
			private static class DBHelper extends SQLiteOpenHelper {

				public DBHelper(Context context, String ID,SQLiteDatabase.CursorFactory factory, int version) {
					super(context, ID, factory, version);
				}

				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL(CREATE_BARCODE_TABLE);
					
				}

				/**
				 * Upgrading discards every stored barcode; only the empty table is rebuilt.
				 */
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					Log.d("BARCODE DB", "Upgrading db from version " + oldVersion
			                + " to " + newVersion);
		            Log.d("BARCODE DB", "Deleting all data!");
		            db.execSQL(DROP_BARCODE_TABLE);
		            onCreate(db);
					
				}

			}

		}
