package watchdata.pkcs.pkcs11.wrapper;

/**
 * Notification callback of a session (the program passes none)
 */
public interface CK_NOTIFY {
}
