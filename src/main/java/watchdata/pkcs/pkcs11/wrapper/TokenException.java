/*
 * Checked exception carrying only a message; PKCS11Exception extends it with an error code.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class TokenException extends Exception {
	public TokenException(String message) {
		super(message);
	}
}
