/*
 * Exposes the rows of an Android Cursor to a RecyclerView. Subclasses create the view holders and
 * bind one row at a time, while this base class counts rows, reads row IDs from the _id column and
 * moves the cursor to each position before handing it over. A new cursor arrives through
 * swapCursor, which moves the observer to it, recomputes the ID column index and tells the
 * RecyclerView to redraw every item.
 */
package com.daltador.batas.report;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

abstract class RVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private Cursor cursor;
    private DataSetObserver dataSetObserver;
    /**
     * False whenever no cursor is held; the count and ID lookups then report nothing, and binding
     * throws.
     */
    private boolean dataValid;
    /**
     * Index of ReportDB.COL_ID in the current cursor, or -1 when there is no cursor or the lookup
     * threw.
     */
    private int rowColID;

    private static final String TAG = "RVAdapter";

    public RVAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = (cursor != null);

        try {
            this.rowColID = dataValid ? cursor.getColumnIndex(ReportDB.COL_ID) : -1;
        }
        catch(Exception e) {
            this.rowColID = -1;
        }
        this.dataSetObserver = new NotifyDataSetObserver();

        if (cursor != null) {
            cursor.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public int getItemCount() {
        if(dataValid && cursor!=null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Moving the cursor here shifts its shared position, which is why onBindViewHolder
        // repositions it before every bind.
        if(dataValid && cursor!=null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowColID);
        }
        return 0;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Called with the cursor already moved to position, so implementations read the row's columns
     * directly.
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if(!dataValid) {
            throw new IllegalStateException("Data not Valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move to position " + position);
        }

        onBindViewHolder(holder, cursor, position);

    }

    class NotifyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    public Cursor swapCursor(Cursor cursor) {
        // Passing in the cursor already held returns null and skips the redraw.
        if(cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        if(oldCursor!=null && dataSetObserver!=null) {
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        this.cursor = cursor;
        if(this.cursor!=null) {
            if(dataSetObserver!=null) {
                this.cursor.registerDataSetObserver(dataSetObserver);
            }
            this.rowColID = this.cursor.getColumnIndex(ReportDB.COL_ID);
            this.dataValid = true;
            notifyDataSetChanged();
        } else {
            this.rowColID = -1;
            this.dataValid = false;

            notifyDataSetChanged();
        }

        // The old cursor is handed back unclosed, so closing it is up to the caller.
        return oldCursor;

    }

}
