package com.ixlelin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.a0;
import com.google.firebase.firestore.c0;
import com.google.firebase.firestore.n;
import com.google.firebase.firestore.o;
import com.ixlelin.model.Commande;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import com.ixlelin.holder.CommandeViewHolder;

import f.d.a.a.h.h_2;

/**
 * Lists the orders whose gCommercialUid equals auth.e().l() and whose parent is null, as a live
 * list.
 */
public class CommercialMenuCommande extends androidx.appcompat.app.c {
    private RecyclerView recyclerView;
    private TextView titleText;
    long total;
    TextView totalText;
    private FirebaseAuth auth;
    private n db;

    public void setupRecyclerView() {
        n db = this.db;
        String pays = AppState.currentPersonnel.getPays();
        // AppState.currentPersonnel must already be set. Its pays picks the top-level path for the
        // query.
        a0 query = db.b(pays)
                .I("Commande")
                .c("Collection")
                .F("gCommercialUid",
                        auth.e().l())
                .F("parent", null);
        com.firebase.ui.firestore.d_2.b builder = new com.firebase.ui.firestore.d_2.b();
        builder.d(query, Commande.class);
        com.firebase.ui.firestore.d_2 options = builder.a();
        // The empty check runs as its own one-off fetch, separate from the adapter's listener.
        checkEmptyState(query);
        FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Commande, CommandeViewHolder>(options) {
            @Override
            protected void M(CommandeViewHolder viewHolder, int i, Commande commande) {
                // A row with a null nom skips bindCommande and only gets the fallback icon. Its
                // other views are left as they are.
                if (commande.getNom() != null) {
                    bindCommande(viewHolder, commande);
                } else {
                    viewHolder.secondIconImage.setImageResource(R.drawable.shopping_bag_order2);
                }
            }

            @Override
            public CommandeViewHolder D(ViewGroup parent, int viewType) {
                View view = CommercialMenuCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                return new CommandeViewHolder(view);
            }

            @Override
            public void e(o exception) {
                // super runs first, then the message is shown in a toast. Duration 0 is
                // Toast.LENGTH_SHORT.
                super.e(exception);
                Context context = CommercialMenuCommande.this.getApplicationContext();
                String message = exception.getMessage();
                Toast.makeText(context, message, 0).show();
            }
        };


        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commande);
        AppUtils.loadOnlineUser(this);
        // initViews must run before setupRecyclerView, because it sets db, auth and recyclerView,
        // which the query and adapter need.
        this.initViews();
        this.setupBackButton();
        this.setupRecyclerView();
    }

    final void bindCommande(CommandeViewHolder commandeViewHolder, Commande commande) {
        commandeViewHolder.nomText.setText(commande.getNom());
        commandeViewHolder.prixText.setVisibility(View.VISIBLE);
        if (commande.getCommissionParrain() != null) {
            // Per-unit commission times quantite, cast to long, so any fractional part is dropped:
            // 1500 × 3 shows 4500.
            commandeViewHolder.prixText.setText(f.b.a.c.b((long) (commande.getCommissionParrain() * commande.getQuantite())));
        } else {
            commandeViewHolder.prixText.setText("Commission non définie");
        }
        commandeViewHolder.clientText.setText(new StringBuilder().append("Filleul: ").append(commande.getCommercial()).toString());
        // Three states: true shows the icon with its current image, false shows the close icon,
        // and null hides the icon.
        if (commande.getDelivery() != null && commande.getDelivery()) {
            commandeViewHolder.iconImage.setVisibility(View.VISIBLE);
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

    private void initViews() {
        RecyclerView recycler = (RecyclerView)this.findViewById(R.id.recyclerView);
        this.recyclerView = recycler;
        TextView title = (TextView)this.findViewById(R.id.tv_title);
        this.titleText = title;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.auth = firebaseAuth;
        n firestore = n.g();
        this.db = firestore;
        title.setText("Commandes de vos filleuls");
    }

    private void checkEmptyState(a0 query) {
        this.findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
        this.findViewById(R.id.llay_empty).setVisibility(View.GONE);
         query.q(1L).i().b(new f.d.a.a.h.c<c0>() {
            @Override
            public void a(h_2<c0> task) {
                // The empty notice appears only when the fetch succeeds with no documents. A
                // failed fetch leaves it hidden, and the progress bar is hidden in either case.
                if(task.q() && task.m().isEmpty()) {
                    CommercialMenuCommande.this.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                }

                CommercialMenuCommande.this.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }
        });
    }
}
