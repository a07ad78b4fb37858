/*
 * Hosts the category screen: on creation it sets the layout and status bar color, puts a new
 * MainCategorie fragment into the frame_main_menu container, and makes the back button finish the
 * activity.
 */
package com.ixlelin;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlelin.util.AppUtils;

public class MainCategorieActivity extends AppCompatActivity {
    protected void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_main_menu, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_categorie);
        AppUtils.setStatusBarColor(this, getWindow(), R.color.greyLow);
        // replaceFragment must follow setContentView, since the container it targets exists only
        // once the layout is set.
        replaceFragment(new MainCategorie());
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
