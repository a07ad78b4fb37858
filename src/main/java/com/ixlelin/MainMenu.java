/*
 * Hosts the app's bottom navigation and swaps fragments into frame_main_menu. onCreate resets
 * AppState.paniers to an empty list, publishes itself in the static instance, shows HomeFragment,
 * then maps menu items to fragments: home, orders, and, for a signed-in user only, history and
 * settings, with the login fragment shown otherwise. Pressing back asks for confirmation before
 * finishing the activity.
 */
package com.ixlelin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import java.util.ArrayList;

public class MainMenu extends AppCompatActivity {

    /**
     * Static handle to the live menu, set in bindViews and cleared in onDestroy.
     */
    public static MainMenu instance;
    private FirebaseAuth auth;
    private BottomNavigationView bottomNavigation;

    private void bindViews() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Each new menu starts with an empty AppState.paniers list, replacing any earlier one.
        AppState.paniers = new ArrayList<>();
        FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        instance = this;
    }

    private void showHomeFragment() {
        Fragment fragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the frame, so only one page is hosted at a time.
        transaction.replace(R.id.frame_main_menu, fragment);
        transaction.commit();
    }

    private void noOp() {
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: the dialog's Fermer button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Quitter l'application");
        builder.setMessage("Etes vous sure de vouloir fermer l'application ?");
        builder.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener still closes the dialog when Non is pressed, leaving the app open.
        builder.setNegativeButton("Non", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        AppUtils.loadOnlineUser(this);
        bindViews();
        showHomeFragment();
        noOp();
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Fragment selectedFragment = null;
                switch (menuItem.getItemId()) {
                    case R.id.menu_home:
                        selectedFragment = new HomeFragment();
                        break;
                    case R.id.menu_commande:
                        selectedFragment = new MainCommande();
                        break;
                    case R.id.menu_historique:
                        // History and the commercial item need a signed-in user; otherwise
                        // LoginFragment is shown instead.
                        if (auth.getCurrentUser() != null) {
                            selectedFragment = new MainHistorique();
                        } else {
                            selectedFragment = new LoginFragment();
                        }
                        break;
                    case R.id.menu_commercial:
                        if (auth.getCurrentUser() != null) {
                            selectedFragment = new SettingsFragment();
                        } else {
                            selectedFragment = new LoginFragment();
                        }
                        break;
                    default:
                        // Unknown items return true without a transaction, so the shown fragment
                        // stays.
                        return true;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, selectedFragment);
                transaction.commit();
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only cleared when it still points here, so a newer menu that set instance before this
        // one was destroyed keeps its handle.
        if (instance == this) {
            instance = null;
        }
    }
}
