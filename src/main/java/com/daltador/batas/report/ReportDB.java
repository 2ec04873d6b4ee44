/*
 * Owns the SQLite table behind the report screen, with one row per stored transaction. Each row
 * has an autoincrementing _id and text columns for date and time, operator, destination number and
 * amount. ReportProvider inserts rows through storeTxn and reads them through retriveReport.
 */
package com.daltador.batas.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class ReportDB extends SQLiteOpenHelper {

    public static final String COL_DATE_AND_TIME = "col_date_and_time";
    public static final String COL_OPERATOR = "col_operator";
    public static final String COL_DESTINATION_NO = "col_destination_no";
    public static final String COL_AMOUNT = "col_amount";
    /**
     * Named _id because RVAdapter reads this column for item IDs and the report query sorts on it.
     */
    public static final String COL_ID = "_id";

    private static final String DATABASE_NAME = "batham_db";
    private static final String TABLE_NAME = "tbl_report";

    SQLiteDatabase db;

    public ReportDB(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME +
                " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COL_DATE_AND_TIME + " TEXT, " +
                COL_OPERATOR + " TEXT, " +
                COL_DESTINATION_NO + " TEXT, " +
                COL_AMOUNT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    long storeTxn(ContentValues values) {
        db = getWritableDatabase();
        // Returns the new row's _id, or -1 when SQLite rejects the insert.
        return db.insert(TABLE_NAME, null, values);
    }

    Cursor retriveReport(String[] projections, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // No grouping, having or limit is applied; all filtering and ordering come from the
        // caller.
        return getReadableDatabase().query(TABLE_NAME, projections, selection, selectionArgs, null, null, sortOrder, null);
    }
}
