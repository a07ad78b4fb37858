/*
 * Tests the history tab opened through MainCommandeTest.openTab, either with a referral code or
 * with null. With a code, it lists the ten newest sales whose commercial_id is the user, and the
 * commission link opens a dialog with the unpaid commission total. Without a code, it lists the
 * user's own purchases by uid and hides the commission link. The last part checks that leaving the
 * tab stops the list from updating.
 */
package com.ixlelin;

import static com.ixlelin.MainCommandeTest.openTab;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainHistoriqueTest {

    private static final String V = "Togo/Vente/Collection/";
    /**
     * Set in setUp from the sign-in and used as commercial_id or uid in the seeded sales.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("+22890000002");
    }

    @Test
    public void lastTenSalesAndTheUnpaidCommissionForACode() {
        // Eleven sales with timestamps 1 to 11; pay is true for i > 2, so only v1 and v2 are
        // unpaid.
        for (int i = 1; i <= 11; i++) {
            put(V + "v" + i, "commercial_id", uid, "nom", "Sac " + i, "date", "2024-3-" + i, "timestamp", (long) i,
                    "prix", 1500, "quantite", i, "commission", 100, "pay", i > 2);
        }
        // x belongs to another commercial but has uid set to the user. It is not among the ten
        // rows, and its 5000 commission does not reach the total.
        put(V + "x", "commercial_id", "other", "uid", uid, "nom", "Robe", "timestamp", 99L, "pay", false,
                "commission", 5000, "quantite", 1, "prix", 1);
        View root = openTab(R.id.menu_historique, "C1");
        RecyclerView rv = root.findViewById(R.id.recycler_vente);
        // Ten of eleven: the oldest, v1, is dropped, so row 9 is Sac 2.
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Sac 11", text(first, R.id.tv_text1));
        assertEquals("11 Mars 2024", text(first, R.id.tv_text2));
        // Price times quantity: 1500 × 11 = 16 500.
        assertEquals("16 500 FCFA", text(first, R.id.tv_text3));
        assertEquals("Sac 2", text(row(rv, 9), R.id.tv_text1));

        root.findViewById(R.id.tv_commission).performClick();
        // The loading dialog is captured before idle(); once the query completes it is dismissed
        // and a newer dialog holds the result.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.idle();
        assertFalse(loading.isShowing());
        Dialog total = ShadowDialog.getLatestDialog();
        // Unpaid v1 and v2 give 100 × 1 + 100 × 2 = 300.
        assertEquals("300 FCFA", text(total, android.R.id.message));
    }

    @Test
    public void aBuyerWithoutCodeSeesHisPurchasesAndNoCommission() {
        // b1 matches by uid and is listed. b2 matches only by commercial_id, which is not used
        // without a code. The row shows 500 × 2 = 1 000.
        put(V + "b1", "uid", uid, "commercial_id", "other", "nom", "Sac", "timestamp", 1L, "prix", 500, "quantite", 2);
        put(V + "b2", "uid", "other", "commercial_id", uid, "nom", "Robe", "timestamp", 2L, "prix", 500, "quantite", 1);
        View root = openTab(R.id.menu_historique, null);
        RecyclerView rv = root.findViewById(R.id.recycler_vente);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("1 000 FCFA", text(row(rv, 0), R.id.tv_text3));
        assertEquals(View.GONE, root.findViewById(R.id.tv_commission).getVisibility());

        // once the tab is left, the list no longer listens
        TestSupport.tab((MainMenu) root.getContext(), R.id.menu_home);
        // b3 matches the buyer query, but the count stays 1 after the tab switch.
        put(V + "b3", "uid", uid, "nom", "Pagne", "timestamp", 3L, "prix", 500, "quantite", 1);
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
