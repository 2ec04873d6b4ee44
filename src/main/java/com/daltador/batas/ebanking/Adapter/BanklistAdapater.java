/*
 * Shows a list of EBank rows in a RecyclerView, each with a logo loaded from its image URL, a name
 * and a radio button, and tracks one selected position. Tapping a row stores its position and
 * rebinds every row, so only that row's radio is checked. getSelectedItem then returns the chosen
 * bank, or null before any tap.
 */
package com.daltador.batas.ebanking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.daltador.batas.R;
import com.daltador.batas.ebanking.model.RoomModels.EBank;

import java.util.List;

public class BanklistAdapater extends RecyclerView.Adapter<BanklistAdapater.BankListViewHolder> {
    private static final String TAG = "BanklistAdapater";
    /**
     * Index into ebankinglist of the tapped row. -1 means no row has been chosen yet, which
     * getSelectedItem turns into null.
     */
    private int selectedPos = -1;
    private List<EBank> ebankinglist;
    private LayoutInflater inflater;

    public BanklistAdapater(Context ctx, List<EBank> bankreq) {
        inflater = LayoutInflater.from(ctx);
        // The caller's list is kept by reference, so later changes to it show only after the
        // adapter is notified.
        ebankinglist = bankreq;
    }

    @NonNull
    @Override
    public BankListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View ebank_row_view = inflater.inflate(R.layout.ebanking_banklist_viewholder_layout, parent, false);
        return new BankListViewHolder(ebank_row_view);
    }

    @Override
    public void onBindViewHolder(@NonNull BankListViewHolder holder, int position) {
        holder.ebanking_logo.setImageURI(ebankinglist.get(position).getImageUrl());
        holder.ebanking_name.setText(ebankinglist.get(position).getBankname());
        // The row view carries its current position as a tag. The click listener reads the index
        // from the tag, and every bind rewrites it.
        holder.rootView.setTag(position);
        holder.ebanking_radio.setChecked(position == selectedPos);
        // notifyDataSetChanged rebinds all rows, which unchecks the old radio and checks the new
        // one in a single pass.
        holder.rootView.setOnClickListener(v -> {
            selectedPos = (int) v.getTag();
            notifyDataSetChanged();
        });
    }

    public EBank getSelectedItem() {
        // Callers must handle null until a row has been tapped.
        if (selectedPos == -1) return null;
        return ebankinglist.get(selectedPos);
    }

    @Override
    public int getItemCount() {
        return ebankinglist.size();
    }

    /**
     * Holds the row's child views so that each bind reuses them instead of looking them up again.
     */
    class BankListViewHolder extends RecyclerView.ViewHolder {
        TextView eBankCode;
        SimpleDraweeView ebanking_logo;
        TextView ebanking_name;
        RadioButton ebanking_radio;
        View rootView;

        public BankListViewHolder(@NonNull View viewHolderView) {
            super(viewHolderView);
            ebanking_logo = viewHolderView.findViewById(R.id.ebanking_logo);
            ebanking_name = viewHolderView.findViewById(R.id.ebanking_name);
            ebanking_radio = viewHolderView.findViewById(R.id.ebanking_radioBtn);
            rootView = viewHolderView.findViewById(R.id.rootView);
        }
    }
}
