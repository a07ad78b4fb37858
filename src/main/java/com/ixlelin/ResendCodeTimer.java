/*
 * Counts down the resend delay on the verification screen: each tick writes the remaining seconds
 * into resendText, and at the end it shows the resend label and makes resendCard visible.
 */
package com.ixlelin;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class ResendCodeTimer extends CountDownTimer {

    private TextView resendText;
    private CardView resendCard;
    /**
     * This counts on its own rather than from millisUntilFinished, starting at 60 and dropping by
     * one per tick, so it only matches real time with 60000 ms and 1000 ms steps.
     */
    private int secondsRemaining = 60;

    public ResendCodeTimer(long millisInFuture, long countDownInterval, TextView resendText, CardView resendCard) {
        super(millisInFuture, countDownInterval);
        this.resendText = resendText;
        this.resendCard = resendCard;
    }

    @Override
    public void onFinish() {
        resendText.setText("Renvoyer");
        secondsRemaining = 0;
        resendCard.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(secondsRemaining > 0){
            secondsRemaining--;
            resendText.setText("Renvoyer le code dans: " + secondsRemaining);
        }

    }
}
