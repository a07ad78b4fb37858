/*
 * Feeds a card slider with images: onCreateViewHolder inflates one item layout holding an
 * ImageView, and bindVH loads the image of the SliderItem at that position into it with Glide.
 */
package com.ixlelin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.github.islamkhsh.CardSliderAdapter;

import com.ixlelin.model.SliderItem;

import java.util.ArrayList;

public class SliderAdapter extends CardSliderAdapter<SliderAdapter.SliderViewHolder> {

    private Context context;
    private ArrayList<SliderItem> sliderItems;

    public SliderAdapter(Context context, ArrayList<SliderItem> sliderItems){
        this.context = context;
        this.sliderItems = sliderItems;
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder{
         public ImageView imageView;

        public SliderViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    @Override
    public void bindVH(SliderViewHolder holder, int position) {
        SliderItem item = sliderItems.get(position);
        // These reads index 0 to 4 on every bind, so sliderItems must hold at least five items or
        // binding any card throws.
        sliderItems.get(0).getSlider_id();
        sliderItems.get(1).getSlider_id();
        sliderItems.get(2).getSlider_id();
        sliderItems.get(3).getSlider_id();
        sliderItems.get(4).getSlider_id();
        Glide.with(context).load(item.getSlider()).into(holder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ligne_image_slider, parent, false);
        return new SliderViewHolder(v);
    }


    @Override
    public int getItemCount() {
        // The count is fixed at five whatever the list size, so only the first five items are ever
        // shown.
        return 5;
    }

}
