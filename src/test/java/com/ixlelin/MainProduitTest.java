/*
 * Hosts the MainProduit fragment in a bare FragmentActivity and checks its product list from
 * Togo/Produit/List. Rows come newest timestamp first, 20 at a time, and the next page arrives
 * once the list is laid out and idled. The commission column shows the product's commission only
 * when the session holds a code. A row opens the detail screen with its product, and the search
 * icon opens MainProduitSearch.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.started;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.model.Produit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainProduitTest {

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * commitNow attaches the fragment at once so its view exists; the idle lets the first query
     * deliver before the list is read.
     */
    private RecyclerView grid() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainProduit()).commitNow();
        TestSupport.idle();
        return host.findViewById(R.id.recycler_produit);
    }

    @Test
    public void newestProductsPagedThenDetailAndSearch() {
        session("code", "K1");
        // 21 products are one more than the first page holds, so the last one needs a second page.
        for (int i = 1; i <= 21; i++) {
            TestSupport.doc("Togo/Produit/List/p" + i).set(TestSupport.map(
                    "id", "p" + i, "nom", "P" + i, "prix", 2000L, "commission", 1500L, "timestamp", (long) i));
        }
        RecyclerView rv = grid();
        assertEquals(20, rv.getAdapter().getItemCount());
        // Laying out the list and idling brings the count from 20 to 21.
        laidOut(rv);
        TestSupport.idle();
        assertEquals(21, rv.getAdapter().getItemCount());
        laidOut(rv);
        // Row 0 is P21, the highest timestamp, and row 20 is P1.
        assertEquals("P21", text(rv, 0, R.id.tv_text0));
        assertEquals("1 500 FCFA", text(rv, 0, R.id.tv_text2));
        assertEquals("P1", text(rv, 20, R.id.tv_text0));
        assertEquals(View.GONE, host.findViewById(R.id.progress_bar_bottom).getVisibility());

        // Row 1 is the product with timestamp 20, so its id is p20.
        row(rv, 1).performClick();
        Intent detail = started(host, MainProduitDetail.class);
        assertEquals("p20", ((Produit) detail.getSerializableExtra("produit")).getId());

        View search = host.findViewById(R.id.iv_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        started(host, MainProduitSearch.class);
    }

    @Test
    public void noCodeShowsNoCommission() {
        // No code in the session: the row shows "0 FCFA" although the product's commission is
        // 1500.
        TestSupport.doc("Togo/Produit/List/p1").set(TestSupport.map("nom", "P1", "prix", 2000L, "commission", 1500L, "timestamp", 1L));
        RecyclerView rv = grid();
        assertEquals(1, rv.getAdapter().getItemCount());
        laidOut(rv);
        assertEquals("0 FCFA", text(rv, 0, R.id.tv_text2));
    }
}
