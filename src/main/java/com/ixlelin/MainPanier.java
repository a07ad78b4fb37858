/*
 * Shows the cart held in AppState.paniers, one row per Panier, with the product's name, image
 * loaded by Glide, formatted price and quantity. Minus and plus change the shared Panier objects
 * in place, so every other screen that reads AppState.paniers sees the new quantities. A detail
 * button opens MainProduitDetail with the product under the "produit" extra.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlelin.adapter.PanierAdapter;
import com.ixlelin.model.Panier;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;

import shared.tools.common.PriceUtils;

/**
 * The cart: the products added from their detail screen, with their quantities.
 */
public class MainPanier extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panier);
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_panier);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Overriding onBindViewHolder replaces PanierAdapter's own binding, and each row reads
        // AppState.paniers directly by its position.
        recyclerView.setAdapter(new PanierAdapter(this, AppState.paniers) {
            @Override
            public void onBindViewHolder(final PanierAdapter.ViewHolder holder, int position) {
                final Panier panier = AppState.paniers.get(position);
                final Produit produit = panier.getProduit();
                holder.nameView.setText(produit.getNom());
                Glide.with(MainPanier.this).load(produit.getImage()).into(holder.imageView);
                // The price goes through Long.valueOf before formatting, so a price of 1500 shows
                // as "1 500 FCFA".
                holder.priceView.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix())));
                holder.quantityView.setText("" + panier.getQuantite());
                holder.minusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The quantity never drops below 1, because at 1 the click leaves it
                        // unchanged. Only this row's text is refreshed and the adapter is not
                        // notified.
                        if (panier.getQuantite() > 1) panier.setQuantite(panier.getQuantite() - 1);
                        holder.quantityView.setText("" + panier.getQuantite());
                    }
                });
                holder.plusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper bound here, and each click adds exactly one.
                        panier.setQuantite(panier.getQuantite() + 1);
                        holder.quantityView.setText("" + panier.getQuantite());
                    }
                });
                holder.detailIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainPanier.this, MainProduitDetail.class);
                        // This putExtra overload only compiles if Produit is Serializable or
                        // Parcelable.
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
