/*
 * A dialog fragment that inflates the bill_detail_header layout and keeps a reference to its
 * RecyclerView, found in onViewCreated. A private adapter type with a nested view holder is
 * declared for bill detail rows.
 */
package com.daltador.batas.nea_bill_payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.R;

public class NEABankDetailsFragment extends DialogFragment {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.bill_detail_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field stays null until this runs, after onCreateView has returned the inflated view.
        recyclerView = view.findViewById(R.id.recyclerView);

    }

    private class BillDetailAdapter extends RecyclerView.Adapter<BillDetailAdapter.Holder>{

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }

        class Holder extends RecyclerView.ViewHolder {

            Holder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

}
