package com.zalnorio.android.Models.Response.Login;

/**
 * Reply to the login call: suc is 1 when the credentials match, and authToken carries the session
 * and the account state (isValid "1" for an active account).
 */
public class ApiLogin {

    private int suc;

    private AuthToken authToken;

    public int getSuc() {
        return suc;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public static class AuthToken {

        private String userId;

        private String token;

        private String isValid;

        /**
         * True when the user logs in with a temporary password and must choose a new one.
         */
        public boolean tempPassword;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        /**
         * The state is text, so an active account must be compared with the string "1", not the
         * number.
         */
        public String getIsValid() {
            return isValid;
        }
    }
}
