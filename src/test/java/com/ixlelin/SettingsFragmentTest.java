/*
 * Opens MainMenu on a signed-in Togo session, switches to the commercial tab and tests the
 * fragment shown there. The fragment displays name and phone and checks a referral code against
 * Togo/Code/Collection. It writes the code to the user's Togo/Users/Collection record and the
 * preferences, then reopens the menu. Sign-out empties the session and opens the splash screen.
 * setUp seeds one known code, KOFI22, tied to uid c1.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.replacedBy;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static final String PHONE = "+22890000001";
    private SharedPreferences prefs;
    private String uid;
    private MainMenu menu;
    private View settings;


    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs = session("nom", "Ama Koffi", "phone", PHONE, "pays", "Togo", "autoLogin", "Users");
        uid = TestSupport.signIn(PHONE);
        put("Togo/Code/Collection/KOFI22", "nom", "Kofi", "uid", "c1");
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_commercial);
        TestSupport.idle();
        settings = menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu).getView();
    }

    /**
     * Fills the code field, taps save and idles so the lookup and write have completed.
     */
    private void submit(String code) {
        ((EditText) settings.findViewById(R.id.et_code)).setText(code);
        settings.findViewById(R.id.iv_save_code).performClick();
        TestSupport.idle();
    }

    @Test
    public void showsUserAndSavesAKnownReferralCode() throws Exception {
        assertEquals("Ama Koffi", text(settings, R.id.tv_nom));
        assertEquals(PHONE, text(settings, R.id.tv_phone));

        // Spaces alone are refused before any lookup; an unknown code is refused after it.
        submit("  ");
        assertEquals("Veuillez renseigner votre code de parrainage...", ShadowToast.getTextOfLatestToast());
        submit("NOPE");
        assertEquals("Code de parrainage incorrect...", ShadowToast.getTextOfLatestToast());
        // No Users record to update: the error is shown and the preferences keep no code.
        submit("KOFI22");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur: "));
        assertNull(prefs.getString("code", null));

        // With the user record now present, the padded code is trimmed and accepted.
        put("Togo/Users/Collection/" + uid, "nom", "Ama Koffi", "phone", PHONE);
        submit(" KOFI22 ");
        assertEquals("Enrégistrement terminée...", ShadowToast.getTextOfLatestToast());
        DocumentSnapshot user = TestSupport.snap("Togo/Users/Collection/" + uid);
        // The record gets the code, nomCode from the code's nom and gCommercialUid from its uid;
        // the preferences mirror code and uid, and the menu is restarted.
        assertEquals("KOFI22", user.getString("code"));
        assertEquals("Kofi", user.getString("nomCode"));
        assertEquals("c1", user.getString("gCommercialUid"));
        assertEquals("KOFI22", prefs.getString("code", null));
        assertEquals("c1", prefs.getString("gCommercialUid", null));
        replacedBy(menu, MainMenu.class);
    }

    @Test
    public void signOutClearsTheSessionAndOpensSplash() {
        // Sign-out asks for confirmation; only the positive button signs out of FirebaseAuth and
        // empties the preferences.
        settings.findViewById(R.id.llay_deconnecter).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(prefs.getAll().isEmpty());
        replacedBy(menu, SplashScreen.class);
    }
}
