/*
 * Shows a LoginFragment full-screen and hands it the "pays" extra of the starting intent as its
 * "pays" argument.
 */
package com.ixlelin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registration screen: LoginFragment, whose form registers, for the country in the "pays" extra.
 */
public class InscriptionScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding another would stack a second copy.
        if (savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putString("pays", getIntent().getStringExtra("pays"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
