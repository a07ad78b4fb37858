package com.ixlelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixlelin.model.Produit;
import com.ixlelin.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainProduitCommandeTest {

    private Application app;
    private MainProduitCommande a;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private void open(String code, ArrayList<String> couleur, ArrayList<String> taille) {
        app.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().putString("pays", "Togo")
                .putString("nom", "Ama").putString("phone", "+22890000001").putString("code", code)
                .putString("nomCode", code == null ? null : "Ama-C").putString("gCommercialUid", "g1").commit();
        AppUtils.loadOnlineUser(app);
        Produit p = new Produit("p1", "Robe", "img", null, null, "thumb", null, "Belle robe", null, 15000, null,
                1500, 500, new ArrayList<>(Arrays.asList("Mode")), couleur, taille, false);
        a = Robolectric.buildActivity(MainProduitCommande.class,
                new Intent(app, MainProduitCommande.class).putExtra("produit", p)).setup().get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void type(int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private String submitToast() {
        click(R.id.cv_enregistrer);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks 7 March 2026 at 9:05 through the two pickers, as a user does. */
    private void pickDateAndTime() {
        click(R.id.tv_dateLivraison);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private View row(int recycler, int position) {
        return MainProduitDetailTest.laidOut(a, recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String colourText(int position) {
        return ((TextView) row(R.id.recycler_couleur, position).findViewById(R.id.tv_text)).getText().toString();
    }

    private QuerySnapshot orders() {
        return FirebaseFirestore.getInstance().collection("Togo").document("Commande").collection("Collection")
                .whereEqualTo("parent", null).get().getResult();
    }

    @Test
    public void eachMissingFieldInOrderThenOrderWritten() {
        String uid = TestSupport.signIn("+22890000001");
        open("C1", null, null);
        assertEquals("Robe", text(R.id.tv_text1));
        assertEquals("1 500 FCFA", text(R.id.tv_text2));
        assertEquals(View.GONE, a.findViewById(R.id.llay_detail).getVisibility());

        for (int id : new int[]{R.id.iv_mois, R.id.iv_plus, R.id.iv_plus, R.id.iv_plus, R.id.iv_mois}) click(id);
        assertEquals("3", text(R.id.tv_quantite));

        assertEquals("Veuillez selectionner la date et l'heure de livraison...", submitToast());
        pickDateAndTime();
        assertEquals("7 Mars 2026: 9h5min", text(R.id.tv_dateLivraison));
        assertEquals("Veuillez renseigner le nom du client", submitToast());
        type(R.id.et_client, "Kofi");
        assertEquals("Veuillez renseigner votre numéro du client...", submitToast());
        type(R.id.et_phone, "90112233");
        assertEquals("Veuillez renseigner le lieux de livraison", submitToast());
        type(R.id.et_lieuxLivraison, "Lomé");
        assertEquals(0, orders().size());

        assertEquals("Commande envoyée...", submitToast());
        assertTrue(a.isFinishing());
        DocumentSnapshot d = orders().getDocuments().get(0);
        assertEquals(d.getId(), d.getString("id"));
        assertEquals(Arrays.asList("Robe", "thumb", "Kofi", "90112233", "2026-3-7", "9h5min", "Lomé", "C1", uid, null),
                Arrays.asList(d.getString("nom"), d.getString("image"), d.getString("client"), d.getString("client_number"),
                        d.getString("date"), d.getString("heure"), d.getString("lieux"), d.getString("code"),
                        d.getString("commercial_id"), d.getString("couleur")));
        assertEquals(Arrays.asList(15000L, 3L, 1500L, 500L), Arrays.asList(d.getLong("prix"), d.getLong("quantite"),
                d.getLong("commission"), d.getLong("commissionParrain")));
    }

    @Test
    public void colourThenSizeRequiredAndLastChoiceWritten() {
        TestSupport.signIn("+22890000001");
        open(null, new ArrayList<>(Arrays.asList("Rouge", "Blanche")), new ArrayList<>(Arrays.asList("M", "L")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llay_detail).getVisibility());
        pickDateAndTime();
        type(R.id.et_client, "Kofi");
        type(R.id.et_phone, "90112233");
        type(R.id.et_lieuxLivraison, "Lomé");
        assertEquals("Veuillez selectionner une couleur...", submitToast());

        row(R.id.recycler_couleur, 1).performClick();
        row(R.id.recycler_couleur, 0).performClick();
        assertEquals("Rouge", colourText(0));
        assertEquals("", colourText(1));
        assertEquals("Veuillez selectionner une taille ou numéro...", submitToast());

        row(R.id.recycler_taille, 1).performClick();
        row(R.id.recycler_taille, 0).performClick();
        assertEquals(app.getColor(R.color.colorPrimary), ((CardView) row(R.id.recycler_taille, 0)).getCardBackgroundColor().getDefaultColor());
        assertEquals(app.getColor(R.color.myWhite), ((CardView) row(R.id.recycler_taille, 1)).getCardBackgroundColor().getDefaultColor());

        assertEquals("Commande envoyée...", submitToast());
        DocumentSnapshot d = orders().getDocuments().get(0);
        assertEquals("Rouge", d.getString("couleur"));
        assertEquals("M", d.getString("taille"));
        assertNull(d.getString("commercial_id")); // no referral code: no commercial fields
    }
}
