package dorlaren.android.backend.remote;

/**
 * The password the key is made with is no longer accepted.
 */
public class PasswordExpiredException extends Exception {

	private static final long serialVersionUID = 1L;

}
