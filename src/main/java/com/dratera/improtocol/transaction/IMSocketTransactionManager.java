/*
 * Sends a request over a new TCP socket on a worker thread, reads the whole reply until the peer
 * closes it, and hands the parsed messages or the error back on the main thread. sendTransaction
 * picks the host and port, resets the retry count and calls sendData. sendData posts MSG_DATA or
 * MSG_ERROR tagged with the generation it started under. handleMessage drops stale results,
 * resends once on error while the network is up, or else reports the error. cancel raises the
 * generation and closes the open socket, so a blocked read ends and its result is ignored.
 */
package com.dratera.improtocol.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratera.improtocol.services.IMService;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class IMSocketTransactionManager extends IMTransactionManager {
	private static final int BUFFER_SIZE = 4096;
	String host;
	int port;
	/**
	 * Written by the worker thread and closed by closeSocket on the main thread, which lets cancel
	 * or a retry end a read that is still blocked.
	 */
	Socket socket;
	private int retryCount = 0;
	private byte[] requestBody = null;
	/**
	 * Raised by cancel. Each send's results carry the value it started under, so those of a
	 * cancelled send are dropped.
	 */
	private volatile int generation = 0;

	private static final int MSG_ERROR = 1;
	private static final int MSG_DATA = 2;
	/**
	 * Has the same value as MSG_ERROR, so every error posted by sendData reaches the retry case in
	 * handleMessage.
	 */
	private static final int MSG_ERROR_RETRY = 1;
	/**
	 * 60 000 ms; a read that waits this long throws and is reported as an error.
	 */
	private static final int SOCKET_TIMEOUT = 1000 * 60;
	public static final int TIMEOUT = SOCKET_TIMEOUT;

	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			IMSocketTransactionManager.this.handleMessage(msg);
		}
	};

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return this.host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public IMSocketTransactionManager(IMTransactionMgrDelegate delegate,
			String host, int port) {
		super(delegate);
		this.host = host;
		this.port = port;
	}

	@Override
	protected void cancel() {
		ThreadManager.getInstance().cancelTasks(taskTag, true);
		generation++;
		closeSocket();
		retryCount = 0;
		requestBody = null;
	}

	private void closeSocket() {
		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	private void sendData(final byte[] dataBytes) {
		// Captured before the task runs, so a cancel during the send turns this send's result
		// stale.
		final int sent = generation;
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// try-with-resources closes the socket when run ends, on every path including the
				// early returns.
				try (Socket s = new Socket(host, port)) {
					socket = s;
					socket.setSoTimeout(SOCKET_TIMEOUT);
					
					// With nothing to send, the socket is opened and closed and no message is
					// posted, so handleMessage never hears of this send.
					if (dataBytes == null || dataBytes.length == 0)
	                        return;
					// 先发送数据
					OutputStream outputStream = socket.getOutputStream();
					outputStream.write(dataBytes);
					outputStream.flush();
					
					InputStream inputStream = socket.getInputStream();
					if (inputStream == null) {
						handler.obtainMessage(MSG_ERROR, sent, 0, null).sendToTarget();
						return;
					}
					
					ByteArrayOutputStream buffer = new ByteArrayOutputStream(BUFFER_SIZE);
                     	
					int read;
					byte[] data = new byte[BUFFER_SIZE];
					// Reads until end of stream, so the reply is complete only when the server
					// closes the connection; a server that keeps it open ends in a timeout error
					// instead.
					while ((read = inputStream.read(data, 0, data.length)) >= 0) {
						buffer.write(data, 0, read);
					}
					ArrayList<?> zhMessages = IMDispatcher.getInstance().parseMessages(buffer.toByteArray());
					handler.obtainMessage(MSG_DATA, sent, 0, zhMessages).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_ERROR, sent, 0, e).sendToTarget();
				}
			}
		}, 6, taskTag);

	}

	@Override
	protected void sendTransaction(byte[] requestBody, IMTransactionGroup group) {
		// Without a group, or with a group that has no socket address, the host and port already
		// set are used.
		if (group != null && group.hasSocketAddress()) {
			this.setHost(group.getHost());
			this.setPort(group.getPort());
		}
		retryCount = 0;
		this.requestBody = requestBody;
		sendData(requestBody);
	}

	protected void handleMessage(Message msg) {
		// Drops results from sends started before the latest cancel.
		if (msg.arg1 != generation)
			return;
		switch (msg.what) {
		case MSG_DATA: // msg.obj is the list of parsed messages
			handleResponses((ArrayList) msg.obj);
			break;
		case MSG_ERROR_RETRY:
			retryCount++;
			// Example: on the first error the count becomes 1 and, with the network up, the
			// request is resent; a second error makes it 2 and is reported. sendTransaction resets
			// the count, so each transaction gets at most one resend.
			if (retryCount <= 1 && (Tools.isNetworkAvailable(IMService.context))) {
				closeSocket();
				sendData(requestBody);
				break;
			}

			ZHNetException netException = null;
			// Only an UnknownHostException gets the three-argument ZHNetException; a null obj or
			// any other exception gets the two-argument form.
			if (msg.obj instanceof UnknownHostException) {
				netException = new ZHNetException(
						-1,
						"IMSocketTransactionManager network error",
						1);
			}
			if (netException == null) {
				netException = new ZHNetException(-1,
						"IMSocketTransactionManager network error");
			}
			this.handleError(netException);
			break;
		default:
			break;
		}
	}
}
