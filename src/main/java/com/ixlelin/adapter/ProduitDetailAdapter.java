/*
 * Supplies RecyclerView rows for a list of plain strings, inflating ligne_produit_detail and
 * caching its text view and CardView in a ViewHolder. The class is abstract, so a subclass must
 * implement onBindViewHolder to set the text and any click handling on the card.
 */
package com.ixlelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class ProduitDetailAdapter extends RecyclerView.Adapter<ProduitDetailAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; getItemCount returns its current size, so edits made through the caller's
     * reference change the row count.
     */
    private List<String> items;

    public ProduitDetailAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public CardView cardView;
        public ViewHolder (View view) {
            super (view);
            textView = (TextView) view.findViewById(R.id.tv_text);
            cardView = (CardView) view.findViewById(R.id.cv_click);
        }
    }

    @NonNull
    @NotNull
    @Override
    public ProduitDetailAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_produit_detail, parent, false);
        return new ProduitDetailAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
