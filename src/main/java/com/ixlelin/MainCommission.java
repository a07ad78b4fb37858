/*
 * Lists the signed-in commercial's unpaid sales, newest first, and shows their total commission.
 * After binding views and tinting the progress bar white, onCreate runs the same query under the
 * country of AppState.currentPersonnel twice: once through a live adapter for the list and once as
 * a one-time read that sums commission × quantite into the total text. The progress bar only
 * tracks the one-time read.
 */
package com.ixlelin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.holder.PaymentViewHolder;
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import shared.tools.common.DateUtils;
import shared.tools.common.PriceUtils;

public class MainCommission extends AppCompatActivity {

    /**
     * Boxed total, reset to zero before each sum.
     */
    private Long total;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private TextView totalView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private void bindViews() {
        totalView = (TextView) findViewById(R.id.tv_commission_total);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_vente);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    private void setupClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Unpaid sales of the signed-in commercial, newest first
    public void loadVentes() {
        // Unpaid sales are those whose pay field is false and whose commercial_id is the signed-in
        // user's uid, so a user must be signed in before this runs.
        Query query = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Vente")
                .collection("Collection")
                .whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
                .whereEqualTo("pay", Boolean.FALSE)
                .orderBy("timestamp", Query.Direction.DESCENDING);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Vente.class);
        // With a lifecycle owner set, the adapter starts and stops listening with the activity, so
        // no manual stop is needed in onDestroy.
        builder.setLifecycleOwner(this);
        FirestoreRecyclerOptions options = builder.build();

        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {

            @Override
            protected void onBindViewHolder(PaymentViewHolder holder, int position, final Vente vente) {
                holder.text1View.setText(vente.getNom());
                holder.text2View.setText("Vendu " + DateUtils.formatDate(vente.getDate()));
                // Each row shows its own commission as commission times quantite, e.g. 250 × 4
                // gives 1000.
                holder.text3View.setText("Commission: "
                        + PriceUtils.formatPrice(Long.valueOf(vente.getCommission().intValue() * vente.getQuantite().intValue())));
            }

            @Override
            public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = getLayoutInflater().inflate(R.layout.ligne_vente, viewGroup, false);
                return new PaymentViewHolder(v);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Reads the same unpaid sales once, instead of listening, to compute the figure in
     * tv_commission_total.
     */
    public void loadTotalCommission() {
        total = 0L;
        firestore.collection(AppState.currentPersonnel.getPays())
                .document("Vente")
                .collection("Collection")
                .whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
                .whereEqualTo("pay", Boolean.FALSE)
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Reset again inside the callback so the total reflects only this
                        // snapshot.
                        total = 0L;
                        for (DocumentSnapshot doc : queryDocumentSnapshots) {
                            // Every document must carry numeric commission and quantite fields,
                            // since both Longs are unboxed in the product below.
                            Long commission = doc.getLong("commission");
                            Long quantite = doc.getLong("quantite");
                            // Sums commission times quantite over the documents; e.g. 300 × 2 plus
                            // 150 × 4 gives 1200.
                            total += commission * quantite;
                        }
                        totalView.setText(PriceUtils.formatPrice(total));
                        totalView.setVisibility(View.VISIBLE);
                        // The progress bar is hidden on both success and failure, but the total
                        // text only appears on success.
                        progressBar.setVisibility(View.GONE);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commission);
        AppUtils.loadOnlineUser(this);
        bindViews();
        // Tints the spinner white with SRC_IN so it keeps its shape and takes the new color.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        setupClickListeners();
        loadVentes();
        loadTotalCommission();
    }
}
