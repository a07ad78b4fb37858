/*
 * Signs a user in either by phone number with an SMS code or by Google account, then reads the
 * matching Firestore profile under the chosen country and saves it to the "online_user"
 * preferences before opening MainMenu. On the phone path, the connect button checks that the
 * number is listed under the country's UserPhone collection. startVerification then asks Firebase
 * to send a code, the callbacks swap the phone layout for the code layout, and verifyCode or
 * automatic verification signs in, stores the device token and checks the Users document. On the
 * Google path, the sign-in intent returns through onActivityResult with request code 4521, is
 * turned into a Firebase credential, and is checked against the Distributeur document. Every
 * Firestore path and the dialling prefix derive from the "pays" extra, so it must be present.
 */
package com.ixlelin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import shared.tools.common.DialogUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LoginScreen extends AppCompatActivity {

    /**
     * Country name from the "pays" extra; it is the root Firestore collection for every read and
     * write here and selects the dialling prefix.
     */
    private String country;
    /**
     * Dialling prefix set by applyCountryCode; stays null for any country value the switch does
     * not list.
     */
    private String countryCode;

    /**
     * A new timer is created and started on every onCodeSent, including after a resend.
     */
    private ResendCodeTimer resendTimer;

    /**
     * Last created LoginScreen, cleared in onDestroy only while it still refers to that activity,
     * so destroying an older instance never wipes a newer one.
     */
    public static LoginScreen instance;
    /**
     * Set in onCodeSent; verifyCode pairs it with the typed code, so a manual code can only be
     * checked after a send has succeeded.
     */
    private String verificationId;
    /**
     * Trimmed local number as typed, without prefix; used as a Firestore document id and prefixed
     * with countryCode for the SMS and the saved "phone".
     */
    private String phone;

    private TextView countryCodeView;

    private EditText phoneInput, codeInput;
    private TextView connectButton;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private CardView resendCard;
    private CardView validateCard;
    private TextView resendText;
    private ProgressBar progressBar;

    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    /**
     * Handed back by resendCode so Firebase resends to the same number instead of starting a fresh
     * request.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private GoogleSignInOptions signInOptions;
    private GoogleSignInClient googleSignInClient;
    /**
     * Shared by every flow: each step that starts a wait replaces it with a new dialog, and the
     * callback that ends the wait dismisses whichever one is current.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        instance = this;

        // Order matters: initViews sets countryCodeView before applyCountryCode writes to it, and
        // readCountryExtra must set country first because a switch on a null String throws
        // NullPointerException.
        initViews();
        readCountryExtra();
        applyCountryCode();

        // Runs after initViews because the listeners dereference connectButton and phoneInput.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void setupListeners() {
        findViewById(R.id.iv_backButton22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), InscriptionScreen.class);
                // Passes the country on under the same "pays" key this screen reads.
                intent.putExtra("pays", country);
                startActivity(intent);

            }
        });


        connectButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in the field because checkPhoneNumber, the SMS callbacks and the saved
                // profile all read it later.
                phone = phoneInput.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(LoginScreen.this, "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                } else {
                    // setLoading(false) hides the button, shows progress and locks the input. Only
                    // the not-found and failure branches of checkPhoneNumber and a failed SMS send restore it. On the
                    // found path, onCodeSent later hides the whole phone layout.
                    setLoading(false);
                    checkPhoneNumber();
                }
            }
        });
        findViewById(R.id.cv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed by onActivityResult when sign-in throws, or by the failure branches of
                // signInWithGoogleToken and checkDistributorAccount; on success the screen
                // finishes instead.
                loadingDialog = DialogUtils.makeTransparentLoadingDialog(LoginScreen.this, "Chargement en cours...");
                loadingDialog.show();

                startGoogleSignIn();

            }
        });

    }


    /**
     * true shows the connect button, hides the progress bar and enables the phone field; false
     * does the reverse, so the argument is true when waiting has ended.
     */
    private void setLoading(boolean loading) {

        if (loading) {
            connectButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            connectButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        phoneInput.setEnabled(loading);
    }

    private void startGoogleSignIn() {
        // The request code 4521 must match the check in onActivityResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 4521);
    }


    /**
     * Passed to both verifyPhoneNumber calls, so a resend reaches the same onCodeSent, which
     * replaces verificationId, resendToken, the timer and both click listeners.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(id, token);
            verificationId = id;
            resendToken = token;

            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            // Closes the "Envoi du code" or "Renvoi du code" dialog, whichever started this send.
            loadingDialog.dismiss();

            //start resend code timer
            resendTimer = new ResendCodeTimer(60000, 1000, resendText, resendCard);
            resendTimer.start();


            // Set here rather than in setupListeners so neither button can act before a
            // verificationId exists.
            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so a second resend cannot start while one is pending;
                    // onVerificationFailed re-enables it.
                    resendCard.setEnabled(false);
                    loadingDialog = DialogUtils.makeTransparentLoadingDialog(LoginScreen.this, "Renvoi du code en cours...");
                    loadingDialog.show();
                    resendCode(phone, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = codeInput.getText().toString().trim();

                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(getApplicationContext(), "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog = DialogUtils.makeTransparentLoadingDialog(LoginScreen.this, "Vérification en cours...");
                        loadingDialog.show();
                        verifyCode(code);
                    }

                }
            });
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {

            // Firebase can call this without manual entry, before or after onCodeSent, so it
            // replaces whatever dialog is showing.
            loadingDialog.dismiss();
            loadingDialog = DialogUtils.makeTransparentLoadingDialog(LoginScreen.this, "Vérification automatique...");
            loadingDialog.show();

            String code = credential.getSmsCode();
            // With an SMS code in the credential, verifyCode rebuilds a credential from
            // verificationId and that code; with no code, the credential itself is used for
            // sign-in.
            if (code != null) {
                verifyCode(code);
            } else {
                Task<AuthResult> task = auth.signInWithCredential(credential);
                task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {

                        // Same follow-up as a successful manual code in signInWithPhoneCredential.
                        registerDeviceToken(phone);
                        checkUserAccount();

                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            loadingDialog.dismiss();
            // Restores the connect button and phone field so the user can correct the number and
            // retry.
            setLoading(true);
            resendCard.setEnabled(true);
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(getApplicationContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(getApplicationContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getApplicationContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();

            }


        }
    };

    private void startVerification() {

        // The full number is prefix plus typed digits, for example "Togo" gives "+228" and
        // "90123456" becomes "+22890123456"; 60 seconds is the auto-retrieval timeout.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + phone, 60, TimeUnit.SECONDS, this, callbacks);
    }

    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneCredential(credential);
    }

    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The token is stored in the background and checkUserAccount starts at once
                    // without waiting for it.
                    registerDeviceToken(phone);
                    checkUserAccount();
                } else {
                    loadingDialog.dismiss();
                    // The dialog is dismissed but the code layout stays visible, so the user can
                    // type the code again.
                    Toast.makeText(getApplicationContext(), "Le code de vérification est incorecte....\n" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void resendCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        // Same as startVerification plus the token from the previous send, which makes this a
        // resend.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + phoneNumber, 60, TimeUnit.SECONDS, this, callbacks, token);
    }

    private void checkPhoneNumber() {
        // Reads country/UserPhone/List/{phone} with the typed local number, without prefix, as the
        // document id.
        Task<DocumentSnapshot> task = firestore.collection(country).document("UserPhone").collection("List").document(phone).get();

        task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                // Only a listed number gets an SMS; unknown numbers never reach Firebase Auth.
                if (documentSnapshot.exists()) {
                    //phone found
                    loadingDialog = DialogUtils.makeTransparentLoadingDialog(LoginScreen.this, "Envoi du code de vérification...");
                    loadingDialog.show();

                    //start send code
                    startVerification();

                } else {
                    // Not found: restores the button and phone field.
                    setLoading(true);
                    Toast.makeText(getApplicationContext(), "Ce numéro de téléphone n'existe pas chez nous...", Toast.LENGTH_LONG).show();
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                setLoading(true);
                Toast.makeText(getApplicationContext(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initViews() {
        countryCodeView = findViewById(R.id.tv_index);
        phoneInput = findViewById(R.id.et_phone);
        connectButton = findViewById(R.id.tv_connection);
        progressBar = findViewById(R.id.progress_bar);
        resendText = findViewById(R.id.tv_renvoyer);
        resendCard = findViewById(R.id.cv_renvoyer);
        phoneLayout = findViewById(R.id.llay_connection);
        codeLayout = findViewById(R.id.linearLayoutCode);
        validateCard = findViewById(R.id.cv_valider);
        codeInput = findViewById(R.id.et_codeVerification);

        // Both clients are obtained before any listener can fire, since every flow uses them.
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // Progress bar
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        //sign in options
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting an ID token for the web client id makes getIdToken non-null, which
        // signInWithGoogleToken needs for its Firebase credential.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        signInOptions = builder.build();
        //sign in client
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes are ignored.
        if (requestCode == 4521) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // Throws ApiException when sign-in failed or was cancelled; the catch only
                // dismisses the dialog.
                GoogleSignInAccount result = task.getResult(ApiException.class);
                signInWithGoogleToken(result.getIdToken());
            } catch (ApiException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }

    private void signInWithGoogleToken(String idToken) {
        // Firebase accepts the ID token alone, so the access token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    // A Google account is checked against Distributeur, not Users.
                    checkDistributorAccount();

                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void registerDeviceToken(final String phone) {
        // If fetching the token fails, nothing is saved and sign-in continues anyway.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    saveDeviceToken(token, phone);
                }
            }
        });
    }

    private void saveDeviceToken(String token, String phone) {
        HashMap<String, Object> tokenMap = new HashMap<>();
        tokenMap.put("token", token);
        // set replaces the whole country/Token/Users/{phone} document; the write result is not
        // observed.
        firestore.collection(country).document("Token").collection("Users").document(phone).set(tokenMap);
    }

    private void readCountryExtra() {
        // getExtras() returns null when the intent has no extras, and this line then throws.
        country = getIntent().getExtras().getString("pays");
    }


    private void applyCountryCode() {
        String s = "";
        switch (country) {
            case "Togo":
                countryCode = "+228";
                s = countryCode;
                break;
            case "Benin":
                countryCode = "+229";
                s = countryCode;
                break;
            case "CoteDivoire":
                countryCode = "+225";
                s = countryCode;
                break;
            // Unknown countries leave the prefix view hidden and countryCode null.
            default:
                return;
        }

        countryCodeView.setText(s);
        countryCodeView.setVisibility(View.VISIBLE);

    }


    private void checkUserAccount() {
        // Looked up by Firebase uid, so the account must exist under country/Users/Collection with
        // that id.
        firestore.collection(country).document("Users").collection("Collection").document(auth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        // Finishes the country picker and this screen before the menu opens, so
                        // Back from the menu does not return to sign-in.
                        if (PaysScreen.instance != null) {
                            PaysScreen.instance.finish();
                        }
                        if (LoginScreen.instance != null) {
                            LoginScreen.instance.finish();
                        }
                        // getString returns null for a missing field; the nulls are saved as they
                        // are.
                        String nom = task.getResult().getString("nom");
                        String nomCode = task.getResult().getString("nomCode");
                        String codeSponsor = task.getResult().getString("code");
                        String payement = task.getResult().getString("payement");
                        saveUserAndOpenMenu(nom, nomCode, codeSponsor, payement);
                    } else {
                        loadingDialog.dismiss();
                        // Signed in to Firebase, but no profile exists; the uid is shown so it can
                        // be reported.
                        Toast.makeText(LoginScreen.this, "Les information de votre compte (" + auth.getCurrentUser().getUid() + ") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkDistributorAccount() {
        // Same lookup as checkUserAccount but under country/Distributeur/List.
        firestore.collection(country).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        if (PaysScreen.instance != null) {
                            PaysScreen.instance.finish();
                        }
                        if (LoginScreen.instance != null) {
                            LoginScreen.instance.finish();
                        }
                        String nom = task.getResult().getString("nom");
                        String nomCode = task.getResult().getString("nomCode");
                        String codeSponsor = task.getResult().getString("code");
                        String payement = task.getResult().getString("payement");
                        saveDistributorAndOpenMenu(nom, nomCode, codeSponsor, payement);
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginScreen.this, "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveUserAndOpenMenu(String nom, String nomCode, String codeSponsor, String payement) {
        //save user
        SharedPreferences.Editor editor = getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", nom);
        // Stored with its prefix, e.g. "+22890123456", unlike the Firestore ids.
        editor.putString("phone", countryCode + phone);
        editor.putString("pays", country);
        editor.putString("nomCode", nomCode);
        editor.putString("code", codeSponsor);
        editor.putString("payement", payement);
        // Marks the session for automatic login with the value "Users".
        editor.putString("autoLogin", "Users");
        editor.apply();

        //go to main menu
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        startActivity(intent);
        // The activity is finished again here; finishing an already finishing activity does
        // nothing further.
        finish();
    }

    /**
     * Writes the same preference keys and "autoLogin" value as saveUserAndOpenMenu.
     */
    private void saveDistributorAndOpenMenu(String nom, String nomCode, String codeSponsor, String payement) {
        //save user
        SharedPreferences.Editor editor = getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", nom);
        editor.putString("phone", payement);
        editor.putString("pays", country);
        editor.putString("nomCode", nomCode);
        editor.putString("code", codeSponsor);
        editor.putString("payement", payement);
        editor.putString("autoLogin", "Users");
        editor.apply();

        //go to main menu
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        startActivity(intent);
        finish();
    }

}
