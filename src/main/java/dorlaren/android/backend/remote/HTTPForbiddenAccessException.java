package dorlaren.android.backend.remote;

/**
 * The server refused the request (HTTP 403) even with a fresh key.
 */
public class HTTPForbiddenAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public HTTPForbiddenAccessException() {
		super("Access forbidden by the server");
	}
}
