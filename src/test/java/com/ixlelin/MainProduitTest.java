package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.model.Produit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainProduitTest {

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private RecyclerView grid() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainProduit()).commitNow();
        TestSupport.idle();
        return host.findViewById(R.id.recycler_produit);
    }

    private RecyclerView laidOut() {
        RecyclerView rv = host.findViewById(R.id.recycler_produit);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 8000);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void newestProductsPagedThenDetailAndSearch() {
        RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE)
                .edit().putString("code", "K1").commit();
        for (int i = 1; i <= 21; i++) {
            TestSupport.doc("Togo/Produit/List/p" + i).set(TestSupport.map(
                    "id", "p" + i, "nom", "P" + i, "prix", 2000L, "commission", 1500L, "timestamp", (long) i));
        }
        RecyclerView rv = grid();
        assertEquals(20, rv.getAdapter().getItemCount());
        laidOut();
        TestSupport.idle();
        assertEquals(21, rv.getAdapter().getItemCount());
        laidOut();
        assertEquals("P21", text(rv, 0, R.id.tv_text0));
        assertEquals("1 500 FCFA", text(rv, 0, R.id.tv_text2));
        assertEquals("P1", text(rv, 20, R.id.tv_text0));
        assertEquals(View.GONE, host.findViewById(R.id.progress_bar_bottom).getVisibility());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(MainProduitDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("p20", ((Produit) detail.getSerializableExtra("produit")).getId());

        View search = host.findViewById(R.id.iv_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals(MainProduitSearch.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noCodeShowsNoCommission() {
        TestSupport.doc("Togo/Produit/List/p1").set(TestSupport.map("nom", "P1", "prix", 2000L, "commission", 1500L, "timestamp", 1L));
        RecyclerView rv = grid();
        assertEquals(1, rv.getAdapter().getItemCount());
        laidOut();
        assertEquals("0 FCFA", text(rv, 0, R.id.tv_text2));
    }
}
