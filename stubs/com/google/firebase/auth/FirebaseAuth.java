// Stand-in for Firebase Auth's FirebaseAuth: in-memory sign-in by SMS code or Google id token, one signed-in user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    // phone number or Google id token -> uid
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, Map<String, Object>> claims = new HashMap<>();
    // verification id -> {phone number, code}; phone number -> last code sent
    final Map<String, String[]> verifications = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The uid of the account signed in with this phone number or Google id token, made on first use. */
    public static String uidFor(String phoneNumberOrIdToken) {
        Map<String, String> uids = getInstance().uids;
        if (!uids.containsKey(phoneNumberOrIdToken)) {
            uids.put(phoneNumberOrIdToken, UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        }
        return uids.get(phoneNumberOrIdToken);
    }

    /** Sets the custom claims getIdToken answers for this uid, as an administrator does. */
    public static void setCustomClaims(String uid, Map<String, Object> customClaims) {
        getInstance().claims.put(uid, new HashMap<>(customClaims));
    }

    Map<String, Object> claimsOf(String uid) {
        Map<String, Object> userClaims = claims.get(uid);
        return userClaims == null ? new HashMap<String, Object>() : new HashMap<>(userClaims);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = credential.accountKey(this);
        if (key == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid."));
        }
        currentUser = new FirebaseUser(uidFor(key));
        notifyListeners();
        return Tasks.forResult(new AuthResult() { });
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
        }
    }
}
