/*
 * Fragment showing a side list of product categories and a paged list of products for the selected
 * one, read from Firestore under the current user's country. onCreateView runs
 * AppUtils.loadOnlineUser first, because every query then reads the country from
 * AppState.currentPersonnel. It fills the side list with placeholder rows and then replaces them
 * with the fetched categories. Tapping a fetched category stores its name, marks its row through
 * selectCategory and rebuilds the paging adapter in loadProducts. selectedLayout and
 * selectedBackground hold the single marked row so the next selection can unmark it.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import shared.tools.common.PriceUtils;
import com.ixlelin.adapter.CategorieSideAdapter;
import com.ixlelin.holder.DetailViewHolder;
import com.ixlelin.model.Categorie;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import java.util.ArrayList;

public class MainCategorie extends Fragment {

    /**
     * Replaced on every category tap; the previous adapter is stopped before being dropped, and
     * onDestroyView stops the current one.
     */
    private FirestorePagingAdapter<Produit, DetailViewHolder> productAdapter;

    private FirebaseFirestore firestore;

    /**
     * Read by position in both adapters' onBindViewHolder through MainCategorie.this.categories,
     * so a new list always comes with a new adapter.
     */
    private ArrayList<Categorie> categories;
    private CategorieSideAdapter categoryAdapter;
    /**
     * Null until the first tap; it is both the whereArrayContains value and the name used to
     * re-mark recycled rows.
     */
    private String selectedCategory;

    private RecyclerView categoryRecycler, productRecycler;
    /**
     * Marker and background of the row currently marked; null before any selection.
     */
    private LinearLayout selectedLayout, selectedBackground;

    private View rootView;

    private void loadProducts() {
        // Products whose "categorie" array contains the selected name, newest first by
        // "timestamp".
        Query query = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit").collection("List").whereArrayContains("categorie", selectedCategory).orderBy("timestamp", Query.Direction.DESCENDING);
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // Pages of 10 documents, with the next page requested when fewer than 10 loaded items
        // remain past the visible ones.
        configBuilder.setPageSize(10);
        configBuilder.setPrefetchDistance(10);

        PagedList.Config config = configBuilder.build();
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();

        // Stops the old adapter so it no longer listens once the new one replaces it.
        if (productAdapter != null) {
            productAdapter.stopListening();
        }
        productAdapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final DetailViewHolder holder, int i, final Produit model) {
                Glide.with(MainCategorie.this.getContext()).load(model.getThumb()).into(holder.imageView);
                holder.text0View.setText(model.getNom());
                holder.text1View.setText("Prix du produit");
                // getPrix is narrowed to int before becoming a Long, so the formatter receives a
                // whole number.
                holder.text2View.setText(PriceUtils.formatPrice(Long.valueOf(model.getPrix().intValue())));

                //show the commission only when a code is set
                if (AppState.currentPersonnel.getCode() != null) {
                    // The commission is narrowed the same way before formatting.
                    holder.text3View.setText("commission " + PriceUtils.formatPrice(Long.valueOf(model.getCommission().intValue())));
                    holder.text3View.setVisibility(View.VISIBLE);
                } else {
                    holder.text3View.setVisibility(View.GONE);
                }

                //click to detail screen
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainCategorie.this.getContext(), MainProduitDetail.class);
                        // Passing the model as an extra compiles only because Produit is
                        // Serializable or Parcelable.
                        intent.putExtra("produit", model);
                        MainCategorie.this.startActivity(intent);
                    }
                });
            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View itemView = LayoutInflater.from(MainCategorie.this.getContext()).inflate(R.layout.ligne_produit, viewGroup, false);
                return new DetailViewHolder(itemView);
            }
        };

        productRecycler.setHasFixedSize(false);
        productRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        productRecycler.setAdapter(productAdapter);
        // Nothing loads until startListening; the first page is fetched after this call.
        productAdapter.startListening();
    }

    /**
     * Ten rows labelled "Chargement" fill the list until loadCategories finishes.
     */
    private void showLoadingCategories() {
        categories = new ArrayList<>();
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));
        categories.add(new Categorie("dfsdf", "Chargement"));

        // Placeholder rows can be tapped and marked, but this adapter never calls loadProducts, so
        // no products load from them.
        categoryAdapter = new CategorieSideAdapter(getContext(), categories) {
            @Override
            public void onBindViewHolder(final ViewHolder holder, int i) {

                final Categorie category = MainCategorie.this.categories.get(i);
                holder.nameView.setText(category.getNom());

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedCategory = category.getNom();
                        selectCategory(holder);
                    }
                });
            }
        };

        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryRecycler.setAdapter(categoryAdapter);
    }

    private void loadCategories() {

        // Fetches every document in country/Produit/Categorie in a single read, with no ordering.
        firestore.collection(AppState.currentPersonnel.getPays())
                .document("Produit")
                .collection("Categorie")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // The screen may have been left while the categories were loading.
                        if (!isAdded()) {
                            return;
                        }
                        if (task.isSuccessful()) {

                            // A fresh list is built; a document without "nom" produces a row with
                            // a null name.
                            categories = new ArrayList<>();
                            for (DocumentSnapshot d : task.getResult()) {

                                String nom = d.getString("nom");
                                categories.add(new Categorie("dfsdf", nom));

                            }

                            // Unlike the placeholder adapter, this one re-marks the selected row
                            // on rebind and loads products on tap.
                            categoryAdapter = new CategorieSideAdapter(getContext(), categories) {
                                @Override
                                public void onBindViewHolder(final ViewHolder holder, int i) {

                                    final Categorie category = MainCategorie.this.categories.get(i);
                                    holder.nameView.setText(category.getNom());
                                    // A recycled row is marked only if it now shows the selected category.
                                    if (selectedCategory != null && selectedCategory.equals(category.getNom())) {
                                        selectCategory(holder);
                                    } else {
                                        holder.selectLayout.setVisibility(View.GONE);
                                    }

                                    holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            selectedCategory = category.getNom();
                                            // The row is marked before loadProducts replaces the
                                            // product adapter.
                                            selectCategory(holder);
                                            loadProducts();
                                        }
                                    });

                                }
                            };
                            categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                            categoryAdapter.notifyDataSetChanged();
                            // Attaching the new adapter replaces the placeholder rows.
                            categoryRecycler.setAdapter(categoryAdapter);

                        } else {
                            // On failure the placeholder rows stay in place.
                            Toast.makeText(getContext(), "Vérifier votre connection internet...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initViews() {
        categoryRecycler = rootView.findViewById(R.id.recycler_categorie);
        productRecycler = rootView.findViewById(R.id.recycler_categorie2);

        firestore = FirebaseFirestore.getInstance();
    }

    private void selectCategory(CategorieSideAdapter.ViewHolder holder) {
        // On the first selection there is no previous row to unmark.
        if (selectedLayout != null) {
            selectedLayout.setVisibility(View.GONE);
            selectedBackground.setBackgroundColor(getResources().getColor(R.color.myWhite));
        }

        holder.selectLayout.setVisibility(View.VISIBLE);
        // The marked and unmarked backgrounds both use myWhite, so only the marker's visibility
        // differs.
        holder.selectBackgroundLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.myWhite));
        // Remembered so the next selectCategory can hide this marker.
        selectedLayout = holder.selectLayout;
        selectedBackground = holder.selectBackgroundLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_categorie, container, false);

        // Runs before initViews and both category loads, which read the country through AppState.
        AppUtils.loadOnlineUser(getContext());

        initViews();
        // Placeholders go in first so the list is not empty while loadCategories waits.
        showLoadingCategories();
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops Firestore updates once the view is gone; productAdapter is null if no category was
        // ever tapped.
        if (productAdapter != null) {
            productAdapter.stopListening();
        }
    }

}
