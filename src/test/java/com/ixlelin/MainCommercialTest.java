/*
 * Robolectric tests of the MainCommercial screen. Each test seeds documents through TestSupport,
 * then either signs in with custom claims or writes a saved preference session, and starts the
 * activity with start(). The "commercial" claim decides whether the panel opens, and its "code" is
 * stored under "Xcode" in preferences. That code then filters which orders, and which sales from
 * the last three days, appear in the single RecyclerView. The tests also cover switching between
 * orders and sales with the two icons, the sales total card, and refresh re-reading the claims.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.click;
import static com.ixlelin.TestSupport.prefs;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.rows;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainCommercialTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Two orders with different codes, so the tests can check that only the order matching the
        // claimed code is listed.
        put("Togo/Commande/Collection/o1", "code", "C7", "nom", "Sac", "commercial", "Ali");
        put("Togo/Commande/Collection/o2", "code", "X1", "nom", "Robe", "commercial", "Ama");
    }

    /**
     * Formats today's date minus the given days as yyyy-MM-dd, with Locale.US so the digits stay
     * ASCII; daysAgo(3) is the calendar date three days back. Sales are placed inside or outside
     * the listed window this way.
     */
    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Writes one sale document under Togo/Sale/Collection; the id is reused as its nom.
     */
    private static void sale(String id, String code, String date, long prix, long quantite) throws Exception {
        put("Togo/Sale/Collection/" + id, "code", code, "nom", id, "date", date, "prix", prix, "quantite", quantite);
    }

    /**
     * setup() runs the activity through create, start and resume; idle() then lets queued store
     * callbacks land before the test reads any view.
     */
    private static MainCommercial start() {
        MainCommercial screen = Robolectric.buildActivity(MainCommercial.class).setup().get();
        TestSupport.idle();
        return screen;
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void claimsOpenOrdersByCodeThenSalesOfThreeDaysWithTotalAndRefresh() throws Exception {
        FirebaseAuth.setCustomClaims(TestSupport.signIn("+22890000001"), TestSupport.map("commercial", true, "code", "C7"));
        // s1 (today) and s2 (three days back) fall inside the window, s3 (four days back) falls
        // outside, and s4 has another code. The sales list therefore holds 2 rows, totalling 1500
        // × 3 + 1000 × 2 = 6 500 FCFA.
        sale("s1", "C7", daysAgo(0), 1500, 3);
        sale("s2", "C7", daysAgo(3), 1000, 2);
        sale("s3", "C7", daysAgo(4), 9000, 1);
        sale("s4", "X1", daysAgo(0), 9000, 1);
        MainCommercial screen = start();

        assertEquals(View.VISIBLE, shown(screen, R.id.llay_commercial));
        assertTrue(prefs().getBoolean("commercial", false));
        assertEquals("C7", prefs().getString("Xcode", null));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Only o1 is listed, because o2 carries code X1.
        assertEquals(1, rows(rv));
        assertEquals("Produit: Sac", text(rv, 0, R.id.tv_nom));
        assertEquals("Commercial: Ali", text(rv, 0, R.id.tv_client));

        screen.findViewById(R.id.iv_vente).performClick();
        assertEquals(2, rows(rv));
        assertEquals("X-Ventes", text(screen, R.id.tv_title));
        // Row 1 is s1, 1500 × 3 = 4 500, written with a space as the thousands separator.
        assertEquals("4 500 FCFA", text(rv, 1, R.id.tv_text3));
        assertEquals(View.VISIBLE, shown(screen, R.id.cv_total));
        TextView total = screen.findViewById(R.id.tv_total);
        assertEquals("Total: 6 500 FCFA", total.getText().toString());

        // a new sale, then the sales icon again: the total is worked out anew
        sale("s5", "C7", daysAgo(1), 500, 1);
        // rows(rv) only lets the new write reach the open list; the total becomes 6 500 + 500 = 7
        // 000 without any click.
        rows(rv);
        assertEquals("Total: 7 000 FCFA", total.getText().toString());
        // Re-selecting sales rebuilds the list to 3 rows and the total stays 7 000, not summed
        // twice.
        screen.findViewById(R.id.iv_vente).performClick();
        assertEquals(3, rows(rv));
        assertEquals("Total: 7 000 FCFA", total.getText().toString());

        // Back on orders, the total card is hidden again.
        screen.findViewById(R.id.iv_commande).performClick();
        assertEquals(1, rows(rv));
        assertEquals(View.GONE, shown(screen, R.id.cv_total));
    }

    @Test
    public void notCommercialStaysClosedUntilRefreshFindsTheRole() throws Exception {
        String uid = TestSupport.signIn("+22890000002");
        // The claim says not commercial, so the panel stays hidden and no "commercial" preference
        // is written.
        FirebaseAuth.setCustomClaims(uid, TestSupport.map("commercial", false, "code", "C8"));
        MainCommercial screen = start();
        assertEquals(View.GONE, shown(screen, R.id.llay_commercial));
        assertFalse(prefs().contains("commercial"));

        // Refresh with the claim still false shows the contact toast and closes its loading
        // dialog.
        click(screen, R.id.iv_refresh);
        assertEquals("Veuillez contactez l'administration...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, shown(screen, R.id.llay_commercial));

        // the administrator grants the role: refresh opens the panel, C8 has no orders
        FirebaseAuth.setCustomClaims(uid, TestSupport.map("commercial", true, "code", "C8"));
        // The same refresh now opens the panel and saves code C8.
        click(screen, R.id.iv_refresh);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, shown(screen, R.id.llay_commercial));
        assertEquals("C8", prefs().getString("Xcode", null));
        assertEquals(0, rows(screen.findViewById(R.id.recyclerView)));
        // C8 has no orders, so the empty-state block is shown.
        assertEquals(View.VISIBLE, shown(screen, R.id.llay_empty));

        // the role revoked: refresh forgets the saved session
        FirebaseAuth.setCustomClaims(uid, TestSupport.map("commercial", false));
        click(screen, R.id.iv_refresh);
        // After revocation the preference reads false, whether it was removed or overwritten.
        assertFalse(prefs().getBoolean("commercial", false));
    }

    @Test
    public void savedSessionOpensWithoutTokenAndBadClaimIsReported() throws Exception {
        // No sign-in here: the two preferences alone open the panel on code C7.
        prefs().edit().putBoolean("commercial", true).putString("Xcode", "C7").commit();
        MainCommercial screen = start();
        assertEquals(View.VISIBLE, shown(screen, R.id.llay_commercial));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        assertEquals(1, rows(rv));
        assertEquals("Produit: Sac", text(rv, 0, R.id.tv_nom));

        prefs().edit().clear().commit();
        // The claim is a string, not a boolean. This yields an "Erreur..." toast, a closed panel
        // and no saved code.
        FirebaseAuth.setCustomClaims(TestSupport.signIn("+22890000003"), TestSupport.map("commercial", "yes"));
        screen = start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur..."));
        assertEquals(View.GONE, shown(screen, R.id.llay_commercial));
        assertNull(prefs().getString("Xcode", null));
    }
}
