// Stand-in for FirebaseUI's FirestorePagingOptions: the query, page config and model class of a FirestorePagingAdapter.
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagedList;

import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {

    final Query query;
    final PagedList.Config config;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Query query, PagedList.Config config, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.config = config;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private PagedList.Config config;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, PagedList.Config config, Class<T> modelClass) {
            this.query = query;
            this.config = config;
            this.modelClass = modelClass;
            return this;
        }

        // The adapter then listens from this owner's start to its stop.
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        /**
         * Builds even without setQuery, leaving the query null; FirebaseUI's build throws then.
         */
        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(query, config, modelClass, owner);
        }
    }
}
