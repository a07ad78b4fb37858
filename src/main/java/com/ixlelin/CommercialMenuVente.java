/*
 * Activity showing the 20 sales with the largest timestamps whose gCommercialUid is the signed-in
 * uid, each with its name, sale date, sponsor commission and a marker for unpaid sales. onCreate
 * sets the layout, loads the online user, then calls initViews, setupBackButton and
 * setupRecyclerView in that order. setupRecyclerView needs the db, auth and recyclerView fields
 * that initViews sets. It runs checkEmptyState on the unlimited query, then gives a 20-row version
 * to a live FirestoreRecyclerAdapter.
 */
package com.ixlelin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import com.ixlelin.holder.PaymentViewHolder;

import com.google.android.gms.tasks.Task;
import shared.tools.common.DateUtils;
import shared.tools.common.PriceUtils;

public class CommercialMenuVente extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TextView titleText;
    private FirebaseAuth auth;
    private FirebaseFirestore db;

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_vente);
        this.auth = FirebaseAuth.getInstance();
        this.db = FirebaseFirestore.getInstance();
        this.titleText.setText("Ventes de vos filleuls");
    }

    private void setupBackButton() {
        View backButton = findViewById(R.id.iv_backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommercialMenuVente.this.finish();
            }
        });
    }

    public void setupRecyclerView() {
        FirebaseFirestore db = this.db;
        String pays = AppState.currentPersonnel.getPays();
        // Sales whose gCommercialUid is the user's uid, sorted on timestamp with the DESCENDING
        // direction.
        Query query = db.collection(pays).document("Vente").collection("Collection").whereEqualTo("gCommercialUid", this.auth.getCurrentUser().getUid()).orderBy("timestamp", Query.Direction.DESCENDING);
        // checkEmptyState gets the query before the 20-row limit and adds its own limit(1).
        this.checkEmptyState(query);
        // With the descending sort, only the first 20 documents, those with the largest
        // timestamps, are listened to.
        Query limitedQuery = query.limit(20L);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder();
        ((FirestoreRecyclerOptions.Builder)builder).setQuery(limitedQuery, Vente.class);
        // Ties the adapter's listening to the activity's lifecycle, in addition to the explicit
        // startListening below.
        builder.setLifecycleOwner(this);
        FirestoreRecyclerOptions options = ((FirestoreRecyclerOptions.Builder)builder).build();
        FirestoreRecyclerAdapter recyclerAdapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {
            @Override
            public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_vente_admin, parent, false);
                return new PaymentViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(PaymentViewHolder holder, int i, Vente vente) {
                holder.text1View.setText(vente.getNom());
                // The sale date goes through DateUtils.formatDate and is prefixed with "Vendu ".
                holder.text2View.setText("Vendu " + DateUtils.formatDate(vente.getDate()));
                int commission;
                String commissionText;
                String formattedCommission;

                if(vente.getCommissionParrain() != null) {
                    // commissionParrain × quantite is computed as an int, then widened to long for
                    // formatting. For example, 250 × 3 gives 750.
                    commission = vente.getCommissionParrain() * vente.getQuantite();
                    long longCommission = (long)commission;
                    formattedCommission = PriceUtils.formatPrice(longCommission);
                    holder.text3View.setText(formattedCommission);
                    commissionText = formattedCommission;
                } else {
                    commissionText = "Commission non définie";
                    holder.text3View.setText(commissionText);
                }
                // The payment image is hidden only when pay is true. Both false and null show it.
                if (vente.getPay() != null && vente.getPay()) {
                    holder.paymentImage.setVisibility(View.GONE);
                }else{
                    holder.paymentImage.setVisibility(View.VISIBLE);
                }



                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }


        };


        RecyclerView recyclerview = CommercialMenuVente.this.recyclerView;
        recyclerview.setHasFixedSize(false);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter.notifyDataSetChanged();
        recyclerview.setAdapter(recyclerAdapter);
        recyclerAdapter.startListening();
    }

    /**
     * Shows the progress bar until a one-row fetch of the query completes.
     */
    public void checkEmptyState(Query query) {
        View progressBar = this.findViewById(R.id.progress_bar_bottom);
        progressBar.setVisibility(View.VISIBLE);
        query.limit(1L).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                // Hidden whether the fetch succeeded or failed.
                progressBar.setVisibility(View.GONE);
                task.isSuccessful();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_historique);
        AppUtils.loadOnlineUser(this);
        this.initViews();
        this.setupBackButton();
        this.setupRecyclerView();
    }


}
