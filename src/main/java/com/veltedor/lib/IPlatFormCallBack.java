package com.veltedor.lib;

/** 平台通讯回调：WebMananger 在工作线程里调用 */
public interface IPlatFormCallBack {
	/** 请求发出前调用，sendData 为发送的数据 */
	void OnSend(String bizId, String funcId, String sendData);

	/** 请示的消息列表 */
	void OnMessage();

	/** 收到平台的回答：{"resultCode":1 成功, "resultMessage":文字或数据的 JSON 文本} */
	void OnReceive(String bizId, String funcId, String recvData);
}
