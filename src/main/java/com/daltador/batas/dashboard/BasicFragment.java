/*
 * Shows one category of operators as a three-column grid of cards and opens the matching payment
 * screen when a card is tapped. A caller builds the fragment through newInstance, which stores a
 * category key in the arguments; onViewCreated reads that key, asks RuntimeRecharge.getOperators
 * for the list and hands it to the inner adapter. The adapter binds each operator's title and icon
 * into an OperatorHolder, whose click handler switches on the operator number to choose the screen
 * to start.
 */
package com.daltador.batas.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltador.batas.R;
import com.daltador.batas.internet_bill_payment.InternertActivity;
import com.daltador.batas.internet_bill_payment.SubisuActivity;
import com.daltador.batas.nea_bill_payment.NEABillsPayment;
import com.daltador.batas.recharge.RechargeActivity;
import com.daltador.batas.singleton.NEA;
import com.daltador.batas.singleton.RuntimeRecharge;

import java.util.ArrayList;

public class BasicFragment extends Fragment {
    private static final String TAG = "BasicFragment";
    /**
     * Argument key under which newInstance stores the category and onViewCreated reads it back.
     */
    public static final String KEY_STATE = "key_state";


    /**
     * Puts the key in the arguments bundle rather than a field, so the framework restores it when
     * it recreates the fragment through the empty constructor.
     */
    public static BasicFragment newInstance(int key_state) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, key_state);
        BasicFragment basicFragment = new BasicFragment();
        basicFragment.setArguments(bundle);
        return basicFragment;
    }

    /**
     * Empty public constructor the framework uses to recreate the fragment; all its state comes
     * from the arguments.
     */
    public BasicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView operatorList = view.findViewById(R.id.basic_frag_operator_list);
        operatorList.setHasFixedSize(true);
        // Three cards per row; fixed size tells the list that adapter changes do not alter its own
        // dimensions.
        operatorList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        operatorList.setAdapter(adapter);
        // Relies on newInstance having set the arguments; the stored key picks which operator list
        // is loaded, for example TOPUP_STATE for the first tab.
        adapter.updateValue(RuntimeRecharge.getOperators(getArguments().getInt(KEY_STATE)));
    }

    /**
     * Starts with an empty list, so getItemCount returns 0 until updateValue supplies data.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<RuntimeRecharge> operators = new ArrayList<>();

        /**
         * Keeps the given list reference rather than a copy, then redraws every row because no
         * finer change notification is sent.
         */
        private void updateValue(ArrayList<RuntimeRecharge> list) {
            operators = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OperatorHolder(LayoutInflater.from(getActivity()).inflate(R.layout.operator_view, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The operator is captured by the click lambda below, so each card starts the screen
            // for the operator it was last bound to.
            RuntimeRecharge operator = operators.get(position);
            ((OperatorHolder) holder).operatorName.setText(operator.getTitle());
            ((OperatorHolder) holder).operatorImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), operator.getOperatorIcon()));
            ((OperatorHolder) holder).operator_cardVeiw.setOnClickListener(view -> ((OperatorHolder) holder).startPaymentActivity(operator.getOperatorNo()));
        }

        @Override
        public int getItemCount() {
            return operators.size();
        }

        /**
         * Caches the icon, title and card views of one grid cell so binding does not search the
         * layout again.
         */
        class OperatorHolder extends RecyclerView.ViewHolder {
            ImageView operatorImage;
            TextView operatorName;
            CardView operator_cardVeiw;

            public OperatorHolder(View view) {
                super(view);
                operatorImage = view.findViewById(R.id.operatorIcon);
                operatorName = view.findViewById(R.id.operatorName);
                operator_cardVeiw = view.findViewById(R.id.operator_cardVeiw);
            }

            /**
             * Three of the named codes share InternertActivity and differ only in the "internet"
             * extra, one opens SubisuActivity with no extra, and "NEA" passes a fresh NEA object
             * to the bill screen.
             */
            private void startPaymentActivity(String navigator) {
                switch (navigator) {
                    case "NEA":
                        startActivity(new Intent(getActivity(), NEABillsPayment.class).putExtra("NEA", new NEA())); //nea bill payments
                        break;
                    case "VIANET": //vianet internet
                        Intent vianet=new Intent(getActivity(), InternertActivity.class);
                        vianet.putExtra("internet","vianet");
                        startActivity(vianet);
                        break;
                    case "WORLDLINK": //worldlink internet
                        Intent worldlink=new Intent(getActivity(), InternertActivity.class);
                        worldlink.putExtra("internet","worldlink");
                        startActivity(worldlink);
                        break;
                    case "SUBISU": //subisu internet
                        Intent subisu=new Intent(getActivity(), SubisuActivity.class);
                        startActivity(subisu);
                        break;
                    case "MEROTV": //mero tv
                        Intent mero=new Intent(getActivity(), InternertActivity.class);
                        mero.putExtra("internet","meroTV");
                        startActivity(mero);
                        break;
                    default:
                        // Every other code lands here; the operator is looked up again by this
                        // holder's adapter position and sent under the RuntimeRecharge simple
                        // class name, which the receiving screen must use to read it.
                        startActivity(new Intent(getActivity(), RechargeActivity.class)
                                .putExtra(RuntimeRecharge.class.getSimpleName(), operators.get(getAdapterPosition())));
                }
            }
        }
    }
}
