package watchdata.pkcs.pkcs11.wrapper;

/**
 * A module function returned a value other than CKR_OK
 */
public class PKCS11Exception extends TokenException {
	protected long m_errorCode;

	public PKCS11Exception(long errorCode) {
		super(CKR_TYPE.toString(errorCode) + " (0x" + Long.toHexString(errorCode) + ")");
		m_errorCode = errorCode;
	}

	public long getErrorCode() {
		return m_errorCode;
	}
}
