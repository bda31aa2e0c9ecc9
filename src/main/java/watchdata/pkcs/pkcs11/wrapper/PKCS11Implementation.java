package watchdata.pkcs.pkcs11.wrapper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Structure.FieldOrder;

/**
 * The PKCS#11 module, reached with JNA: one method a module function; a result other than CKR_OK throws PKCS11Exception
 */
public class PKCS11Implementation {
	// attribute types read back as Long (CK_ULONG) and as Boolean (CK_BBOOL); CKA_LABEL as char[]; all others as byte[]
	private static final Set<Long> LONG_TYPES = new HashSet<Long>(Arrays.asList(0x0L, 0x80L, 0x100L, 0x201L));
	private static final Set<Long> BOOLEAN_TYPES = new HashSet<Long>(Arrays.asList(0x1L, 0x2L, 0x86L, 0x103L, 0x104L,
			0x105L, 0x106L, 0x107L, 0x108L, 0x109L, 0x10AL, 0x10BL, 0x10CL, 0x162L, 0x163L, 0x164L, 0x165L, 0x170L, 0x200L));
	private static final long CKA_LABEL = 0x3L;
	// CK_UNAVAILABLE_INFORMATION, (CK_ULONG)-1, as a ULong reads it on this platform
	private static final long UNAVAILABLE = new ULong(-1).longValue();

	/**
	 * Bound once in the constructor. Every call except C_Initialize reaches it through module(),
	 * which refuses it before C_Initialize.
	 */
	protected Module m_module;
	// true from C_Initialize to C_Finalize or finalize() of this instance
	protected volatile boolean m_initialized;

	/** CK_ULONG: an unsigned native long (8 bytes on 64-bit Linux and macOS, 4 on Windows and 32-bit systems) */
	public static class ULong extends IntegerType {
		/**
		 * Zero. JNA needs a public no-argument constructor to create the values it returns or
		 * copies back.
		 */
		public ULong() {
			this(0);
		}

		public ULong(long value) {
			// Unsigned, so a 4-byte value reads back positive: -1 becomes 4294967295 on Windows
			// and stays -1 where CK_ULONG has 8 bytes.
			super(Native.LONG_SIZE, value, true);
		}
	}

	/** The module's functions, bound by name; CK_ULONG_PTR arguments are ULong arrays (JNA copies them back) */
	public interface Module extends Library {
		ULong C_Initialize(Pointer pInitArgs);
		ULong C_Finalize(Pointer pReserved);
		ULong C_GetInfo(CkInfo pInfo);
		ULong C_GetSlotList(byte tokenPresent, ULong[] pSlotList, ULong[] pulCount);
		ULong C_GetSlotInfo(ULong slotID, CkSlotInfo pInfo);
		ULong C_GetTokenInfo(ULong slotID, CkTokenInfo pInfo);
		ULong C_GetMechanismList(ULong slotID, ULong[] pMechanismList, ULong[] pulCount);
		ULong C_GetMechanismInfo(ULong slotID, ULong type, CkMechanismInfo pInfo);
		ULong C_InitToken(ULong slotID, byte[] pPin, ULong ulPinLen, byte[] pLabel);
		ULong C_InitPIN(ULong hSession, byte[] pPin, ULong ulPinLen);
		ULong C_SetPIN(ULong hSession, byte[] pOldPin, ULong ulOldLen, byte[] pNewPin, ULong ulNewLen);
		/**
		 * This class always passes null for both Pointer arguments.
		 */
		ULong C_OpenSession(ULong slotID, ULong flags, Pointer pApplication, Pointer Notify, ULong[] phSession);
		ULong C_CloseSession(ULong hSession);
		ULong C_CloseAllSessions(ULong slotID);
		ULong C_Login(ULong hSession, ULong userType, byte[] pPin, ULong ulPinLen);
		ULong C_Logout(ULong hSession);
		/**
		 * The templates here come from template(): one contiguous array, or null with a count of
		 * 0.
		 */
		ULong C_CreateObject(ULong hSession, CkAttribute[] pTemplate, ULong ulCount, ULong[] phObject);
		ULong C_DestroyObject(ULong hSession, ULong hObject);
		ULong C_GetAttributeValue(ULong hSession, ULong hObject, CkAttribute[] pTemplate, ULong ulCount);
		ULong C_SetAttributeValue(ULong hSession, ULong hObject, CkAttribute[] pTemplate, ULong ulCount);
		ULong C_FindObjectsInit(ULong hSession, CkAttribute[] pTemplate, ULong ulCount);
		/**
		 * ulMaxObjectCount is how many handles the module may write into phObject; pulObjectCount
		 * returns how many it wrote.
		 */
		ULong C_FindObjects(ULong hSession, ULong[] phObject, ULong ulMaxObjectCount, ULong[] pulObjectCount);
		ULong C_FindObjectsFinal(ULong hSession);
		ULong C_GenerateRandom(ULong hSession, byte[] RandomData, ULong ulRandomLen);
	}

	/** Base of the native structures: packed on Windows (the PKCS#11 headers use pack(1) there), natural elsewhere */
	public abstract static class Struct extends Structure {
		protected Struct() {
			// Packing must match the module's build. On 64-bit Linux, CkInfo.flags sits after 2+32
			// bytes and is padded from offset 34 to 40; packed, it stays at 34.
			super(Platform.isWindows() ? ALIGN_NONE : ALIGN_DEFAULT);
		}
	}

	// The structures below write a CK_VERSION as byte[2] (same layout) and a CK_UTF8CHAR array as byte[]

	@FieldOrder({ "type", "pValue", "ulValueLen" })
	public static class CkAttribute extends Struct {
		// @FieldOrder fixes the native order (type, pValue, ulValueLen), not the order of these
		// declarations.
		public ULong type, ulValueLen;
		public Pointer pValue;
	}

	@FieldOrder({ "cryptokiVersion", "manufacturerID", "flags", "libraryDescription", "libraryVersion" })
	public static class CkInfo extends Struct {
		public byte[] cryptokiVersion = new byte[2], manufacturerID = new byte[32];
		public ULong flags;
		public byte[] libraryDescription = new byte[32], libraryVersion = new byte[2];
	}

	@FieldOrder({ "slotDescription", "manufacturerID", "flags", "hardwareVersion", "firmwareVersion" })
	public static class CkSlotInfo extends Struct {
		public byte[] slotDescription = new byte[64], manufacturerID = new byte[32];
		public ULong flags;
		public byte[] hardwareVersion = new byte[2], firmwareVersion = new byte[2];
	}

	/**
	 * Every native field is declared, including those CK_TOKEN_INFO drops, so the later fields
	 * keep their offsets.
	 */
	@FieldOrder({ "label", "manufacturerID", "model", "serialNumber", "flags", "ulMaxSessionCount", "ulSessionCount",
			"ulMaxRwSessionCount", "ulRwSessionCount", "ulMaxPinLen", "ulMinPinLen", "ulTotalPublicMemory",
			"ulFreePublicMemory", "ulTotalPrivateMemory", "ulFreePrivateMemory", "hardwareVersion", "firmwareVersion",
			"utcTime" })
	public static class CkTokenInfo extends Struct {
		public byte[] label = new byte[32], manufacturerID = new byte[32], model = new byte[16], serialNumber = new byte[16];
		public ULong flags, ulMaxSessionCount, ulSessionCount, ulMaxRwSessionCount, ulRwSessionCount, ulMaxPinLen,
				ulMinPinLen, ulTotalPublicMemory, ulFreePublicMemory, ulTotalPrivateMemory, ulFreePrivateMemory;
		public byte[] hardwareVersion = new byte[2], firmwareVersion = new byte[2], utcTime = new byte[16];
	}

	@FieldOrder({ "ulMinKeySize", "ulMaxKeySize", "flags" })
	public static class CkMechanismInfo extends Struct {
		public ULong ulMinKeySize, ulMaxKeySize, flags;
	}

	/**
	 * Loading does not initialise. Until C_Initialize succeeds, every other call throws
	 * CKR_CRYPTOKI_NOT_INITIALIZED.
	 */
	public PKCS11Implementation(String pkcs11ModulePath) throws IOException {
		// a relative path is relative to the working directory; JNA keeps one library per path in the process
		String path = new File(pkcs11ModulePath).getAbsolutePath();
		try {
			m_module = Native.load(path, Module.class);
		} catch (UnsatisfiedLinkError e) {
			throw new IOException("Cannot load the PKCS#11 module " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * pInitArgs is ignored and the module gets null. The flag is set only after CKR_OK, so a
	 * failed call leaves this instance unusable.
	 */
	public void C_Initialize(Object pInitArgs) throws PKCS11Exception {
		check(m_module.C_Initialize(null));
		m_initialized = true;
	}

	/**
	 * pReserved is ignored.
	 */
	public void C_Finalize(Object pReserved) throws PKCS11Exception {
		Module m = module();
		// this instance's use ends even when the module reports an error
		m_initialized = false;
		check(m.C_Finalize(null));
	}

	public CK_INFO C_GetInfo() throws PKCS11Exception {
		CkInfo n = new CkInfo();
		check(module().C_GetInfo(n));
		CK_INFO info = new CK_INFO();
		info.cryptokiVersion = version(n.cryptokiVersion);
		info.manufacturerID = chars(n.manufacturerID);
		info.flags = n.flags.longValue();
		info.libraryDescription = chars(n.libraryDescription);
		info.libraryVersion = version(n.libraryVersion);
		return info;
	}

	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		Module m = module();
		// CK_BBOOL: 1 for true, 0 for false.
		byte present = (byte) (tokenPresent ? 1 : 0);
		// first the count, then the list
		ULong[] count = ulongs(1);
		check(m.C_GetSlotList(present, null, count));
		// With no slots, the second call is skipped.
		if (count[0].intValue() == 0)
			return new long[0];
		ULong[] slots = ulongs(count[0].intValue());
		check(m.C_GetSlotList(present, slots, count));
		// The count from the second call wins, trimmed to the buffer. If it returns 2 where the
		// first said 3, two slots come back.
		return longs(slots, count[0].intValue());
	}

	public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception {
		CkSlotInfo n = new CkSlotInfo();
		check(module().C_GetSlotInfo(u(slotID), n));
		CK_SLOT_INFO info = new CK_SLOT_INFO();
		info.slotDescription = chars(n.slotDescription);
		info.manufacturerID = chars(n.manufacturerID);
		info.flags = n.flags.longValue();
		info.hardwareVersion = version(n.hardwareVersion);
		info.firmwareVersion = version(n.firmwareVersion);
		return info;
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
		CkTokenInfo n = new CkTokenInfo();
		check(module().C_GetTokenInfo(u(slotID), n));
		CK_TOKEN_INFO info = new CK_TOKEN_INFO();
		info.label = chars(n.label);
		info.manufacturerID = chars(n.manufacturerID);
		info.serialNumber = chars(n.serialNumber);
		info.flags = n.flags.longValue();
		info.ulMaxSessionCount = n.ulMaxSessionCount.longValue();
		info.ulSessionCount = n.ulSessionCount.longValue();
		info.ulMaxRwSessionCount = n.ulMaxRwSessionCount.longValue();
		info.ulMaxPinLen = n.ulMaxPinLen.longValue();
		info.ulMinPinLen = n.ulMinPinLen.longValue();
		info.ulTotalPublicMemory = n.ulTotalPublicMemory.longValue();
		info.ulFreePublicMemory = n.ulFreePublicMemory.longValue();
		info.ulTotalPrivateMemory = n.ulTotalPrivateMemory.longValue();
		info.ulFreePrivateMemory = n.ulFreePrivateMemory.longValue();
		info.hardwareVersion = version(n.hardwareVersion);
		info.firmwareVersion = version(n.firmwareVersion);
		return info;
	}

	public long[] C_GetMechanismList(long slotID) throws PKCS11Exception {
		Module m = module();
		// first the count, then the list
		ULong[] count = ulongs(1);
		check(m.C_GetMechanismList(u(slotID), null, count));
		if (count[0].intValue() == 0)
			return new long[0];
		ULong[] types = ulongs(count[0].intValue());
		check(m.C_GetMechanismList(u(slotID), types, count));
		return longs(types, count[0].intValue());
	}

	public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) throws PKCS11Exception {
		CkMechanismInfo n = new CkMechanismInfo();
		check(module().C_GetMechanismInfo(u(slotID), u(type), n));
		CK_MECHANISM_INFO info = new CK_MECHANISM_INFO();
		info.ulMinKeySize = n.ulMinKeySize.longValue();
		info.ulMaxKeySize = n.ulMaxKeySize.longValue();
		info.flags = n.flags.longValue();
		return info;
	}

	public void C_InitToken(long slotID, char[] pPin, char[] pLabel) throws PKCS11Exception {
		// the module reads exactly 32 label bytes: blank-pad a shorter label
		byte[] label = new byte[32];
		Arrays.fill(label, (byte) ' ');
		byte[] given = bytes(pLabel);
		if (given != null)
			System.arraycopy(given, 0, label, 0, Math.min(given.length, label.length));
		// A null PIN goes to the module as null with length 0; the same holds for the other PIN
		// methods.
		byte[] pin = bytes(pPin);
		check(module().C_InitToken(u(slotID), pin, u(length(pin)), label));
	}

	public void C_InitPIN(long hSession, char[] pPin) throws PKCS11Exception {
		byte[] pin = bytes(pPin);
		check(module().C_InitPIN(u(hSession), pin, u(length(pin))));
	}

	public void C_SetPIN(long hSession, char[] pOldPin, char[] pNewPin) throws PKCS11Exception {
		byte[] oldPin = bytes(pOldPin), newPin = bytes(pNewPin);
		check(module().C_SetPIN(u(hSession), oldPin, u(length(oldPin)), newPin, u(length(newPin))));
	}

	public long C_OpenSession(long slotID, long flags, Object pApplication, CK_NOTIFY Notify) throws PKCS11Exception {
		// no application object and no notification callback
		ULong[] session = ulongs(1);
		check(module().C_OpenSession(u(slotID), u(flags), null, null, session));
		return session[0].longValue();
	}

	public void C_CloseSession(long hSession) throws PKCS11Exception {
		check(module().C_CloseSession(u(hSession)));
	}

	public void C_CloseAllSessions(long slotID) throws PKCS11Exception {
		check(module().C_CloseAllSessions(u(slotID)));
	}

	/** Returns 0 (CKR_OK); any other result is thrown */
	public long C_Login(long hSession, long userType, char[] pPin) throws PKCS11Exception {
		byte[] pin = bytes(pPin);
		check(module().C_Login(u(hSession), u(userType), pin, u(length(pin))));
		return CKR_TYPE.CKR_OK;
	}

	public void C_Logout(long hSession) throws PKCS11Exception {
		check(module().C_Logout(u(hSession)));
	}

	public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		Module m = module();
		ULong[] object = ulongs(1);
		// Values are copied into native memory. A null or empty value goes with a null pointer and
		// length 0.
		check(m.C_CreateObject(u(hSession), template(pTemplate, true), u(length(pTemplate)), object));
		return object[0].longValue();
	}

	public void C_DestroyObject(long hSession, long hObject) throws PKCS11Exception {
		check(module().C_DestroyObject(u(hSession), u(hObject)));
	}

	/**
	 * Replaces each pValue in pTemplate and leaves the types alone. The entries of n and pTemplate
	 * correspond by index.
	 */
	public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		Module m = module();
		CkAttribute[] n = template(pTemplate, false);
		// first call with no buffers: the lengths; an absent or sensitive attribute does not stop the others
		long rv = m.C_GetAttributeValue(u(hSession), u(hObject), n, u(length(pTemplate))).longValue();
		// An empty template gives n == null. The result of the call is then only checked, and
		// nothing is filled.
		if (n == null || (rv != CKR_TYPE.CKR_OK && rv != CKR_TYPE.CKR_ATTRIBUTE_TYPE_INVALID
				&& rv != CKR_TYPE.CKR_ATTRIBUTE_SENSITIVE))
			check(rv);
		else {
			for (CkAttribute a : n) {
				long len = a.ulValueLen.longValue();
				// An UNAVAILABLE or zero length gets no buffer. A null pValue asks the module only
				// for the length again.
				a.pValue = (len == UNAVAILABLE || len == 0) ? null : new Memory(len);
			}
			// second call: the values into the buffers; what could be read is filled before an error is thrown
			rv = m.C_GetAttributeValue(u(hSession), u(hObject), n, u(n.length)).longValue();
			for (int i = 0; i < n.length; i++) {
				long len = n[i].ulValueLen.longValue();
				// Only UNAVAILABLE gives null here. A zero length leaves the decision to toJava:
				// null for Long and Boolean types, an empty array for the others.
				pTemplate[i].pValue = len == UNAVAILABLE ? null : toJava(pTemplate[i].type, n[i].pValue, (int) len);
			}
			check(rv);
		}
	}

	public void C_SetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		Module m = module();
		check(m.C_SetAttributeValue(u(hSession), u(hObject), template(pTemplate, true), u(length(pTemplate))));
	}

	public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		Module m = module();
		check(m.C_FindObjectsInit(u(hSession), template(pTemplate, true), u(length(pTemplate))));
	}

	/** Returns exactly the handles found (none: length 0) */
	public long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
		// The array has at least one element even when 0 is asked for. The module is still told
		// the count asked for.
		ULong[] objects = ulongs((int) Math.max(1, ulMaxObjectCount)), count = ulongs(1);
		check(module().C_FindObjects(u(hSession), objects, u(ulMaxObjectCount), count));
		// Only the count the module reports is returned, and never more than the array holds.
		return longs(objects, count[0].intValue());
	}

	public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
		check(module().C_FindObjectsFinal(u(hSession)));
	}

	/** Fills randomData */
	public void C_GenerateRandom(long hSession, byte[] randomData) throws PKCS11Exception {
		// randomData must not be null; its length is the number of bytes asked for.
		check(module().C_GenerateRandom(u(hSession), randomData, u(randomData.length)));
	}

	/**
	 * Ends this instance's use without calling the module: the library is shared in the process and a newer
	 * instance may be using it
	 */
	@Override
	public void finalize() throws PKCS11Exception {
		m_initialized = false;
	}

	// the module, once this instance is initialised
	private Module module() throws PKCS11Exception {
		// The flag is volatile, so a finalize() on another thread is seen by the next call.
		if (!m_initialized)
			throw new PKCS11Exception(CKR_TYPE.CKR_CRYPTOKI_NOT_INITIALIZED);
		return m_module;
	}

	private static void check(ULong rv) throws PKCS11Exception {
		check(rv.longValue());
	}

	/**
	 * Only CKR_OK passes; any other code is carried in the exception.
	 */
	private static void check(long rv) throws PKCS11Exception {
		if (rv != CKR_TYPE.CKR_OK)
			throw new PKCS11Exception(rv);
	}

	private static ULong u(long value) {
		return new ULong(value);
	}

	/**
	 * Every element is a ULong of 0; none is null.
	 */
	private static ULong[] ulongs(int n) {
		ULong[] a = new ULong[n];
		for (int i = 0; i < n; i++)
			a[i] = new ULong(0);
		return a;
	}

	// the first n values (at most the array)
	private static long[] longs(ULong[] a, int n) {
		long[] r = new long[Math.min(n, a.length)];
		for (int i = 0; i < r.length; i++)
			r[i] = a[i].longValue();
		return r;
	}

	private static int length(Object[] a) {
		return a == null ? 0 : a.length;
	}

	private static int length(byte[] a) {
		return a == null ? 0 : a.length;
	}

	// one byte a char (null stays null)
	private static byte[] bytes(char[] c) {
		// Keeps the low 8 bits of each char: 'é' (0xE9) gives 0xE9, '€' (0x20AC) gives 0xAC.
		if (c == null)
			return null;
		byte[] b = new byte[c.length];
		for (int i = 0; i < c.length; i++)
			b[i] = (byte) c[i];
		return b;
	}

	// one char a byte, unsigned
	private static char[] chars(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return c;
	}

	private static CK_VERSION version(byte[] b) {
		CK_VERSION v = new CK_VERSION();
		// CK_VERSION is two bytes, major first.
		v.major = b[0];
		v.minor = b[1];
		return v;
	}

	// the template as one contiguous native array (null when empty), with the values or with no buffers
	private static CkAttribute[] template(CK_ATTRIBUTE[] t, boolean values) {
		if (t == null || t.length == 0)
			return null;
		// toArray places the elements back to back in one block, which is how the module reads a
		// CK_ATTRIBUTE array. Separately created structures would not be contiguous.
		CkAttribute[] n = (CkAttribute[]) new CkAttribute().toArray(t.length);
		for (int i = 0; i < t.length; i++) {
			// With values false, no buffers and length 0 are sent; this is the first, length-only
			// call of C_GetAttributeValue.
			Memory value = values ? toNative(t[i].pValue) : null;
			n[i].type = u(t[i].type);
			n[i].pValue = value;
			n[i].ulValueLen = u(value == null ? 0 : value.size());
		}
		return n;
	}

	// Long/Integer -> CK_ULONG, Boolean -> CK_BBOOL, char[] one byte a char, byte[] as is; null or empty -> no value
	private static Memory toNative(Object v) {
		if (v == null)
			return null;
		if (v instanceof Long || v instanceof Integer) {
			// Integer is widened to the width of CK_ULONG. With 4 bytes the long is cut to an int:
			// 0x100000001L is stored as 1.
			Memory m = new Memory(Native.LONG_SIZE);
			long l = ((Number) v).longValue();
			if (Native.LONG_SIZE == 8)
				m.setLong(0, l);
			else
				m.setInt(0, (int) l);
			return m;
		}
		// Any value that is not a Long, Integer, Boolean or char[] must be a byte[]; anything else
		// throws ClassCastException.
		byte[] b = v instanceof Boolean ? new byte[] { (byte) (((Boolean) v) ? 1 : 0) }
				: v instanceof char[] ? bytes((char[]) v) : (byte[]) v;
		// An empty value is sent as no value with length 0, the same as null.
		if (b.length == 0)
			return null;
		Memory m = new Memory(b.length);
		m.write(0, b, 0, b.length);
		return m;
	}

	// a value read from the module, by attribute type (p is null for an empty value)
	private static Object toJava(long type, Pointer p, int len) {
		// A value shorter than CK_ULONG gives null: a 4-byte value on an 8-byte platform is
		// dropped. Wrapping it in ULong reads 4-byte values as unsigned.
		if (LONG_TYPES.contains(type))
			return p == null || len < Native.LONG_SIZE ? null
					: Long.valueOf(new ULong(Native.LONG_SIZE == 8 ? p.getLong(0) : p.getInt(0)).longValue());
		if (BOOLEAN_TYPES.contains(type))
			return p == null ? null : Boolean.valueOf(p.getByte(0) != 0);
		byte[] b = p == null ? new byte[0] : p.getByteArray(0, len);
		return type == CKA_LABEL ? chars(b) : b;
	}
}
