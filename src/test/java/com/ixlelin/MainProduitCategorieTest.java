/*
 * Tests MainProduitCategorie, opened with a category name. For "Sport", the list pages through all
 * 31 products tagged "Sport", "Santé" or "Sport Et Dégraissage" and excludes "Mode". For "Santé",
 * only the product tagged Santé appears. Rows show price and, in the first test, a commission
 * line; tapping a row opens its detail.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainProduitCategorieTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds the screen with the category name and id as extras.
     */
    private MainProduitCategorie open(String categorie) {
        Intent intent = new Intent().putExtra("categorie", categorie).putExtra("categorieId", "ink");
        return Robolectric.buildActivity(MainProduitCategorie.class, intent).setup().get();
    }

    @Test
    public void knownCategoryListsItsSubCategoriesPagedAndOpensDetail() {
        String[] sub = {"Santé", "Sport Et Dégraissage", "Sport"};
        // Tags cycle by i % 3 over the three names, for S0 to S30.
        for (int i = 0; i < 31; i++) ProductRows.product("s" + i, "S" + i, i, sub[i % 3]);
        ProductRows.product("m", "Mode", 20, "Mode");
        // Session with country and code, present only in this test.
        session("pays", "Togo", "code", "IX100");

        MainProduitCategorie screen = open("Sport");
        assertEquals("Sport", text(screen, R.id.tv_categorie));
        RecyclerView rv = laidOut(screen.findViewById(R.id.recycler_produit));
        // The first page holds fewer than 31 rows, so paging is needed to reach all of them.
        assertTrue(rv.getAdapter().getItemCount() < 31);
        ProductRows.allPagesNewestFirst(rv, 31);
        assertEquals("5 000 FCFA", ProductRows.row(rv, 0).text2View.getText().toString());
        assertEquals("commission 1 000 FCFA", ProductRows.row(rv, 0).text3View.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar_bottom).getVisibility());
        // Position 1 in newest-first order is S29, after S30.
        ProductRows.opensDetail(screen, rv, 1, "S29");
    }

    @Test
    public void otherCategoryListsOnlyItsOwn() {
        ProductRows.product("a", "Montre", 1, "Accessoires");
        ProductRows.product("s", "Ballon", 2, "Sport");
        ProductRows.product("h", "Gel", 3, "Santé");

        // Accessoires and Sport products are left out of the Santé list.
        MainProduitCategorie screen = open("Santé");
        RecyclerView rv = laidOut(screen.findViewById(R.id.recycler_produit));
        assertEquals(Arrays.asList("Gel"), ProductRows.names(rv));
        // In this test, where no session is set, the commission line is hidden.
        assertEquals(View.GONE, ProductRows.row(rv, 0).text3View.getVisibility());
    }
}
