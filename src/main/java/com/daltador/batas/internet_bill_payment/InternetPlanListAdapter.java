/*
 * Shows renewal plans in a RecyclerView, one row per plan with its name and amount, and reports
 * clicks and list sizes to listeners the screen sets. ListAdapter uses DIFF_CALLBACK to match rows
 * by plan ID and rebind only rows whose content changed. The click listener must be set before any
 * row is clicked, while the change listener is optional.
 */
package com.daltador.batas.internet_bill_payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.R;
import com.daltador.batas.singleton.VianetUser;

import java.util.List;

public class InternetPlanListAdapter extends ListAdapter<VianetUser.RenewalPlan, InternetPlanListAdapter.ItemViewHolder> {

    private static final DiffUtil.ItemCallback<VianetUser.RenewalPlan> DIFF_CALLBACK = new DiffUtil.ItemCallback<VianetUser.RenewalPlan>() {
        @Override
        public boolean areItemsTheSame(@NonNull VianetUser.RenewalPlan oldItem, @NonNull VianetUser.RenewalPlan newItem) {
            // Rows count as the same item when plan IDs match; getPlanId must not return null for
            // the old item.
            return oldItem.getPlanId().equals(newItem.getPlanId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull VianetUser.RenewalPlan oldItem, @NonNull VianetUser.RenewalPlan newItem) {
            // Content comparison relies on RenewalPlan.equals, which decides whether a matched row
            // is rebound.
            return oldItem.equals(newItem);
        }
    };

    private OnItemClickListener onItemClickListener;
    private OnItemChangeListener onItemChangeListener;

    public InternetPlanListAdapter() {
        super(DIFF_CALLBACK);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_plan_list, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        VianetUser.RenewalPlan renewalPlan = getItem(position);
        holder.planName.setText(renewalPlan.getPlanName());
        holder.planAmount.setText(String.format("Rs. %s", renewalPlan.getPlanAmount()));
        // The position is read at click time, not bind time, so the listener gets the plan now at
        // that row even after the list has shifted.
        holder.itemView.setOnClickListener(view -> onItemClickListener.onItemClicked(getItem(holder.getAdapterPosition())));
    }

    @Override
    public void submitList(@Nullable List<VianetUser.RenewalPlan> list) {
        super.submitList(list);
        if (list != null && onItemChangeListener != null) {
            onItemChangeListener.onItemChanged(list.size());
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView planName, planAmount;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.planName);
            planAmount = itemView.findViewById(R.id.planAmount);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(VianetUser.RenewalPlan renewalPlan);
    }

    public interface OnItemChangeListener {
        void onItemChanged(int listCount);
    }
}
