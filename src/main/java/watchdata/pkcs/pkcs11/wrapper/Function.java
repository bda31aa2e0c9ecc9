package watchdata.pkcs.pkcs11.wrapper;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Conversions for showing and building PKCS#11 values
 */
public class Function {
	private static final String HEX = "0123456789ABCDEF";

	/** Upper-case hex, no separators ("" for null) */
	public static String ByteArraryToHEX(byte[] data) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data)
			sb.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
		return sb.toString();
	}

	/** The value's bytes without the leading sign byte 0x00 (zero: one 0x00 byte) */
	public static byte[] unsignedBigIntergerToByteArray(BigInteger value) {
		byte[] b = value.toByteArray();
		return (b.length > 1 && b[0] == 0) ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/** The chars as a String with trailing blanks and NULs cut ("" for null) */
	public static String CharArraryToString(char[] chars) {
		if (chars == null)
			return "";
		int end = chars.length;
		while (end > 0 && (chars[end - 1] == ' ' || chars[end - 1] == '\0'))
			end--;
		return new String(chars, 0, end);
	}

	/** "0x" and 8 upper-case hex digits, 16 when the value does not fit in 32 bits */
	public static String toFullHexString(long value) {
		return String.format((value >>> 32) == 0 ? "0x%08X" : "0x%016X", value);
	}

	/** Names of the set slot flags joined with " | " */
	public static String slotInfoFlagsToString(long flags) {
		StringBuilder sb = new StringBuilder();
		String[] names = { "CKF_TOKEN_PRESENT", "CKF_REMOVABLE_DEVICE", "CKF_HW_SLOT" };
		// bit i is the flag names[i]: 1, 2, 4
		for (int i = 0; i < names.length; i++)
			if ((flags & (1L << i)) != 0)
				sb.append(sb.length() == 0 ? "" : " | ").append(names[i]);
		return sb.toString();
	}
}
