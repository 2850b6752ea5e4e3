// Stand-in for the Facebook SDK's AccessToken (see login/LoginManager): getToken.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
