/*
 * Lets a signed-in user switch country. After a card is chosen and "next" is pressed, the user's
 * distributor record for that country is read from the server. An existing record is copied into
 * the "online_user" preferences; otherwise a new record is first built from
 * AppState.currentPersonnel and written. Both paths then save the push token and replace MainMenu.
 * The fields selectedPays and progressDialog are shared across these asynchronous callbacks, and
 * the dialog is dismissed only on failure paths, because success paths finish the activity.
 */
package com.ixlelin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.OnCompleteListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import shared.tools.common.DialogUtils;

public class PaysScreenChange extends AppCompatActivity {

    private CardView cv_togo, cv_benin, cv_cote, selectedCard;
    private String selectedPays;
    private ProgressBar progressBar;
    private TextView tv_connection;

    private FirebaseAuth auth;
    private FirebaseFirestore db_firestore;
    /**
     * Replaced by a second dialog when the flow moves from checking to creation, so callbacks
     * always dismiss whichever dialog is current.
     */
    private AlertDialog progressDialog;

    private void initViews(){
        cv_togo = findViewById(R.id.cv_togo);
        cv_benin = findViewById(R.id.cv_benin);
        cv_cote = findViewById(R.id.cv_cote);
        progressBar = findViewById(R.id.progress_bar);
        tv_connection = findViewById(R.id.tv_connection);

        auth = FirebaseAuth.getInstance();
        db_firestore = FirebaseFirestore.getInstance();

        // The layout is shared with the first-run picker, so the header text is overwritten here.
        tv_connection.setText("Changer de Pays");
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void setupListeners(){
        findViewById(R.id.cv_suivant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPays == null){
                    Toast.makeText(PaysScreenChange.this, "Veuillez selectionner le pays...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Relies on AppState.currentPersonnel being populated. Choosing the country the
                // user already has stops here, before any Firestore call.
                if(selectedPays.equals(AppState.currentPersonnel.getPays())){
                    Toast.makeText(PaysScreenChange.this, "Vous etes déja connecter au "+AppState.currentPersonnel.getPays(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the async chain starts. Only the error branches dismiss it.
                progressDialog = DialogUtils.makeTransparentLoadingDialog(PaysScreenChange.this, "Chargement en cours");
                progressDialog.show();
                checkUserRegistration();
            }
        });

        cv_togo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_togo;
                selectedPays = "Togo";
                cv_togo.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });

        cv_benin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_benin;
                selectedPays = "Benin";
                cv_benin.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });

        cv_cote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_cote;
                selectedPays = "CoteDivoire";
                cv_cote.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });
    }


    private void checkUserRegistration() {
        // The path is {country}/Distributeur/List/{uid}, which needs a signed-in user.
        // Source.SERVER skips the local cache, so when the server is unreachable the task fails
        // and the error toast is shown instead of stale data.
        db_firestore.collection(selectedPays).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        // Fire-and-forget: token saving runs alongside the preference write and
                        // navigation below, and its outcome is not awaited.
                        saveFcmToken(AppState.currentPersonnel.getPhone());
                        // Profile fields come from the existing record rather than the current
                        // profile. getString yields null for any field the document lacks.
                        String nom = task.getResult().getString("nom");
                        String nomDec = task.getResult().getString("nomCode");
                        String code = task.getResult().getString("code");
                        String payement = task.getResult().getString("payement");
                        String origin = task.getResult().getString("origin");
                        saveUserFromRecord(nom, nomDec, code, payement, origin);
                    } else {
                        // Swaps the loading text to "creation" while the new record is written.
                        progressDialog.dismiss();
                        progressDialog = DialogUtils.makeTransparentLoadingDialog(PaysScreenChange.this, "Création en cours");
                        progressDialog.show();
                        createUserDocument();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(PaysScreenChange.this, "ErreurVerification: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void createUserDocument() {
        // The new record copies the current profile into the selected country, with the uid as
        // both a field and the document id.
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("uid", auth.getCurrentUser().getUid());
        userMap.put("nom", AppState.currentPersonnel.getNom());
        userMap.put("phone", AppState.currentPersonnel.getPhone());
        userMap.put("nomCode", AppState.currentPersonnel.getNomCode());
        userMap.put("code", AppState.currentPersonnel.getCode());
        userMap.put("payement", AppState.currentPersonnel.getPayement());
        userMap.put("pays", selectedPays);
        // Falls back to the current country. For example, a Togo user with no origin who switches
        // to Benin gets origin "Togo".
        userMap.put("origin", AppState.currentPersonnel.getOrigin() != null ? AppState.currentPersonnel.getOrigin() : AppState.currentPersonnel.getPays());
        userMap.put("role", "Users");
        userMap.put("cx", 0);

        // Written to the same path checked in checkUserRegistration. set() replaces the whole
        // document.
        db_firestore.collection(selectedPays).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).set(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Runs only after the write succeeds, so a failed creation leaves preferences
                    // and the current screen unchanged.
                    saveFcmToken(AppState.currentPersonnel.getPhone());
                    saveUserAndOpenMenu();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(PaysScreenChange.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * numero is the user's phone. The token is stored under {country}/Token/Users/{phone}. A
     * failed token fetch is silently skipped, and the write's result is not observed.
     */
    private void saveFcmToken(String numero) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String tokenFcm = task.getResult().getToken();
                    HashMap<String, Object> tokenmap = new HashMap<>();
                    tokenmap.put("token", tokenFcm);
                    // selectedPays is read when this callback fires, not when saveFcmToken was
                    // called.
                    db_firestore.collection(selectedPays).document("Token").collection("Users").document(numero).set(tokenmap);
                }
            }
        });
    }

    private void saveUserAndOpenMenu(){
        // This is the same "online_user" file that SettingsFragment updates and clears on logout.
        SharedPreferences prefs = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("nom", AppState.currentPersonnel.getNom())
                .putString("phone", AppState.currentPersonnel.getPhone())
                .putString("pays", selectedPays)
                .putString("nomCode", AppState.currentPersonnel.getNomCode())
                .putString("code", AppState.currentPersonnel.getCode())
                .putString("payement", AppState.currentPersonnel.getPayement())
                .putString("autoLogin", "Users")
                .putString("origin", AppState.currentPersonnel.getOrigin() !=null ? AppState.currentPersonnel.getOrigin() : AppState.currentPersonnel.getPays())
                .apply();

        // Finishes any running MainMenu so the old menu does not stay beneath the new one.
        if (MainMenu.instance != null) MainMenu.instance.finish();
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    /**
     * Unlike saveUserAndOpenMenu, this takes name, nomCode, code, payement and origin from the
     * fetched record, storing origin as-is even if null. Phone still comes from the current
     * profile.
     */
    private void saveUserFromRecord(String name, String nameC, String code, String payement, String origin){
        SharedPreferences prefs = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("nom", name)
                .putString("phone", AppState.currentPersonnel.getPhone())
                .putString("pays", selectedPays)
                .putString("nomCode", nameC)
                .putString("code", code)
                .putString("payement", payement)
                .putString("autoLogin", "Users")
                .putString("origin", origin)
                .apply();

        if (MainMenu.instance != null) MainMenu.instance.finish();
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pays_screen);

        // Runs before the listeners exist, because the "next" handler reads
        // AppState.currentPersonnel.
        AppUtils.loadOnlineUser(this);
        initViews();
        setupListeners();
    }
}
