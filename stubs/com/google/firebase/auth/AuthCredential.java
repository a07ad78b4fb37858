// Stand-in for Firebase Auth's AuthCredential: what signInWithCredential checks.
package com.google.firebase.auth;

public abstract class AuthCredential {

    // The phone number or Google id token the account is known by, or null when the credential is refused.
    abstract String accountKey(FirebaseAuth auth);
}
