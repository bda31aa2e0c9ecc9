/*
 * Plain record of a mechanism's minimum and maximum key size and its flags.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_MECHANISM_INFO {
	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;
}
