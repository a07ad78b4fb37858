/*
 * Holds four text views, an image and a clickable layout found once in one row's view, and hands
 * clicks to the listener with the row's adapter position and a fixed false flag.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public LinearLayout clickLayout;
    public OnItemToggleListener listener;
    public TextView text0View, text1View, text2View, text3View;

    public ImageView imageView;

    public DetailViewHolder(View itemView) {
        super(itemView);

        text0View = (TextView) itemView.findViewById(R.id.tv_text0);
        text1View = (TextView) itemView.findViewById(R.id.tv_text1);
        text2View = (TextView) itemView.findViewById(R.id.tv_text2);
        text3View = (TextView) itemView.findViewById(R.id.tv_text3);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        clickLayout = (LinearLayout) itemView.findViewById(R.id.llay_click);
    }

    @Override
    public void onClick(View view) {
        // The constructor registers this holder on no view, so onClick runs only once something
        // sets it as a click listener, and listener must be non-null by then.
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
