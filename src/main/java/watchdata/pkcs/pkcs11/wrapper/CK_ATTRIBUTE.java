package watchdata.pkcs.pkcs11.wrapper;

/**
 * One attribute of a template: its type and its value (Long, Integer, Boolean, byte[], char[] or null)
 */
public class CK_ATTRIBUTE {
	public long type;
	public Object pValue;
}
