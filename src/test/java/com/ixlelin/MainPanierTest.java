/*
 * Tests the cart flow. Two products are added from their MainProduitDetail screens, and the cart
 * is opened from the second screen's started intent. MainPanier lists them in the order added,
 * keeps a quantity that cannot drop below 1 and writes changes to AppState.paniers. A row's detail
 * icon starts MainProduitDetail with that product, and back finishes the screen.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.started;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPanierTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsAddedProductsWithQuantitiesAndOpensDetail() {
        Application app = RuntimeEnvironment.getApplication();
        // The session country is set and loaded with loadOnlineUser before any detail screen reads
        // it.
        session("pays", "Togo");
        AppUtils.loadOnlineUser(app);
        // Two products added to the cart from their detail screens; the cart opened from the second.
        MainProduitDetail detail = null;
        // Each product gets its own detail activity; tapping cv_panier adds it to the shared cart.
        for (String nom : new String[]{"Robe", "Chemise"}) {
            Intent i = new Intent(app, MainProduitDetail.class).putExtra("produit", MainProduitDetailTest.produit(nom, null, false));
            detail = Robolectric.buildActivity(MainProduitDetail.class, i).setup().get();
            detail.findViewById(R.id.cv_panier).performClick();
        }
        detail.findViewById(R.id.rl_panier).performClick();
        // The cart icon starts MainPanier; getNextStartedActivity hands back that intent so the
        // cart is built from it.
        MainPanier panier = Robolectric.buildActivity(MainPanier.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        RecyclerView rv = laidOut(panier.findViewById(R.id.recycler_panier));
        assertEquals(2, rv.getAdapter().getItemCount());
        // Cart rows keep insertion order: Robe at 0, Chemise at 1.
        assertEquals("Chemise", text(rv, 1, R.id.tv_nom));
        View row = row(rv, 0);
        assertEquals("Robe", text(row, R.id.tv_nom));
        assertEquals("15 000 FCFA", text(row, R.id.tv_prix));
        assertEquals("1", text(row, R.id.tv_quantite));

        // Minus at quantity 1 keeps 1.
        row.findViewById(R.id.iv_mois).performClick();
        assertEquals("1", text(row, R.id.tv_quantite));
        // 1 → 2 → 3, then minus → 2.
        row.findViewById(R.id.iv_plus).performClick();
        row.findViewById(R.id.iv_plus).performClick();
        row.findViewById(R.id.iv_mois).performClick();
        assertEquals("2", text(row, R.id.tv_quantite));
        // The row's change is visible in AppState.paniers entry 0, not only on screen.
        assertEquals(2, (int) AppState.paniers.get(0).getQuantite());

        row.findViewById(R.id.iv_detail).performClick();
        Intent next = started(panier, MainProduitDetail.class);
        assertEquals("Robe", ((Produit) next.getSerializableExtra("produit")).getNom());

        panier.findViewById(R.id.iv_backButton).performClick();
        assertTrue(panier.isFinishing());
    }
}
