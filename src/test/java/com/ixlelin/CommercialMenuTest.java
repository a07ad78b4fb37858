/*
 * Robolectric tests of the referral screens of a signed-in commercial: orders
 * (CommercialMenuCommande), sales (CommercialMenuVente) and referred users (CommercialMenuUser).
 * Each test signs in, writes documents under Togo with TestSupport.put, starts the activity and
 * reads the RecyclerView rows. Only documents whose gCommercialUid is the signed-in uid may show.
 * The order and sales lists must follow later writes while open and stop once the activity is
 * destroyed.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.click;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.rows;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommercialMenuTest {

    /**
     * Documents carrying this uid as gCommercialUid count as this commercial's own.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        uid = TestSupport.signIn("+22890000009");
    }

    @Test
    public void referralOrdersWithCommissionAndEmptyState() {
        CommercialMenuCommande screen = Robolectric.buildActivity(CommercialMenuCommande.class).setup().get();
        // With no documents there are zero rows and the llay_empty placeholder is visible.
        assertEquals(0, rows(screen.findViewById(R.id.recyclerView)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llay_empty).getVisibility());

        // Of the four orders, c1 and c4 qualify. c2 is excluded because it has a parent, which
        // makes it a line of another order, and c3 belongs to another commercial, so two rows are
        // expected.
        put("Togo/Commande/Collection/c1", "gCommercialUid", uid, "parent", null, "nom", "Sac",
                "commercial", "Kofi", "commissionParrain", 500L, "quantite", 3L, "delivery", false);
        put("Togo/Commande/Collection/c2", "gCommercialUid", uid, "parent", "c1", "nom", "Ligne");
        put("Togo/Commande/Collection/c3", "gCommercialUid", "other", "parent", null, "nom", "Robe");
        put("Togo/Commande/Collection/c4", "gCommercialUid", uid, "parent", null, "nom", "Montre",
                "commercial", "Ama", "quantite", 1L);
        ActivityController<CommercialMenuCommande> c = Robolectric.buildActivity(CommercialMenuCommande.class).setup();
        screen = c.get();
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        assertEquals(2, rows(rv));
        assertEquals(View.GONE, screen.findViewById(R.id.llay_empty).getVisibility());
        assertEquals("Sac", text(rv, 0, R.id.tv_nom));
        // The shown amount is commissionParrain times quantite: 500 × 3 = 1500, formatted as "1
        // 500 FCFA".
        assertEquals("1 500 FCFA", text(rv, 0, R.id.tv_prix));
        assertEquals("Filleul: Kofi", text(rv, 0, R.id.tv_client));
        // c1 is not delivered, so its icon shows. c4 has no commissionParrain, so its price reads
        // "Commission non définie" and its icon is hidden.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.iv_icon).getVisibility());
        assertEquals("Commission non définie", text(rv, 1, R.id.tv_prix));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.iv_icon).getVisibility());

        // delivered now: the row drops the close icon
        put("Togo/Commande/Collection/c1", "gCommercialUid", uid, "parent", null, "nom", "Sac", "delivery", true);
        // The row is read again from the still-open list after the write, and its icon must now be
        // built from checkbox_on_background.
        ImageView icon = row(rv, 0).findViewById(R.id.iv_icon);
        assertEquals(android.R.drawable.checkbox_on_background, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // closed, the list no longer listens
        c.pause().stop().destroy();
        // After destroy a new matching order c5 must not reach the adapter, so the count stays at
        // 2.
        put("Togo/Commande/Collection/c5", "gCommercialUid", uid, "parent", null, "nom", "Pagne");
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void referralSalesNewestFirstWithCommissionAndPaidMark() {
        // v1 is older, unpaid and has no commission. v2 is newer, paid and has a commission of 500
        // × 2. v3 belongs to another commercial and must not appear.
        put("Togo/Vente/Collection/v1", "gCommercialUid", uid, "timestamp", 1L, "nom", "Robe", "date", "2026-3-6", "quantite", 1L, "pay", false);
        put("Togo/Vente/Collection/v2", "gCommercialUid", uid, "timestamp", 2L, "nom", "Sac", "date", "2026-3-7",
                "commissionParrain", 500L, "quantite", 2L, "pay", true);
        put("Togo/Vente/Collection/v3", "gCommercialUid", "other", "timestamp", 3L, "nom", "Montre");
        ActivityController<CommercialMenuVente> c = Robolectric.buildActivity(CommercialMenuVente.class).setup();
        CommercialMenuVente screen = c.get();
        RecyclerView rv = screen.findViewById(R.id.recycler_vente);
        assertEquals(2, rows(rv));
        // Rows run newest timestamp first, so v2 is row 0. Its "2026-3-7" shows as "Vendu 7 Mars
        // 2026", the format DateUtils.formatDate gives.
        assertEquals("Sac", text(rv, 0, R.id.tv_text1));
        assertEquals("Vendu 7 Mars 2026", text(rv, 0, R.id.tv_text2));
        // 500 × 2 = 1000 shows as "1 000 FCFA", and a paid sale hides the iv_payement mark.
        assertEquals("1 000 FCFA", text(rv, 0, R.id.tv_text3));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.iv_payement).getVisibility());
        assertEquals("Commission non définie", text(rv, 1, R.id.tv_text3));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.iv_payement).getVisibility());
        // An unpaid sale shows the mark with the content description "Non payé".
        assertEquals("Non payé", row(rv, 1).findViewById(R.id.iv_payement).getContentDescription());

        c.pause().stop().destroy();
        // As with orders, a sale written after destroy leaves the count unchanged.
        put("Togo/Vente/Collection/v4", "gCommercialUid", uid, "timestamp", 4L, "nom", "Pagne");
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    /**
     * The search runs on a click of iv_search, not while typing, so the helper sets the text and
     * then clicks.
     */
    private static void search(CommercialMenuUser screen, String text) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.iv_search).performClick();
    }

    /** Three users referred by this commercial and a fourth, of that name and phone, by another; the list opened. */
    private CommercialMenuUser referred(String otherNom, String otherPhone) {
        // u1 to u3 belong to this commercial. u4 has the given name and phone but another
        // gCommercialUid, so any row for it would mean the filter had leaked.
        put("Togo/Users/Collection/u1", "gCommercialUid", uid, "nom", "Kossi", "phone", "+22890111111");
        put("Togo/Users/Collection/u2", "gCommercialUid", uid, "nom", "Ama", "phone", "+22891222222");
        put("Togo/Users/Collection/u3", "gCommercialUid", uid, "nom", "Koffi", "phone", "+22890333333");
        put("Togo/Users/Collection/u4", "gCommercialUid", "other", "nom", otherNom, "phone", otherPhone);
        return Robolectric.buildActivity(CommercialMenuUser.class).setup().get();
    }

    @Test
    public void referredUsersByNameEmptySearchAndCount() {
        CommercialMenuUser screen = referred("Abla", "+22891444444");
        RecyclerView rv = screen.findViewById(R.id.recycler_users);
        // Only the three own users appear, sorted by name: Ama, Koffi, Kossi.
        assertEquals(3, rows(rv));
        assertEquals("Ama", text(rv, 0, R.id.tv_nom));
        assertEquals("+22891222222", text(rv, 0, R.id.tv_number));
        assertEquals("Kossi", text(rv, 2, R.id.tv_nom));

        // A search of spaces alone is refused with a toast, and the list keeps its three rows.
        search(screen, "  ");
        assertEquals("Le champ de recherche est vide...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(rv));

        // Clicking tv_total counts the referred users into it (3) and hides its progress spinner.
        click(screen, R.id.tv_total);
        assertEquals("3", text(screen, R.id.tv_total));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_total).getVisibility());
    }

    @Test
    public void theThreeSearchModes() {
        CommercialMenuUser screen = referred("Kodjo", "+22890444444");
        RecyclerView rv = screen.findViewById(R.id.recycler_users);

        // "Ko" must give Koffi and Kossi only. Kodjo, who also matches, belongs to another
        // commercial.
        search(screen, "Ko");
        assertEquals(2, rows(rv));
        assertEquals("Koffi", text(rv, 0, R.id.tv_nom));
        assertEquals("Kossi", text(rv, 1, R.id.tv_nom));

        // "+228903" must pick out only Koffi's +22890333333 among the own users.
        search(screen, "+228903");
        assertEquals(1, rows(rv));
        assertEquals("Koffi", text(rv, 0, R.id.tv_nom));

        // a whole number is a phone search too
        search(screen, "+22891222222");
        assertEquals(1, rows(rv));
        assertEquals("Ama", text(rv, 0, R.id.tv_nom));
    }
}
