/*
 * Declares a single callback, JoinFinish, that hands a Bundle to its implementer.
 */
package com.galvano.platform.account.ui.view.accounts;

import android.os.Bundle;

public interface IAccountEnrollReceive {
    public void JoinFinish(Bundle bundle);
}
