// Stand-in for Firebase Auth's GetTokenResult: the claims of a user's id token.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {

    private final Map<String, Object> claims;

    GetTokenResult(Map<String, Object> claims) {
        this.claims = claims;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }
}
