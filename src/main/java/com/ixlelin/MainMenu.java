package com.ixlelin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.w;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.n;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import java.util.ArrayList;

public class MainMenu extends androidx.appcompat.app.c {

    /**
     * Set in bindViews, so it holds the most recently created menu.
     */
    public static MainMenu instance;
    private FirebaseAuth auth;
    private BottomNavigationView bottomNavigation;

    private void bindViews() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // AppState.paniers is replaced with an empty list each time the menu is created.
        AppState.paniers = new ArrayList<>();
        n.g();
        auth = FirebaseAuth.getInstance();
        instance = this;
    }

    private void showHomeFragment() {
        Fragment fragment = new HomeFragment();
        w transaction = s().l();
        transaction.l(R.id.frame_main_menu, fragment);
        transaction.f();
    }

    private void noOp() {
    }

    /**
     * Back asks for confirmation. "Fermer" finishes the activity; "Non" has no listener of its
     * own.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(this);
        builder.e(android.R.drawable.ic_dialog_alert);
        builder.l("Quitter l'application");
        builder.g("Etes vous sure de vouloir fermer l'application ?");
        builder.j("Fermer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.h("Non", null);
        builder.n();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        AppUtils.loadOnlineUser(this);
        bindViews();
        // Home fragment is placed at start so the frame is filled before any item is selected.
        showHomeFragment();
        noOp();
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.c() {
            @Override
            public boolean a(MenuItem menuItem) {
                Fragment selectedFragment = null;
                switch (menuItem.getItemId()) {
                    case R.id.menu_home:
                        selectedFragment = new HomeFragment();
                        break;
                    case R.id.menu_commande:
                        selectedFragment = new MainCommande();
                        break;
                    case R.id.menu_historique:
                        // History and the commercial item need auth.e() to be non-null; otherwise
                        // LoginFragment is shown instead.
                        if (auth.e() != null) {
                            selectedFragment = new MainHistorique();
                        } else {
                            selectedFragment = new LoginFragment();
                        }
                        break;
                    case R.id.menu_commercial:
                        if (auth.e() != null) {
                            selectedFragment = new SettingsFragment();
                        } else {
                            selectedFragment = new LoginFragment();
                        }
                        break;
                    default:
                        // Unknown item ids return true without replacing the fragment.
                        return true;
                }
                w transaction = s().l();
                transaction.l(R.id.frame_main_menu, selectedFragment);
                transaction.f();
                return true;
            }
        });
    }


}
