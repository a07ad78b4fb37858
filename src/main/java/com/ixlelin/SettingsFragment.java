package com.ixlelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.i_2;
import com.google.firebase.firestore.n;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import f.d.a.a.h.h_2;

import java.util.HashMap;

/**
 * Profile screen. It shows name and phone, lets the user attach a referral code, and signs out.
 */
public class SettingsFragment extends Fragment {

    private View rootView;
    private TextView nameText, phoneText;
    private EditText codeInput;
    private String referralCode;
    /**
     * Both are filled from the matched code's record before the user's record is updated.
     */
    private String commercialUid; // uid du commercial
    private String commercialName; // nom du commercial
    private androidx.appcompat.app.b progressDialog;

    private FirebaseAuth auth;
    private n db_firestore;

    private void initViews(){
        nameText = (TextView) rootView.findViewById(R.id.tv_nom);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);

        db_firestore = n.g();
        auth = FirebaseAuth.getInstance();
        auth.e();
    }

    private void submitReferralCode(){
        // Trimmed so surrounding spaces do not break the match. Blank input stops here with a
        // message.
        referralCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(referralCode)){
            Toast.makeText(s(), "Veuillez renseigner votre code de parrainage...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = f.b.a.b.b(s(), "Veuillez patientez...");
        progressDialog.show();
        verifyReferralCode();
    }

    private void verifyReferralCode() {
        // The lookup uses the user's current country and the typed code, so a code entered for
        // another country is not found there.
        db_firestore.b(AppState.currentPersonnel.getPays()).I("Code").c("Collection").I(referralCode).f().b(new f.d.a.a.h.c<i_2>() {
            @Override
            public void a(h_2<i_2> task) {
                if (task.q()) {
                    if (task.m().b()) {
                        commercialName = task.m().o("nom");
                        commercialUid = task.m().o("uid"); // Récupérer le UID du commercial
                        // Only the name is passed in; linkCommercialToUser reads the uid from the
                        // field.
                        linkCommercialToUser(commercialName);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(s(), "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void linkCommercialToUser(String commercialName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("nomCode", commercialName);
        map.put("code", referralCode);
        map.put("gCommercialUid", commercialUid);
        h_2<Void> taskf = db_firestore.b(AppState.currentPersonnel.getPays()).I("Users").c("Collection").I(auth.e().l()).s(map);
        taskf.f(new f.d.a.a.h.e_2<Void>() {
            @Override
            public void c(Void unused) {
                // Prefs change only after the write succeeds, so the local copy never holds a code
                // the record did not take.
                saveReferralPrefs();
                progressDialog.dismiss();
                Toast.makeText(s(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(s(), MainMenu.class));
                // The host activity is finished, so Back from the new MainMenu does not return to
                // the old one.
                m().finish();
            }
        });
        taskf.d(new f.d.a.a.h.d_2() {
            @Override
            public void d(Exception e) {
                progressDialog.dismiss();
                Toast.makeText(s(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillUserInfo() {
        nameText.setText(AppState.currentPersonnel.getNom());
        phoneText.setText(AppState.currentPersonnel.getPhone());
        // Prefills the field with the code already linked. It is left empty when there is none.
        if (AppState.currentPersonnel.getCode() != null) codeInput.setText(AppState.currentPersonnel.getCode());
    }

    private void saveReferralPrefs() {
        SharedPreferences.Editor editor = m().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("code", referralCode);
        // Keeps the previously saved nomCode when the code record has no name.
        if (commercialName != null) {
            editor.putString("nomCode", commercialName);
        }
        editor.putString("gCommercialUid", commercialUid); // Sauvegarder le UID
        editor.apply();
    }

    private void setupListeners(){
        rootView.findViewById(R.id.iv_save_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReferralCode();
            }
        });

        rootView.findViewById(R.id.llay_deconnecter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(s())
                        .setTitle("Confirmation").setMessage("Se deconnecter de votre compte ?")
                        .setNegativeButton("Non",null)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                auth.g();
                                // commit() writes synchronously, so the saved session is gone
                                // before the splash screen opens.
                                m().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().clear().commit();
                                f.b.a.c.a(s(), SplashScreen.class);
                                m().finish();
                            }
                        }).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_setting, container, false);
        // Refreshes AppState from saved prefs before fillUserInfo reads AppState.currentPersonnel.
        AppUtils.loadOnlineUser(s());
        initViews();
        fillUserInfo();
        setupListeners();
        return rootView;
    }

}
