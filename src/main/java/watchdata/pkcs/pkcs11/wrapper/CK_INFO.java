/*
 * Plain record of module-wide information: PKCS#11 version, manufacturer, flags, description and
 * library version.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_INFO {
	public CK_VERSION cryptokiVersion;
	public char[] manufacturerID;
	public long flags;
	public char[] libraryDescription;
	public CK_VERSION libraryVersion;
}
