/*
 * Exercises the registration screen, which is opened with a "pays" extra, through Robolectric.
 * Each test seeds documents with put and fills the form with type and click. It then reads the SMS
 * code recorded for the full international number and checks three things: the records written
 * under that country, the saved preferences, and that MainMenu replaced the screen. The cases are
 * a new user with a referral code, a user without one who later signs in again on LoginScreen,
 * Google sign-in from the form, and a number already registered in the chosen country.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.click;
import static com.ixlelin.TestSupport.prefs;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.replacedBy;
import static com.ixlelin.TestSupport.snap;
import static com.ixlelin.TestSupport.text;
import static com.ixlelin.TestSupport.toast;
import static com.ixlelin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InscriptionScreenTest {

    /**
     * Assigned by start; each test calls start once before touching the form.
     */
    private InscriptionScreen screen;

    @Before
    public void setUp() throws Exception {
        // Clears seeded documents, preferences and auth state before every test, so no data from
        // an earlier test reaches the screen.
        TestSupport.reset();
    }

    /**
     * Builds the screen with the country as the "pays" extra, then idles so that work queued
     * during setup has run before the first assertion reads a view.
     */
    private void start(String pays) {
        screen = Robolectric.buildActivity(InscriptionScreen.class, new Intent().putExtra("pays", pays)).setup().get();
        TestSupport.idle();
    }

    @Test
    public void newUserRegistersWithReferralCode() {
        start("Benin");
        // The country picks the dial prefix, which is prepended to the typed number: "97000001"
        // becomes "+22997000001", the key later passed to lastSmsCode.
        assertEquals("+229", text(screen, R.id.tv_index));
        // Seeds the referral code document AMA1; its nom and uid come back later on the user as
        // nomCode and gCommercialUid.
        put("Benin/Code/Collection/AMA1", "nom", "Ama", "uid", "u-ama");

        // Validation runs in a fixed order (name, then phone, then referral code), and each
        // failure shows a toast and stops the submission.
        click(screen, R.id.tv_connection);
        assertEquals("Veuillez renseigner votre nom et prenom...", toast());
        // The padded name is stored trimmed, as "Kofi Mensah".
        type(screen, R.id.et_nom, " Kofi Mensah ");
        click(screen, R.id.tv_connection);
        assertEquals("Veuillez renseigner votre numéro...", toast());

        type(screen, R.id.et_phone, "97000001");
        type(screen, R.id.et_code_commercial, "NOPE");
        click(screen, R.id.tv_connection);
        // An unknown referral code stops the flow before any SMS goes out, so no code is recorded
        // for the number.
        assertEquals("Code de parrainage incorrect...", toast());
        assertNull(PhoneAuthProvider.lastSmsCode("+22997000001"));

        type(screen, R.id.et_code_commercial, "AMA1");
        click(screen, R.id.tv_connection);
        // With a valid referral code the SMS is sent and the verification-code layout becomes
        // visible.
        String code = PhoneAuthProvider.lastSmsCode("+22997000001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutCode).getVisibility());

        click(screen, R.id.cv_valider);
        assertEquals("Veuillez entrer le code...", toast());
        // A wrong code is refused, and no Users record exists yet for the uid that number would
        // get.
        type(screen, R.id.et_codeVerification, "1");
        click(screen, R.id.cv_valider);
        assertTrue(toast().startsWith("Le code de vérification est incorecte"));
        assertFalse(snap("Benin/Users/Collection/" + FirebaseAuth.uidFor("+22997000001")).exists());

        // The right code signs the user in; two documents keyed by the new uid are written, one in
        // UserPhone and one in Users.
        type(screen, R.id.et_codeVerification, code);
        click(screen, R.id.cv_valider);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot phone = snap("Benin/UserPhone/Collection/" + uid);
        assertEquals("+22997000001", phone.getString("phone"));
        assertEquals(uid, phone.getString("uid"));
        DocumentSnapshot user = snap("Benin/Users/Collection/" + uid);
        assertEquals("Kofi Mensah", user.getString("nom"));
        // nom_search holds the trimmed name split into lower-case words: "Kofi Mensah" gives
        // ["kofi", "mensah"].
        assertEquals(Arrays.asList("kofi", "mensah"), user.toObject(Map.class).get("nom_search"));
        assertEquals("+22997000001", user.getString("phone"));
        assertEquals("Benin", user.getString("pays"));
        assertEquals("Users", user.getString("role"));
        // nomCode and gCommercialUid are copied from the referral document, and code keeps the
        // typed code.
        assertEquals("Ama", user.getString("nomCode"));
        assertEquals("AMA1", user.getString("code"));
        assertEquals("u-ama", user.getString("gCommercialUid"));

        replacedBy(screen, MainMenu.class);
        SharedPreferences p = prefs();
        assertEquals("Kofi Mensah", p.getString("nom", null));
        assertEquals("+22997000001", p.getString("phone", null));
        assertEquals("Ama", p.getString("nomCode", null));
        assertEquals("u-ama", p.getString("gCommercialUid", null));
        assertEquals("Benin", p.getString("pays", null));
        assertEquals("AMA1", p.getString("code", null));
        // With a referral code autoLogin is saved as "Commercial"; the next test shows it is
        // "Users" when no code is entered.
        assertEquals("Commercial", p.getString("autoLogin", null));
    }

    @Test
    public void withoutCodeKeepsNoCodeSeesHerPurchasesAndSignsInAgainOnLoginScreen() {
        // Leaves the referral field empty, so the flow goes straight from the phone number to the
        // SMS.
        start("Togo");
        type(screen, R.id.et_nom, "Afi");
        type(screen, R.id.et_phone, "90000002");
        click(screen, R.id.tv_connection);
        type(screen, R.id.et_codeVerification, PhoneAuthProvider.lastSmsCode("+22890000002"));
        click(screen, R.id.cv_valider);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNull(snap("Togo/Users/Collection/" + uid).getString("code"));
        assertNull(prefs().getString("code", null));
        assertEquals("Users", prefs().getString("autoLogin", null));

        // My sales lists her own purchase
        put("Togo/Vente/Collection/v1", "uid", uid, "nom", "Sac", "timestamp", 1L, "prix", 500, "quantite", 1);
        // The purchase is seeded with her uid before MainMenu is built, so the history tab finds
        // exactly one row for her.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        View sales = TestSupport.tab(menu, R.id.menu_historique).getView();
        assertEquals(1, TestSupport.rows(sales.findViewById(R.id.recycler_vente)));

        // signed out in the settings, she signs in again on LoginScreen with the bare number
        TestSupport.tab(menu, R.id.menu_commercial).getView().findViewById(R.id.llay_deconnecter).performClick();
        // Confirms the sign-out dialog opened from the settings tab; idling lets the sign-out
        // finish before LoginScreen is built.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // LoginScreen for the same country prepends +228 to the bare number, matching the number
        // used at registration.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, new Intent().putExtra("pays", "Togo")).setup().get();
        type(login, R.id.et_phone, "90000002");
        click(login, R.id.tv_connection);
        type(login, R.id.et_codeVerification, PhoneAuthProvider.lastSmsCode("+22890000002"));
        click(login, R.id.cv_valider);
        replacedBy(login, MainMenu.class);
        // The name is restored from the Users record written at registration.
        assertEquals("Afi", prefs().getString("nom", null));
    }

    @Test
    public void googleSignInOnTheFormSavesTheRecordsPayment() {
        start("Togo");
        // The uid that auth gives this Google id token is the key of the distributor record seeded
        // next.
        String uid = FirebaseAuth.uidFor("token-dist");
        put("Togo/Distributeur/List/" + uid, "nom", "Yao", "code", "D7", "payement", "+22899000000");
        // Reuses LoginScreenTest.googleSignIn, since the form carries the same Google button and
        // result handling.
        LoginScreenTest.googleSignIn(screen, "token-dist");
        replacedBy(screen, MainMenu.class);
        // The phone preference is filled from the distributor record's payement value, and code
        // comes from the same record.
        assertEquals("+22899000000", prefs().getString("phone", null));
        assertEquals("D7", prefs().getString("code", null));
    }

    @Test
    public void knownUserOfTheChosenCountryIsLoggedIn() {
        // Pre-registers this number in Benin under the uid the phone sign-in will produce.
        String uid = FirebaseAuth.uidFor("+22997000000");
        put("Benin/UserPhone/Collection/" + uid, "phone", "+22997000000", "uid", uid);
        put("Benin/Users/Collection/" + uid, "nom", "Esi", "code", "", "payement", "Moov", "gCommercialCode", "G9");
        start("Benin");
        assertEquals("+229", text(screen, R.id.tv_index));

        // The typed name differs from the stored one, to show that an existing account is not
        // overwritten.
        type(screen, R.id.et_nom, "Autre Nom");
        type(screen, R.id.et_phone, "97000000");
        click(screen, R.id.tv_connection);
        type(screen, R.id.et_codeVerification, PhoneAuthProvider.lastSmsCode("+22997000000"));
        click(screen, R.id.cv_valider);

        // The stored nom stays "Esi" after the code check, and the preferences below are filled
        // from the existing record.
        assertEquals("Esi", snap("Benin/Users/Collection/" + uid).getString("nom"));
        replacedBy(screen, MainMenu.class);
        SharedPreferences p = prefs();
        assertEquals("Esi", p.getString("nom", null));
        assertEquals("Benin", p.getString("pays", null));
        assertEquals("+22997000000", p.getString("phone", null));
        assertEquals("Moov", p.getString("payement", null));
        assertEquals("G9", p.getString("gCommercialCode", null));
    }
}
