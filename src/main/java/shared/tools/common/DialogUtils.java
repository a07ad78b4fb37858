/*
 * Builds a loading AlertDialog from dialog_loading with the message in tv_message, but does not
 * show it. setCancelable(false) means back and outside taps do not close it, so the caller must
 * dismiss it.
 */
package shared.tools.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlelin.R;

/**
 * Loading dialog: a spinner and a message on a transparent window; it cannot be cancelled.
 */
public class DialogUtils {
    public static AlertDialog makeTransparentLoadingDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        // The window background is cleared so that only the inflated layout is visible and no
        // default dialog frame shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
