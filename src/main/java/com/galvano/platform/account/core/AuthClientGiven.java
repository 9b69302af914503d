package com.galvano.platform.account.core;

import com.galvano.platform.common.core.AuthType;

/**
 * A login whose identity the game hands over in the extras, with no provider sign-in on the
 * device: email and password (EMAIL, and JOIN that makes the account), or Kakao's token and
 * player id.
 */
final class AuthClientGiven extends AuthClient {
    private final AuthType mAuthType;

    AuthClientGiven(AuthType authType) {
        mAuthType = authType;
    }

    @Override
    protected AuthType getAuthType() {
        return mAuthType;
    }
}
