package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixlelin.util.AppState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared test steps: empty stand-ins, documents seeded by path, a user signed in by SMS code, the saved
 *  session, lists laid out and read, screens typed in, clicked and followed. */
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

    /** The online_user preferences the screens keep the session in. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("online_user", Context.MODE_PRIVATE);
    }

    /** Saves these alternating keys and string values in the session. */
    public static SharedPreferences session(String... kv) {
        SharedPreferences.Editor e = prefs().edit();
        for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
        e.commit();
        return prefs();
    }

    /** Taps that tab of the menu and returns the fragment it places. */
    public static Fragment tab(MainMenu menu, int id) {
        menu.findViewById(id).performClick();
        idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
    }

    /** Lets the loads finish and lays every row out, so that each binds (the last asks for the next page). */
    public static RecyclerView laidOut(RecyclerView rv) {
        idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 50000);
        return rv;
    }

    /** The row count of a list once laid out, as a screen shows it. */
    public static int rows(RecyclerView rv) {
        return laidOut(rv).getAdapter().getItemCount();
    }

    public static View row(RecyclerView rv, int position) {
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(RecyclerView rv, int position, int id) {
        return text(row(rv, position), id);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen this one started, checked to be of that class. */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** As started, and checks that this screen closed behind it. */
    public static Intent replacedBy(Activity from, Class<?> screen) {
        Intent next = started(from, screen);
        assertTrue(from.isFinishing());
        return next;
    }
}
