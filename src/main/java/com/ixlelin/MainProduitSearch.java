/*
 * Searches the current country's Firestore product list by keyword and shows the results page by
 * page in a two-column grid. The keyword comes from the "mot" intent extra at start, or from the
 * search field. Each search runs startPagingSearch, which swaps in a fresh paging adapter, and
 * showNoResultsIfEmpty, which checks for a single match and reports an empty result. The input,
 * button and spinners are put into a busy state before a search. They are restored when a result
 * is bound or when the check finds nothing. Tapping a result opens the product detail screen.
 */
package com.ixlelin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.holder.DetailViewHolder;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import shared.tools.common.PriceUtils;

import java.util.Arrays;

/**
 * Page permettant d'effectuer une recherche par mot cle
 */
public class MainProduitSearch extends AppCompatActivity {


    /**
     * Null means no keyword, and then both queries cover every product. Otherwise it holds the
     * words used for matching.
     */
    private String query;
    private FirebaseFirestore firestore;

    private EditText searchInput;
    private ImageView searchButton;
    private ProgressBar progressBar;
    private RecyclerView resultRecycler;
    /**
     * The adapter of the latest search, kept so it can stop listening when it is replaced or when
     * the activity is destroyed.
     */
    private FirestorePagingAdapter searchAdapter;

    /**
     * Lecture du mot cle passer par l'intent
     */
    private void loadSearchTerm() {

        try {

            // If the intent has no extras, getExtras() returns null and the exception skips the
            // rest, leaving the field editable for a typed search. A bundle without "mot" gives a
            // null query, which lists every product.
            query = getIntent().getExtras().getString("mot");
            searchInput.setText(query);
            searchInput.setEnabled(false);
            searchButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            startPagingSearch();
            showNoResultsIfEmpty();


        } catch (Exception ex) {

        }
    }

    /**
     * Montrer un message si aucun produit n'a été trouver
     */
    private void showNoResultsIfEmpty() {

        Query queryRef;

        if (query == null) {

            queryRef = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit").collection("List");

        } else {

            // This check uses the same words as startPagingSearch.
            queryRef = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit").collection("List")
                    .whereArrayContainsAny("nom_search", Arrays.asList(query.toLowerCase().split(" ")));

        }


        // Fetching at most one document is enough to tell an empty result from a non-empty one.
        // Only the empty case is handled here; when there are matches, the widgets are restored as
        // results are bound.
        queryRef.limit(1L).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                if (queryDocumentSnapshots.isEmpty()) {
                    searchInput.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                    Toast.makeText(MainProduitSearch.this,
                            "Aucun produit trouvé dans la base...", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Recherche des produits en fonction du mot cle
     */
    private void startPagingSearch() {

        Query queryRef;

        // Without a keyword, every product is listed newest first by timestamp. With a keyword, no
        // ordering is applied.
        if (query == null) {

            queryRef = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit")
                    .collection("List")
                    .orderBy("timestamp", Query.Direction.DESCENDING);

        } else {

            // The query is lowercased and split on single spaces, so "Red Shoe" becomes ["red",
            // "shoe"]. A product matches when its nom_search array holds any of these words.
            // Repeated spaces add empty strings to the list.
            queryRef = firestore.collection(AppState.currentPersonnel.getPays()).document("Produit").collection("List")
                    .whereArrayContainsAny("nom_search", Arrays.asList(query.toLowerCase().split(" ")));
        }


        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // Pages hold 20 items, and the next page is requested once the view comes within 20 items
        // of the loaded end.
        configBuilder.setPageSize(20);
        configBuilder.setPrefetchDistance(20);
        configBuilder.setEnablePlaceholders(true);

        PagedList.Config config = configBuilder.build();

        FirestorePagingOptions.Builder<Produit> optionsBuilder =
                new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(queryRef, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();


        FirestorePagingAdapter adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(DetailViewHolder holder, int position, final Produit produit) {

                Glide.with(getApplicationContext()).load(produit.getThumb())
                        .into(holder.imageView);
                holder.text0View.setText(produit.getNom());

                holder.text1View.setText("Prix du produit");
                // The label says price, and this line shows the price. The actual commission
                // is on the next line, and only for personnel with a code.
                holder.text2View.setText(PriceUtils.formatPrice(Long.valueOf(produit.getPrix().intValue())));

                if (AppState.currentPersonnel.getCode() != null) {

                    holder.text3View.setText("Commission: "
                            + PriceUtils.formatPrice(Long.valueOf(produit.getCommission().intValue())));
                    holder.text3View.setVisibility(View.VISIBLE);
                } else {
                    holder.text3View.setVisibility(View.GONE);
                }

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The bound Produit is passed as a Serializable extra under "produit".
                        Intent i = new Intent(getApplicationContext(), MainProduitDetail.class);
                        i.putExtra("produit", produit);
                        startActivity(i);
                    }
                });

                //Remettre le widget en etat normal
                searchInput.setEnabled(true);
                // A bound item means results have arrived, so the busy state is cleared here. This
                // runs on every bind, not only the first.
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);


            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup parent, int i) {

                LayoutInflater inflater = LayoutInflater.from(MainProduitSearch.this);
                View view = inflater.inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };


        resultRecycler.setHasFixedSize(false);
        // Two columns per row.
        resultRecycler.setLayoutManager(new GridLayoutManager(MainProduitSearch.this, 2));
        resultRecycler.setAdapter(adapter);
        // The previous search's adapter stops before this one starts.
        if (searchAdapter != null) {
            searchAdapter.stopListening();
        }
        searchAdapter = adapter;
        adapter.startListening();
    }

    /**
     * Recuperation des elements de l'interfaces utillisateurs
     */
    private void bindViews() {

        resultRecycler = (RecyclerView) findViewById(R.id.recycler_produit);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Gestions des interactions avec utilisateurs
     */

    private void setupListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Typed text is trimmed and lowercased before the empty check, so input made only
                // of spaces is rejected.
                query = searchInput.getText().toString().trim().toLowerCase();

                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(getApplicationContext(),
                            "Renseigner le nom du produit", Toast.LENGTH_SHORT).show();
                } else {

                    //Mettre le widget en cours de traitement
                    searchInput.setEnabled(false);
                    searchButton.setVisibility(View.GONE);
                    findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);

                    progressBar.setVisibility(View.VISIBLE);
                    startPagingSearch();
                    showNoResultsIfEmpty();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_search);

        AppUtils.loadOnlineUser(this);
        bindViews();
        // loadSearchTerm needs the views and Firestore from bindViews; the search button listener
        // is attached after it.
        loadSearchTerm();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last search adapter stops listening when the screen is destroyed.
        if (searchAdapter != null) {
            searchAdapter.stopListening();
        }
    }


}
