/*
 * Shows a list of Produit using the same ligne_produit row as ProduitAdapter: thumbnail, name,
 * price and an optional commission line, with a tap opening MainProduitDetail with the product as
 * the "produit" extra. It differs in three ways: the commission shows whenever the user's code is
 * non-null, the launch intent carries FLAG_ACTIVITY_NEW_TASK, and every bind fades the row in.
 * Binding reads AppState.currentPersonnel, which must be set beforehand.
 */
package com.ixlelin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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

public class ProduitOptionAdapter extends RecyclerView.Adapter<ProduitOptionAdapter.ViewHolder> {
    private List<Produit> produits;
    private Context context;

    public ProduitOptionAdapter(Context context, List<Produit> produits, String type, Activity activity) {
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
            labelView = (TextView) view.findViewById(R.id.tv_text1);
            priceView = (TextView) view.findViewById(R.id.tv_text2);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            commissionView = (TextView) view.findViewById(R.id.tv_text3);
            clickLayout = (LinearLayout) view.findViewById(R.id.llay_click);
            nameView= (TextView) view.findViewById(R.id.tv_text0);
        }
    }

    /**
     * Animates alpha from 0 to 1 over 500 ms; called on every bind, so rows re-bound while
     * scrolling fade in again.
     */
    private void fadeIn(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    @Override
    public void onBindViewHolder(@NonNull  ViewHolder holder, int i) {
        Produit produit = produits.get(i);
        Glide.with(context).load(produit.getThumb()).into(holder.imageView);
        holder.nameView.setText(produit.getNom());
        holder.labelView.setText("Prix du produit");
        // intValue narrows the price to int before it is widened to long for formatting.
        holder.priceView.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));
        // Unlike ProduitAdapter, only null hides the commission; an empty code still shows it.
        if (AppState.currentPersonnel.getCode() != null) {
            holder.commissionView.setText("commission " + PriceUtils.formatPrice(Long.valueOf(produit.getCommission().intValue())));
            holder.commissionView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not keep a commission line from a previous
            // product.
            holder.commissionView.setVisibility(View.GONE);
        }
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainProduitDetail.class);
                intent.putExtra("produit", produit);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity,
                // for example an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Runs after all fields are set, so the fade reveals the row's final content.
        fadeIn(holder.itemView);
    }

    @NonNull
    @NotNull
    @Override
    public ProduitOptionAdapter.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_produit, parent, false);
        return new ProduitOptionAdapter.ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return produits.size();
    }
}
