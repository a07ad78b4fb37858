package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.started;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.holder.DetailViewHolder;
import com.ixlelin.model.Produit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps shared by the product list tests: products seeded, rows read, the detail opened. */
class ProductRows {

    static void product(String id, String nom, long timestamp, String categorie, String... words) {
        TestSupport.put("Togo/Produit/List/" + id, "id", id, "nom", nom, "prix", 5000, "commission", 1000,
                "categorie", Arrays.asList(categorie), "nom_search", Arrays.asList(words), "timestamp", timestamp);
    }

    /** Lays the rows out until no page follows, and checks they are the products S<n-1> down to S0. */
    static void allPagesNewestFirst(RecyclerView rv, int n) {
        int count;
        do {
            count = rv.getAdapter().getItemCount();
            laidOut(rv);
        } while (rv.getAdapter().getItemCount() > count);
        List<String> expected = new ArrayList<>();
        for (int i = n - 1; i >= 0; i--) expected.add("S" + i);
        assertEquals(expected, names(rv));
    }

    static DetailViewHolder row(RecyclerView rv, int i) {
        return (DetailViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(row(rv, i).text0View.getText().toString());
        return names;
    }

    /** Taps the row and checks that the detail screen opens with that product. */
    static void opensDetail(Activity screen, RecyclerView rv, int i, String nom) {
        row(rv, i).clickLayout.performClick();
        Intent next = started(screen, MainProduitDetail.class);
        assertEquals(nom, ((Produit) next.getSerializableExtra("produit")).getNom());
    }
}
