/*
 * A PlainDocument subclass that stores a maximum length given to its constructor.
 */
package watchdata.watchsafe;

import javax.swing.text.PlainDocument;

class JPasswordField_Filter extends PlainDocument
{
	private int maxLength = 0;
	int result;

	public JPasswordField_Filter(int max)
	{
		super();
		maxLength = max;
	}
}
