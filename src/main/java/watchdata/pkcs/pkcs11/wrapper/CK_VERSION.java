/*
 * Major and minor version bytes, printed unsigned as major.minor.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_VERSION {
	public byte major;
	public byte minor;

	public String toString() {
		// The mask keeps a byte such as 0x80 from printing as -128.
		return (major & 0xFF) + "." + (minor & 0xFF);
	}
}
