// Stand-in for Firebase Auth's PhoneAuthCredential: a verification id and the SMS code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    String accountKey(FirebaseAuth auth) {
        String[] verification = auth.verifications.get(verificationId);
        return verification != null && verification[1].equals(smsCode) ? verification[0] : null;
    }
}
