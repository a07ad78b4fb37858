/*
 * Activity that pages through the users whose gCommercialUid is the signed-in uid, 20 per page,
 * with a search box and an on-demand count. The search button trims the input into searchText,
 * sets searchByName to true for a name search or null for a phone search, then calls loadUsers.
 * loadUsers picks one of three queries from searchByName, builds a FirestorePagingAdapter and
 * swaps it in, stopping the previous one. Tapping tv_total shows the progress bar and runs
 * loadTotal, which fetches the matching users and prints their count. Tapping a row records it in
 * selectedPersonnel.
 */
package com.ixlelin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.model.Personnel;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;
import com.ixlelin.holder.NumberViewHolder;

import com.google.android.gms.tasks.Task;

public class CommercialMenuUser extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText searchInput;
    private ImageView searchButton;
    private TextView totalText;
    private FirebaseAuth auth;
    private Personnel selectedPersonnel;
    /**
     * Three states pick the query in loadUsers: false lists all by nom, true does a nom prefix
     * search, and null does a phone prefix search. It starts false, so the first load lists
     * everyone.
     */
    private Boolean searchByName = false;
    private FirebaseFirestore db;
    /**
     * Holds the trimmed text of the last non-empty search. It is read only when searchByName is
     * true or null.
     */
    private String searchText;


    /**
     * The tv_total click handler shows the progress bar before calling this method, and the
     * completion listener hides it on success and on failure alike.
     */
    private void loadTotal() {
        FirebaseFirestore db = this.db;
        String pays = AppState.currentPersonnel.getPays();
        // Counts every user whose gCommercialUid is the user's uid by fetching them all; the
        // count is the number of documents fetched.
        Query query = db.collection(pays).document("Users").collection("Collection").whereEqualTo("gCommercialUid", this.auth.getCurrentUser().getUid());
        OnCompleteListener<QuerySnapshot> listener = new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                CommercialMenuUser.this.progressBar.setVisibility(View.GONE);
                if(task.isSuccessful()) {
                    if(task.getResult() != null) {
                        // The count is the number of fetched documents turned into text, so 12
                        // matching users show "12".
                        CommercialMenuUser.this.totalText.setText("" + task.getResult().size());
                    } else {
                        CommercialMenuUser.this.totalText.setText("");
                    }
                } else {
                    // On failure a toast shows the exception message prefixed with "Erreur: ", and
                    // totalText keeps its old value.
                    Toast.makeText(CommercialMenuUser.this.getApplicationContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        query.get().addOnCompleteListener(listener);
    }

    private void loadUsers() {
        Boolean byName = this.searchByName;
        Query query = null;
        if(byName != null && byName.booleanValue()) {
            FirebaseFirestore firestore = this.db;
            String pays = AppState.currentPersonnel.getPays();
            query = firestore.collection(pays).document("Users").collection("Collection").whereEqualTo("gCommercialUid", this.auth.getCurrentUser().getUid()).orderBy("nom").startAt(this.searchText).endAt(this.searchText + "\uf8ff");
        } else if(this.searchByName == null) {
            // Same prefix range on phone. It compares strings, not numbers, and uses the raw text,
            // so a search for "070" keeps its leading zero and matches "0701…".
            query = this.db.collection(AppState.currentPersonnel.getPays()).document("Users").collection("Collection").whereEqualTo("gCommercialUid", this.auth.getCurrentUser().getUid()).orderBy("phone").startAt(this.searchText).endAt(this.searchText + "\uf8ff");
        } else {
            // No active search: every matching user, ordered by nom.
            query = this.db.collection(AppState.currentPersonnel.getPays()).document("Users").collection("Collection").whereEqualTo("gCommercialUid", this.auth.getCurrentUser().getUid()).orderBy("nom");
        }

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // Pages of 20 items, with the next page requested once scrolling comes within 20 items of
        // the loaded end.
        configBuilder.setPageSize(20);
        configBuilder.setPrefetchDistance(20);
        PagedList.Config config = configBuilder.build();
        FirestorePagingOptions.Builder builder = new FirestorePagingOptions.Builder();
        builder.setQuery(query, config, Personnel.class);
        FirestorePagingOptions options = builder.build();
        FirestorePagingAdapter adapter = new FirestorePagingAdapter<Personnel, NumberViewHolder>(options) {
            @Override
            public NumberViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(CommercialMenuUser.this.getApplicationContext()).inflate(R.layout.ligne_personnel, parent, false);
                return new NumberViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(NumberViewHolder numberViewHolder, int i, Personnel personnel) {
                numberViewHolder.nomText.setText(personnel.getNom());
                numberViewHolder.numberText.setText(personnel.getPhone());
                numberViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommercialMenuUser.this.selectedPersonnel = personnel;
                    }
                });
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The previous adapter, if any, stops listening before it is replaced, so its old query no
        // longer delivers pages. On the first load there is none.
        if (recyclerView.getAdapter() != null) {
            ((FirestorePagingAdapter) recyclerView.getAdapter()).stopListening();
        }
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Caches the views and the Firebase singletons. setupListeners and loadUsers both depend on
     * these fields.
     */
    private void initViews() {
        RecyclerView recycler = (RecyclerView)this.findViewById(R.id.recycler_users);
        this.recyclerView = recycler;
        ProgressBar progress = (ProgressBar)this.findViewById(R.id.progress_total);
        this.progressBar = progress;
        TextView total = (TextView)this.findViewById(R.id.tv_total);
        this.totalText = total;
        EditText input = (EditText)this.findViewById(R.id.et_search);
        this.searchInput = input;
        ImageView button = (ImageView)this.findViewById(R.id.iv_search);
        this.searchButton = button;
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        this.auth = firebaseAuth;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        this.db = firestore;
    }

    private void setupListeners() {
        View view = this.findViewById(R.id.iv_backButton);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                CommercialMenuUser.this.finish();
            }
        };
        view.setOnClickListener(listener);
        view = this.findViewById(R.id.iv_code);
        // 8 is the value of View.GONE, so iv_code and iv_bak are hidden.
        byte gone = 8;
        view.setVisibility(gone);
        view = this.findViewById(R.id.iv_bak);
        view.setVisibility(gone);
        // The total label itself acts as the button that triggers the count.
        view = this.findViewById(R.id.tv_total);
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                CommercialMenuUser.this.progressBar.setVisibility(View.VISIBLE);
                CommercialMenuUser.this.loadTotal();
            }
        };
        view.setOnClickListener(listener);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                CommercialMenuUser activity = CommercialMenuUser.this;
                // Trimming means " Ali " searches "Ali", and input made only of spaces counts as
                // empty and produces the toast.
                String text = activity.searchInput.getText().toString().trim();
                activity.searchText = text;
                boolean empty = TextUtils.isEmpty(CommercialMenuUser.this.searchText);
                if(empty) {
                    Context context = CommercialMenuUser.this;
                    text = "Le champ de recherche est vide...";
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Text that parses as a number ("0701") goes to the phone search. Any other
                        // text ("Ali") makes parseLong throw and goes to the name search.
                        Long.parseLong(CommercialMenuUser.this.searchText);
                        CommercialMenuUser.this.searchByName = null;
                        CommercialMenuUser.this.loadUsers();
                    } catch (Exception e1) {
                        Boolean byName = true;
                        CommercialMenuUser.this.searchByName = byName;
                        CommercialMenuUser.this.loadUsers();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_users);
        AppUtils.loadOnlineUser(this);
        this.initViews();
        this.setupListeners();
        this.loadUsers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((FirestorePagingAdapter) this.recyclerView.getAdapter()).stopListening();
    }
}
