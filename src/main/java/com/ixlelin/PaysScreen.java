/*
 * First-run country picker: tapping one of three cards highlights it and records a country string,
 * and the "next" card starts LoginScreen with that string as the "pays" extra and closes this
 * screen. Only one card is highlighted at a time, because each tap repaints the previously
 * selected card white before marking the new one. A static reference to the live activity is set
 * in onCreate and cleared in onDestroy.
 */
package com.ixlelin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

public class PaysScreen extends AppCompatActivity {

    /**
     * selectedCard is the currently highlighted card and stays null until the first tap; it is
     * kept so the next tap can reset its color.
     */
    private CardView cv_togo, cv_benin, cv_cote, selectedCard;
    /**
     * A null value means nothing is chosen yet. The possible values are "Togo", "Benin" and
     * "CoteDivoire", passed on exactly as written.
     */
    private String selectedPays;
    private ProgressBar progressBar;

    /**
     * Holds the running screen. It is reset in onDestroy only when it still points to the activity
     * being destroyed.
     */
    public static PaysScreen instance;

    private void initViews(){
        cv_togo = findViewById(R.id.cv_togo);
        cv_benin = findViewById(R.id.cv_benin);
        cv_cote = findViewById(R.id.cv_cote);
        progressBar = findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner by multiplying its drawable with white.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    private void setupListeners(){
        findViewById(R.id.cv_suivant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks navigation until a card has been tapped.
                if (selectedPays == null){
                    Toast.makeText(PaysScreen.this, "Veuillez sélectionner votre pays...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Swaps the label for the spinner as feedback. finish() then removes this screen,
                // so Back from LoginScreen does not return here.
                findViewById(R.id.tv_connection).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
                intent.putExtra("pays", selectedPays);
                startActivity(intent);
                finish();
            }
        });

        cv_togo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the previous highlight. On the first tap there is nothing to reset.
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_togo;
                selectedPays = "Togo";
                cv_togo.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });

        cv_benin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_benin;
                selectedPays = "Benin";
                cv_benin.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });

        cv_cote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCard != null){
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));
                }
                selectedCard = cv_cote;
                selectedPays = "CoteDivoire";
                cv_cote.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.greySelect));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pays_screen);

        instance = PaysScreen.this;
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this check, an older instance being destroyed after a newer PaysScreen was
        // created would clear the newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }
}
