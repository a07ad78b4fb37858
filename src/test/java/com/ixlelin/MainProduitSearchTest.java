/*
 * Tests the product search screen against three products seeded with nom_search word lists. A
 * blank field is refused with a toast. A match on any word of the field, in any case, lists the
 * products with newest timestamps first. No match shows a toast, and a "mot" extra fills the field
 * and searches on create. After each search the field is enabled again and the progress bars are
 * hidden.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainProduitSearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Timestamps 3, 2 and 1 set the expected order, since results come newest first; two
        // products share the word "sac".
        ProductRows.product("p1", "Sac a main", 3, "Mode", "sac", "a", "main");
        ProductRows.product("p2", "Montre", 2, "Accessoires", "montre");
        ProductRows.product("p3", "Sac de sport", 1, "Sport", "sac", "de", "sport");
    }

    @Test
    public void wordsOfTheFieldMatchNomSearchAndARowOpensItsDetail() {
        MainProduitSearch screen = Robolectric.buildActivity(MainProduitSearch.class).setup().get();
        EditText field = screen.findViewById(R.id.et_search);
        RecyclerView rv = screen.findViewById(R.id.recycler_produit);
        // No adapter is set until a search has run.
        assertNull(rv.getAdapter());

        // Spaces alone count as an empty name.
        field.setText("   ");
        screen.findViewById(R.id.iv_search).performClick();
        assertEquals("Renseigner le nom du produit", ShadowToast.getTextOfLatestToast());

        // Any word may match, whatever its case; a match shows no "nothing found" toast.
        field.setText(" Montre SPORT ");
        screen.findViewById(R.id.iv_search).performClick();
        laidOut(rv);
        assertEquals(Arrays.asList("Montre", "Sac de sport"), ProductRows.names(rv));
        // The one toast shown is the earlier blank-field warning, so a successful search adds
        // none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(field.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        ProductRows.opensDetail(screen, rv, 0, "Montre");
    }

    @Test
    public void noMatchToastsAndFreesTheField() {
        MainProduitSearch screen = Robolectric.buildActivity(MainProduitSearch.class).setup().get();
        EditText field = screen.findViewById(R.id.et_search);
        field.setText("velo");
        screen.findViewById(R.id.iv_search).performClick();
        RecyclerView rv = laidOut(screen.findViewById(R.id.recycler_produit));

        // With no match the list is empty but bound, and the search icon shows again while the
        // bottom progress bar is hidden.
        assertEquals("Aucun produit trouvé dans la base...", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), ProductRows.names(rv));
        assertTrue(field.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_search).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar_bottom).getVisibility());
    }

    @Test
    public void motExtraSearchesAtOnce() {
        // The "mot" extra runs a search on create with no click: "Sac" matches both bags, newest
        // first, and no toast is shown.
        Intent intent = new Intent().putExtra("mot", "Sac");
        MainProduitSearch screen = Robolectric.buildActivity(MainProduitSearch.class, intent).setup().get();
        EditText field = screen.findViewById(R.id.et_search);
        assertEquals("Sac", field.getText().toString());
        RecyclerView rv = laidOut(screen.findViewById(R.id.recycler_produit));
        assertEquals(Arrays.asList("Sac a main", "Sac de sport"), ProductRows.names(rv));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(field.isEnabled());
    }
}
