package com.galvano.platform.account.core;

/** What ManagementEmailAccount does with the email account. */
public enum EmailOperationType {
    EMAIL_DUPLICATE,
    EMAIL_REGISTER,
    EMAIL_CHANGE_PASSWORD,
    EMAIL_CHECK_PASSWORD,
    EMAIL_FIND_PASSWD
}
