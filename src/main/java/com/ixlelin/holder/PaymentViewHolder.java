/*
 * Keeps three text views, a payment image and a clickable layout from one row so binding needs no
 * further lookups, and forwards clicks to the listener with the row's adapter position.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    public LinearLayout clickLayout;
    public OnItemToggleListener listener;
    public TextView text1View, text2View, text3View;

    public ImageView paymentImage;

    /**
     * Each lookup yields null when the row layout lacks that id, so the matching field must be
     * checked before use.
     */
    public PaymentViewHolder(View itemView) {
        super(itemView);

        text1View = (TextView) itemView.findViewById(R.id.tv_text1);
        text2View = (TextView) itemView.findViewById(R.id.tv_text2);
        text3View = (TextView) itemView.findViewById(R.id.tv_text3);

        paymentImage = (ImageView) itemView.findViewById(R.id.iv_payement);
        clickLayout = (LinearLayout) itemView.findViewById(R.id.llay_click);
    }

    @Override
    public void onClick(View view) {
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
