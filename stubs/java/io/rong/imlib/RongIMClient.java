/*
 * Stand-in for the IM cloud service's client library (io.rong.imlib): the callback and status types that
 * the app names. The stand-in answers every call itself (see io.rong.imkit.RongIM); no cloud is reached.
 */
package io.rong.imlib;

public class RongIMClient {

	private RongIMClient() {
	}

	/** answer to RongIM.connect */
	public static abstract class ConnectCallback {
		/** the token is not one the backend handed out */
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	/** failures of a call; the stand-in never fails one */
	public enum ErrorCode {
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED,
			DISCONNECTED
		}
	}
}
