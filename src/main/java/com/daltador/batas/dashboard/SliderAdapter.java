/*
 * Supplies the main screen's image slider with twelve pages, each showing a fixed drawable chosen
 * by position. The slider library calls onCreateViewHolder to inflate one item layout and
 * onBindViewHolder to set its image. getCount keeps positions within 0 to 11, and any other
 * position would fall back to the first image.
 */
package com.daltador.batas.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltador.batas.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapter extends
        SliderViewAdapter<SliderAdapter.SliderAdapterVH> {

    private Context context;
    public SliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null root, so the item view is created without layout parameters from
        // the parent.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        // Positions 0 to 11 each map to their own drawable; the default branch repeats position
        // 0's image.
        switch (position) {
            case 0:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_muktinath);
                break;
            case 1:
                viewHolder.imageViewBackground.setImageResource(R.drawable.ic_global_ime);
                break;
            case 2:
                viewHolder.imageViewBackground.setImageResource(R.drawable.nmb_third);
                break;
            case 3:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_investment_bank);
                break;
            case 4:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_kumari_third);
                break;
            case 5:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_machapuchure_bank);
                break;
            case 6:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_mega);
                break;
            case 7:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_civil);
                break;
            case 8:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_nicasia);
                break;
            case 9:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_everest_third);
                break;
            case 10:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_bankofktm);
                break;
            case 11:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_prabhu_bank);
                break;
            default:
                viewHolder.imageViewBackground.setImageResource(R.drawable.icon_muktinath);
                break;
        }
    }

    @Override
    public int getCount() {
        // Must match the number of explicit cases in onBindViewHolder; raising it without adding
        // cases makes the new pages repeat the default image.
        return 12;
    }

    /**
     * Holds the image and caption views, looked up once when each item is inflated.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
