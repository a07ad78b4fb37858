/*
 * Activity that lists the signed-in user's orders. onCreate sets the layout, loads the online
 * user, then initViews fetches the views and the Auth and Firestore instances, setupBackButton
 * wires the back icon, and setupRecyclerView builds the query and attaches a live adapter.
 * initViews must run before setupRecyclerView, which reads db, auth and recyclerView. bindCommande
 * fills a row; it is package-visible because CommercialMenuCommandeAdapter calls it too.
 * checkEmptyState runs a separate one-row fetch to drive the empty panel and progress bar.
 */
package com.ixlelin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.ixlelin.model.Commande;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import com.ixlelin.holder.CommandeViewHolder;

import com.google.android.gms.tasks.Task;
import shared.tools.common.PriceUtils;

/**
 * Lists the orders whose gCommercialUid is the user's uid and whose parent is null, as a live
 * list.
 */
public class CommercialMenuCommande extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView titleText;
    /**
     * Written by CommercialMenuCommandeAdapter, which sums its rows into it and prints it in
     * totalText.
     */
    long total;
    TextView totalText;
    private FirebaseAuth auth;
    private FirebaseFirestore db;

    public void setupRecyclerView() {
        FirebaseFirestore db = this.db;
        // Reads the country from AppState.currentPersonnel, which must already be set, and uses it
        // as the top-level collection name.
        String pays = AppState.currentPersonnel.getPays();
        // Path is pays/Commande/Collection. auth.getCurrentUser() must be non-null, so the user
        // must be signed in before this runs.
        Query query = db.collection(pays)
                .document("Commande")
                .collection("Collection")
                .whereEqualTo("gCommercialUid",
                        auth.getCurrentUser().getUid())
                .whereEqualTo("parent", null);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder();
        builder.setQuery(query, Commande.class);
        // With the activity as lifecycle owner, FirebaseUI starts and stops the snapshot listener
        // along with the activity's lifecycle.
        builder.setLifecycleOwner(this);
        FirestoreRecyclerOptions options = builder.build();
        // Runs its own one-shot fetch, separate from the adapter's listener, only to decide the
        // empty-state display.
        checkEmptyState(query);
        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void onBindViewHolder(CommandeViewHolder viewHolder, int i, Commande commande) {
                // A row with a null nom skips bindCommande and only gets the fallback icon. Its
                // texts are cleared.
                if (commande.getNom() != null) {
                    bindCommande(viewHolder, commande);
                } else {
                    viewHolder.nomText.setText(null);
                    viewHolder.prixText.setText(null);
                    viewHolder.clientText.setText(null);
                    viewHolder.secondIconImage.setImageResource(R.drawable.shopping_bag_order2);
                }
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflates with the parent for layout parameters but without attaching, since
                // RecyclerView adds the row itself.
                View view = CommercialMenuCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                return new CommandeViewHolder(view);
            }

            @Override
            public void onError(FirebaseFirestoreException exception) {
                // super runs first, then the message is shown in a toast.
                super.onError(exception);
                Toast.makeText(CommercialMenuCommande.this.getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };


        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts the listener at once, without waiting for the lifecycle owner to reach its
        // started state.
        adapter.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commande);
        AppUtils.loadOnlineUser(this);
        this.initViews();
        this.setupBackButton();
        this.setupRecyclerView();
    }

    /**
     * Package-visible and final so the adapter class can share it. It sets the name, the
     * commission, the client line and the delivery icon for one order.
     */
    final void bindCommande(CommandeViewHolder commandeViewHolder, Commande commande) {
        commandeViewHolder.nomText.setText(commande.getNom());
        commandeViewHolder.prixText.setVisibility(View.VISIBLE);
        if (commande.getCommissionParrain() != null) {
            // The commission is commissionParrain × quantite, cast to long and formatted. For
            // example, 500 × 4 gives formatPrice(2000). A null commission shows the fixed text
            // instead.
            commandeViewHolder.prixText.setText(PriceUtils.formatPrice((long) (commande.getCommissionParrain() * commande.getQuantite())));
        } else {
            commandeViewHolder.prixText.setText("Commission non définie");
        }
        // String concatenation prints a null commercial as "Filleul: null".
        commandeViewHolder.clientText.setText("Filleul: " + commande.getCommercial());
        // Three states: true shows the icon with its delivered image, false shows the close icon,
        // and null hides the icon.
        if (commande.getDelivery() != null && commande.getDelivery()) {
            commandeViewHolder.iconImage.setVisibility(View.VISIBLE);
            commandeViewHolder.iconImage.setImageDrawable(getResources().getDrawable(android.R.drawable.checkbox_on_background));
        } else if (commande.getDelivery() != null && !commande.getDelivery()) {
            commandeViewHolder.iconImage.setVisibility(View.VISIBLE);
            commandeViewHolder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_grey));
        } else {
            commandeViewHolder.iconImage.setVisibility(View.GONE);
        }
        commandeViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Tapping iv_backButton finishes the activity, returning to whatever screen started it.
     */
    private void setupBackButton() {
        View backButton = findViewById(R.id.iv_backButton);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommercialMenuCommande.this.finish();
            }
        };
        backButton.setOnClickListener(backListener);
    }

    /**
     * Caches the views and the Firebase singletons in fields, then sets a fixed title.
     */
    private void initViews() {
        RecyclerView recycler = (RecyclerView)this.findViewById(R.id.recyclerView);
        this.recyclerView = recycler;
        TextView title = (TextView)this.findViewById(R.id.tv_title);
        this.titleText = title;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.auth = firebaseAuth;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        this.db = firestore;
        title.setText("Commandes de vos filleuls");
    }

    /**
     * Shows the progress bar and hides the empty panel before the fetch, so a previous result does
     * not linger while it runs.
     */
    private void checkEmptyState(Query query) {
        this.findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
        this.findViewById(R.id.llay_empty).setVisibility(View.GONE);
         // limit(1) is enough to tell an empty result from a non-empty one without downloading
         // every order.
         query.limit(1L).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // The empty panel appears only on a successful, empty result. A failed fetch
                // leaves it hidden.
                if(task.isSuccessful() && task.getResult().isEmpty()) {
                    CommercialMenuCommande.this.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }

                // The progress bar is hidden on every completion, whether the fetch succeeded or
                // failed.
                CommercialMenuCommande.this.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });
    }
}
