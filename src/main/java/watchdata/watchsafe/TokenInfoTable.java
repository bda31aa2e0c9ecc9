/*
 * Shows a PKCS#11 token's information as a read-only two-column Swing table of localized field
 * names and values, one row per field. The constructor fills thirteen rows in a fixed order, and
 * updateResource relabels the first column by row index, so both must keep that order. The table
 * registers itself with the shared ResourceManager, and updateResource rebuilds the column headers
 * and field names from its strings. UpdateLabel rewrites only the label value in row 0, and
 * RemoveColumnHeader clears the header columns once.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class TokenInfoTable extends JTable implements LanguageChangeListener {
	private ResourceManager rm = ResourceManager.getInstance();
	private DefaultTableModel mTableModel;
	private boolean m_bIsNeedHeader = false;

	/**
	 * The same two TableColumn objects are added to the header's model and then removed from it,
	 * leaving the header with no columns to draw. m_bIsNeedHeader makes the method run at most
	 * once.
	 */
	public void RemoveColumnHeader() {
		if (!m_bIsNeedHeader) {
			// the header gets a column model of its own: removing its columns leaves the table's columns
			TableColumnModel headerModel = new DefaultTableColumnModel();
			headerModel.addColumn(this.getColumnModel().getColumn(0));
			headerModel.addColumn(this.getColumnModel().getColumn(1));
			this.getTableHeader().setColumnModel(headerModel);
			TableColumn c1 = this.getTableHeader().getColumnModel().getColumn(
					0);
			TableColumn c2 = this.getTableHeader().getColumnModel().getColumn(
					1);
			if (c1 != null) {
				this.getTableHeader().getColumnModel().removeColumn(c1);
			}

			if (c2 != null) {
				this.getTableHeader().getColumnModel().removeColumn(c2);
			}

			m_bIsNeedHeader = true;
		}
	}

	public void UpdateLabel(String strLabel) {
		// Row 0, column 1 holds the token label, as placed first by the constructor.
		mTableModel.setValueAt(strLabel, 0, 1);
		mTableModel.fireTableCellUpdated(0, 1);
	}

	@Override
	public void updateResource() {

		// Both columns are fetched before either is removed, because removing column 0 would shift
		// column 1 down to index 0.
		TableColumn c1 = this.getColumnModel().getColumn(0);
		TableColumn c2 = this.getColumnModel().getColumn(1);
		this.getColumnModel().removeColumn(c1);
		this.getColumnModel().removeColumn(c2);

		// New columns map to model indexes 0 and 1 so the cell data stays in place while only the
		// header text changes.
		TableColumn TypeColumn = new TableColumn(0);
		TableColumn ValueColumn = new TableColumn(1);

		TypeColumn.setHeaderValue(rm.getString("field.type"));
		ValueColumn.setHeaderValue(rm.getString("field.value"));
		TableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(TypeColumn);
		columnModel.addColumn(ValueColumn);
		this.setColumnModel(columnModel);

		int nRow = mTableModel.getRowCount();
		String strType;
		// Each row is relabelled by its position. Row 4 gets "field.hv", and a row with index
		// above 12 gets an empty string.
		for (int j = 0; j < nRow; j++) {
			strType = "";
			switch (j) {
			case 0:
				strType = rm.getString("field.label");
				break;
			case 1:
				strType = rm.getString("field.manufacturerid");
				break;
			case 2:
				strType = rm.getString("field.sn");
				break;
			case 3:
				strType = rm.getString("field.fv");
				break;
			case 4:
				strType = rm.getString("field.hv");
				break;
			case 5:
				strType = rm.getString("field.sessioncount");
				break;
			case 6:
				strType = rm.getString("field.maxsessioncount");
				break;
			case 7:
				strType = rm.getString("field.maxpinlen");
				break;
			case 8:
				strType = rm.getString("field.minpinlen");
				break;
			case 9:
				strType = rm.getString("field.totalprimem");
				break;
			case 10:
				strType = rm.getString("field.freeprimem");
				break;
			case 11:
				strType = rm.getString("field.totalpubmem");
				break;
			case 12:
				strType = rm.getString("field.freepubmem");
				break;

			}

			mTableModel.setValueAt(strType, j, 0);
		}

	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}

	public TokenInfoTable(CK_TOKEN_INFO tokeninfo, String strType,
			String strValue) {
		// The model starts with no rows and the two given column names. The rows are appended
		// below in the order that updateResource relies on.
		super(new DefaultTableModel(null, new String[] { strType, strValue }));
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		rm.addListener(this);
		mTableModel = (DefaultTableModel) super.getModel();
		Vector mV = new Vector();
		mV.add(rm.getString("field.label"));
		String strname = null;
		// The label goes through a Chinese-specific path only when the default locale's language
		// is "zh".
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
			try {
				// Each char is encoded back into one ISO-8859-1 byte, and the bytes are then
				// decoded as gb2312. If the encoding is unsupported, strname stays null and row 0
				// gets a null value.
				strname = new String(Function.CharArraryToString(
						tokeninfo.label).getBytes("ISO-8859-1"), "gb2312");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		} else {

			strname = Function.CharArraryToString(tokeninfo.label);

		}

		mV.add(strname);
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.manufacturerid"));
		mV.add(Function.CharArraryToString(tokeninfo.manufacturerID));

		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.sn"));
		mV.add(Function.CharArraryToString(tokeninfo.serialNumber));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.fv"));
		mV.add(tokeninfo.firmwareVersion.toString());
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.hv"));
		mV.add(tokeninfo.hardwareVersion.toString());
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.sessioncount"));
		mV.add(String.valueOf(tokeninfo.ulSessionCount));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.maxsessioncount"));
		mV.add(String.valueOf(tokeninfo.ulMaxSessionCount));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.maxpinlen"));
		mV.add(String.valueOf(tokeninfo.ulMaxPinLen));
		mTableModel.addRow(mV);

		mV = new Vector();

		mV.add(rm.getString("field.minpinlen"));
		mV.add(String.valueOf(tokeninfo.ulMinPinLen));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.totalprimem"));
		mV.add(String.valueOf(tokeninfo.ulTotalPrivateMemory));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.freeprimem"));
		// The match is made on the decimal string form. When it equals "4294967295", the fixed
		// text "Not support" is shown instead of the number. This text is not localized, so
		// updateResource leaves it unchanged.
		if (String.valueOf(tokeninfo.ulFreePrivateMemory).equals("4294967295")) {
			mV.add("Not support");
		} else {
			mV.add(String.valueOf(tokeninfo.ulFreePrivateMemory));
		}
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.totalpubmem"));
		mV.add(String.valueOf(tokeninfo.ulTotalPublicMemory));
		mTableModel.addRow(mV);

		mV = new Vector();

		mV.add(rm.getString("field.freepubmem"));
		// The same string comparison and "Not support" substitution are used here as for free
		// private memory.
		if (String.valueOf(tokeninfo.ulFreePublicMemory).equals("4294967295")) {
			mV.add("Not support");
		} else {
			mV.add(String.valueOf(tokeninfo.ulFreePublicMemory));
		}
		mTableModel.addRow(mV);

	}

}
