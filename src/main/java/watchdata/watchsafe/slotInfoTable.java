/*
 * Shows one slot's information as a read-only two-column table of field names and values, with
 * five fixed rows filled from a CK_SLOT_INFO. The constructor builds the model with the given
 * headers, registers with the shared ResourceManager, and then fills the rows. On a language
 * change, updateResource rebuilds the header columns and rewrites the first cell of each row from
 * the resource table.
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

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotInfoTable extends JTable implements LanguageChangeListener
{
	
	private ResourceManager rm = ResourceManager.getInstance();
	/**
	 * Set in add to the table's own model; updateResource reads it, so it is null until add has
	 * run.
	 */
	private DefaultTableModel mTableModel;
	
	@Override
	public void updateResource() {
		//更新table的表头资源
		//获取两列的语言前，先移除两列，重新设置。否则会导致读取到上一次设置的语言。
		TableColumn firstColumn = this.getTableHeader().getColumnModel().getColumn(0);
		TableColumn secondColumn = this.getTableHeader().getColumnModel().getColumn(1);
		this.getTableHeader().getColumnModel().removeColumn(firstColumn);
		this.getTableHeader().getColumnModel().removeColumn(secondColumn);

		// The new columns keep model indices 0 and 1, so they still show the name and value cells
		// of each row.
		TableColumn TypeColumn = new TableColumn(0);
		TableColumn ValueColumn = new TableColumn(1);
		TypeColumn.setHeaderValue(rm.getString("field.type"));
		ValueColumn.setHeaderValue(rm.getString("field.value"));

		TableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(TypeColumn);
		columnModel.addColumn(ValueColumn);
		this.setColumnModel(columnModel);

		//更新table的item的资源
		int nRow   = mTableModel.getRowCount();
		// The row index picks the resource key, so the case order must match the order in which
		// add appends rows: manufacturer, description, flags, hardware version, firmware version.
		for (int j = 0; j < nRow ; j++)
		{
			//取出item表的名称
			String strType  = "";
			switch (j)
			{
				case 0:
					strType = rm.getString("field.manufacturerid");
					break;
				case 1:
					strType = rm.getString("field.soltdesc");
					break;
				case 2:
					strType = rm.getString("field.flags");
					break;
				case 3:
					strType = rm.getString("field.hv");
					break;
				case 4:
					strType = rm.getString("field.fv");
					break;
				// Any row past index 4 would get an empty name.
				default:
					break;
			}
			/* 0 为列值，即为资源表的名称   */
			mTableModel.setValueAt(strType, j, 0);
		}
	}
	
	public slotInfoTable(CK_SLOT_INFO slotinfo,String strType,String strValue)
	{
		// The model starts with no rows and uses the two given strings as headers.
		super(new DefaultTableModel(null, new String[] {strType,strValue}));
		rm.addListener(this);                                  /* 将当前类添加到资源表的监听队列中，当切换语言时，回调updateresource函数 */
		this.add(slotinfo);
	}

	public boolean isCellEditable(int row, int column)
	{
		// Every cell is read-only, whatever the row or column.
		return false;
	}
	
	protected void add(CK_SLOT_INFO slotinfo)
	{
		StringBuffer bufferflags = null;
		// Rows go into the model handed to super, not into a new one.
		mTableModel = (DefaultTableModel) super.getModel();
		
		Vector mV = new Vector();
		mV.add(rm.getString("field.manufacturerid"));	//get the resource from Resource-Table
		// When a field is null, the row holds only the name; DefaultTableModel pads the row to the
		// column count, so the value cell is null.
		if(slotinfo.manufacturerID != null)
		{
		    mV.add(Function.CharArraryToString(slotinfo.manufacturerID));
		}
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.soltdesc"));			//get the resource from Resource-Table
		if(slotinfo.slotDescription != null)
		{
		    mV.add(Function.CharArraryToString(slotinfo.slotDescription));
		}
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.flags"));			//get the resource from Resource-Table
		bufferflags = new StringBuffer();
		// The flags cell is the decoded flag text followed by the full hex value in square
		// brackets.
		bufferflags.append(Function.slotInfoFlagsToString(slotinfo.flags));
		bufferflags.append(" [");
		bufferflags.append(Function.toFullHexString(slotinfo.flags));
		bufferflags.append("]");
		mV.add(bufferflags.toString());
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.hv"));			//get the resource from Resource-Table
		if(slotinfo.hardwareVersion != null)
		{
		    mV.add(slotinfo.hardwareVersion.toString());
		}
		mTableModel.addRow(mV);
		
		mV = new Vector();
		mV.add(rm.getString("field.fv"));			//get the resource from Resource-Table
		if(slotinfo.firmwareVersion != null)
		{
		    mV.add(slotinfo.firmwareVersion.toString());
		}
		mTableModel.addRow(mV);
	}
	
}
