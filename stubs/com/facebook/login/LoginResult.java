// Stand-in for the Facebook SDK's login result (outside code): the project reads the signed-in
// player from AccessToken's current token, so the result carries nothing.
package com.facebook.login;

public final class LoginResult {
    LoginResult() {
    }
}
