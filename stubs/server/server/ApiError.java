/*
 * Stand-in for the app's backend (part of stubs/server): an error reply of the backend,
 * sent in the usual envelope {"code":code,"msg":msg,"message":msg,"data":data}.
 */
package server;

public class ApiError extends RuntimeException {

	public final int code;
	public final Object data;

	public ApiError(int code, String msg) {
		this(code, msg, null);
	}

	public ApiError(int code, String msg, Object data) {
		super(msg);
		this.code = code;
		this.data = data;
	}
}
