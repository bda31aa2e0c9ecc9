/*
 * Plain record describing a slot: description, manufacturer, flags, and hardware and firmware
 * versions.
 */
package watchdata.pkcs.pkcs11.wrapper;

public class CK_SLOT_INFO {
	public char[] slotDescription;
	public char[] manufacturerID;
	public long flags;
	public CK_VERSION hardwareVersion;
	public CK_VERSION firmwareVersion;
}
