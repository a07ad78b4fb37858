package com.ixlelin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.a0;
import com.google.firebase.firestore.c0;
import com.google.firebase.firestore.n;
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import com.ixlelin.holder.PaymentViewHolder;

import f.d.a.a.h.h_2;

public class CommercialMenuVente extends androidx.appcompat.app.c {
    private RecyclerView recyclerView;
    private TextView titleText;
    private FirebaseAuth auth;
    private n db;

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_vente);
        ImageView searchButton = (ImageView) findViewById(R.id.iv_search);
        this.auth = FirebaseAuth.getInstance();
        this.db = n.g();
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
        n db = this.db;
        String pays = AppState.currentPersonnel.getPays();
        // Sales whose gCommercialUid equals auth.e().l(), sorted on timestamp with the DESCENDING
        // direction.
        a0 query = db.b(pays).I("Vente").c("Collection").F("gCommercialUid", this.auth.e().l()).u("timestamp", a0.a.DESCENDING);
        // The empty check gets the query before q(20L), so the 20 bound does not affect it.
        this.checkEmptyState(query);
        a0 limitedQuery = query.q(20L);
        com.firebase.ui.firestore.d_2.b builder = new com.firebase.ui.firestore.d_2.b();
        ((com.firebase.ui.firestore.d_2.b)builder).d(limitedQuery, Vente.class);
        com.firebase.ui.firestore.d_2 options = ((com.firebase.ui.firestore.d_2.b)builder).a();
        FirestoreRecyclerAdapter recyclerAdapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {
            @Override
            public PaymentViewHolder D(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_vente_admin, parent, false);
                return new PaymentViewHolder(view);
            }

            @Override
            protected void M(PaymentViewHolder holder, int i, Vente vente) {
                holder.text1View.setText(vente.getNom());
                String date = f.b.a.a.c(vente.getDate());
                StringBuilder builder = new StringBuilder();
                String soldText = builder.append("Vendu ").append(date).toString();
                holder.text2View.setText(soldText);
                int commission;
                String commissionText;
                String formattedCommission;

                if(vente.getCommissionParrain() != null) {
                    // The multiplication is done in int, so a product above Integer.MAX_VALUE
                    // wraps before it is widened to long. For example, 500 × 4 shows 2000.
                    commission = vente.getCommissionParrain() * vente.getQuantite();
                    long longCommission = (long)commission;
                    formattedCommission = f.b.a.c.b(longCommission);
                    holder.text3View.setText(formattedCommission);
                    commissionText = formattedCommission;
                } else {
                    commissionText = "Commission non définie";
                    holder.text3View.setText(commissionText);
                }
                // Only a pay value of true hides the payment marker; false or null shows it.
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
        recyclerAdapter.s();
        recyclerview.setAdapter(recyclerAdapter);
        recyclerAdapter.startListening();
    }

    public void checkEmptyState(a0 query) {
        View progressBar = this.findViewById(R.id.progress_bar_bottom);
        progressBar.setVisibility(View.VISIBLE);
        // progressBar is captured by the callback and hidden when the fetch completes, whether it
        // succeeded or failed.
        query.q(1L).i().b(new f.d.a.a.h.c<c0>() {
            @Override
            public void a(h_2<c0> task) {
                progressBar.setVisibility(View.GONE);
                task.q();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_historique);
        AppUtils.loadOnlineUser(this);
        // initViews must precede setupRecyclerView, which reads db, auth and recyclerView.
        this.initViews();
        this.setupBackButton();
        this.setupRecyclerView();
    }


}
