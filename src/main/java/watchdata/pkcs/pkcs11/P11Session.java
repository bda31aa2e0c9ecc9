/*
 * Wraps one PKCS#11 session handle on a token and routes each operation through the token's slot
 * and module to the native instance, passing the stored handle. OpenSession builds the session
 * flags and opens the handle, and CloseSession releases it. An object search needs
 * findObjectsInit, then findObjects or findObjectsEx, then findObjectsFinal. login and logout keep
 * two flags recording which role this object last logged in, and whoLogin reads them. Most methods
 * catch PKCS11Exception and report it as false or as a returned error code, while the create and
 * attribute methods let it propagate.
 */
package watchdata.pkcs.pkcs11;

import java.util.Vector;

import watchdata.pkcs.pkcs11.Objects.P11Object;
import watchdata.pkcs.pkcs11.wrapper.CKR_TYPE;
import watchdata.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Session {
	protected boolean m_rwSession = false;
	/**
	 * At most one of m_userlogin and m_sologin is true: login sets one and clears the other, and
	 * logout clears both.
	 */
	protected boolean m_userlogin = false;
	protected boolean m_sologin = false;
	protected P11Token m_token;
	protected long m_sessionHandle;

	public P11Session(P11Token token, long sessionHandle, boolean rwSession) {
		this.m_token = token;
		this.m_sessionHandle = sessionHandle;
		this.m_rwSession = rwSession;
	}

	/**
	 * Opens a session on the token's slot through C_OpenSession with no notify callback and wraps
	 * the returned handle. A failure propagates as PKCS11Exception and no object is built. For
	 * serialSession true and rwSession true the flags become 4|2 = 6.
	 */
	public static P11Session OpenSession(P11Token p11token,
			boolean serialSession, boolean rwSession, Object application)
			throws PKCS11Exception {
		long flags = 0;
		// 4 = serial session flag, 2 = read/write session flag
		flags |= serialSession ? 4L : 0L;
		flags |= rwSession ? 2L : 0L;

		long sessionHandle = p11token
				.getP11Module()
				.getP11Instance()
				.C_OpenSession(p11token.getP11Slot().getSlotID(), flags,
						application, null);
		P11Session p11Session = new P11Session(p11token, sessionHandle,
				rwSession);
		return p11Session;
	}

	/**
	 * Returns false without a native call when there is no token, and also when C_CloseSession
	 * fails, after printing the stack trace.
	 */
	public boolean CloseSession() {
		boolean rc = false;
		if (m_token == null)
			return rc;

		try {
			m_token.getP11Module().getP11Instance()
					.C_CloseSession(m_sessionHandle);
			rc = true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Boolean constants for the serialSession, rwSession and userType arguments of OpenSession and
	 * login.
	 */
	public static interface SessionType {
		public static final boolean PARALLEL_SESSION = false;
		public static final boolean SERIAL_SESSION = true;
	}

	/* open session with read/write operatation */
	public static interface SessionReadWriteBehavior {
		public static final boolean RO_SESSION = false;
		public static final boolean RW_SESSION = true;
	}

	public static interface UserType {
		public static final boolean SO = false;
		public static final boolean USER = true;
	}

	public P11Module getP11Module() {
		return m_token.getP11Slot().getP11Module();
	}

	public long getSessionHandle() {
		return m_sessionHandle;
	}

	/* find object operation */
	public boolean findObjectsInit(CK_ATTRIBUTE[] ckAttributes) {
		boolean rc = false;
		try {
			// A zero handle or a null template skips the native call and returns false.
			if ( (0 != m_sessionHandle)&&(null != ckAttributes)) {
				m_token
						.getP11Slot()
						.getP11Module()
						.m_P11Instance
						.C_FindObjectsInit(m_sessionHandle, ckAttributes);
				rc=true;
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	public boolean findObjectsInit(P11Object templateObject) {
		boolean rc = false;
		try {
			// Builds the search template from the attributes set on templateObject; a null result
			// skips the search.
			CK_ATTRIBUTE[] ckAttributes = P11Object
					.getSetAttributes(templateObject);
			if ((0 != m_sessionHandle)&&(null != ckAttributes)) {
				m_token
						.getP11Slot()
						.getP11Module()
						.m_P11Instance
						.C_FindObjectsInit(m_sessionHandle, ckAttributes);
				rc=true;
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Asks for up to maxObjectCount handles from the search begun by findObjectsInit and wraps
	 * each one as a P11Object bound to this session. Any exception yields an empty array rather
	 * than null.
	 */
	public P11Object[] findObjects(int maxObjectCount) {
		Vector foundObjects = new Vector();
		try {
			long[] objectHandles = m_token
					.getP11Slot()
					.getP11Module()
					.getP11Instance()
					.C_FindObjects(m_sessionHandle, maxObjectCount);
			for (int i = 0; i < objectHandles.length; i++) {
				P11Object p11object = P11Object.getInstance(this,
						objectHandles[i]);
				foundObjects.addElement(p11object);
			}
			P11Object[] objectArray = new P11Object[foundObjects.size()];
			foundObjects.copyInto(objectArray);
			return objectArray;
		} catch (Exception e) {
			e.printStackTrace();
			return new P11Object[0];
		}
	}
	
	/**
	 * Same search step as findObjects, but returns the raw handles, or null if the call throws.
	 */
	public long[] findObjectsEx(int maxObjectCount) {
		long[] objectHandles=null;
		try {
			objectHandles = m_token
					.getP11Slot()
					.getP11Module()
					.getP11Instance()
					.C_FindObjects(m_sessionHandle, maxObjectCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectHandles;
	}

	/**
	 * Ends the active search; PKCS#11 allows a new findObjectsInit on this session only after it.
	 */
	public boolean findObjectsFinal() {
		boolean rc = false;
		try {
			m_token.getP11Slot().getP11Module().getP11Instance()
					.C_FindObjectsFinal(m_sessionHandle);
			rc = true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	public boolean isSoLogin() {
		return m_sologin;
	}

	public boolean isUserLogin() {
		return m_userlogin;
	}

	/* 0 = SO, 1 = user, -1 = nobody logged in */
	public long whoLogin() {
		if (m_sologin)
			return 0L;
		if (m_userlogin)
			return 1L;
		return -1L;
	}

	public long login(boolean userType, char[] passw) {
		long rv = CKR_TYPE.CKR_DEVICE_ERROR;

		// Maps the boolean role to the PKCS#11 user type: UserType.SO (false) gives 0 and USER
		// (true) gives 1.
		long lUserType = (userType == UserType.SO) ? 0L : 1L;
		try {
			rv = m_token.getP11Slot().getP11Module().getP11Instance()
					.C_Login(m_sessionHandle, lUserType, passw);
			// The login flags change only on a zero return; on an error code or an exception they
			// keep their previous values.
			if (rv == 0L) {
				if (lUserType == 0L) {
					m_sologin = true;
					m_userlogin = false;
				} else if (lUserType == 1L) {
					m_sologin = false;
					m_userlogin = true;
				}
			}

		} catch (PKCS11Exception e) {
			rv = e.getErrorCode();
		}
		return rv;
	}

	public boolean logout() {
		boolean rc = false;
		try {
			m_token.getP11Slot().getP11Module().getP11Instance()
					.C_Logout(m_sessionHandle);
			// The flags are cleared only after C_Logout succeeds.
			m_sologin = false;
			m_userlogin = false;
			rc = true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns 0 on success or the PKCS#11 error code carried by the exception.
	 */
	public long destroyObject(long hobj) throws TokenException {
		long rv = 0L;
		try {
			m_token
					.getP11Slot()
					.getP11Module()
					.getP11Instance()
					.C_DestroyObject(m_sessionHandle, hobj);
		} catch (PKCS11Exception e) {
			rv = e.getErrorCode();
		}
		return rv;
	}

	public long setPin(char[] pOldPin, char[] pNewPin) {
		// Same convention as destroyObject: 0 on success, otherwise the error code.
		long rv = 0L;
		try {
			m_token.getP11Module().getP11Instance()
					.C_SetPIN(m_sessionHandle, pOldPin, pNewPin);
		} catch (PKCS11Exception e) {
			rv = e.getErrorCode();
		}
		return rv;
	}
	/**
	 * Sets the normal user's PIN. PKCS#11 requires the SO to be logged in on this session, as
	 * initToken does before calling it.
	 */
	public boolean initpin(char[] newpin) {
		boolean rc = false;
		try {
			m_token.getP11Module().getP11Instance()
					.C_InitPIN(m_sessionHandle,  newpin);
			rc = true;
		} catch (PKCS11Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	public long createObject(CK_ATTRIBUTE[] ckAttributes) throws TokenException {
		long objectHandle = m_token.getP11Module().getP11Instance()
				.C_CreateObject(m_sessionHandle, ckAttributes);
		return objectHandle;
	}

	/**
	 * Creates the object from the attributes set on templateObject and returns a new P11Object
	 * wrapping the handle the token assigns.
	 */
	public Object createObject(P11Object templateObject) throws TokenException {
		CK_ATTRIBUTE[] ckAttributes=P11Object
		.getSetAttributes(templateObject);
		long objectHandle = m_token.getP11Module().getP11Instance()
				.C_CreateObject(m_sessionHandle, ckAttributes);
		return P11Object.getInstance(this, objectHandle);
	}

	public void getAttributeValue(long hObject, CK_ATTRIBUTE[] pTemplate)
			throws PKCS11Exception {
		m_token.getP11Module().getP11Instance()
				.C_GetAttributeValue(m_sessionHandle, hObject, pTemplate);
	}

	/**
	 * Writes the set attributes of templateObject to the token object named by that object's own
	 * handle.
	 */
	public void setAttributeValues(P11Object templateObject)
			throws TokenException {
		long objectToUpdateHandle = templateObject.getObjectHandle();
		CK_ATTRIBUTE[] ckAttributesTemplates = P11Object
				.getSetAttributes(templateObject);
		m_token
				.getP11Module()
				.getP11Instance()
				.C_SetAttributeValue(m_sessionHandle, objectToUpdateHandle,
						ckAttributesTemplates);
	}

	public void setAttributeValues(CK_ATTRIBUTE[] ckAttributesTemplates)
			throws TokenException {
		m_token.getP11Module().getP11Instance()
				.C_SetAttributeValue(m_sessionHandle, 0, ckAttributesTemplates);
	}

}
