// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" a six-digit SMS code that lastSmsCode reads back.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    /** The last code sent to this phone number, as read from the SMS; null when none was sent. */
    public static String lastSmsCode(String phoneNumber) {
        return FirebaseAuth.getInstance().smsCodes.get(phoneNumber);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Ignores the timeout, activity and resend token, and never calls onVerificationCompleted,
     * which Firebase may call for instant or auto-retrieved verification.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!phoneNumber.matches("\\+[0-9]+")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        final String verificationId = UUID.randomUUID().toString();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.verifications.put(verificationId, new String[] {phoneNumber, code});
        auth.smsCodes.put(phoneNumber, code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {
    }
}
