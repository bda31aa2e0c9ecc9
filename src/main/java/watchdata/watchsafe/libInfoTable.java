/*
 * Shows a PKCS#11 library's CK_INFO as a read-only two-column table with five rows in a fixed
 * order: Cryptoki version, manufacturer ID, flags, library description and library version. The
 * constructor fills the rows, UpdateData appends the same five again, and updateResource relabels
 * rows by index when the language changes.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class libInfoTable extends JTable implements LanguageChangeListener {
	private ResourceManager rm = ResourceManager.getInstance();
	/**
	 * Model behind the table, set by the constructor and again by UpdateData; updateResource
	 * rewrites its column 0.
	 */
	private DefaultTableModel mTableModel;
    /**
     * Rebuilds both header columns under the current language, then relabels rows 0 to 4 in the
     * order the rows are added; any later row keeps strType null and is skipped, so its label
     * stays as it was.
     */
    public void updateResource() {
    	TableColumn c1 = getTableHeader().getColumnModel().getColumn(0);
    	TableColumn c2 = getTableHeader().getColumnModel().getColumn(1);
    			
    	getTableHeader().getColumnModel().removeColumn(c1);
    	getTableHeader().getColumnModel().removeColumn(c2);
    	
    	TableColumn TypeColumn = new TableColumn(0);
    	TableColumn ValueColumn = new TableColumn(1);
    	TypeColumn.setHeaderValue(rm.getString("field.type"));
    	ValueColumn.setHeaderValue(rm.getString("field.value"));
    	
    	TableColumnModel columnModel = new DefaultTableColumnModel(); 
    	columnModel.addColumn(TypeColumn);
    	columnModel.addColumn(ValueColumn);
    	setColumnModel(columnModel);
    	int nRow = mTableModel.getRowCount();
    	for(int j = 0; j< nRow; j++)
		{
    		String strType = null;
			switch(j)
			{
			case 0:
				strType = rm.getString("field.cryptokiver");
				break;
			case 1:
				strType = rm.getString("field.manufacturerid");
				break;
			case 2:
				strType = rm.getString("field.flags");
				break;
			case 3:
				strType = rm.getString("field.libdesc");
				break;
			case 4:
				strType = rm.getString("field.libver");
				break;
			}
			if(strType != null)
				mTableModel.setValueAt(strType, j, 0);
		}
    }
	
	/**
	 * Appends five rows without clearing the model, so one call after the constructor leaves ten
	 * rows, with the newest values in rows 5 to 9.
	 */
	public void UpdateData(CK_INFO libinfo)
	{
		mTableModel = (DefaultTableModel)super.getModel();
		Vector mV = new Vector();
		mV.add(rm.getString("field.cryptokiver"));
		mV.add(libinfo.cryptokiVersion.toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.manufacturerid"));
		mV.add(Function.CharArraryToString(libinfo.manufacturerID));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.flags"));
		mV.add(Function.toFullHexString(libinfo.flags));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.libdesc"));
		mV.add(Function.CharArraryToString(libinfo.libraryDescription));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.libver"));
		mV.add(libinfo.libraryVersion.toString());
		mTableModel.addRow(mV);
	}

	/**
	 * Creates the model with the given header names and adds the five rows directly, repeating
	 * UpdateData's steps; registering with rm first means a language switch relabels them.
	 */
	public libInfoTable(CK_INFO libinfo, String strType, String strValue) 
	{
		super(new DefaultTableModel(null, new String []{strType, strValue}));
		rm.addListener(this);
		mTableModel = (DefaultTableModel)super.getModel();
		Vector mV = new Vector();
		mV.add(rm.getString("field.cryptokiver"));
		mV.add(libinfo.cryptokiVersion.toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.manufacturerid"));
		mV.add(Function.CharArraryToString(libinfo.manufacturerID));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.flags"));
		mV.add(Function.toFullHexString(libinfo.flags));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.libdesc"));
		mV.add(Function.CharArraryToString(libinfo.libraryDescription));
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.libver"));
		mV.add(libinfo.libraryVersion.toString());
		mTableModel.addRow(mV);
	}
	
	/**
	 * No cell can be edited, whatever the row or column.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

}
