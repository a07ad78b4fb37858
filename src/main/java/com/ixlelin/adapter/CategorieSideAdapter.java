/*
 * Supplies RecyclerView rows for a list of Categorie, inflating ligne_categorie_side and caching
 * the row's click area, name and two selection layouts in a ViewHolder. The class is abstract, so
 * a subclass must implement onBindViewHolder, including whatever use it makes of the selection
 * layouts.
 */
package com.ixlelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.R;
import com.ixlelin.model.Categorie;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class CategorieSideAdapter extends RecyclerView.Adapter<CategorieSideAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size on each call, so a null list
     * throws there.
     */
    private List<Categorie> categories;


    public CategorieSideAdapter(Context context, List<Categorie> categories) {
        this.context = context;
        this.categories = categories;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public LinearLayout clickLayout;
        public LinearLayout selectLayout;
        public LinearLayout selectBackgroundLayout;

        public ViewHolder (View view) {
            super (view);
            clickLayout = (LinearLayout) view.findViewById(R.id.llay_click);
            nameView = (TextView) view.findViewById(R.id.tv_nom);
            selectLayout = (LinearLayout) view.findViewById(R.id.llay_select);
            // These lookups return null if the inflated layout has no view with that ID, and the
            // cast then passes silently until first use.
            selectBackgroundLayout = (LinearLayout) view.findViewById(R.id.llay_selectBackground);
        }
    }

    @NonNull
    @NotNull
    @Override
    public CategorieSideAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_categorie_side, parent, false);
        return new CategorieSideAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }
}
