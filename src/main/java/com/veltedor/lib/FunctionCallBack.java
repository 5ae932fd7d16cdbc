/*
 * Turns platform answers into the static result strings of ToolHelp: OnSend clears them before a
 * data request, and OnReceive fills them from the answer and then, if a Handler was given, sends
 * it the configured message. Refusals, meaning any resultCode other than 1, are shown as a toast
 * posted to the main thread, because these callbacks run on the worker thread.
 */
package com.veltedor.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各界面共用的回调：把平台回答的数据留在 ToolHelp.m_sResultMessage（排行榜另有 ToolHelp.m_Ranking），
 * 界面在回答到达后（构造时给的 Handler 消息）读取，粉丝界面发送后等待再读取；平台拒绝的请求在主线程提示用户。
 */
public class FunctionCallBack implements IPlatFormCallBack {
	// 返回数据的功能：05 排行榜，06 粉丝，08 好友，10 用户资料，12 消息
	private static final List<String> DATA_FUNCTIONS = Arrays.asList("05", "06", "08", "10", "12");
	private Context m_context;
	/**
	 * Bound to the main looper so ShowMessage can be called from the worker thread.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());

	private Handler m_answered;
	private int m_iAnswered;

	public FunctionCallBack(Context context) {
		m_context = context;
	}

	/** 回答留好后给界面的 answered 发 what 消息 */
	public FunctionCallBack(Context context, Handler answered, int what) {
		m_context = context;
		m_answered = answered;
		m_iAnswered = what;
	}

	@Override
	public void OnSend(String bizId, String funcId, String sendData) {
		// 清掉上一次的结果，界面不会读到旧数据
		if (DATA_FUNCTIONS.contains(funcId)) {
			ToolHelp.m_sResultMessage = "";
			ToolHelp.m_Ranking = "";
		}
	}

	@Override
	public void OnMessage() {
	}

	@Override
	public void OnReceive(String bizId, String funcId, String recvData) {
		String sMessage = "";
		try {
			JSONObject obj = new JSONObject(recvData);
			// Any result code other than 1 leaves sMessage empty, so data functions then publish
			// "" as their result.
			if (obj.getInt("resultCode") == 1) {
				sMessage = obj.getString("resultMessage");
			} else {
				ShowMessage(obj.getString("resultMessage"));
			}
			// 排行榜：{rankList:[{userName, sumDistance, userId, ranking}], mySumDistance, myRanking}
			if (funcId.equals("05") && !sMessage.equals("")) {
				JSONObject ranking = new JSONObject(sMessage);
				// Splits the ranking answer: the rankList array goes to m_Ranking and the
				// remaining fields, e.g. mySumDistance and myRanking, stay in sMessage as JSON
				// text.
				ToolHelp.m_Ranking = ranking.remove("rankList").toString();
				sMessage = ranking.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try, so a parse failure still publishes whatever sMessage held by then:
		// "" or the unsplit resultMessage.
		if (DATA_FUNCTIONS.contains(funcId)) {
			ToolHelp.m_sResultMessage = sMessage;
		}
		// Sent for every answer, failures included, so a screen waiting for it is always released.
		if (m_answered != null) {
			m_answered.sendEmptyMessage(m_iAnswered);
		}
	}

	void ShowMessage(final String sMessage) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_context, sMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
