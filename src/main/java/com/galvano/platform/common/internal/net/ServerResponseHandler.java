package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 응답을 성공/실패 결과로 변환하여 callback 에 전달하는 클래스.
 * The callback runs on the main thread.
 */
public class ServerResponseHandler implements ResponseListener {
	private final String desc;
	private final IJoypleResultCallback<JSONObject> callback;

	public ServerResponseHandler(String desc, IJoypleResultCallback<JSONObject> callback) {
		this.desc = desc;
		this.callback = callback;
	}


	@Override
	public void onComplete(JSONObject result) {
		int returnCode = result.optInt("status");

		if (returnCode == 1) {
			deliver(JoypleResult.GetSuccessResult(result));
		} else {
			// Any status other than 1 counts as failure, with the code and type of its "error"
			// object (0 and "" when it has none).
			JSONObject errorJSON = result.optJSONObject("error");
			if (errorJSON == null) {
				errorJSON = new JSONObject();
			}
			int errorCode = errorJSON.optInt("errorCode");
			String errorType = errorJSON.optString("errorType");

			deliver(JoypleResult.GetFailResult(errorCode, errorType));
		}
	}

	/**
	 * A failed answer that carries the envelope is read like any other; otherwise the failure's
	 * own code and message are passed on.
	 */
	@Override
	public void onFail(OkHttpException exception) {
		try {
			JSONObject body = new JSONObject(exception.getResponse());
			if (body.has("error")) {
				onComplete(body);
				return;
			}
		} catch (JSONException ignore) {
		}
		deliver(JoypleResult.GetFailResult(exception.getErrorCode(), exception.getMessage()));
	}

	private void deliver(JoypleResult<JSONObject> result) {
		JoypleLogger.d("%s %s", desc, result);
		if (callback != null) {
			JoypleUtil.runUIThread(() -> callback.onResult(result));
		}
	}
}
