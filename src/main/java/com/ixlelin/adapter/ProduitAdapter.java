/*
 * Shows a list of Produit as ligne_produit rows, each with thumbnail, name, price and, for a user
 * holding a code, a commission line. onBindViewHolder fills a cached ViewHolder for position i,
 * reading AppState.currentPersonnel to decide on the commission, and tapping the row opens
 * MainProduitDetail with that product passed as the "produit" extra. AppState.currentPersonnel
 * must therefore be set, for example by AppUtils.loadOnlineUser, before any row is bound.
 */
package com.ixlelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlelin.MainProduitDetail;
import com.ixlelin.R;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import shared.tools.common.PriceUtils;

public class ProduitAdapter extends RecyclerView.Adapter<ProduitAdapter.ViewHolder> {
    private List<Produit> produits;
    private Context context;

    public ProduitAdapter(Context context, List<Produit> produits) {
        this.context = context;
        this.produits = produits;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout clickLayout;
        public ImageView imageView;
        public TextView nameView;
        public TextView labelView;
        public TextView priceView;
        public TextView commissionView;
        public ViewHolder (View view) {
            super (view);
            nameView = (TextView) view.findViewById(R.id.tv_text0);
            labelView = (TextView) view.findViewById(R.id.tv_text1);
            priceView = (TextView) view.findViewById(R.id.tv_text2);
            commissionView = (TextView) view.findViewById(R.id.tv_text3);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            clickLayout = (LinearLayout) view.findViewById(R.id.llay_click);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int i) {
        // i comes from RecyclerView and is always below getItemCount, so it indexes produits
        // directly.
        Produit produit = produits.get(i);
        // Glide loads the thumbnail asynchronously; targeting the same ImageView replaces any
        // earlier request left on a recycled row.
        Glide.with(context).load(produit.getThumb()).into(holder.imageView);
        holder.nameView.setText(produit.getNom());
        holder.labelView.setText("Prix du produit");
        // intValue narrows the price to int before Long.valueOf widens it again for
        // PriceUtils.formatPrice.
        holder.priceView.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));
        // The commission is shown only when the code is both non-null and non-empty; a null code
        // or "" hides it.
        if (AppState.currentPersonnel.getCode() != null && !AppState.currentPersonnel.getCode().equals("")) {
            holder.commissionView.setText("commission " + PriceUtils.formatPrice(Long.valueOf(produit.getCommission().intValue())));
            holder.commissionView.setVisibility(View.VISIBLE);
        } else {
            // Setting GONE explicitly matters because a recycled row may still be VISIBLE from an
            // earlier bind.
            holder.commissionView.setVisibility(View.GONE);
        }
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainProduitDetail.class);
                // The product captured for this position is sent as an extra, which compiles only
                // because Produit fits one of putExtra's Serializable or Parcelable overloads.
                intent.putExtra("produit", produit);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @NotNull
    @Override
    public ProduitAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_produit, parent, false);
        return new ProduitAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return produits.size();
    }
}
