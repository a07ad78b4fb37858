// Stand-in for FirebaseUI's FirestorePagingAdapter: loads a Firestore query page by page as the last row binds.
package com.firebase.ui.firestore.paging;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private boolean loading;
    private boolean lastPageLoaded;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (snapshots.isEmpty()) {
            loadPage();
        }
    }

    private void loadPage() {
        if (loading || lastPageLoaded) {
            return;
        }
        loading = true;
        final int pageSize = options.config.pageSize;
        Query query = options.query.limit(pageSize);
        if (!snapshots.isEmpty()) {
            query = query.startAfter(snapshots.get(snapshots.size() - 1));
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                loading = false;
                if (!task.isSuccessful()) {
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
        if (position == snapshots.size() - 1) {
            loadPage();
        }
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
