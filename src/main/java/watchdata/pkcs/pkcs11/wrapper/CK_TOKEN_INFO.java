/*
 * Token details copied field by field by C_GetTokenInfo from the native structure; the model,
 * read-write session count and clock are not carried over.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_TOKEN_INFO {
	/**
	 * Thirty-two chars, one per byte as read; CharArraryToString cuts trailing blanks.
	 */
	public char[] label;
	public char[] manufacturerID;
	public char[] serialNumber;
	public long flags;
	public long ulMaxSessionCount;
	public long ulSessionCount;
	public long ulMaxRwSessionCount;
	public long ulMaxPinLen;
	public long ulMinPinLen;
	public long ulTotalPublicMemory;
	public long ulFreePublicMemory;
	public long ulTotalPrivateMemory;
	public long ulFreePrivateMemory;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
