/*
 * Checks that PaysScreen refuses Next until a country card is chosen, then starts LoginScreen with
 * that country in the "pays" extra.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.started;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaysScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void nextNeedsACountryThenOpensLoginWithIt() {
        PaysScreen screen = Robolectric.buildActivity(PaysScreen.class).setup().get();
        screen.findViewById(R.id.cv_suivant).performClick();
        assertEquals("Veuillez sélectionner votre pays...", ShadowToast.getTextOfLatestToast());

        // The Benin card gives the value "Benin" to the extra.
        screen.findViewById(R.id.cv_benin).performClick();
        screen.findViewById(R.id.cv_suivant).performClick();
        assertEquals("Benin", started(screen, LoginScreen.class).getStringExtra("pays"));
    }
}
