/*
 * Tests moving a signed-in Togo session to another country. Next without a choice, or with the
 * current country, is refused. A country with no record under the user's uid gets a new
 * distributor record and a token, and the session's pays and origin move. A country that already
 * holds a record copies it into the preferences. Both successful paths replace the screen with
 * MainMenu.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.replacedBy;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaysScreenChangeTest {

    private static final String PHONE = "+22890000002";
    private SharedPreferences prefs;
    private String uid;



    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The session keys feed the new record; uid from signIn is the document key under the
        // chosen country.
        prefs = session("nom", "Ama", "phone", PHONE, "pays", "Togo", "code", "KOFI22", "autoLogin", "Users");
        uid = TestSupport.signIn(PHONE);
    }

    private PaysScreenChange start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaysScreenChange.class);
        return Robolectric.buildActivity(PaysScreenChange.class, intent).setup().get();
    }

    /**
     * Selects a card and presses Next, then idles so the reads and writes have finished before the
     * checks.
     */
    private static void choose(PaysScreenChange screen, int card) {
        screen.findViewById(card).performClick();
        screen.findViewById(R.id.cv_suivant).performClick();
        TestSupport.idle();
    }

    @Test
    public void newCountryCreatesTheRecordAndMovesTheSession() throws Exception {
        // The existing menu is built first so the test can check that a country change finishes
        // it.
        MainMenu oldMenu = Robolectric.buildActivity(MainMenu.class).setup().get();
        PaysScreenChange screen = start();
        screen.findViewById(R.id.cv_suivant).performClick();
        assertEquals("Veuillez selectionner le pays...", ShadowToast.getTextOfLatestToast());
        // Choosing the country already in the session only shows a toast and starts nothing.
        choose(screen, R.id.cv_togo);
        assertEquals("Vous etes déja connecter au Togo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        choose(screen, R.id.cv_benin);
        // New record under Benin keyed by uid: phone and code come from the session, origin holds
        // the previous country, role matches autoLogin and cx starts at 0.
        DocumentSnapshot record = snap("Benin/Distributeur/List/" + uid);
        assertEquals(PHONE, record.getString("phone"));
        assertEquals("KOFI22", record.getString("code"));
        assertEquals("Togo", record.getString("origin"));
        assertEquals("Users", record.getString("role"));
        assertEquals(0L, (long) record.getLong("cx"));
        // A token is also written under the new country, keyed by the phone.
        assertNotNull(snap("Benin/Token/Users/" + PHONE).getString("token"));
        assertEquals("Benin", prefs.getString("pays", null));
        assertEquals("Togo", prefs.getString("origin", null));
        replacedBy(screen, MainMenu.class);
        assertTrue(oldMenu.isFinishing());
    }

    @Test
    public void knownRecordThereReplacesTheSession() throws Exception {
        // The stored record has a different phone; the checks show the session keeps its own phone
        // while name, code and origin come from the record.
        put("CoteDivoire/Distributeur/List/" + uid, "nom", "Ama Kouassi", "code", "YAO7", "origin", "Togo",
                "phone", "+22500000000");
        PaysScreenChange screen = start();
        choose(screen, R.id.cv_cote);
        assertEquals("Ama Kouassi", prefs.getString("nom", null));
        assertEquals(PHONE, prefs.getString("phone", null));
        assertEquals("CoteDivoire", prefs.getString("pays", null));
        assertEquals("YAO7", prefs.getString("code", null));
        assertEquals("Togo", prefs.getString("origin", null));
        replacedBy(screen, MainMenu.class);
    }
}
