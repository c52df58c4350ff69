package dorlaren.android.backend.remote;

/**
 * The device has no active network connection.
 */
public class NetworkNotConnectedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkNotConnectedException(String message) {
		super(message);
	}
}
