/*
 * Robolectric tests of the Home fragment inside MainMenu. They cover slides, the popular category
 * tiles, the product list paged fourteen at a time, the app-version redirect to the store, the
 * newest-notification badge and shortcuts, and the referral entry with its sign-in and
 * commercial-code checks. home() starts MainMenu, runs pending work and returns the view of the
 * fragment in frame_main_menu, so data Home must read while starting is put before home() is
 * called.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.prefs;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.started;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlelin.model.SliderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * home() assigns this field, and later checks on started intents, dialogs and fragments go
     * through it.
     */
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }


    private View home() {
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Pending work runs here so Firestore answers have reached the fragment before its view is
        // inspected.
        TestSupport.idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu).getView();
    }

    @Test
    public void slidesCategoriesAndProductsFourteenAPage() throws Exception {
        // appVersion 16 does not trigger the store redirect that 17 triggers in the version test,
        // so MainMenu stays open.
        put("Togo/Slide/Image/Link", "slide1", "s1.jpg", "slide5", "s5.jpg", "appVersion", 16L);
        for (int i = 1; i <= 15; i++) {
            // Fifteen products with timestamps 1 to 15 exceed one page of fourteen by exactly one.
            put("Togo/Produit/List/p" + i, "nom", "P" + i, "prix", 1000L, "commission", 100L, "timestamp", (long) i);
        }
        View root = home();
        assertFalse(menu.isFinishing());

        RecyclerView slider = (RecyclerView) ((android.view.ViewGroup) root.findViewById(R.id.viewPager)).getChildAt(0);
        // sliderItems is private, so reflection reads it. slide5 must sit at index 4, which means
        // positions follow the slide number even though slide2 to slide4 are absent.
        Field f = SliderAdapter.class.getDeclaredField("sliderItems");
        f.setAccessible(true);
        List<SliderItem> slides = (List<SliderItem>) f.get(slider.getAdapter());
        assertEquals("s1.jpg", slides.get(0).getSlider());
        assertEquals("s5.jpg", slides.get(4).getSlider());

        RecyclerView categories = laidOut(root.findViewById(R.id.recycler_categorie_populaire));
        // The four tiles are fixed in the app. Tile 1 is Sport and opens MainProduitCategorie with
        // "categorie" "Sport" and "categorieId" "ink".
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Sport", text(categories, 1, R.id.tv_nom));
        row(categories, 1).performClick();
        Intent sport = started(menu, MainProduitCategorie.class);
        assertEquals("Sport", sport.getStringExtra("categorie"));
        assertEquals("ink", sport.getStringExtra("categorieId"));

        RecyclerView produits = laidOut(root.findViewById(R.id.recycler_produit));
        // The first page holds fourteen products, newest first, so P15 is at the top, and iv_more
        // shows because one product remains.
        assertEquals(14, produits.getAdapter().getItemCount());
        assertEquals("P15", text(produits, 0, R.id.tv_text0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_more).getVisibility());
        root.findViewById(R.id.iv_more).performClick();
        TestSupport.idle();
        produits = laidOut(root.findViewById(R.id.recycler_produit));
        // The next page adds only P1 at position 14, and with nothing left iv_more is hidden.
        assertEquals(15, produits.getAdapter().getItemCount());
        assertEquals("P1", text(produits, 14, R.id.tv_text0));
        assertEquals(View.GONE, root.findViewById(R.id.iv_more).getVisibility());

        // the "Electromenager" tile lists the products of that category and its sub-categories
        ProductRows.product("e1", "Frigo", 1, "Réfrigérateur Et Congélateurs");
        // started() returns the intent Home fired, and that intent starts the MainProduitCategorie
        // whose list must hold only Frigo.
        categories = laidOut(root.findViewById(R.id.recycler_categorie_populaire));
        row(categories, 2).performClick();
        MainProduitCategorie appliances = Robolectric.buildActivity(MainProduitCategorie.class,
                started(menu, MainProduitCategorie.class)).setup().get();
        assertEquals(Arrays.asList("Frigo"), ProductRows.names(laidOut(appliances.findViewById(R.id.recycler_produit))));

        // The last tile does not start an activity; it swaps frame_main_menu to the MainCategorie
        // fragment.
        row(categories, 3).performClick();
        TestSupport.idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof MainCategorie);
    }

    @Test
    public void newerVersionOpensTheStoreAndCloses() throws Exception {
        // Version 17 counts as newer, so Home opens the market URI for this package and finishes
        // MainMenu.
        put("Togo/Slide/Image/Link", "appVersion", 17L);
        home();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + menu.getPackageName(), store.getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void badgeForNewestUnreadNotificationAndShortcuts() throws Exception {
        String uid = TestSupport.signIn("+22890000002");
        // Both notifications are unread, and n2 has the higher timestamp, so it is the newest.
        put("Togo/Notification/" + uid + "/n1", "id", "n1", "read", false, "timestamp", 1L);
        put("Togo/Notification/" + uid + "/n2", "id", "n2", "read", false, "timestamp", 2L);
        View root = home();
        View badge = root.findViewById(R.id.rl_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());

        root.findViewById(R.id.rl_icon_notification).performClick();
        Intent notif = started(menu, MainNotification.class);
        // The notification icon passes the newest id, n2, and its read flag false, which
        // MainNotification uses to mark it read.
        assertEquals("n2", notif.getStringExtra("lastNotificationId"));
        assertFalse(notif.getBooleanExtra("lastNotificationRead", true));

        // Marking n2 read must hide the badge without Home being rebuilt.
        TestSupport.doc("Togo/Notification/" + uid + "/n2").update(TestSupport.map("read", true));
        TestSupport.idle();
        assertEquals(View.GONE, badge.getVisibility());

        // The shortcuts: the search bar opens MainProduitSearch, the promo card opens the
        // "Promotion" category, and llay_categorie swaps to the MainCategorie fragment.
        root.findViewById(R.id.llay_search).performClick();
        started(menu, MainProduitSearch.class);
        root.findViewById(R.id.cv_categoriePromo).performClick();
        assertEquals("Promotion", started(menu, MainProduitCategorie.class).getStringExtra("categorie"));
        root.findViewById(R.id.llay_categorie).performClick();
        TestSupport.idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof MainCategorie);
    }

    @Test
    public void referralSignedOutGoesToLogin() {
        // Nobody is signed in here, so referral shows a toast, swaps to LoginFragment and checks
        // bottom navigation item 3.
        View root = home();
        root.findViewById(R.id.llay_parrainage).performClick();
        TestSupport.idle();
        assertEquals("Vous devez d'abord vous connectez...", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof LoginFragment);
        assertTrue(((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).getMenu().getItem(3).isChecked());
    }

    @Test
    public void referralChecksCommercialCodeThenOpensTheSheet() throws Exception {
        String uid = TestSupport.signIn("+22890000003");
        View root = home();
        root.findViewById(R.id.llay_parrainage).performClick();
        TestSupport.idle();
        // Signed in but with no user document, the check stops at "Information du compte
        // introuvable...".
        assertEquals("Information du compte introuvable...", ShadowToast.getTextOfLatestToast());

        // A record without gCommercialCode is refused, and the latest dialog must not be showing.
        put("Togo/Users/Collection/" + uid, "nom", "Ama");
        root.findViewById(R.id.llay_parrainage).performClick();
        TestSupport.idle();
        assertEquals("Vous n'avez pas accès au parrainage...", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a code present, it is saved to preferences and a BottomSheetDialog opens, whose
        // three cards start the orders, sales and users screens.
        put("Togo/Users/Collection/" + uid, "nom", "Ama", "gCommercialCode", "C42");
        root.findViewById(R.id.llay_parrainage).performClick();
        TestSupport.idle();
        assertEquals("C42", prefs().getString("gCommercialCode", null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.cv_commande).performClick();
        started(menu, CommercialMenuCommande.class);
        sheet.findViewById(R.id.cv_vente).performClick();
        started(menu, CommercialMenuVente.class);
        sheet.findViewById(R.id.cv_user1).performClick();
        started(menu, CommercialMenuUser.class);

        // The saved code now skips the check: the sheet opens without the user record.
        TestSupport.doc("Togo/Users/Collection/" + uid).delete();
        // With the record deleted, a new sheet still opens, because the code saved earlier is used
        // without a new check.
        root.findViewById(R.id.llay_parrainage).performClick();
        TestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() != sheet && ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }
}
