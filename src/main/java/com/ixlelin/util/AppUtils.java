/*
 * Static helpers shared across the app. loadOnlineUser rebuilds the signed-in Personnel from the
 * "online_user" preferences into AppState.currentPersonnel, which sendPushNotification then reads
 * for the country that names the Firestore collection, so it must run first. saveBitmapToGallery
 * writes a bitmap through MediaStore and rolls back the record on I/O failure, while getPhoneCode
 * and setStatusBarColor are independent utilities.
 */
package com.ixlelin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.ixlelin.adapter.MediaScanner;
import com.ixlelin.model.Personnel;
import com.ixlelin.notification.FcmApi;
import com.ixlelin.notification.FcmMessage;
import com.ixlelin.notification.FcmResponse;
import com.ixlelin.notification.RetrofitClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUtils {
    /**
     * Maps an exact, case-sensitive country name to its dialing prefix; any other value, including
     * null, returns null. For example, "Benin" gives "+229" and "benin" gives null.
     */
    public static String getPhoneCode(String pays) {
        String phoneCode = null;
        if ("Togo".equals(pays)) {
            phoneCode = "+228";
        } else if ("Benin".equals(pays)) {
            phoneCode = "+229";
        } else if ("CoteDivoire".equals(pays)) {
            phoneCode = "+225";
        }
        return phoneCode;
    }

    public static void loadOnlineUser(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("online_user",Context.MODE_PRIVATE);
        String nom = sharedPref.getString("nom", null);
        String phone = sharedPref.getString("phone", null);
        // Country defaults to "Togo" when absent, while every other field defaults to null; with
        // nothing stored, the user has only pays set.
        String pays = sharedPref.getString("pays", "Togo");
        String nomCode = sharedPref.getString("nomCode", null);
        String code = sharedPref.getString("code", null);
        String payement = sharedPref.getString("payement", null);
        String origin = sharedPref.getString("origin", null);
        String guideCommercialUid = sharedPref.getString("gCommercialUid", null);
        String guideCommercialCode = sharedPref.getString("gCommercialCode", null);

        Personnel user = new Personnel();
        user.setNom(nom);
        user.setPhone(phone);
        user.setPays(pays);
        user.setNomCode(nomCode);
        user.setCode(code);
        user.setPayement(payement);
        user.setOrigin(origin);
        user.setgCommercialUid(guideCommercialUid);
        user.setgCommercialCode(guideCommercialCode);

        // Replaces any previous user wholesale, so fields missing from preferences become null
        // rather than keeping old values.
        AppState.currentPersonnel = user;
    }

    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String displayName) throws IOException {
        // Only applied on Android 10 (Q) and later, where RELATIVE_PATH exists; older versions
        // store the image in MediaStore's default location.
        String relativeLocation = Environment.DIRECTORY_PICTURES + "/IxleLin";

        final ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,displayName );
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE,"image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
        }

        final ContentResolver resolver = context.getContentResolver();

        Uri uri = null;

        try {
            final Uri contentMedia = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Inserting first creates the gallery record and returns the URI the bytes are then
            // written to.
            uri = resolver.insert(contentMedia, contentValues);

            if (uri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            // try-with-resources closes the stream before the outer catch runs, so cleanup below
            // never deletes a record that is still open.
            try (OutputStream stream = resolver.openOutputStream(uri)) {

                if (stream == null) {
                    throw new IOException("Failed to open output stream.");
                }

                // Quality 100 is passed; compress returns false rather than throwing when it
                // cannot encode, hence the explicit check.
                if(!bitmap.compress(format,100,stream)) {
                    throw new IOException("Failed to save bitmap.");
                }
                MediaScanner scann = new MediaScanner(context,  new File(uri.getPath()));
            }
        }
        catch (IOException e) {

            // A failed write would otherwise leave a MediaStore record with no usable image, so it
            // is deleted before the exception is rethrown to the caller.
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
            }

            throw e;
        }
        return uri;
    }

    /**
     * Looks up the receiver's token asynchronously in Firestore under
     * <country>/Token/Users/<receiver>, then posts a message through Retrofit with title, type,
     * target, message, role and receiver in the data map. Returns immediately; nothing is sent if
     * the lookup fails or the document has no token, and the caller is not told either way.
     */
    public static void sendPushNotification (String receiver, String type, String role, String target, String title, String message) {
        FcmApi api = RetrofitClient.getClient("https://fcm.googleapis.com/").create(FcmApi.class);
        // Throws at once if AppState.currentPersonnel is null, so loadOnlineUser must have run.
        FirebaseFirestore.getInstance().collection(AppState.currentPersonnel.getPays()).document("Token").collection("Users").document(receiver).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot ds) {
                String token = ds.getString("token");
                if (token != null) {
                    Map<String, String> body = new HashMap<>();
                    body.put("title", title);
                    body.put("type", type);
                    body.put("target", target);
                    body.put("message", message);
                    body.put("role", role);
                    // The receiver is stored under the key "reciever" as written; the receiving
                    // side must read that exact key.
                    body.put("reciever", receiver);
                    FcmMessage fcmBody = new FcmMessage(token, body);
                    Gson gson = new Gson();
                    String json = gson.toJson(fcmBody);
                    api.sendMessage(fcmBody).enqueue(new Callback<FcmResponse>() {
                        @Override
                        public void onResponse(Call<FcmResponse> call, Response<FcmResponse> response) {
                            if (response.code() == 200) {
                                int success = response.body().success;
                            }
                        }
                        @Override
                        public void onFailure(Call<FcmResponse> call, Throwable t) {
                        }
                    });
                }
            }
        });
    }

    public static void setStatusBarColor(Context context, Window window, int colorId) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older versions keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucency is cleared and system-bar drawing enabled because the window only
            // paints the status bar colour under these flags.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorId is a colour resource ID, resolved through ContextCompat so it honours the
            // context's theme.
            window.setStatusBarColor(ContextCompat.getColor(context, colorId));
        }
    }
}
