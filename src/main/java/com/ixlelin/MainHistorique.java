package com.ixlelin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import f.d.a.a.h.h_2;

import shared.tools.common.DateUtils;
import shared.tools.common.DialogUtils;
import shared.tools.common.PriceUtils;

/**
 * Recent sales. Personnel with a code see sales as commercial and can open the sum of their unpaid
 * commissions.
 */
public class MainHistorique extends Fragment {

    private View rootView;
    private FirebaseAuth auth;
    private androidx.appcompat.app.b loadingDialog;
    private RecyclerView recyclerView;
    private n firestore;
    private long total;

    // Sums the unpaid commissions and shows them in a dialog
    private void loadTotalCommission() {
        // Reads the "Vente" collection, whereas MainCommission reads "Sale".
        firestore.b(AppState.currentPersonnel.getPays())
                .I("Vente")
                .c("Collection")
                .F("commercial_id", auth.e().l())
                .F("pay", Boolean.FALSE)
                .i()
                .b(new f.d.a.a.h.c<c0>() {
                    @Override
                    public void a(h_2<c0> task) {
                        // Dismissed first so the loading dialog closes on success and failure
                        // alike.
                        loadingDialog.dismiss();
                        if (task.q()) {
                            // Reset on each click so repeated clicks never accumulate.
                            total = 0L;
                            for (i_2 doc : task.m().h()) {
                                Long commission = doc.l("commission");
                                Long quantite = doc.l("quantite");
                                // e.g. 200 × 5 plus 150 × 2 shows 1300 in the dialog.
                                total += commission * quantite;
                            }
                            androidx.appcompat.app.b.a builder =
                                    new androidx.appcompat.app.b.a(s());
                            builder.l("Commission");
                            builder.g(PriceUtils.formatPrice(total));
                            builder.j("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.n();
                        } else {
                            // On failure only a toast with the error message is shown; no dialog
                            // opens.
                            Toast.makeText(s(), "Erreur: " + task.l().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_vente);
        auth = FirebaseAuth.getInstance();
        firestore = n.g();
        // The commission link is shown only to personnel with a code, the same test loadHistory
        // uses to filter by commercial_id.
        if (AppState.currentPersonnel.getCode() != null) {
            rootView.findViewById(R.id.tv_commission).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_commission).setVisibility(View.GONE);
        }
    }

    private void setupClickListeners() {
        rootView.findViewById(R.id.tv_commission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created before loadTotalCommission, whose callback dismisses it.
                loadingDialog = DialogUtils.makeTransparentLoadingDialog(s(), "Chargement en cours...");
                loadingDialog.show();
                loadTotalCommission();
            }
        });
    }

    // Last ten sales, filtered by commercial when the user has a code, else by buyer
    public void loadHistory() {
        a0 query = firestore.b(AppState.currentPersonnel.getPays())
                .I("Vente")
                .c("Collection")
                .F((AppState.currentPersonnel.getCode() != null) ? "commercial_id" : "uid", auth.e().l())
                .u("timestamp", a0.a.DESCENDING)
                .q(10L);
        com.firebase.ui.firestore.d_2.b builder = new com.firebase.ui.firestore.d_2.b<>();
        builder.d(query, Vente.class);
        com.firebase.ui.firestore.d_2 options = builder.a();

        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {

            @Override
            protected void M(PaymentViewHolder holder, int position, final Vente vente) {
                holder.text1View.setText(vente.getNom());
                holder.text2View.setText(DateUtils.formatDate(vente.getDate()));
                // Amount is prix × quantite, e.g. 1500 × 3 = 4500.
                holder.text3View.setText(PriceUtils.formatPrice(Long.valueOf(vente.getPrix().intValue() * vente.getQuantite().intValue())));
            }

            @Override
            public PaymentViewHolder D(ViewGroup viewGroup, int i) {
                View v = MainHistorique.this.B().inflate(R.layout.ligne_vente, viewGroup, false);
                return new PaymentViewHolder(v);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(s()));
        adapter.s();
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    @Override
    public View r0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews and setupClickListeners look views up in rootView, so it is inflated first.
        rootView = inflater.inflate(R.layout.main_historique, container, false);
        AppUtils.loadOnlineUser(s());
        bindViews();
        setupClickListeners();
        loadHistory();
        return rootView;
    }


}
