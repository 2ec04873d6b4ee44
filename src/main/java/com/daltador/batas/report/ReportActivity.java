/*
 * Lists stored transaction reports, newest first, in a RecyclerView. onCreate sets up the toolbar,
 * the divider and an adapter that starts without a cursor, then starts loader 0. That loader
 * queries ReportProvider.Report_URI sorted by descending _id. Each finished load switches between
 * the column labels and the empty-list message, then swaps the cursor into the adapter. onResume
 * restarts the same loader, so the list is queried again whenever the screen returns to the
 * foreground.
 */
package com.daltador.batas.report;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.R;

public class ReportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView reportList;
    private Toolbar toolbar;
    private ReportAdapter adapter;
    private LinearLayout noTransactionMsg, label;
    private static final String TAG = "ReportActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ActivityCompat.getColor(this, R.color.PrimaryDarkColor));
        }
        setContentView(R.layout.activity_report);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noTransactionMsg = findViewById(R.id.noTransactionMsg);
        label = findViewById(R.id.label);
        reportList = findViewById(R.id.reportList);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        reportList.addItemDecoration(dividerItemDecoration);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        // A null cursor makes the adapter report zero items until the first load arrives.
        adapter = new ReportAdapter(this, null);
        reportList.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so on the first visit the loader is started and
        // then restarted; both use this activity's callbacks.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                ReportProvider.Report_URI,
                null, null, null, ReportDB.COL_ID + " desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.i(TAG, "onLoadFinished: " + cursor);
        // An empty result shows the no-transaction message and hides the column labels. The cursor
        // goes to the adapter either way, so no rows from an earlier result stay.
        if(cursor.getCount() == 0) {
            label.setVisibility(View.GONE);
            noTransactionMsg.setVisibility(View.VISIBLE);
        }
        else {
            label.setVisibility(View.VISIBLE);
            noTransactionMsg.setVisibility(View.GONE);
        }
        // The previous cursor returned by swapCursor is ignored, because the loader manages the
        // cursors it delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops the cursor the loader is releasing and then reports no items.
        adapter.swapCursor(null);
    }

    class ReportAdapter extends RVAdapter<ReportAdapter.ViewHolder> {

        ReportAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item_view, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ReportAdapter.ViewHolder holder, Cursor cursor, int position) {
            // Column indexes are looked up by name on each bind, so the query must return these
            // three columns, as the null projection does.
            holder.amount.setText(cursor.getString(cursor.getColumnIndex(ReportDB.COL_AMOUNT)));
            holder.date.setText(cursor.getString(cursor.getColumnIndex(ReportDB.COL_DATE_AND_TIME)));
            holder.receiver.setText(cursor.getString(cursor.getColumnIndex(ReportDB.COL_DESTINATION_NO)));
            // Serial numbers follow display order, not the row ID: the newest row, at position 0,
            // shows 1.
            holder.sn.setText(String.valueOf(position + 1));
            // Row colours alternate by position: even positions such as 0 and 2 get "#c3c9c9", and
            // odd ones get "#fffff0".
            holder.mainLayout.setBackgroundColor(Color.parseColor(position%2 == 0 ? "#c3c9c9" : "#fffff0"));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView date, receiver, amount, sn;
            LinearLayout mainLayout;
            ViewHolder(View v) {
                super(v);
                sn = v.findViewById(R.id.sn);
                date = v.findViewById(R.id.date);
                receiver = v.findViewById(R.id.receiver);
                amount = v.findViewById(R.id.amount);
                mainLayout = v.findViewById(R.id.mainLayout);
            }
        }

    }
}
