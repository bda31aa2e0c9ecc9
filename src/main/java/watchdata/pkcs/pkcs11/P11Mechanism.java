/*
 * Holds a mechanism code given at construction and returns it unchanged.
 */
package watchdata.pkcs.pkcs11;

public class P11Mechanism {
	protected long m_mechanismCode;

	public P11Mechanism(long mechanismCode) {
		this.m_mechanismCode = mechanismCode;
	}

	public long getMechanismCode() {
		return m_mechanismCode;
	}
}
