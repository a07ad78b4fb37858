/*
 * Lists the signed-in user's notifications and marks the newest one read. onCreate calls
 * AppUtils.loadOnlineUser before reading the country from AppState.currentPersonnel, then builds
 * the path {country}/Notification/{Firebase uid}. When the starting intent says the newest
 * notification is unread, only its "read" field is set to true. The collection is then fetched
 * once, ordered by timestamp descending, and each document's title and message fill one row.
 */
package com.ixlelin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.holder.TextPairViewHolder;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notifications of the signed-in user, newest first; opening it marks the newest one read.
 */
public class MainNotification extends AppCompatActivity {

    private RecyclerView recyclerView;

    /**
     * This is a one-shot get, not a snapshot listener, so the list shows the collection as it was
     * when the screen opened and does not refresh afterwards.
     */
    private void loadNotifications(CollectionReference notifications) {
        notifications.orderBy("timestamp", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot value) {
                        // The adapter captures this list, so the row count and every bound row
                        // come from the same snapshot.
                        final List<DocumentSnapshot> docs = value.getDocuments();
                        recyclerView.setAdapter(new RecyclerView.Adapter<TextPairViewHolder>() {
                            @Override
                            public TextPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                return new TextPairViewHolder(getLayoutInflater().inflate(R.layout.ligne_notification, parent, false));
                            }

                            @Override
                            public void onBindViewHolder(TextPairViewHolder holder, int position) {
                                holder.firstText.setText(docs.get(position).getString("title"));
                                holder.secondText.setText(docs.get(position).getString("message"));
                            }

                            @Override
                            public int getItemCount() {
                                return docs.size();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_notification);
        // This must run before the collection path below, which reads the country from
        // AppState.currentPersonnel.
        AppUtils.loadOnlineUser(this);
        recyclerView = findViewById(R.id.recycler_notification);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getCurrentUser() is dereferenced directly, so a signed-in Firebase user is required
        // here.
        CollectionReference notifications = FirebaseFirestore.getInstance().collection(AppState.currentPersonnel.getPays())
                .document("Notification").collection(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Home shows its badge while the newest notification is unread.
        if (!getIntent().getBooleanExtra("lastNotificationRead", true)) {
            // The extra defaults to true, so an intent without it writes nothing; update changes
            // only "read" and leaves the document's other fields alone.
            Map<String, Object> read = new HashMap<>();
            read.put("read", true);
            notifications.document(getIntent().getStringExtra("lastNotificationId")).update(read);
        }
        // The query starts right after the update is issued and does not wait for it to finish.
        loadNotifications(notifications);
    }
}
