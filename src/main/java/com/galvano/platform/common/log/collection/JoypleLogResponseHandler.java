package com.galvano.platform.common.log.collection;

import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.ResponseListener;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;

import org.json.JSONObject;

/**
 * 서버 응답을 성공/실패 이벤트로 변환하여 receiver 에 전달하는 클래스.
 */
public class JoypleLogResponseHandler implements ResponseListener<JSONObject> {
	/**
	 * pairEvent[0] is reported on success and pairEvent[1] on every failure, so the array needs at
	 * least two entries.
	 */
	private GalvanoEvent[] pairEvent;
	private GalvanoEventReceiver receiver;

	JoypleLogResponseHandler(GalvanoEvent[] pairEvent, GalvanoEventReceiver receiver) {
		this.pairEvent = pairEvent;
		this.receiver = receiver;
	}


	@Override
	public void onComplete(JSONObject result) {
		int returnCode = result.optInt("status");

		if (returnCode == 1) {
			receiver.onSuccessEvent(pairEvent[0], result);
		} else {
			// Any status other than 1 counts as failure, and the response must then carry an
			// "error" object, since its fields are read directly.
			JSONObject errorJSON = result.optJSONObject("error");
			int errorCode = errorJSON.optInt("errorCode");
			String errorType = errorJSON.optString("errorType");

			receiver.onFailedEvent(pairEvent[1], errorCode, errorType);
		}
	}

	@Override
	public void onException(OkHttpException exception) {
		receiver.onFailedEvent(pairEvent[1], 0, exception.getMessage());
	}
}
