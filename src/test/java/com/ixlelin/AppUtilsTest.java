/*
 * Robolectric tests of AppUtils: country phone codes, loading the saved user into AppState,
 * writing a bitmap to MediaStore with cleanup on failure, sending an FCM push through a local
 * MockWebServer, and status bar colouring as seen on MainCategorieActivity. Every test starts from
 * TestSupport.reset because AppState is static and would otherwise carry one test's data into the
 * next.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Application app;


    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void phoneCodesAndTheSavedUser() {
        // The lookup matches the exact country key, so lowercase "togo" gives null.
        assertEquals("+228", AppUtils.getPhoneCode("Togo"));
        assertEquals("+229", AppUtils.getPhoneCode("Benin"));
        assertEquals("+225", AppUtils.getPhoneCode("CoteDivoire"));
        assertNull(AppUtils.getPhoneCode("togo"));

        // With no saved session, loadOnlineUser still yields a user whose country is Togo. After
        // session() writes fields, the next load reads the name, country and commercial code back.
        AppUtils.loadOnlineUser(app);
        assertEquals("Togo", AppState.currentPersonnel.getPays());

        session("nom", "Ama", "pays", "Benin", "gCommercialCode", "G7");
        AppUtils.loadOnlineUser(app);
        assertEquals("Ama", AppState.currentPersonnel.getNom());
        assertEquals("Benin", AppState.currentPersonnel.getPays());
        assertEquals("G7", AppState.currentPersonnel.getgCommercialCode());
    }

    @Test
    public void bitmapSavedToTheGalleryOrItsRowRemoved() throws Exception {
        // The shadow resolver lets the test attach an output stream to a URI and afterwards
        // inspect the recorded inserts and deletes.
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Robolectric answers an insert with no provider by numbering the rows from 1.
        Uri expected = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The JPEG bytes compressed for row 1 are collected in written.
        resolver.registerOutputStream(expected, written);

        Uri uri = AppUtils.saveBitmapToGallery(app, bitmap, Bitmap.CompressFormat.JPEG, "Robe.jpg");
        assertEquals(expected, uri);
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Robe.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The inserted row must carry the given display name and the Pictures/IxleLin relative
        // path.
        assertEquals("Pictures/IxleLin", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // A JPEG stream starts with 0xFF 0xD8, so its second byte shows the chosen format was
        // used.
        assertEquals((byte) 0xD8, written.toByteArray()[1]); // a JPEG
        // A successful save deletes nothing.
        assertTrue(resolver.getDeletedUris().isEmpty());

        // The second insert becomes row 2, and its stream throws on every write, so compressing
        // into it fails.
        Uri failing = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2");
        resolver.registerOutputStream(failing, new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        try {
            AppUtils.saveBitmapToGallery(app, bitmap, Bitmap.CompressFormat.JPEG, "Robe.jpg");
            fail();
        } catch (IOException e) {
            // The IOException must reach the caller, and row 2 must already have been deleted so
            // no empty gallery entry is left.
            assertEquals(failing, resolver.getDeletedUris().get(0));
        }
    }

    @Test
    public void pushGoesWithTheReceiversTokenToFcm() throws Exception {
        MockWebServer server = new MockWebServer();
        // One canned reply with success 1 is queued, which is enough for the single expected
        // request.
        server.enqueue(new MockResponse().setBody("{\"success\":1}"));
        server.start();
        // RetrofitClient prefers the fcm.url property over its base URL, which sends the request
        // to this server. The property is cleared in finally so later tests use the normal base
        // URL.
        System.setProperty("fcm.url", server.url("/").toString());
        try {
            AppUtils.loadOnlineUser(app);
            // Only u2 has a token under Togo/Token/Users, so the push to u4 must send nothing. The
            // empty second takeRequest checks this.
            put("Togo/Token/Users/u2", "token", "tok-u2");
            AppUtils.sendPushNotification("u4", "commande", "Users", "c9", "Titre", "Message");
            AppUtils.sendPushNotification("u2", "commande", "Users", "c9", "Nouvelle commande", "Robe x2");
            // Pending work is run here so the token lookups finish before the server is polled.
            TestSupport.idle();

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/fcm/send", request.getPath());
            JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
            // "to" holds the receiver's token, and the data map carries the receiver id under
            // "reciever" and the target id under "target".
            assertEquals("tok-u2", body.get("to").getAsString());
            JsonObject data = body.getAsJsonObject("data");
            assertEquals("u2", data.get("reciever").getAsString());
            assertEquals("c9", data.get("target").getAsString());
            // No second request may arrive within one second.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("fcm.url");
            server.shutdown();
        }
    }

    @Test
    public void screenColoursTheStatusBar() {
        Window window = Robolectric.buildActivity(MainCategorieActivity.class).setup().get().getWindow();
        // The status bar must be greyLow, drawn by the window with system bar backgrounds enabled
        // and translucent status off.
        assertEquals(ContextCompat.getColor(app, R.color.greyLow), window.getStatusBarColor());
        int flags = window.getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
