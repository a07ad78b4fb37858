/*
 * Supplies RecyclerView rows for a list of CategorieItem: onCreateViewHolder inflates
 * ligne_categorie_populaire with the held context and wraps it in a ViewHolder that caches the
 * row's click area, name and image views. The class is abstract, so a subclass must provide
 * onBindViewHolder to fill those views.
 */
package com.ixlelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.R;
import com.ixlelin.model.CategorieItem;

import java.util.List;

public abstract class CategoriePopulaireAdapter extends  RecyclerView.Adapter<CategoriePopulaireAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so getItemCount reflects later changes to the caller's list; a null list
     * makes getItemCount throw.
     */
    private List<CategorieItem> categories;

    public CategoriePopulaireAdapter(Context context, List<CategorieItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RelativeLayout clickLayout;
        public ImageView imageView;
        public ViewHolder (View view) {
            super (view);
            clickLayout = (RelativeLayout) view.findViewById(R.id.rl_click);
            nameView = (TextView) view.findViewById(R.id.tv_nom);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
        }
    }

    @NonNull
    @Override
    public CategoriePopulaireAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_categorie_populaire, parent, false);
        return new CategoriePopulaireAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }
}
