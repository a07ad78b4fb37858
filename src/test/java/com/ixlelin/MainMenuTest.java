/*
 * Tests MainMenu. TestSupport.tab selects a bottom tab and returns the fragment then placed in the
 * frame. Signed out, the history and commercial tabs show LoginFragment; after a sign-in the next
 * switch shows MainHistorique and SettingsFragment, without restarting the activity. The back
 * press asks for confirmation before closing.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void tabsPlaceTheirScreenBySignIn() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        TestSupport.idle();
        // Home is placed first without any tab being selected.
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof HomeFragment);

        // The orders tab opens MainCommande even when signed out.
        assertTrue(tab(menu, R.id.menu_commande) instanceof MainCommande);
        assertTrue(tab(menu, R.id.menu_historique) instanceof LoginFragment);
        assertTrue(tab(menu, R.id.menu_commercial) instanceof LoginFragment);
        assertTrue(tab(menu, R.id.menu_home) instanceof HomeFragment);

        // Signing in mid-test is enough; the next tab switch reflects it.
        TestSupport.signIn("+22890000001");
        assertTrue(tab(menu, R.id.menu_historique) instanceof MainHistorique);
        assertTrue(tab(menu, R.id.menu_commercial) instanceof SettingsFragment);
    }

    @Test
    public void backAsksBeforeClosing() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        TestSupport.idle();
        // The first back press only shows the dialog; its negative button dismisses it and the
        // activity keeps running.
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        menu.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is labelled "Fermer" and finishes the activity.
        assertEquals("Fermer", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(menu.isFinishing());
    }
}
