// Stand-in for FirebaseUI's FirestorePagingAdapter: loads a Firestore query page by page as the last row binds.
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements LifecycleEventObserver {

    private final FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private boolean loading;
    private boolean lastPageLoaded;
    private boolean listening;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(this);
        }
    }

    // With a lifecycle owner: listens from its start to its stop, and lets it go at its destroy.
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            startListening();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopListening();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }

    public void startListening() {
        listening = true;
        if (snapshots.isEmpty()) {
            loadPage();
        }
    }

    // Pages that arrive once stopped are dropped; startListening loads again.
    public void stopListening() {
        listening = false;
    }

    private void loadPage() {
        if (loading || lastPageLoaded || !listening) {
            return;
        }
        loading = true;
        final int pageSize = options.config.pageSize;
        // Every page, the first too, takes pageSize; the paging library's first load takes the
        // initial load size hint instead.
        Query query = options.query.limit(pageSize);
        if (!snapshots.isEmpty()) {
            query = query.startAfter(snapshots.get(snapshots.size() - 1));
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                loading = false;
                // A failed load is dropped with no error report or retry, where FirebaseUI reports
                // it and can retry.
                if (!listening || !task.isSuccessful()) {
                    return;
                }
                List<DocumentSnapshot> page = task.getResult().getDocuments();
                lastPageLoaded = page.size() < pageSize;
                int start = snapshots.size();
                snapshots.addAll(page);
                notifyItemRangeInserted(start, page.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, snapshots.get(position).toObject(options.modelClass));
        // Loads more only once the last row binds, ignoring the config's prefetch distance.
        if (position == snapshots.size() - 1) {
            loadPage();
        }
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
