/*
 * Looks up the name, client, count and price texts, two icons and the clickable layout of one row
 * once, and reports a click to the listener as the row's adapter position.
 */
package com.ixlelin.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.OnItemToggleListener;
import com.ixlelin.R;

public class CommandeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nomText, clientText, countText, prixText;
    public ImageView iconImage, secondIconImage;
    public LinearLayout clickLayout;
    public OnItemToggleListener listener;


    /**
     * findViewById returns null for any id the inflated row layout lacks, so a field is usable
     * only when the layout has that id.
     */
    public CommandeViewHolder(View itemView) {
        super(itemView);

        nomText = (TextView) itemView.findViewById(R.id.tv_nom);
        clientText = (TextView) itemView.findViewById(R.id.tv_client);
        iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
        secondIconImage = (ImageView) itemView.findViewById(R.id.iv_icon2);
        countText = (TextView) itemView.findViewById(R.id.tv_count);
        clickLayout = (LinearLayout) itemView.findViewById(R.id.llay_click);
        prixText = (TextView) itemView.findViewById(R.id.tv_prix);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) when the holder's position can't
        // be determined, so the listener may receive -1.
        this.listener.onItemToggled(view, getAdapterPosition(), false);
    }
}
