package com.ixlelin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: a saved session (the "autoLogin" every login writes) opens MainMenu, none opens the
 * country picker.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String autoLogin = getSharedPreferences("online_user", Context.MODE_PRIVATE).getString("autoLogin", null);
        startActivity(new Intent(getApplicationContext(), autoLogin != null ? MainMenu.class : PaysScreen.class));
        finish();
    }
}
