/*
 * Checks that MainCategorieActivity lists the categories from Produit/Categorie in a side list and
 * shows the products of the tapped category, loaded page by page, in a second list. The
 * ProductRows helpers seed products and check paging, names and the detail screen.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.adapter.CategorieSideAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainCategorieTest {

    @Before
    public void setUp() throws Exception {
        // Clears seeded documents before the test, so only the categories and products seeded
        // below exist.
        TestSupport.reset();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so callers run laidOut
     * on the list first.
     */
    private static CategorieSideAdapter.ViewHolder side(RecyclerView rv, int i) {
        return (CategorieSideAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void aTappedCategoryListsItsProductsPagedAndOpensDetail() {
        TestSupport.put("Togo/Produit/Categorie/c1", "nom", "Mode");
        TestSupport.put("Togo/Produit/Categorie/c2", "nom", "Sport");
        // Seeds 31 Sport products, more than the first page shows (asserted below), plus one Mode
        // product.
        for (int i = 0; i < 31; i++) ProductRows.product("s" + i, "S" + i, i, "Sport");
        ProductRows.product("m", "Robe", 20, "Mode");

        MainCategorieActivity screen = Robolectric.buildActivity(MainCategorieActivity.class).setup().get();
        TestSupport.idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
        RecyclerView categories = laidOut(fragment.getView().findViewById(R.id.recycler_categorie));
        RecyclerView products = fragment.getView().findViewById(R.id.recycler_categorie2);
        assertEquals(2, categories.getAdapter().getItemCount());
        assertEquals("Mode", side(categories, 0).nameView.getText().toString());

        // Tapping Sport loads only part of its 31 products, and allPagesNewestFirst then pages
        // through all of them.
        side(categories, 1).clickLayout.performClick();
        laidOut(products);
        assertTrue(products.getAdapter().getItemCount() < 31);
        ProductRows.allPagesNewestFirst(products, 31);
        assertEquals(View.VISIBLE, side(categories, 1).selectLayout.getVisibility());

        // Another tap moves the mark and lists that category alone.
        side(categories, 0).clickLayout.performClick();
        assertEquals(View.GONE, side(categories, 1).selectLayout.getVisibility());
        assertEquals(View.VISIBLE, side(categories, 0).selectLayout.getVisibility());
        laidOut(products);
        assertEquals(Arrays.asList("Robe"), ProductRows.names(products));
        ProductRows.opensDetail(screen, products, 0, "Robe");
    }
}
