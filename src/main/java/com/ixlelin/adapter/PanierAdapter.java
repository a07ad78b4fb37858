/*
 * Supplies RecyclerView rows for a list of Panier, inflating ligne_panier and caching name, image,
 * price, quantity and minus, plus and detail icons in a ViewHolder. The class is abstract, so a
 * subclass must implement onBindViewHolder, which is where row contents and icon click handling
 * must be set up.
 */
package com.ixlelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.R;
import com.ixlelin.model.Panier;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class PanierAdapter extends RecyclerView.Adapter<PanierAdapter.ViewHolder> {

    private List<Panier> paniers;
    /**
     * Shared with the caller by reference; after changing that list, the adapter's notify methods
     * must be called for the rows to refresh.
     */
    private Context context;

    public PanierAdapter(Context context, List<Panier> paniers) {
        this.context = context;
        this.paniers = paniers;
    }

    public class ViewHolder extends  RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public TextView priceView;
        public ImageView minusIcon;
        public ImageView plusIcon;
        public TextView quantityView;
        /**
         * Only looked up here; no listeners are attached in this class, so the quantity controls
         * do nothing until a subclass wires them.
         */
        public ImageView detailIcon;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_nom);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            priceView = (TextView) view.findViewById(R.id.tv_prix);
            minusIcon = (ImageView) view.findViewById(R.id.iv_mois);
            plusIcon = (ImageView) view.findViewById(R.id.iv_plus);
            quantityView= (TextView) view.findViewById(R.id.tv_quantite);
            detailIcon = (ImageView) view.findViewById(R.id.iv_detail);
        }
    }

    @NonNull
    @NotNull
    @Override
    public PanierAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_panier, parent, false);
        PanierAdapter.ViewHolder viewHolder = new PanierAdapter.ViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return paniers.size();
    }
}
