package ElnoBex;

import java.security.GeneralSecurityException;

/**
 * Error of the cipher configuration and transforms.
 */
public class CryptoException extends GeneralSecurityException {

	public CryptoException(String message) {
		super(message);
	}
}
