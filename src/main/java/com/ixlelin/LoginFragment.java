/*
 * Signs a user in either by phone number with an SMS code or with a Google account, then saves the
 * session in the "online_user" preferences and opens MainMenu. On the phone path, the connect
 * click reads the name, number and optional referral code. validateReferralCode checks the code in
 * Firestore, sendVerificationCode asks Firebase to send an SMS, and verificationCallbacks either
 * switches to the code layout or signs in automatically. checkUserExists then chooses between
 * loginExistingUser and registerNewUser. The Google path runs from startGoogleSignIn through
 * onActivityResult and signInWithGoogle to loginDistributor. All Firestore paths start at a
 * collection named by the country field, and failure branches dismiss the current progressDialog
 * before showing a toast.
 */
package com.ixlelin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import com.ixlelin.util.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import shared.tools.common.DialogUtils;

public class LoginFragment extends Fragment {

    /**
     * These are shared across asynchronous callbacks. The connect click fills fullName,
     * phoneNumber and commercialCode, the referral lookup or loginExistingUser fills
     * commercialName and commercialUid, and their values when a callback runs decide what gets
     * written. phoneNumber never holds the dial code.
     */
    private String verificationId, fullName, phoneNumber, commercialCode, commercialName, commercialUid;
    /**
     * country defaults to Togo and is overridden by the "pays" argument; it names the top-level
     * Firestore collection and picks the dial code in setCountryCode. countryDialCode stays null
     * for any country that switch does not match.
     */
    private String country = "Togo", countryDialCode;
    private EditText phoneInput, commercialCodeInput, nameInput, verificationCodeInput;
    /**
     * Kept from onCodeSent so that resendVerificationCode can hand it back to Firebase as a resend
     * of the same request.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient googleSignInClient;
    /**
     * A new dialog is assigned before each asynchronous step and callbacks dismiss whichever one
     * is current, so it must already hold a dialog before any verification callback runs.
     */
    private AlertDialog progressDialog;
    private ResendCodeTimer resendTimer;
    private ProgressBar progressBar;
    private LinearLayout connectionLayout, codeLayout;
    private CardView resendCard, validateCard;
    private TextView connectText, resendText, countryCodeText;
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_screen, container, false);
        // The country must be read before setCountryCode runs, since that switch and every
        // Firestore path depend on it.
        if (getArguments() != null && getArguments().containsKey("pays")) country = getArguments().getString("pays");
        AppUtils.loadOnlineUser(getContext());
        // initViews has to come first because setCountryCode and setListeners use the views it
        // binds.
        initViews();
        setCountryCode();
        setListeners();

        return rootView;
    }

    /**
     * sendVerificationCode and resendVerificationCode both use this object, so each resend runs
     * onCodeSent again, which replaces the timer and re-registers both click listeners.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks(){

        @Override
        public void onCodeSent(String sentVerificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(sentVerificationId, forceResendingToken);
            // verifyCode later pairs this id with the typed code, and the resend button reuses the
            // token.
            verificationId = sentVerificationId;
            resendToken = forceResendingToken;
            connectionLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            // This is 60000 ms in 1000 ms steps; ResendCodeTimer counts its own seconds from 60,
            // so these two numbers must stay in step with it.
            resendTimer = new ResendCodeTimer(60000, 1000, resendText, resendCard);
            resendTimer.start();

            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is disabled until the request returns; in this code only
                    // onVerificationFailed enables it again.
                    resendCard.setEnabled(false);
                    progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Veuillez patientez......");
                    progressDialog.show();
                    // phoneNumber is the bare number, and resendVerificationCode adds the dial
                    // code.
                    resendVerificationCode(phoneNumber, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String verificationCode = verificationCodeInput.getText().toString().trim();
                    // An empty code is rejected locally, before any credential is built.
                    if (TextUtils.isEmpty(verificationCode)){
                        Toast.makeText(getContext(), "Veuillez entrer le code...", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Veuillez patientez...");
                        progressDialog.show();
                        verifyCode(verificationCode);
                    }
                }
            });

        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // Firebase can complete verification without the user typing a code, so the code-sent
            // dialog is swapped for the auto-verification one.
            progressDialog.dismiss();
            progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Vérification automatique...");
            progressDialog.show();
            String code = phoneAuthCredential.getSmsCode();
            // When the credential carries the SMS code, it goes through verifyCode with the stored
            // verificationId; otherwise the credential itself is used to sign in.
            if(code != null){
                verifyCode(code);
            }
            else{
                Task<AuthResult> task = firebaseAuth.signInWithCredential(phoneAuthCredential);
                // This leads to the same account check as a successful signInWithCredential.
                task.addOnSuccessListener(authResult -> {
                    checkUserExists();
                });
                task.addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });

            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            progressDialog.dismiss();
            // The resend card is enabled again so the user can retry after a failed request.
            resendCard.setEnabled(true);
            // Invalid credentials, which here means a malformed number, and rate limiting get
            // their own messages; any other exception is shown as-is.
            if (e instanceof FirebaseAuthInvalidCredentialsException){
                Toast.makeText(getContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            }
            else if (e instanceof FirebaseTooManyRequestsException){
                Toast.makeText(getContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(getContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Binds every view the fragment uses and fetches the FirebaseAuth and Firestore instances that
     * all later calls rely on.
     */
    private void initViews(){
        countryCodeText = rootView.findViewById(R.id.tv_index);
        phoneInput = rootView.findViewById(R.id.et_phone);
        nameInput = rootView.findViewById(R.id.et_nom);
        connectText = rootView.findViewById(R.id.tv_connection);
        progressBar = rootView.findViewById(R.id.progress_bar);
        commercialCodeInput = rootView.findViewById(R.id.et_code_commercial);
        resendText = rootView.findViewById(R.id.tv_renvoyer);
        resendCard = rootView.findViewById(R.id.cv_renvoyer);
        connectionLayout = rootView.findViewById(R.id.llay_connection);
        codeLayout = rootView.findViewById(R.id.linearLayoutCode);
        validateCard = rootView.findViewById(R.id.cv_valider);
        verificationCodeInput = rootView.findViewById(R.id.et_codeVerification);
        firebaseAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // Tints the indeterminate spinner with white in MULTIPLY mode.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        //Google-signIn
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting an ID token with the web client id lets onActivityResult read
        // account.getIdToken() and turn it into a Firebase credential.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        googleSignInOptions = builder.build();
        googleSignInClient = GoogleSignIn.getClient(getContext(), googleSignInOptions);

    }

    /**
     * Makes the same request as sendVerificationCode (60-second timeout, callbacks tied to the
     * host activity) plus the token from onCodeSent.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken forceResendingToken){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryDialCode + phoneNumber, 60, TimeUnit.SECONDS, requireActivity(), verificationCallbacks, forceResendingToken);
    }

    /**
     * Every value written here is read from fields, so callers must fill fullName, commercialName,
     * commercialCode and commercialUid first. autoLogin becomes "Commercial" whenever
     * commercialCode is non-null; an empty code field leaves it null.
     */
    private void startCommercialSession(String paymentMethod, String gCommercialCode){
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", fullName);
        // The full number is stored, for example dial code +228 and number 12345678 give
        // +22812345678.
        editor.putString("phone", countryDialCode + phoneNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", commercialName);
        editor.putString("code", commercialCode);
        editor.putString("payement", paymentMethod);
        editor.putString("gCommercialCode", gCommercialCode);
        editor.putString("gCommercialUid", commercialUid);
        editor.putString("autoLogin", commercialCode != null ? "Commercial" : "Users");
        editor.apply();
        // Finishing the host activity after starting MainMenu keeps the back button from returning
        // to the login screen.
        startActivity(new Intent(getContext(), MainMenu.class));
        requireActivity().finish();
    }

    /**
     * Used by the Google distributor login. It takes its values as parameters instead of fields
     * and always writes autoLogin as "Users", whatever the code is.
     */
    private void saveUserSession(String fullName, String commercialName, String commercialCode, String paymentMethod){
        SharedPreferences.Editor editor = requireActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", fullName);
        editor.putString("phone", paymentMethod);
        editor.putString("pays", country);
        editor.putString("nomCode", commercialName);
        editor.putString("code", commercialCode);
        editor.putString("payement", paymentMethod);
        editor.putString("autoLogin", "Users");
        editor.apply();
        startActivity(new Intent(getContext(), MainMenu.class));
        requireActivity().finish();
    }

    /**
     * The documents are keyed by uid (and UserPhone/List by the bare number, which LoginScreen
     * looks up) and committed in one batch, so either all exist or none does. checkUserExists
     * treats the UserPhone document as proof of registration.
     */
    private void registerNewUser(){
        // Only called after a successful sign-in, so getCurrentUser() is expected to be non-null
        // in this method.
        WriteBatch batchWrite = firestore.batch();

        HashMap<String, Object> userPhoneData = new HashMap<>();
        userPhoneData.put("phone", countryDialCode + phoneNumber);
        userPhoneData.put("uid", firebaseAuth.getCurrentUser().getUid());
        batchWrite.set(firestore.collection(country).document("UserPhone").collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid()), userPhoneData);
        batchWrite.set(firestore.collection(country).document("UserPhone").collection("List").document(phoneNumber), userPhoneData);

        HashMap<String, Object> userData = new HashMap<>();
        userData.put("uid", firebaseAuth.getCurrentUser().getUid());
        userData.put("nom", fullName);
        userData.put("nom_search", buildSearchTerms());
        userData.put("phone", countryDialCode + phoneNumber);
        userData.put("pays", country);
        userData.put("role", "Users"); //utilisateur
        userData.put("cx", 0);
        // Referral fields are written only when the lookup produced both a name and a uid.
        // getString returns null for a missing field, and in that case the user is saved without a
        // referrer.
        if (commercialName != null && commercialUid != null){
            userData.put("nomCode", commercialName);
            userData.put("code", commercialCode);
            userData.put("gCommercialUid", commercialUid);
        }

        batchWrite.set(firestore.collection(country).document("Users").collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid()), userData);

        Task<Void> task = batchWrite.commit();
        // On commit, the country and login screens are closed and the session is saved with no
        // payment method and no gCommercialCode.
        task.addOnSuccessListener(unused -> {
            if (PaysScreen.instance != null){  PaysScreen.instance.finish();    }
            if (LoginScreen.instance != null){  LoginScreen.instance.finish();    }
            startCommercialSession(null, null);
         });
        task.addOnFailureListener(e -> {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Une erreur s'est produite...\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
        });
    }

    private void sendVerificationCode(){
        // The dial code is prepended here; a 60-second timeout applies, and the result reaches
        // verificationCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryDialCode + phoneNumber,60, TimeUnit.SECONDS, requireActivity(), verificationCallbacks);
    }

    private void setListeners(){
        rootView.findViewById(R.id.tv_inscription).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), InscriptionScreen.class);
            // The chosen country is passed on so that registration uses the same Firestore root.
            intent.putExtra("pays", country);
            startActivity(intent);
        });

        connectText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        connectText.setOnClickListener(view -> {
            fullName = nameInput.getText().toString().trim();
            phoneNumber = phoneInput.getText().toString().trim();
            // All three inputs are trimmed; the checks below accept only a non-empty name and
            // number.
            commercialCode = commercialCodeInput.getText().toString().trim();

            if (TextUtils.isEmpty(fullName)){
                Toast.makeText(getContext(), "Veuillez renseigner votre nom et prenom...", Toast.LENGTH_SHORT).show();
            }
            else if(!TextUtils.isEmpty(phoneNumber)){
                // The dialog is shown before branching so that the referral lookup and the SMS
                // request share it.
                progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Veuillez patientez...");
                progressDialog.show();
                //verifier si le code du commercial existe
                if(!TextUtils.isEmpty(commercialCode)){
                    validateReferralCode();
                }

                else{
                    // An empty code becomes null so that startCommercialSession writes autoLogin
                    // "Users" and no referral code is stored.
                    commercialCode = null;
                    sendVerificationCode();
                }

            }
            else{
                Toast.makeText(getContext(), "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
            }
        });

        rootView.findViewById(R.id.cv_google).setOnClickListener(view -> {
            // This dialog stays up until a later failure branch dismisses it or the activity
            // finishes on success.
            progressDialog = DialogUtils.makeTransparentLoadingDialog(getContext(), "Chargement en cours...");
            progressDialog.show();
            startGoogleSignIn();
        });

    }

    private void startGoogleSignIn(){
        // The request code 4521 is what onActivityResult matches to pick up the Google result.
        startActivityForResult(googleSignInClient.getSignInIntent(), 4521);
    }

    private void signInWithCredential(PhoneAuthCredential phoneAuthCredential){
        // Both credential paths meet here; success leads to checkUserExists, and failure shows the
        // exception message, which is set whenever the task did not succeed.
        firebaseAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if(task.isSuccessful()){
                    checkUserExists();
                }
                else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Le code de vérification est incorecte....\n" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Writes without waiting for the result. set without merge replaces the whole document, so
     * only the token field remains, keyed by whatever key the caller passes.
     */
    private void saveFcmToken(String token, String key){
        HashMap<String, Object> fcmMap = new HashMap<>();
        fcmMap.put("token", token);
        firestore.collection(country).document("Token").collection("Users").document(key)
                .set(fcmMap);
    }

    private void verifyCode(String verificationCode){
        // verificationId comes from onCodeSent, so this path needs a code to have been sent first.
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, verificationCode);
        signInWithCredential(phoneAuthCredential);
    }

    /**
     * The UserPhone/Collection document keyed by uid marks a registered user. Either branch first
     * stores the messaging token under the bare phone number.
     */
    private void checkUserExists(){
        Task<DocumentSnapshot> task = firestore.collection(country).document("UserPhone").collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid()).get();
        task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshots) {
                if(documentSnapshots.exists()){
                    updateFcmToken(phoneNumber);
                    loginExistingUser();
                }
                else {
                    updateFcmToken(phoneNumber);
                    registerNewUser();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The referral code is looked up under the country the user registers in.
     */
    private void validateReferralCode(){
        // commercialCode is non-empty here because the connect click calls this only in that case.
        firestore.collection(country).document("Code").collection("Collection")
                .document(commercialCode).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    if(task.getResult().exists()){
                        // These fields are read later by registerNewUser, which needs both of them
                        // to be non-null to attach the referrer.
                        commercialName  = task.getResult().getString("nom");
                        commercialUid  = task.getResult().getString("uid");
                        sendVerificationCode();
                    }
                    else {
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

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request started by startGoogleSignIn is handled.
        if(requestCode == 4521){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try{

                // getResult throws ApiException when sign-in did not succeed, and the catch then
                // dismisses the dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithGoogle(account.getIdToken());

            }catch (ApiException e){
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    private void signInWithGoogle(String idToken){
        // Only the ID token is used; the access token is passed as null.
        AuthCredential authCredential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if(task.isSuccessful()){
                    loginDistributor();
                }
                else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loginDistributor(){
        // Google sign-in is accepted only for uids listed under Distributeur/List; any other
        // account gets the "does not exist" message.
        firestore.collection(country).document("Distributeur").collection("List")
                .document(firebaseAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    if(task.getResult().exists()){
                        if(PaysScreen.instance != null){  PaysScreen.instance.finish();    }
                        if(LoginScreen.instance != null){  LoginScreen.instance.finish();    }
                        // These locals shadow the fields of the same names, so the fields are left
                        // untouched and the values go straight to saveUserSession.
                        String fullName  = task.getResult().getString("nom");
                        String commercialName  = task.getResult().getString("nomCode");
                        String commercialCode  = task.getResult().getString("code");
                        String paymentMethod  = task.getResult().getString("payement");
                        saveUserSession(fullName, commercialName, commercialCode, paymentMethod);
                    }
                    else{
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the instance-id token asynchronously and stores it under gClientPhone; a failed
     * fetch is ignored and does not stop the login.
     */
    private void updateFcmToken(String gClientPhone){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if(task.isSuccessful()){
                    String token =  task.getResult().getToken();
                    saveFcmToken(token, gClientPhone);
                }
            }
        });
    }

    /**
     * Splits the trimmed full name on single spaces and lowercases each part with the default
     * locale. For example, "Alpha Beta" gives ["alpha", "beta"], and "Alpha  Beta" with two spaces
     * gives ["alpha", "", "beta"].
     */
    private ArrayList<String> buildSearchTerms(){
        ArrayList<String> searchKeywords = new ArrayList<>();
        String[] names = fullName.split(" ");
        for(String name : names){
            searchKeywords.add(name.toLowerCase());
        }
        return searchKeywords;
    }

    private void setCountryCode(){
        // The index only signals whether the switch matched; when nothing matches, the code label
        // is left as the layout defines it.
        int countryIndex = -1;
        switch(country){
            case "Togo" :  countryIndex = 0; countryDialCode = "+228";  break;
            case "Benin" :  countryIndex = 1; countryDialCode = "+229";  break;
            case "CoteDivoire" :  countryIndex = 2; countryDialCode = "+225";  break;
        }
        if(countryIndex != -1){
            countryCodeText.setText(countryDialCode);

            countryCodeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fields are reassigned from the Users document because startCommercialSession reads
     * fields, not parameters; phoneNumber still comes from the input.
     */
    private void loginExistingUser(){
        firestore.collection(country).document("Users").collection("Collection")
                .document(firebaseAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful())
                {
                    if(task.getResult().exists()){
                     //supprimer page pays et page login
                        if(PaysScreen.instance != null){  PaysScreen.instance.finish();    }
                        if(LoginScreen.instance != null){  LoginScreen.instance.finish();    }
                        fullName  = task.getResult().getString("nom");
                        commercialName  = task.getResult().getString("nomCode");
                        commercialCode  = task.getResult().getString("code");
                        commercialUid  = task.getResult().getString("gCommercialUid");
                        String paymentMethod  = task.getResult().getString("payement");
                        String gCommercialCode = task.getResult().getString("gCommercialCode");
                        startCommercialSession(paymentMethod, gCommercialCode);
                    } else {
                        progressDialog.dismiss();
                        // The uid is included in the message so the account can be identified when
                        // the user asks for help.
                        Toast.makeText(getContext(), "Les information de votre compte ("+ firebaseAuth.getCurrentUser().getUid() +") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
