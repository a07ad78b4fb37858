package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.holder.DetailViewHolder;
import com.ixlelin.model.Produit;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps shared by the product list tests: products seeded, rows laid out and read, the detail opened. */
class ProductRows {

    static void product(String id, String nom, long timestamp, String categorie, String... words) {
        TestSupport.put("Togo/Produit/List/" + id, "id", id, "nom", nom, "prix", 5000, "commission", 1000,
                "categorie", Arrays.asList(categorie), "nom_search", Arrays.asList(words), "timestamp", timestamp);
    }

    static void session(String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE)
                .edit().putString("pays", "Togo").putString("code", code).commit();
    }

    /** Lets the loads finish and lays every row out, so the last row binds and asks for the next page. */
    static RecyclerView laidOut(RecyclerView rv) {
        TestSupport.idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 50000);
        return rv;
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
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainProduitDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(nom, ((Produit) next.getSerializableExtra("produit")).getNom());
    }
}
