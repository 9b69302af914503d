package com.galvano.platform.account.idp;

import com.galvano.platform.common.core.AuthType;

/** A sign-in provider that the game enables, with the id the provider gave the game. */
public interface IIdpAuthInfo {
    AuthType getAuthType();

    String getAuthProviderId();
}
