/*
 * Lists the products of one category, named by the "categorie" intent extra, as a two-column paged
 * grid read from Firestore, newest first. onCreate binds views, reads the category, wires the back
 * button and then builds the query, in that order because the query depends on what readCategory
 * stored. Four known categories are widened to a list of related names and matched with
 * array-contains-any, while any other name is matched exactly. Each card shows the price and
 * optionally the commission, and a tap opens the detail screen.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import shared.tools.common.PriceUtils;

public class MainProduitCategorie extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView categorieLabel;
    private FirebaseFirestore firestore;
    private String categorie;
    private ArrayList<String> souscategories;
    /**
     * This stays null for unrecognised categories and is set to true only for the four known ones.
     * It is never set to false.
     */
    private Boolean knowCategorie;

    // The parent category itself is listed along with its sub-categories
    private void populateSubCategorties() {
        // The list is rebuilt on each call. It is filled only for the four names that readCategory
        // accepts, so it is never empty when the query uses it.
        this.souscategories = new ArrayList<>();
        if (categorie.equals("Electromenager")) {
            this.souscategories.add("Séchages, Climatisations");
            this.souscategories.add("Réfrigérateur Et Congélateurs");
            souscategories.add("Cuisine");
            this.souscategories.add("Electromenager");
        } else if (categorie.equals("Electronique")) {
            this.souscategories.add("Electronique");
        } else if (categorie.equals("Sport")) {
            this.souscategories.add("Santé");
            this.souscategories.add("Sport Et Dégraissage");
            this.souscategories.add("Sport");
        } else if (categorie.equals("Informatique")) {
            this.souscategories.add("Informatique");
        }
    }

    private void readCategory() {
        // The launching intent must carry a "categorie" string extra, because the value is
        // dereferenced on the next lines.
        categorie = getIntent().getExtras().getString("categorie");
        categorieLabel.setText(categorie);
        if (categorie.equals("Electromenager") ||
                categorie.equals("Electronique") ||
                categorie.equals("Sport") ||
                categorie.equals("Informatique")
        ) {
            knowCategorie = true;
            populateSubCategorties();
        } else {
            categorieLabel.setText(categorie);
        }
    }

    private void setupProductList() {
        Query query;
        // The null check must come before unboxing, since knowCategorie stays null for other
        // categories. For Sport, a product matches if its categorie array holds any of Santé,
        // Sport Et Dégraissage or Sport. For an unknown name such as X, a product matches only if
        // its array contains exactly X.
        if ((knowCategorie != null) && knowCategorie) {
            query = firestore.collection(AppState.currentPersonnel.getPays())
                    .document("Produit").collection("List").whereArrayContainsAny("categorie", souscategories)
                    .orderBy("timestamp", Query.Direction.DESCENDING);
        } else {
            query = firestore.collection(AppState.currentPersonnel.getPays())
                    .document("Produit").collection("List").whereArrayContains("categorie", categorie)
                    .orderBy("timestamp", Query.Direction.DESCENDING);
        }
        // Pages are smaller than in the main list: 10 documents each, with the next page requested
        // within 10 items of the end.
        final PagedList.Config options = new PagedList.Config.Builder()
                .setPageSize(10)
                .setPrefetchDistance(10)
                .setEnablePlaceholders(true)
                .build();

        FirestorePagingOptions<Produit> pagingOptions = new FirestorePagingOptions.Builder<Produit>()
                .setQuery(query, options, Produit.class)
                .setLifecycleOwner(this)
                .build();
        FirestorePagingAdapter<Produit, DetailViewHolder> adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(pagingOptions) {

            @Override
            protected void onBindViewHolder(@NonNull DetailViewHolder holder, int i, @NonNull final Produit produit) {
                Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.imageView);
                holder.text0View.setText(produit.getNom());
                holder.text1View.setText("Prix du produit");
                // The price is shown on every card, so getPrix must be non-null for each product.
                holder.text2View.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));
                // Visibility is set in both branches because view holders are recycled. Without
                // the GONE branch, a card could keep a commission line from the product it showed
                // earlier.
                if (produit.getCommission() != null && AppState.currentPersonnel.getCode() != null && !AppState.currentPersonnel.getCode().equals("")) {
                    holder.text3View.setText("commission " + PriceUtils.formatPrice(Long.valueOf(produit.getCommission().intValue())));
                    holder.text3View.setVisibility(View.VISIBLE);
                } else {
                    holder.text3View.setVisibility(View.GONE);
                }
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });

                // The bottom spinner hides once any product has been bound. With an empty result
                // it stays as the layout left it.
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }

            @NonNull
            @Override
            public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MainProduitCategorie.this).inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_produit);
        categorieLabel = findViewById(R.id.tv_categorie);
        firestore = FirebaseFirestore.getInstance();
    }

    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to the screen that started it.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.main_produit_categorie);
        AppUtils.loadOnlineUser(this);
        bindViews();
        readCategory();
        setupBackButton();
        setupProductList();
    }
}
