/*
 * Drives the product detail screen under Robolectric. Each test saves a session with
 * TestSupport.session and has AppUtils.loadOnlineUser read it, then opens MainProduitDetail with a
 * Produit extra and idles so queued work has run before assertions. The tests cover the displayed
 * prices and commissions, navigation to the video and to similar products, the sign-in check on
 * buying, and the cart held in AppState.paniers. They also cover sharing or saving the flyer image
 * once the storage permission is granted.
 */
package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.row;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.started;
import static com.ixlelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.model.Produit;
import com.ixlelin.util.AppState;
import com.ixlelin.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainProduitDetailTest {

    /**
     * Robolectric application, used as the context of intents and to read started activities,
     * permissions and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The session saved and loaded by the earlier screens. */
    private void savedUser(String code, String gCode) {
        // Writes the keys the earlier screens save, then loads them, so the screen reads code and
        // gCommercialCode from this session; an empty or null code is how the tests model a user
        // without a referral code.
        session("pays", "Togo", "phone", "+22890000001", "code", code, "gCommercialCode", gCode);
        AppUtils.loadOnlineUser(app);
    }

    /**
     * The assertions below read 15000 as the price, 1500 as the commission and 500 as the sponsor
     * commission; the id is "p-" plus the name, and only the video and flyer flag differ between
     * tests.
     */
    static Produit produit(String nom, String video, Boolean flyer) {
        return new Produit("p-" + nom, nom, "img", null, null, "thumb", null, "Belle robe", video, 15000, null,
                1500, 500, new ArrayList<>(Arrays.asList("Mode")), null, null, flyer);
    }

    /**
     * setup() drives the activity to resumed; the idle that follows lets posted tasks and
     * listeners deliver before the caller checks the views.
     */
    private MainProduitDetail open(Produit p) {
        Intent i = new Intent(app, MainProduitDetail.class).putExtra("produit", p);
        MainProduitDetail a = Robolectric.buildActivity(MainProduitDetail.class, i).setup().get();
        TestSupport.idle();
        return a;
    }

    @Test
    public void showsProductCommissionsVideoAndSimilar() throws Exception {
        // Only s1 shares the opened product's category "Mode", so the similar list is expected to
        // hold Jupe alone; Radio in "Tech" checks that other categories are left out.
        TestSupport.put("Togo/Produit/List/s1", "nom", "Jupe", "prix", 8000, "commission", 800, "categorie", Arrays.asList("Mode"));
        TestSupport.put("Togo/Produit/List/s2", "nom", "Radio", "prix", 9000, "commission", 900, "categorie", Arrays.asList("Tech"));
        savedUser("C1", "G1");
        // The link carries the id abc123 plus a t parameter; the player screen is expected to get
        // the bare id.
        MainProduitDetail a = open(produit("Robe", "https://www.youtube.com/watch?v=abc123&t=5", false));

        assertEquals("Robe", text(a, R.id.tv_nom));
        // Amounts are grouped by thousands with a space and suffixed with FCFA, e.g. 15000 becomes
        // "15 000 FCFA".
        assertEquals("15 000 FCFA", text(a, R.id.tv_prix));
        assertEquals("commission: 1 500 FCFA", text(a, R.id.tv_commission));
        assertEquals("Commission parrain: 500 FCFA", text(a, R.id.tv_commission_parrain));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_commission_parrain).getVisibility());
        assertEquals("Description du produit:\nBelle robe", text(a, R.id.tv_description));

        a.findViewById(R.id.llay_video).performClick();
        Intent video = started(a, MainTutorielVideoPlay.class);
        assertEquals("abc123", video.getStringExtra("url"));

        // laidOut measures and binds the list so that row 0 exists as a view to read and click.
        RecyclerView rv = laidOut(a.findViewById(R.id.recycler_similaire));
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        assertEquals("Jupe", text(row, R.id.tv_text0));
        row.findViewById(R.id.llay_click).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("Jupe", ((Produit) detail.getSerializableExtra("produit")).getNom());

        // No referral code: no commission.
        savedUser("", null);
        // An empty code with a null gCode hides the commission line, and a null video hides the
        // video row.
        a = open(produit("Robe", null, false));
        assertEquals(View.GONE, a.findViewById(R.id.tv_commission).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llay_video).getVisibility());
    }

    @Test
    public void buyNeedsSignInAndCartAddsOnceByName() {
        // The null code does not unlock buying; only the sign-in below does.
        savedUser(null, null);
        MainProduitDetail a = open(produit("Robe", null, false));
        a.findViewById(R.id.cv_acheter).performClick();
        assertEquals("Vous devez d'abord vous connectez pour passer une commande...", ShadowToast.getTextOfLatestToast());
        // Refused purchase: the toast is the only effect and no screen starts.
        assertNull(shadowOf(a).getNextStartedActivity());
        TestSupport.signIn("+22890000001");
        a.findViewById(R.id.cv_acheter).performClick();
        Intent order = started(a, MainProduitCommande.class);
        assertEquals("Robe", ((Produit) order.getSerializableExtra("produit")).getNom());

        // A first tap adds the product, shows the cart badge and counts 1; a second tap on the
        // same name is refused, so the list keeps one entry.
        a.findViewById(R.id.cv_panier).performClick();
        assertEquals("Ajouté...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llay_panier).getVisibility());
        assertEquals("1", text(a, R.id.tv_panier_count));

        a.findViewById(R.id.cv_panier).performClick();
        assertEquals("Déja dans le panier...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppState.paniers.size());

        // Another name is added; the badge counts it.
        open(produit("Chemise", null, false)).findViewById(R.id.cv_panier).performClick();
        assertEquals("2", text(open(produit("Robe", null, false)), R.id.tv_panier_count));

        // The cart area opens MainPanier.
        a.findViewById(R.id.rl_panier).performClick();
        started(a, MainPanier.class);
    }

    @Test
    public void shareAndSaveAskPermissionThenUseTheFlyer() {
        savedUser(null, null);
        MainProduitDetail a = open(produit("Robe", null, true));
        // The media provider as Robolectric stands in for it, with no stream registered: the app opens its own.
        ShadowContentResolver media = shadowOf(app.getContentResolver());
        // Making the next insert get id 1 makes the first image the app inserts take this URI, so
        // the shared stream can be compared with it.
        Uri first = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        media.setNextDatabaseIdForInserts(1);

        a.findViewById(R.id.iv_share).performClick();
        // Without the permission a tap only requests WRITE_EXTERNAL_STORAGE; the share starts on
        // the next tap, after the grant.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share text joins name, formatted price and description, then a wa.me link built from the
        // session phone.
        assertEquals("Produit: Robe\nPrix: 15 000 FCFA\nDescription: Belle robe\n\nContactez moi: https://wa.me/+22890000001",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(first, send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.iv_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Image enrégistré...", ShadowToast.getTextOfLatestToast());
        // Index 1 is the second insert, since sharing made the first; its display name is the
        // product name plus ".jpg".
        assertEquals("Robe.jpg", media.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }
}
