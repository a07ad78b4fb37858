package com.ixlelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.util.AppState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared test steps: empty stand-ins, documents seeded by path, a user signed in by SMS code. */
public class TestSupport {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{FirebaseFirestore.class, FirebaseAuth.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppState.currentPersonnel = null;
        AppState.paniers = null;
    }

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The document at a slash-separated path such as "Togo/Produit/List/p1". */
    public static DocumentReference doc(String path) {
        String[] p = path.split("/");
        DocumentReference d = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) d = d.collection(p[i]).document(p[i + 1]);
        return d;
    }

    public static void put(String path, Object... kv) {
        doc(path).set(map(kv));
        idle();
    }

    public static DocumentSnapshot snap(String path) {
        return doc(path).get().getResult();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the auth stand-in's own SMS flow and returns the uid. */
    public static String signIn(String phone) {
        final String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onCodeSent(String v, PhoneAuthProvider.ForceResendingToken t) { id[0] = v; }
                    @Override public void onVerificationCompleted(PhoneAuthCredential c) { }
                    @Override public void onVerificationFailed(FirebaseException e) { }
                });
        idle();
        PhoneAuthCredential c = PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastSmsCode(phone));
        FirebaseAuth.getInstance().signInWithCredential(c);
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
