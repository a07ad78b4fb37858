// Stand-in for FirebaseUI's FirestorePagingOptions: the query, page config and model class of a FirestorePagingAdapter.
package com.firebase.ui.firestore.paging;

import androidx.paging.PagedList;

import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {

    final Query query;
    final PagedList.Config config;
    final Class<T> modelClass;

    private FirestorePagingOptions(Query query, PagedList.Config config, Class<T> modelClass) {
        this.query = query;
        this.config = config;
        this.modelClass = modelClass;
    }

    public static final class Builder<T> {
        private Query query;
        private PagedList.Config config;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, PagedList.Config config, Class<T> modelClass) {
            this.query = query;
            this.config = config;
            this.modelClass = modelClass;
            return this;
        }

        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(query, config, modelClass);
        }
    }
}
