/*
 * Settings tab that shows the user's name and phone, accepts a referral code and offers logout. A
 * submitted code is trimmed and checked against {country}/Code/Collection/{code}. When found, that
 * document's name and uid are written into the user's record, saved to preferences, and MainMenu
 * is restarted. The fields referralCode, commercialName and commercialUid carry values between
 * these asynchronous steps. Logout signs out, clears the "online_user" preferences and opens
 * SplashScreen.
 */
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import com.google.android.gms.tasks.Task;
import common.ui.helpers.ActivityStarter;

import java.util.HashMap;
import shared.tools.common.DialogUtils;

public class SettingsFragment extends Fragment {

    private View rootView;
    private TextView nameText, phoneText;
    private EditText codeInput;
    /**
     * Set in submitReferralCode, then read by the Firestore update and by saveReferralPrefs.
     */
    private String referralCode;
    private String commercialUid; // uid du commercial
    private String commercialName; // nom du commercial
    private androidx.appcompat.app.AlertDialog progressDialog;

    private FirebaseAuth auth;
    private FirebaseFirestore db_firestore;

    private void initViews(){
        nameText = (TextView) rootView.findViewById(R.id.tv_nom);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);

        db_firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        auth.getCurrentUser();
    }

    private void submitReferralCode(){
        // Trimming makes a whitespace-only entry count as empty.
        referralCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(referralCode)){
            Toast.makeText(getContext(), "Veuillez renseigner votre code de parrainage...", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Veuillez patientez...");
        progressDialog.show();
        verifyReferralCode();
    }

    private void verifyReferralCode() {
        // The entered code is the document id, so the lookup matches the exact string. The country
        // comes from the current profile.
        db_firestore.collection(AppState.currentPersonnel.getPays()).document("Code").collection("Collection").document(referralCode).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        commercialName = task.getResult().getString("nom");
                        // Either value is null if the code document lacks that field.
                        commercialUid = task.getResult().getString("uid"); // Récupérer le UID du commercial
                        linkCommercialToUser(commercialName);
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void linkCommercialToUser(String commercialName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("nomCode", commercialName);
        map.put("code", referralCode);
        map.put("gCommercialUid", commercialUid);
        // update() changes only these three fields, and fails if the user's document does not
        // exist; the failure listener then shows the error.
        Task<Void> taskf = db_firestore.collection(AppState.currentPersonnel.getPays()).document("Users").collection("Collection").document(auth.getCurrentUser().getUid()).update(map);
        taskf.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Preferences are saved before navigating, so the restarted MainMenu can read the
                // new code.
                saveReferralPrefs();
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                // Restarts MainMenu and finishes the host activity, replacing the current screen.
                startActivity(new Intent(getContext(), MainMenu.class));
                requireActivity().finish();
            }
        });
        taskf.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillUserInfo() {
        nameText.setText(AppState.currentPersonnel.getNom());
        phoneText.setText(AppState.currentPersonnel.getPhone());
        // Prefills the field with an existing code. It stays empty when there is none.
        if (AppState.currentPersonnel.getCode() != null) codeInput.setText(AppState.currentPersonnel.getCode());
    }

    private void saveReferralPrefs() {
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("code", referralCode);
        // nomCode is kept unchanged when the code document had no name. A null uid passed to
        // putString removes that key.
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
                new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation").setMessage("Se deconnecter de votre compte ?")
                        .setNegativeButton("Non",null)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface d, int id) {
                                auth.signOut();
                                // commit() clears synchronously, so the preferences are already
                                // empty when SplashScreen starts.
                                requireActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().clear().commit();
                                ActivityStarter.start(getContext(), SplashScreen.class);
                                requireActivity().finish();
                            }
                        }).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_setting, container, false);
        // Called before fillUserInfo, which reads AppState.currentPersonnel.
        AppUtils.loadOnlineUser(getContext());
        initViews();
        fillUserInfo();
        setupListeners();
        return rootView;
    }

}
