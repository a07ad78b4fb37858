/*
 * Caches the name text and card views of one list row for binding, and forwards a click on the row
 * to the listener with the row's adapter position.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nomText;
    public CardView cardView;
    public OnItemToggleListener listener;


    public CardViewHolder(View itemView) {
        super(itemView);

        nomText = (TextView) itemView.findViewById(R.id.tv_nom);
        cardView = (CardView) itemView.findViewById(R.id.cv_click);
    }

    @Override
    public void onClick(View view) {
        // listener must be assigned before a click arrives, and the third argument is always
        // false.
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
