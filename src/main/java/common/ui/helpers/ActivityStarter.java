package common.ui.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity by its class.
 */
public class ActivityStarter {
    public static void start(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }
}
