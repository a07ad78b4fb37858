/*
 * Holds the two text views of a row and reports a click through the listener as the row's adapter
 * position and false.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class TextPairViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView firstText, secondText;
    public OnItemToggleListener listener;

    public TextPairViewHolder(View itemView) {
        super(itemView);

        firstText = (TextView) itemView.findViewById(R.id.tv_text1);
        secondText = (TextView) itemView.findViewById(R.id.tv_text2);
    }

    @Override
    public void onClick(View view) {
        // listener has to be assigned before the first click, otherwise this call throws
        // NullPointerException.
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
