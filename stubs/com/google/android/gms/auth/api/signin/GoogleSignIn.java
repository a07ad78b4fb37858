// Stand-in for play-services-auth's GoogleSignIn: reads the id token a sign-in result intent carries in "idToken".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignIn {

    /** The result intent's extra holding the signed-in account's id token. */
    public static final String EXTRA_ID_TOKEN = "idToken";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // Ignores the context and options, which configure the Play services client.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        try {
            JSONObject json = new JSONObject();
            json.put("tokenId", idToken);
            json.put("obfuscatedIdentifier", idToken);
            json.put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            json.put("grantedScopes", new JSONArray());
            return Tasks.forResult(GoogleSignInAccount.zaa(json.toString()));
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
    }
}
