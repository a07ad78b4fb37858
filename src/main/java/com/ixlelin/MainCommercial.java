/*
 * Shows a commercial's orders or sales, read live from Firestore under the country of
 * AppState.currentPersonnel and filtered by the commercial's code. onCreate restores a cached
 * commercial role from the "online_user" preferences or, failing that, reads the "commercial" and
 * "code" claims from the user's ID token; on the commercial path it sets code and loads orders.
 * Title-bar buttons switch between orders and recent sales, or force a token refresh. Each load
 * stops the shown adapter, swaps in a new one and re-attaches a one-document listener that drives
 * the empty view.
 */
package com.ixlelin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.ixlelin.holder.CommandeViewHolder;
import com.ixlelin.holder.PaymentViewHolder;
import com.ixlelin.model.Commande;
import com.ixlelin.model.Vente;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import shared.tools.common.DateUtils;
import shared.tools.common.DialogUtils;
import shared.tools.common.PriceUtils;

public class MainCommercial extends AppCompatActivity {

    /**
     * Kept as a field so the sales bind code can compare the bind count with this adapter's item
     * count.
     */
    FirestoreRecyclerAdapter<Vente, PaymentViewHolder> venteAdapter;
    /**
     * count is the number of sales binds since the last load; total is the summed amount shown in
     * the total card.
     */
    private int count = 0;
    private long total = 0;
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseUser user;
    private TextView titleView, totalView;
    /**
     * Set to 1 when orders are chosen and 2 when sales are chosen.
     */
    private int mode;
    /**
     * code comes from the token's "code" claim or the cached "Xcode" preference; startDate is a
     * yyyy-MM-dd string set once in onCreate.
     */
    private String code, startDate;
    private AlertDialog loadingDialog;
    private RecyclerView recyclerView;
    /**
     * Holds the single empty-view listener, replaced on every orders or sales load.
     */
    private ListenerRegistration emptyRegistration;
    private FirebaseAuth.AuthStateListener authListener;

    // Shows the empty view when the query returns no document
    private void attachEmptyListener(Query query) {
        // The previous query's listener is removed first, so a stale result from the other list
        // cannot show the empty view over the new one.
        if (emptyRegistration != null) {
            emptyRegistration.remove();
        }
        // One document is enough to know whether the query has any result, so the listener reads
        // at most one.
        emptyRegistration = query.limit(1L).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                // On error the toast is shown and processing goes on; with no snapshot the empty
                // view stays as it is, but the progress bar is still hidden.
                if (e != null) {
                    Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // This listener only ever shows the empty view; the adapters' bind code is what
                // hides it again once a row appears.
                if (snapshots != null && snapshots.isEmpty()) {
                    findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });
    }

    /**
     * user is replaced only when getCurrentUser() is non-null, so a null value never overwrites
     * the last known user.
     */
    private void addAuthListener() {
        // The listener is kept in authListener so onDestroy can remove the same instance.
        auth.addAuthStateListener(authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    user = firebaseAuth.getCurrentUser();
                }
            }
        });
    }

    /**
     * Orders live under country/Commande/Collection and are matched on the code field equal to the
     * commercial's code.
     */
    private void loadCommandes() {
        Query query = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Commande")
                .collection("Collection")
                .whereEqualTo("code", code);
        attachEmptyListener(query);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Commande.class);
        FirestoreRecyclerOptions options = builder.build();

        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {

            @Override
            protected void onBindViewHolder(CommandeViewHolder holder,
                             int position, final Commande commande) {
                // A non-null nom marks an order for a product: the second icon is hidden and the
                // product text is used; otherwise the icon shows and the delivery date is used.
                if (commande.getNom() != null) {
                    holder.secondIconImage.setVisibility(View.GONE);
                    bindCommandeWithProduct(holder, commande);
                } else {
                    holder.secondIconImage.setVisibility(View.VISIBLE);
                    bindCommandeWithoutProduct(holder, commande);
                }

                // Any bound row proves the list is not empty, so both the spinner and the empty
                // view are hidden here.
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @Override
            public CommandeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = getLayoutInflater().inflate(R.layout.ligne_commande, viewGroup, false);
                return new CommandeViewHolder(v);
            }

        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.notifyDataSetChanged();
        // The old adapter must be stopped before setAdapter, since stopAdapter acts on whatever
        // adapter the list currently holds; called afterwards it would stop the new one.
        stopAdapter();
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    private void checkCommercialRole() {
        // With false the SDK may return a cached token, so its claims can be stale; the refresh
        // button uses true to force a new one.
        user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                try {
                    // Claims are cast directly; a claim of another type throws ClassCastException,
                    // which the catch below turns into a toast.
                    Boolean isCommercial = (Boolean) getTokenResult.getClaims().get("commercial");
                    code = (String) getTokenResult.getClaims().get("code");
                    // Only a true claim shows the commercial layout, caches the role and loads
                    // orders; otherwise nothing is shown or saved.
                    if (isCommercial != null && isCommercial) {
                        findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
                        saveSession();
                        loadCommandes();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Erreur..." + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void restoreSession() {
        SharedPreferences preferences = getSharedPreferences("online_user", MODE_PRIVATE);
        // Defaults to false, so a missing key sends the user through the token check below.
        Boolean isCommercial = preferences.getBoolean("commercial", false);
        String strCode = preferences.getString("Xcode", null);
        // A cached role skips the token check entirely and reuses the cached code.
        if (isCommercial) {
            findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
            findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
            code = strCode;
            loadCommandes();
        } else {
            checkCommercialRole();
        }
    }

    /**
     * Forces a fresh ID token so changed claims take effect; loadingDialog must already be
     * showing, because every branch dismisses it.
     */
    private void refreshCommercialRole() {
        user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                try {
                    Boolean isCommercial = (Boolean) getTokenResult.getClaims().get("commercial");
                    code = (String) getTokenResult.getClaims().get("code");
                    if (isCommercial != null && isCommercial) {
                        findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
                        saveSession();
                        loadingDialog.dismiss();
                        loadCommandes();
                    } else {
                        // A user who is no longer commercial loses both cached keys, so the next
                        // restoreSession goes back to the token check.
                        getSharedPreferences("online_user", MODE_PRIVATE).edit().remove("commercial").remove("Xcode").apply();
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Veuillez contactez l'administration...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Erreur..." + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Erreur..." + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Sales of this code from startDate up to the current date
    private void loadVentes() {
        // total and count restart at zero on each sales load.
        total = 0;
        count = 0;
        // Sales live under country/Sale/Collection, ordered by date and bounded from startDate up
        // to DateUtils.currentDate(), both bounds included.
        Query query = firestore.collection(AppState.currentPersonnel.getPays())
                .document("Sale")
                .collection("Collection")
                .whereEqualTo("code", code)
                .orderBy("date")
                .startAt(startDate)
                .endAt(DateUtils.currentDate());
        attachEmptyListener(query);
        FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Vente.class);
        FirestoreRecyclerOptions options = builder.build();

        venteAdapter = new FirestoreRecyclerAdapter<Vente, PaymentViewHolder>(options) {

            @Override
            protected void onBindViewHolder(PaymentViewHolder holder,
                             int position, final Vente vente) {
                holder.text1View.setText(vente.getNom());
                holder.text2View.setText(DateUtils.formatDate(vente.getDate()));
                // The amount is prix times quantite, with the price widened to long before
                // multiplying; e.g. 1500 × 3 gives 4500.
                holder.text3View.setText(PriceUtils.formatPrice(Long.valueOf((long) vente.getPrix().intValue() * vente.getQuantite().intValue())));

                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                findViewById(R.id.llay_empty).setVisibility(View.GONE);
                // count also grows when rows are rebound on scroll, so the check below can run
                // more than once per load.
                count++;
                // The total card and text are updated once count reaches venteAdapter.getItemCount(),
                // with the amounts of all rows summed, e.g. rows of 4500 and 2000 give 6500.
                if (count >= venteAdapter.getItemCount()) {
                    // The total is rebuilt from every loaded item instead of accumulated per bind,
                    // so repeated binds never count a row twice.
                    total = 0;
                    for (int i = 0; i < getItemCount(); i++) {
                        Vente row = getItem(i);
                        total += (long) row.getPrix().intValue() * row.getQuantite().intValue();
                    }
                    findViewById(R.id.cv_total).setVisibility(View.VISIBLE);
                    totalView.setText("Total: " + PriceUtils.formatPrice(total));
                }
            }

            @Override
            public PaymentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View v = getLayoutInflater().inflate(R.layout.ligne_vente, viewGroup, false);
                return new PaymentViewHolder(v);
            }

        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        venteAdapter.notifyDataSetChanged();
        // Same order as in loadCommandes: stop the current adapter, then attach and start the new
        // one.
        stopAdapter();
        recyclerView.setAdapter(venteAdapter);
        venteAdapter.startListening();
    }

    /**
     * firestore, recyclerView and user must be set here before restoreSession runs; user is null
     * when no one is signed in.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        totalView = findViewById(R.id.tv_total);
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();
    }

    /**
     * Writes the two keys that restoreSession reads back on the next start.
     */
    private void saveSession() {
        SharedPreferences.Editor editor = getSharedPreferences("online_user", MODE_PRIVATE).edit();
        editor.putBoolean("commercial", true);
        editor.putString("Xcode", code);
        editor.apply();
    }

    /**
     * startDate is three days before now in yyyy-MM-dd form, the lower bound of the sales query.
     */
    private void initStartDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -3);
        startDate = dateFormat.format(cal.getTime());
    }

    /**
     * Orders without a product show the commercial on the first line and the delivery date on the
     * second.
     */
    private void bindCommandeWithoutProduct(CommandeViewHolder holder, final Commande commande) {
        holder.nomText.setText("Commercial: " + commande.getCommercial());
        holder.clientText.setText("Livraison le " + DateUtils.formatDate(commande.getDate()));
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Product orders show the product name first and the commercial second.
     */
    private void bindCommandeWithProduct(CommandeViewHolder holder, final Commande commande) {
        holder.nomText.setText("Produit: " + commande.getNom());
        holder.clientText.setText("Commercial: " + commande.getCommercial());
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setupClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before refreshCommercialRole so its success and failure
                // callbacks have one to dismiss.
                loadingDialog = DialogUtils.makeTransparentLoadingDialog(MainCommercial.this, "Chargement en cours");
                loadingDialog.show();
                refreshCommercialRole();
            }
        });

        findViewById(R.id.iv_vente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to sales resets count and total inside loadVentes and recomputes the
                // total card.
                titleView.setText("X-Ventes");
                mode = 2;
                loadVentes();
            }
        });

        findViewById(R.id.iv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setText("X-Commandes");
                mode = 1;
                // The total card belongs to sales, so it is hidden and the bind count cleared when
                // switching to orders.
                findViewById(R.id.cv_total).setVisibility(View.GONE);
                count = 0;
                loadCommandes();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views and Firebase handles first, then startDate, which a later sales
        // load needs, then the role check that loads the first list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commercial);
        AppUtils.loadOnlineUser(this);
        bindViews();
        initStartDate();
        restoreSession();
        addAuthListener();
        setupClickListeners();
    }

    // Stops the list's adapter, when one is shown
    private void stopAdapter() {
        // The cast holds because every adapter this activity attaches is a
        // FirestoreRecyclerAdapter.
        if (recyclerView.getAdapter() != null) {
            ((FirestoreRecyclerAdapter) recyclerView.getAdapter()).stopListening();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter and the empty-view listener are both started manually, so both are stopped
        // here, along with the auth listener.
        stopAdapter();
        if (emptyRegistration != null) {
            emptyRegistration.remove();
        }
        auth.removeAuthStateListener(authListener);
    }

}
