/*
 * Turns the HTTP layer's success and failure replies into JoypleResult values for a JSON callback.
 * A failure body with an "error" object supplies the service code and message; otherwise the HTTP
 * exception's own code and message are used.
 */
package com.galvano.platform.iaa;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;

import org.json.JSONObject;

public class ServerResponseHandlerWithIAA implements ResponseListener
{
    private final IJoypleResultCallback<JSONObject> mCallback;
    private final String mDesc;

    public ServerResponseHandlerWithIAA(String desc, IJoypleResultCallback<JSONObject> callback)
    {
        mDesc = desc;
        mCallback = callback;
    }

    @Override
    public void onComplete(JSONObject jsonObject)
    {
        if(mCallback != null)
        {
            mCallback.onResult(JoypleResult.GetSuccessResult(jsonObject));
        }
    }

    @Override
    public void onFail(OkHttpException exception)
    {
        try
        {
            String buffer = exception.getResponse();
            JSONObject respJson = new JSONObject(buffer);

            JSONObject error = respJson.optJSONObject("error");
            if (error == null) {
                mCallback.onResult(JoypleResult.GetFailResult(
                        exception.getErrorCode(),
                        exception.getMessage()
                ));
                return;
            }

            // service_code is read as a string and parsed, so "4001" gives 4001. A missing or
            // non-numeric value throws, and the catch below falls back to the exception's code.
            int errorCode = Integer.parseInt(error.optString("service_code"));
            String errorMessage = error.optString("message");

            if (mCallback != null) {
                mCallback.onResult(JoypleResult.GetFailResult(
                        errorCode, errorMessage));
            }
        }
        catch (Exception e)
        {
            // Reached when the body is not JSON or the service code cannot be parsed.
            if (mCallback != null) {
                mCallback.onResult(JoypleResult.GetFailResult(
                        exception.getErrorCode(),
                        exception.getMessage()
                ));
            }
        }
    }
}
