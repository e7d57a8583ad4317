/*
 * Response envelope whose payload holds an access token, an expiresIn value and a refresh token,
 * all fixed at construction and read through getters.
 */
package com.fenvolio.launcherlibrary.bean;

import org.jetbrains.annotations.NotNull;

public final class TokenBean extends BaseBean<TokenBean.TokenData> {

    /**
     * The two tokens match the two bearer credentials the request classes send: checkAuthority and
     * getWithToken take an access token, while refreshToken takes a refresh token.
     */
    public static final class TokenData {

        @NotNull
        private final String accessToken;
        private final long expiresIn;
        @NotNull
        private final String refreshToken;

        public TokenData(@NotNull String accessToken, long expiresIn, @NotNull String refreshToken) {
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.refreshToken = refreshToken;
        }

        @NotNull
        public final String getAccessToken() {
            return this.accessToken;
        }

        public final long getExpiresIn() {
            return this.expiresIn;
        }

        @NotNull
        public final String getRefreshToken() {
            return this.refreshToken;
        }

    }
}
