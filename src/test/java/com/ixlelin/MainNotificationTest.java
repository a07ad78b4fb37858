package com.ixlelin;

import static com.ixlelin.TestSupport.laidOut;
import static com.ixlelin.TestSupport.put;
import static com.ixlelin.TestSupport.session;
import static com.ixlelin.TestSupport.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelin.holder.TextPairViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainNotificationTest {

    /**
     * Per-user path Benin/Notification/<uid>/ built in setUp.
     */
    private String base;



    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The country in the session is Benin, so the screen reads under Benin rather than Togo.
        session("pays", "Benin", "autoLogin", "Users");
        base = "Benin/Notification/" + TestSupport.signIn("+22990000003") + "/";
        // Timestamps 1000, 3000 and 2000 make the newest-first order n2, n3, n1; n2 and n3 start
        // unread.
        put(base + "n1", "id", "n1", "title", "Bienvenue", "message", "Compte créé", "read", true, "timestamp", new Date(1000));
        put(base + "n2", "id", "n2", "title", "Livrée", "message", "Commande livrée", "read", false, "timestamp", new Date(3000));
        put(base + "n3", "id", "n3", "title", "Vente", "message", "Commission reçue", "read", false, "timestamp", new Date(2000));
    }

    /**
     * Opens the screen with n2 as the latest notification and the given read flag as intent
     * extras.
     */
    private MainNotification open(boolean read) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainNotification.class)
                .putExtra("lastNotificationId", "n2").putExtra("lastNotificationRead", read);
        MainNotification screen = Robolectric.buildActivity(MainNotification.class, intent).setup().get();
        TestSupport.idle();
        return screen;
    }

    @Test
    public void listsNewestFirstAndMarksTheLatestRead() {
        // When the extra reports n2 as already read, the screen leaves its stored flag false.
        open(true);
        assertFalse(snap(base + "n2").getBoolean("read"));

        // With the extra false, n2 is marked read in the store while n3 keeps its unread flag.
        MainNotification screen = open(false);
        // laidOut forces a layout so findViewHolderForAdapterPosition returns bound holders.
        RecyclerView rv = laidOut(screen.findViewById(R.id.recycler_notification));
        assertEquals(3, rv.getAdapter().getItemCount());
        String[][] rows = {{"Livrée", "Commande livrée"}, {"Vente", "Commission reçue"}, {"Bienvenue", "Compte créé"}};
        for (int i = 0; i < rows.length; i++) {
            TextPairViewHolder row = (TextPairViewHolder) rv.findViewHolderForAdapterPosition(i);
            assertEquals(rows[i][0], row.firstText.getText().toString());
            assertEquals(rows[i][1], row.secondText.getText().toString());
        }
        assertTrue(snap(base + "n2").getBoolean("read"));
        assertFalse(snap(base + "n3").getBoolean("read"));

        screen.findViewById(R.id.iv_backButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
