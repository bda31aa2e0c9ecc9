/*
 * Swing file-chooser filter. It shows every folder and accepts files whose name ends in a dot plus
 * one of the given extensions, ignoring case.
 */
package watchdata.watchsafe;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and the files with one of the given extensions
 */
public class GenericFileFilter extends FileFilter
{
	private String[] m_extensions = null;
	private String m_description = null;

	public GenericFileFilter(String[] extensions, String description)
	{
		m_extensions = extensions;
		m_description = description;
	}

	public boolean accept(File f)
	{
		// Folders always pass, so the chooser can still browse into them.
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < m_extensions.length; i++)
		{
			// Both sides are lower-cased: the extension "pem" accepts CERT.PEM but not certpem.
			if (name.endsWith("." + m_extensions[i].toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription()
	{
		return m_description;
	}
}
