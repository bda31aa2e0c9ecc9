/*
 * Tree node that tags any given label with ObjectName.SUBCERT_CERT.
 */
package watchdata.watchsafe;

public class subCertificateNode extends ObjectNode 
{	
	public subCertificateNode(String lable) 
	{
		// The caller's label passes through unchanged to the parent constructor.
		super(lable, ObjectName.SUBCERT_CERT);
	}
}
