package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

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
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PaysScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedSessionOpensMenuWithHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE)
                .edit().putString("autoLogin", "Users").putString("pays", "Togo").commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());

        MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        TestSupport.idle();
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu) instanceof HomeFragment);
    }
}
