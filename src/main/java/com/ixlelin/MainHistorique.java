/*
 * Fragment showing the signed-in user's last ten sales from the country's "Vente" collection,
 * newest first. Users with a commercial code see sales whose commercial_id is their uid, the
 * others sales whose uid field is theirs. For users with a code a commission link is shown;
 * tapping it opens a loading dialog, sums commission × quantite over their unpaid sales in a
 * one-time read, closes the dialog and shows the total in an alert. onCreateView runs bindViews
 * before the click handler and the list because both use the fields it fills.
 */
package com.ixlelin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.holder.PaymentViewHolder;
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import com.google.android.gms.tasks.Task;

import shared.tools.common.DateUtils;
import shared.tools.common.DialogUtils;
import shared.tools.common.PriceUtils;

public class MainHistorique extends Fragment {

    private View rootView;
    private FirebaseAuth auth;
    private AlertDialog loadingDialog;
    private RecyclerView recyclerView;
    private FirebaseFirestore firestore;
    /**
     * Commission total of the last lookup, reset before each sum.
     */
    private long total;

    // Sums the unpaid commissions and shows them in a dialog
    private void loadTotalCommission() {
        // Reads the "Vente" collection, as MainCommission does.
        firestore.collection(AppState.currentPersonnel.getPays())
                .document("Vente")
                .collection("Collection")
                .whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
                .whereEqualTo("pay", Boolean.FALSE)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // The loading dialog is closed first so it goes away on both success and
                        // failure.
                        loadingDialog.dismiss();
                        if (task.isSuccessful()) {
                            // Reset per lookup so repeated taps never add to an earlier total.
                            total = 0L;
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                Long commission = doc.getLong("commission");
                                Long quantite = doc.getLong("quantite");
                                // Adds commission times quantite per unpaid sale; e.g. 200 × 3
                                // plus 100 × 5 gives 1100. Both fields must be present in every
                                // document.
                                total += commission * quantite;
                            }
                            AlertDialog.Builder builder =
                                    new AlertDialog.Builder(getContext());
                            builder.setTitle("Commission");
                            builder.setMessage(PriceUtils.formatPrice(total));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The result is shown in a plain alert whose Ok button just closes it.
                            builder.show();
                        } else {
                            // On failure only the exception's message is shown in a toast.
                            Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_vente);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        // Only users with a commercial code get the commission link.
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
                loadingDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Chargement en cours...");
                loadingDialog.show();
                loadTotalCommission();
            }
        });
    }

    // Last ten sales, filtered by commercial when the user has a code, else by buyer
    public void loadHistory() {
        Query query = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Vente")
                .collection("Collection")
                .whereEqualTo((AppState.currentPersonnel.getCode() != null) ? "commercial_id" : "uid", auth.getCurrentUser().getUid())
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(10L);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Vente.class);
        // Tied to the view's lifecycle, so listening stops when the fragment's view is destroyed
        // even if the fragment itself is kept.
        builder.setLifecycleOwner(getViewLifecycleOwner());
        FirestoreRecyclerOptions options = builder.build();

        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {

            @Override
            protected void onBindViewHolder(PaymentViewHolder holder, int position, final Vente vente) {
                holder.text1View.setText(vente.getNom());
                holder.text2View.setText(DateUtils.formatDate(vente.getDate()));
                // Row amount is prix times quantite, e.g. 1200 × 2 gives 2400.
                holder.text3View.setText(PriceUtils.formatPrice(Long.valueOf(vente.getPrix().intValue() * vente.getQuantite().intValue())));
            }

            @Override
            public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                // MainHistorique.this selects the fragment's inflater from inside the anonymous
                // adapter.
                View v = MainHistorique.this.getLayoutInflater().inflate(R.layout.ligne_vente, viewGroup, false);
                return new PaymentViewHolder(v);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_historique, container, false);
        // Called before bindViews, which reads AppState.currentPersonnel.
        AppUtils.loadOnlineUser(getContext());
        bindViews();
        setupClickListeners();
        loadHistory();
        return rootView;
    }


}
