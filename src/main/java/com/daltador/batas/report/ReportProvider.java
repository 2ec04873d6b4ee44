/*
 * Exposes the report table through a content URI so the report screen can read it with a
 * CursorLoader. A query on the report URI runs against ReportDB and registers the cursor for
 * change notifications on that URI. An insert stores the row and fires that notification, which
 * makes open loaders reload.
 */
package com.daltador.batas.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportProvider extends ContentProvider {

    private static final String PROVIDER_NAME = "com.daltador.batas.report_provider";
    public static final Uri Report_URI = Uri.parse("content://" + PROVIDER_NAME + '/' + "report");

    private static final int Report = 0;
    public static final String REPORT = "report";

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact report path matches; any other URI maps to NO_MATCH, so queries return
        // null and inserts store nothing.
        uriMatcher.addURI(PROVIDER_NAME, REPORT, Report);
    }

    private Context context;
    private ReportDB database;

    private static final String TAG = "ReportProvider";

    @Override
    public boolean onCreate() {
        context = getContext();
        database = new ReportDB(context);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Log.i(TAG, "query: " + (uriMatcher.match(uri) == Report));
        Cursor cursor = null;
        if(uriMatcher.match(uri) == Report) {
            cursor = database.retriveReport(projection, selection, selectionArgs, sortOrder);
        }
        if(cursor!=null && context!=null)
            cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Uri returnUri = null;
        if(uriMatcher.match(uri) == Report) {
            long returnedId = database.storeTxn(values);

            // The returned URI is Report_URI with the new row ID appended, so row 7 gives a URI
            // ending in /report/7.
            returnUri = ContentUris.withAppendedId(Report_URI, returnedId);
            // The notification goes to the incoming URI, which matched the report path, so cursors
            // registered in query see the change.
            context.getContentResolver().notifyChange(uri, null);
        }
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
