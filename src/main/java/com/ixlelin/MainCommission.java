package com.ixlelin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.a0;
import com.google.firebase.firestore.c0;
import com.google.firebase.firestore.i_2;
import com.google.firebase.firestore.n;
import com.ixlelin.holder.PaymentViewHolder;
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import shared.tools.common.DateUtils;
import shared.tools.common.PriceUtils;

/**
 * Commissions of the signed-in commercial: the list of unpaid sales and their summed commission.
 */
public class MainCommission extends androidx.appcompat.app.c {

    private Long total;
    private n firestore;
    private FirebaseAuth auth;
    private TextView totalView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private void bindViews() {
        totalView = (TextView) findViewById(R.id.tv_commission_total);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_vente);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        auth = FirebaseAuth.getInstance();
        firestore = n.g();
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
        a0 query = firestore.b(AppState.currentPersonnel.getPays())
                .I("Sale")
                .c("Collection")
                .F("commercial_id", auth.e().l())
                .F("pay", Boolean.FALSE)
                .u("timestamp", a0.a.DESCENDING);
        com.firebase.ui.firestore.d_2.b builder = new com.firebase.ui.firestore.d_2.b<>();
        builder.d(query, Vente.class);
        com.firebase.ui.firestore.d_2 options = builder.a();

        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {

            @Override
            protected void M(PaymentViewHolder holder, int position, final Vente vente) {
                holder.text1View.setText(vente.getNom());
                holder.text2View.setText("Vendu " + DateUtils.formatDate(vente.getDate()));
                holder.text3View.setText("Commission: "
                        + PriceUtils.formatPrice(Long.valueOf(vente.getCommission().intValue() * vente.getQuantite().intValue())));
            }

            @Override
            public PaymentViewHolder D(ViewGroup viewGroup, int i) {
                View v = getLayoutInflater().inflate(R.layout.ligne_vente, viewGroup, false);
                return new PaymentViewHolder(v);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.s();
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Reads the same unpaid sales once and sums commission × quantite. The total view and progress
     * bar change only inside the callback, so they keep their state until a result arrives.
     */
    public void loadTotalCommission() {
        total = 0L;
        firestore.b(AppState.currentPersonnel.getPays())
                .I("Sale")
                .c("Collection")
                .F("commercial_id", auth.e().l())
                .F("pay", Boolean.FALSE)
                .u("timestamp", a0.a.DESCENDING)
                .i()
                .f(new f.d.a.a.h.e_2<c0>() {
                    @Override
                    public void c(c0 queryDocumentSnapshots) {
                        // Reset again when the result arrives, so the sum starts from zero.
                        total = 0L;
                        for (i_2 doc : queryDocumentSnapshots) {
                            Long commission = doc.l("commission");
                            Long quantite = doc.l("quantite");
                            // e.g. sales of 200 × 5 and 150 × 2 give 1300.
                            total += commission * quantite;
                        }
                        totalView.setText(PriceUtils.formatPrice(total));
                        totalView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commission);
        AppUtils.loadOnlineUser(this);
        bindViews();
        // Tints the spinner white.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
        setupClickListeners();
        // Both loads read AppState.currentPersonnel, so it must be set before onCreate reaches
        // them.
        loadVentes();
        loadTotalCommission();
    }
}
