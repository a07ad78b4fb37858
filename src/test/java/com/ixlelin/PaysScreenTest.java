package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

        screen.findViewById(R.id.cv_benin).performClick();
        screen.findViewById(R.id.cv_suivant).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Benin", next.getStringExtra("pays"));
    }
}
