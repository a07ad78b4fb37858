/*
 * Shows the product list for the current staff member's country as a two-column, paged grid fed by
 * a Firestore query, newest products first. onCreateView inflates the layout, binds views, wires
 * the search button and then builds the adapter, in that order because each step reads fields the
 * one before it set. Each bound card shows the name, thumbnail and commission, and a tap opens the
 * product detail screen.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.ixlelin.holder.DetailViewHolder;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import com.bumptech.glide.Glide;
import shared.tools.common.PriceUtils;

public class MainProduit extends Fragment {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private FirebaseFirestore firestore;
    private View rootView;

    private void setupProductList() {
        // Products are read from <country>/Produit/List, where the country comes from
        // AppState.currentPersonnel, so that must be set before this runs. Products with the same
        // timestamp are ordered by ascending commission.
        Query query = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit").collection("List").orderBy("timestamp", Query.Direction.DESCENDING).orderBy("commission");
        // Documents load 20 per page, and the next page is requested once the user scrolls within
        // 20 items of the end of what is loaded.
        final PagedList.Config options = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(20)
                .setEnablePlaceholders(true)
                .build();

        // Binding to the view's lifecycle makes the adapter start and stop listening with the
        // fragment's view rather than with the fragment itself.
        FirestorePagingOptions<Produit> pagingOptions = new FirestorePagingOptions.Builder<Produit>()
                .setQuery(query, options, Produit.class)
                .setLifecycleOwner(getViewLifecycleOwner())
                .build();
        FirestorePagingAdapter<Produit, DetailViewHolder> adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(pagingOptions) {

            @Override
            protected void onBindViewHolder(@NonNull DetailViewHolder holder, int i, @NonNull final Produit produit) {
                Glide.with(MainProduit.this.getContext()).load(produit.getThumb()).into(holder.imageView);
                holder.text0View.setText(produit.getNom());
                holder.text1View.setText("Commission du produit");
                // The commission is shown only to a member whose code is non-empty; otherwise, or
                // when the product has no commission, the card reads 0 FCFA. The value is narrowed
                // with intValue and then widened to long before formatting.
                if (produit.getCommission() != null && AppState.currentPersonnel.getCode() != null && !AppState.currentPersonnel.getCode().equals("")) {
                    holder.text2View.setText(PriceUtils.formatPrice((long) produit.getCommission().intValue()));
                } else {
                    holder.text2View.setText("0 FCFA");
                }
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainProduit.this.getContext(), MainProduitDetail.class);
                        // The whole Produit is passed to the detail screen as an extra under the
                        // key "produit".
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });

                // This runs on every bind, so the search button appears and the bottom spinner
                // hides as soon as the first product is shown. If the query returns nothing, both
                // stay as the layout left them.
                backButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }

            @NonNull
            @Override
            public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MainProduit.this.getContext()).inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycler_produit);
        backButton = rootView.findViewById(R.id.iv_search);
        firestore = FirebaseFirestore.getInstance();
    }

    private void setupSearchButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MainProduitSearch.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned first, since bindViews and the adapter find their views
        // through it.
        rootView = inflater.inflate(R.layout.main_produit, container, false);
        AppUtils.loadOnlineUser(getContext());
        bindViews();
        setupSearchButton();
        setupProductList();
        return rootView;
    }

}
