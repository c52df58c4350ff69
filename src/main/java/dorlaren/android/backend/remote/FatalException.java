package dorlaren.android.backend.remote;

/**
 * A failure the app cannot recover from by asking again; its cause is kept.
 */
public class FatalException extends Exception {

	private static final long serialVersionUID = 1L;

	public FatalException(Throwable cause) {
		super(cause);
	}
}
