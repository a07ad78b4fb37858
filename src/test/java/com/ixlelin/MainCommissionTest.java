/*
 * Tests MainCommission, which lists the signed-in user's unpaid sales from Togo/Vente/Collection
 * with the newest timestamp first. It shows each sale's commission as commission × quantite and
 * the sum of these at the top. The last part checks that the list stops updating once the activity
 * is destroyed.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainCommissionTest {

    /**
     * Path prefix of the sales collection read by the screen.
     */
    private static final String S = "Togo/Vente/Collection/";

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void unpaidSalesNewestFirstWithTheirCommissionTotal() {
        String uid = TestSupport.signIn("+22890000003");
        // s1 and s2 are unpaid and belong to uid. s3 is excluded because it is paid, and s4
        // because it belongs to another user, leaving 2 rows.
        put(S + "s1", "commercial_id", uid, "pay", false, "nom", "Sac", "date", "2024-3-7", "timestamp", 1L, "commission", 200, "quantite", 5);
        put(S + "s2", "commercial_id", uid, "pay", false, "nom", "Robe", "date", "2024-3-8", "timestamp", 2L, "commission", 150, "quantite", 2);
        put(S + "s3", "commercial_id", uid, "pay", true, "nom", "Pagne", "timestamp", 3L, "commission", 900, "quantite", 1);
        put(S + "s4", "commercial_id", "other", "pay", false, "nom", "Tissu", "timestamp", 4L, "commission", 900, "quantite", 1);
        ActivityController<MainCommission> c = Robolectric.buildActivity(MainCommission.class).setup();
        MainCommission screen = c.get();
        // Lets the store listener deliver its first result before asserting.
        TestSupport.idle();

        RecyclerView rv = screen.findViewById(R.id.recycler_vente);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Robe", text(first, R.id.tv_text1));
        // The stored date "2024-3-8" is shown with the month name. The commission line is 150 × 2
        // = 300.
        assertEquals("Vendu 8 Mars 2024", text(first, R.id.tv_text2));
        assertEquals("Commission: 300 FCFA", text(first, R.id.tv_text3));
        assertEquals("Sac", text(row(rv, 1), R.id.tv_text1));
        // Total is 200 × 5 + 150 × 2 = 1 000 + 300 = 1 300.
        assertEquals("1 300 FCFA", text(screen.getWindow().getDecorView(), R.id.tv_commission_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_commission_total).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());

        // The back arrow finishes the activity.
        screen.findViewById(R.id.iv_backButton).performClick();
        assertTrue(screen.isFinishing());
        // closed, the list no longer listens
        c.pause().stop().destroy();
        // Written after destroy, s5 would be the newest unpaid sale, yet the adapter still holds 2
        // items.
        put(S + "s5", "commercial_id", uid, "pay", false, "nom", "Tissu", "timestamp", 5L, "commission", 1, "quantite", 1);
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
