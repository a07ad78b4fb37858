/*
 * Checks SplashScreen's routing: with no saved session it replaces itself with PaysScreen, and
 * with autoLogin and pays saved it starts MainMenu, whose frame then holds HomeFragment.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.replacedBy;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.started;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void noSessionOpensCountryPicker() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        replacedBy(splash, PaysScreen.class);
    }

    @Test
    public void savedSessionOpensMenuWithHome() {
        session("autoLogin", "Users", "pays", "Togo");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = started(splash, MainMenu.class);

        // The menu is built from the intent the splash started, so it gets the same extras.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        TestSupport.idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof HomeFragment);
    }
}
