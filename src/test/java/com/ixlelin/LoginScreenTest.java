/*
 * Exercises LoginScreen opened for "Togo", whose dial prefix is +228. The phone path runs in this
 * order: it checks that the bare number exists in UserPhone/List, sends an SMS with a resend
 * countdown, checks the code, and looks up the Users record under the auth uid before saving
 * preferences and opening MainMenu. The Google path goes through googleSignIn, which
 * InscriptionScreenTest also uses, and succeeds only when a Distributeur/List record exists for
 * the auth uid. setUp resets all state and builds a fresh screen, so every test starts signed out
 * with no data.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.click;
import static com.ixlelin.TestSupport.prefs;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.replacedBy;
import static com.ixlelin.TestSupport.snap;
import static com.ixlelin.TestSupport.toast;
import static com.ixlelin.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private LoginScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The screen is built after reset, so it never sees documents left over from another test.
        screen = Robolectric.buildActivity(LoginScreen.class, new Intent().putExtra("pays", "Togo")).setup().get();
    }

    @Test
    public void phoneLoginChecksNumberThenSmsCodeThenAccount() {
        TextView dial = screen.findViewById(R.id.tv_index);
        assertEquals("+228", dial.getText().toString());
        assertEquals(View.VISIBLE, dial.getVisibility());

        click(screen, R.id.tv_connection);
        assertEquals("Veuillez renseigner votre numéro...", toast());

        // Submitting an empty number was refused first; this padded, unregistered number fails the
        // existence check before any SMS, so the connection button stays visible and no code is
        // recorded.
        type(screen, R.id.et_phone, " 91111111 ");
        click(screen, R.id.tv_connection);
        assertEquals("Ce numéro de téléphone n'existe pas chez nous...", toast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_connection).getVisibility());
        assertNull(PhoneAuthProvider.lastSmsCode("+22891111111"));

        // The phone record is keyed and matched by the bare number, while the SMS goes to the
        // prefixed "+22890000000".
        put("Togo/UserPhone/List/90000000", "phone", "90000000");
        type(screen, R.id.et_phone, "90000000");
        click(screen, R.id.tv_connection);
        String code = PhoneAuthProvider.lastSmsCode("+22890000000");
        assertNotNull(code);
        assertEquals(View.GONE, screen.findViewById(R.id.llay_connection).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutCode).getVisibility());
        TextView resend = screen.findViewById(R.id.tv_renvoyer);
        // The countdown shows 59 right after sending; after 61 seconds of main-looper time it
        // reads "Renvoyer" and the resend button appears.
        assertEquals("Renvoyer le code dans: 59", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Renvoyer", resend.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cv_renvoyer).getVisibility());

        // Resending records a new verification code and disables the resend button.
        click(screen, R.id.cv_renvoyer);
        String resent = PhoneAuthProvider.lastSmsCode("+22890000000");
        assertFalse(screen.findViewById(R.id.cv_renvoyer).isEnabled());

        // An empty code field is refused with its own toast before any check is made.
        click(screen, R.id.cv_valider);
        assertEquals("Veuillez entrer le code de vérification...", toast());

        // the first SMS's code is checked against the resent verification
        type(screen, R.id.et_codeVerification, resent.equals(code) ? "1" : code);
        click(screen, R.id.cv_valider);
        assertTrue(toast().startsWith("Le code de vérification est incorecte"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // right code but no account record
        String uid = FirebaseAuth.uidFor("+22890000000");
        type(screen, R.id.et_codeVerification, resent);
        click(screen, R.id.cv_valider);
        assertTrue(toast().contains("(" + uid + ") sont introuvable"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Once the record exists, clicking again with the same code still in the field succeeds
        // without a new SMS.
        put("Togo/Users/Collection/" + uid, "nom", "Kofi", "nomCode", "Ama", "code", "C1", "payement", "Flooz");
        click(screen, R.id.cv_valider);
        replacedBy(screen, MainMenu.class);
        SharedPreferences p = prefs();
        assertEquals("Kofi", p.getString("nom", null));
        assertEquals("+22890000000", p.getString("phone", null));
        assertEquals("Togo", p.getString("pays", null));
        assertEquals("Ama", p.getString("nomCode", null));
        assertEquals("C1", p.getString("code", null));
        assertEquals("Flooz", p.getString("payement", null));
        assertEquals("Users", p.getString("autoLogin", null));
        // A token document is written keyed by the bare number under Token/Users.
        assertNotNull(snap("Togo/Token/Users/90000000").getString("token"));
    }

    @Test
    public void badlyFormedNumberIsRefusedBySms() {
        // The number passes the existence check because a record is seeded for it, but the SMS
        // send rejects the space; the progress dialog is dismissed and the form is usable again.
        put("Togo/UserPhone/List/90 00", "phone", "90 00");
        type(screen, R.id.et_phone, "90 00");
        click(screen, R.id.tv_connection);
        assertEquals("Numéro incorrect", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_connection).getVisibility());
        assertTrue(screen.findViewById(R.id.et_phone).isEnabled());
    }

    /** Clicks the Google button and answers the sign-in screen with this id token (null: cancelled). */
    static Dialog googleSignIn(Activity screen, String idToken) {
        // The click shows a progress dialog and starts the Google sign-in intent; the reply is
        // then fed back with RESULT_OK and the token, or with RESULT_CANCELED when idToken is
        // null, and the dialog is returned so callers can check it was dismissed.
        click(screen, R.id.cv_google);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.getAction());
        Intent result = new Intent();
        if (idToken != null) result.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
        shadowOf(screen).receiveResult(started, idToken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        TestSupport.idle();
        return dialog;
    }

    @Test
    public void googleLoginNeedsADistributorRecord() {
        // A cancelled sign-in dismisses the dialog and leaves no signed-in user.
        assertFalse(googleSignIn(screen, null).isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A token with no distributor record dismisses the dialog, shows a toast and starts no
        // activity.
        assertFalse(googleSignIn(screen, "token-unknown").isShowing());
        assertEquals("Votre compte n'existe pas dans la base de données...", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        String uid = FirebaseAuth.uidFor("token-dist");
        // The record is keyed by the uid auth derives from the token, and its nom, code and
        // payement become preferences on success.
        put("Togo/Distributeur/List/" + uid, "nom", "Yao", "nomCode", "Ama", "code", "D7", "payement", "+22899000000");
        googleSignIn(screen, "token-dist");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        replacedBy(screen, MainMenu.class);
        SharedPreferences p = prefs();
        assertEquals("Yao", p.getString("nom", null));
        assertEquals("D7", p.getString("code", null));
        assertEquals("Togo", p.getString("pays", null));
        assertEquals("Users", p.getString("autoLogin", null));
    }
}
