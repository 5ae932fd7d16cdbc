/*
 * Sends platform requests as form POSTs on one daemon thread shared by all instances, so requests
 * run one at a time in submission order. start() must run before send(), and while an instance is
 * not running send() drops the request silently. Each task calls OnSend, performs the POST and
 * always ends with OnReceive. When the connection fails, OnReceive gets an answer in the
 * platform's JSON shape with resultCode -1.
 */
package com.veltedor.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * 平台通讯：send() 把请求交给工作线程 POST 到平台（bizId、funcId、ver、authKey、data 表单），
 * 平台的回答交给回调的 OnReceive。所有 WebMananger 共用一个工作线程，请求按发送的先后处理。
 */
public class WebMananger {
	/**
	 * Created once by the first start() under the class lock and never shut down; stop() only
	 * keeps this instance from queuing more work.
	 */
	private static ExecutorService m_Worker = null;
	private boolean m_bDebug;
	private boolean m_bRunning = false;
	private IPlatFormCallBack m_CallBack;

	public WebMananger(boolean bDebug, IPlatFormCallBack callBack) {
		m_bDebug = bDebug;
		m_CallBack = callBack;
	}

	public void start() {
		synchronized (WebMananger.class) {
			if (m_Worker == null) {
				m_Worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "WebMananger");
						thread.setDaemon(true);
						return thread;
					}
				});
			}
		}
		m_bRunning = true;
	}

	public void stop() {
		// Tasks already queued still run and still call the callback.
		m_bRunning = false;
	}

	public void send(final String sUrl, final String bizId, final String funcId, final String ver,
			final String authKey, final String data) {
		if (!m_bRunning) {
			return;
		}
		m_Worker.execute(new Runnable() {
			@Override
			public void run() {
				String sAnswer;
				m_CallBack.OnSend(bizId, funcId, data);
				try {
					// The IOException caught here covers connect and read timeouts and, from
					// getInputStream, error HTTP statuses; all become the resultCode -1 answer.
					sAnswer = Post(sUrl, "bizId", bizId, "funcId", funcId, "ver", ver, "authKey", authKey, "data", data);
				} catch (IOException e) {
					// 连不上平台：同样以回答的格式交给回调
					sAnswer = "{\"resultCode\":-1,\"resultMessage\":"
							+ JSONObject.quote("Server not reachable: " + e.getMessage()) + "}";
				}
				if (m_bDebug) {
					Log.d("WebMananger", bizId + "/" + funcId + " " + data + " -> " + sAnswer);
				}
				m_CallBack.OnReceive(bizId, funcId, sAnswer);
			}
		});
	}

	/** POST 表单（键、值交替）到 sUrl，返回回答的文字 */
	public static String Post(String sUrl, String... sKeyValues) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs run key then value. A trailing key without a value is ignored and a null value is
		// sent empty, e.g. ("a", "x y", "b", null) becomes a=x+y&b=.
		for (int i = 0; i + 1 < sKeyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(sKeyValues[i]).append('=')
					.append(URLEncoder.encode(sKeyValues[i + 1] == null ? "" : sKeyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			// read returns -1 at the end of the stream; the whole answer is buffered before
			// decoding, so UTF-8 characters split across two reads stay intact.
			for (int n; (n = in.read(bytes)) > 0;) {
				buffer.write(bytes, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
