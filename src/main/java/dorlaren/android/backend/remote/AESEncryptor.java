package dorlaren.android.backend.remote;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the key that keyed requests carry: the server's time (its date key) encrypted with AES
 * under the password. The AES key is the first 16 bytes of the password's SHA-256 digest; the
 * result is the random IV followed by the cipher text, in hex, so it goes into a URL as it is.
 */
public class AESEncryptor {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getEncryptedKey(String password, String dateKey)
		throws GeneralSecurityException, IOException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(dateKey.getBytes("UTF-8"));

		StringBuilder key = new StringBuilder();
		for (byte[] part : new byte[][] { iv, encrypted }) {
			for (byte b : part) {
				key.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
			}
		}
		return key.toString();
	}
}
