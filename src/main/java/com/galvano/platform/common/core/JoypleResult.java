/*
 * Results cannot change after construction. A success has code 0 and a null message. A failure has
 * null content and a message that is never null. GetFailResult(result) copies only the code and
 * message, which turns a failure of one content type into another. The on* helpers build the
 * result and invoke the callback at once, on the calling thread.
 */
package com.galvano.platform.common.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The outcome of an SDK call: success with optional content, or failure with an error code and a
 * message. The on* statics hand a result to a Kotlin function callback.
 */
public class JoypleResult<T> {
    private final boolean mSuccess;
    private final T mContent;
    private final int mErrorCode;
    private final String mErrorMessage;

    private JoypleResult(boolean success, T content, int errorCode, String errorMessage) {
        mSuccess = success;
        mContent = content;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public static <T> JoypleResult<T> GetSuccessResult() {
        return new JoypleResult<>(true, null, 0, null);
    }

    public static <T> JoypleResult<T> GetSuccessResult(T content) {
        return new JoypleResult<>(true, content, 0, null);
    }

    public static <T> JoypleResult<T> GetFailResult(int errorCode, String errorMessage) {
        // A null message becomes "", so GetFailResult(-611, null) gives getErrorMessage() == "".
        return new JoypleResult<>(false, null, errorCode, errorMessage == null ? "" : errorMessage);
    }

    /** A failure carrying the code and message of another result. */
    public static <T> JoypleResult<T> GetFailResult(JoypleResult<?> result) {
        // Passing a success here gives a failure with code 0 and message "", because its null
        // message goes through the null check above.
        return GetFailResult(result.mErrorCode, result.mErrorMessage);
    }

    /**
     * The Unit that invoke returns is ignored.
     */
    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback) {
        callback.invoke(GetSuccessResult());
    }

    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback, T content) {
        callback.invoke(GetSuccessResult(content));
    }

    public static <T> void onError(Function1<? super JoypleResult<T>, Unit> callback, JoypleResult<?> result) {
        callback.invoke(GetFailResult(result));
    }

    public static <T> void onError(Function1<? super JoypleResult<T>, Unit> callback, int errorCode, String errorMessage) {
        callback.invoke(GetFailResult(errorCode, errorMessage));
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getContent() {
        return mContent;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        // For example, a failure with -611 and "X" prints JoypleResult{fail, -611, X}; null
        // content prints as "null".
        return mSuccess ? "JoypleResult{success, " + mContent + "}"
                : "JoypleResult{fail, " + mErrorCode + ", " + mErrorMessage + "}";
    }
}
