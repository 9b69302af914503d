package com.galvano.platform.common.log.collection

/** One extra field of an error log, sent under error_extra. */
class ExtraLogInfo(val key: String?, val value: Any?)
