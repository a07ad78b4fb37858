/*
 * Caches the name and number texts and the clickable layout of one row, and passes clicks to the
 * listener with the row position.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nomText, numberText;
    public LinearLayout clickLayout;
    public OnItemToggleListener listener;


    public NumberViewHolder(View itemView) {
        super(itemView);

        clickLayout = (LinearLayout) itemView.findViewById(R.id.llay_click);
        nomText = (TextView) itemView.findViewById(R.id.tv_nom);
        numberText = (TextView) itemView.findViewById(R.id.tv_number);

    }


    @Override
    public void onClick(View view) {
        // If the holder's position can't be determined, for example for a removed row, the
        // listener receives -1 (RecyclerView.NO_POSITION).
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
