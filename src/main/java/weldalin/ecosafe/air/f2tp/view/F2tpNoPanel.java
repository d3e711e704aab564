/*
 * Swing panel that edits three sections of one F2tpDetails record: a one-row table for section 1,
 * a table over the record's R3 array for section 3, and two text fields for section 5. Both tables
 * are F2tpTable instances with grouped HTML headers and lazily created models that register this
 * panel as their listener. Section 3 edits are written into the R3 detail objects by its model's
 * setValueAt, whereas the section 5 fields reach the record only when save() is called, so callers
 * must call save() before reading those values.
 */
package weldalin.ecosafe.air.f2tp.view;

import weldalin.common.view.ShellConsts;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;

import and.swing.ColumnGroup;
import and.swing.GroupableTableHeader;
import and.swing.JTableExt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class F2tpNoPanel extends JPanel implements TableModelListener
{

	private static final long serialVersionUID = 1L;
	
	private JTable table1;
	private F2tpSModel table1Model;
	private F2tpDetails f2tp;
	
	private JTableExt table3;
	private F2tpSModel table3Model;
	
	/**
	 * Section 5 inputs; their text is parsed into the record only by save().
	 */
	private JTextField field5_3;
	private JTextField field5_4;
	

	/**
	 * The layout is built right away, so f2tp must be non-null here: getR5Panel reads
	 * getR5NoDetail() from it.
	 */
	public F2tpNoPanel(F2tpDetails f2tp)
	{
		this.f2tp = f2tp;
		initialize();
	}


	/**
	 * Copies the section 5 fields into the record's R5 detail, first creating one as new
	 * F2tpR5Details(304, 0, 0) when absent. Blank text stores 0; other text goes through
	 * Double.parseDouble, so non-numeric input throws NumberFormatException out of this method,
	 * after C3 may already have been written.
	 */
	public void save()
	{
		if(f2tp.getR5NoDetail() == null)
			f2tp.setR5NoDetail(new F2tpR5Details(304,0.,0.));
		
		String val = field5_3.getText();
		if(val.trim().length()>0)
			f2tp.getR5NoDetail().setC3(Double.parseDouble(val.trim()));
		else
			f2tp.getR5NoDetail().setC3(0.);
		
		val = field5_4.getText();
		if(val.trim().length()>0)
			f2tp.getR5NoDetail().setC4(Double.parseDouble(val.trim())); 	
		else
			f2tp.getR5NoDetail().setC4(0.);
	}


	private void initialize()
	{
		// BorderLayout gives sections 1 and 5 their preferred heights at top and bottom and all
		// remaining space to the section 3 table.
		setSize(800, 400);
		setLayout(new BorderLayout());
		
		add(getR1Panel(),BorderLayout.NORTH);
		add(getR3Panel(),BorderLayout.CENTER);
		add(getR5Panel(),BorderLayout.SOUTH);
	}


	private JPanel getR1Panel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Раздел 1")); //$NON-NLS-1$
		
		panel.add(new JScrollPane(getTable1()),BorderLayout.CENTER);
		// Preferred height 170 sizes the NORTH strip; the width is ignored because BorderLayout
		// stretches NORTH to full width.
		panel.setPreferredSize(new Dimension(100,170));
		return panel;
	}


	private JTable getTable1()
	{
		if(table1 == null)
			table1 = createTable1(getTable1Model());
		return table1;
	}


	/**
	 * Builds a 100-pixel two-level header. A single-level group gets headerHeight - h; a nested
	 * pair gives its leaves middleHeight (50) and its parent 100 - 50 - h, so both rows add up to
	 * the same total. With h = 20, a single group is 80 high and a nested one is 30 over 50.
	 */
	private JTableExt createTable1(TableModel model)
	{
		
		JTableExt table1 = new F2tpTable(model);
		
		int h = table1.getTableHeader().getHeight();
		int headerHeight = 100;
		int middleHeight = headerHeight/2;
		
		// Columns 0 to 9 are grouped below, so the model must report at least ten columns or
		// getColumn fails.
		TableColumnModel cm = table1.getColumnModel();
		
		ColumnGroup g_1 = new ColumnGroup(toHTML("Код ЗВ")); //$NON-NLS-1$
		g_1.add(cm.getColumn(0));
		g_1.setPreferredHeight(headerHeight - h);

		
		ColumnGroup g_2 = new ColumnGroup(toHTML("Загрязняющие вещества")); //$NON-NLS-1$
		g_2.add(cm.getColumn(1));
		g_2.setPreferredHeight(headerHeight - h);
		
		
		ColumnGroup g_3_4 = new ColumnGroup(toHTML("Выбрасывается без<br>очистки")); //$NON-NLS-1$
		
		
		ColumnGroup g_3 = new ColumnGroup(toHTML("всего")); //$NON-NLS-1$
		g_3.add(cm.getColumn(2));
		g_3.setPreferredHeight(middleHeight);
		
		ColumnGroup g_4 = new ColumnGroup(toHTML("в том<br>числе от<br>орг.источн.<br>загрязн.")); //$NON-NLS-1$
		g_4.add(cm.getColumn(3));
		// Sibling leaves copy the first leaf's height so the lower header row stays level.
		g_4.setPreferredHeight(g_3.getPreferredHeight());
		
		g_3_4.add(g_3);
		g_3_4.add(g_4);
		g_3_4.setPreferredHeight(headerHeight - g_3.getPreferredHeight() - h);
		
		
		ColumnGroup g_5 = new ColumnGroup(toHTML("Поступило<br>на<br>очистные<br>сооружения<br>всего")); //$NON-NLS-1$
		g_5.add(cm.getColumn(4));
		g_5.setPreferredHeight(headerHeight - h);
		
		
		
		
		ColumnGroup g_6_7 = new ColumnGroup(toHTML("Из поступивших на<br>очистку уловлено и<br>обезврежено")); //$NON-NLS-1$
		
		ColumnGroup g_6 = new ColumnGroup(toHTML("всего")); //$NON-NLS-1$
		g_6.add(cm.getColumn(5));
		g_6.setPreferredHeight(middleHeight);
		
		ColumnGroup g_7 = new ColumnGroup(toHTML("из них<br>утилизиро-<br>вано")); //$NON-NLS-1$
		g_7.add(cm.getColumn(6));
		g_7.setPreferredHeight(g_6.getPreferredHeight());
		
		g_6_7.add(g_6);
		g_6_7.add(g_7);
		g_6_7.setPreferredHeight(headerHeight- g_6.getPreferredHeight() - h);
		
		
		ColumnGroup g_8 = new ColumnGroup(toHTML("Всего выброшено в<br> атмосферу ЗВ<br> за отчетный<br>год")); //$NON-NLS-1$
		g_8.add(cm.getColumn(7));
		g_8.setPreferredHeight(headerHeight - h);
		
		
		ColumnGroup g_10_11 = new ColumnGroup(toHTML("Установл. нормативы<br>выбросов ЗВ на<br> отчетный год в т/год")); //$NON-NLS-1$
		
		ColumnGroup g_10 = new ColumnGroup(toHTML("предельно<br>допустимый<br>выброс<br>(ПДВ)")); //$NON-NLS-1$
		g_10.add(cm.getColumn(8));
		g_10.setPreferredHeight(middleHeight);
		
		ColumnGroup g_11 = new ColumnGroup(toHTML("временно<br>согласов.<br>выброс<br>(ВСВ)")); //$NON-NLS-1$
		g_11.add(cm.getColumn(9));
		g_11.setPreferredHeight(g_10.getPreferredHeight());
		
		g_10_11.add(g_10);
		g_10_11.add(g_11);
		g_10_11.setPreferredHeight(headerHeight - g_10.getPreferredHeight() - h);
		
		
		
		// Groups are added in column order; the header shares the table's column model and then
		// replaces the default header.
		GroupableTableHeader header = new GroupableTableHeader(cm);
		header.addColumnGroup(g_1);
		header.addColumnGroup(g_2);
		header.addColumnGroup(g_3_4);
		header.addColumnGroup(g_5);
		header.addColumnGroup(g_6_7);
		header.addColumnGroup(g_8);
		header.addColumnGroup(g_10_11);
		header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
	
		table1.setTableHeader(header);
		
		cm.setColumnMargin(0);
		// Widths come from F2tpS6Model, the parent class of the section 1 model.
		table1.setColumnWidths(F2tpS6Model.cWidths);
		return table1;
	}
	
	
	/**
	 * Created once and wired to this panel as a listener; it wraps the single R2 detail that
	 * F2tpS1NoModel takes from f2tp.
	 */
	protected F2tpSModel getTable1Model()
	{
		if(table1Model==null)
		{
			table1Model = new F2tpS1NoModel(f2tp);
			table1Model.addTableModelListener(this);
		}
		
		return table1Model;
	}


	private JPanel getR3Panel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Раздел 3")); //$NON-NLS-1$
		
		
		panel.add(new JScrollPane(getTable3()),BorderLayout.CENTER);
		
		return panel;
	}


	/**
	 * Two label and field rows; the fields show the R5 detail's values when it exists and start
	 * empty otherwise.
	 */
	private JPanel getR5Panel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Раздел 5")); //$NON-NLS-1$
		
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4,4,4,4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		
		//// Строка 3
		panel.add(new JLabel("От сжигания топлива и для выработки электроэнергии"),constr); //$NON-NLS-1$
		constr.gridx = 1;
		field5_3 = new JTextField(6);
		if(f2tp.getR5NoDetail()!=null)
			field5_3.setText(""+f2tp.getR5NoDetail().getC3()); //$NON-NLS-1$
		panel.add(field5_3,constr);
		
		//// Строка 4
		constr.gridy = 1;
		constr.gridx = 0;
		panel.add(new JLabel("От других технологических процессов"),constr); //$NON-NLS-1$
		constr.gridx = 1;
		// Only this last cell has non-zero weights, so it takes the extra space and, with the
		// NORTHWEST anchor, the rows stay packed at the top left.
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		field5_4 = new JTextField(6);
		if(f2tp.getR5NoDetail()!=null)
			field5_4.setText(""+f2tp.getR5NoDetail().getC4()); //$NON-NLS-1$
		panel.add(field5_4,constr);
		
		return panel;
	}
	
	

	/**
	 * Same lazy build as section 1, but with an 80-pixel header of four single-level groups, each
	 * headerHeight - h high; for h = 20, every group is 60 pixels.
	 */
	private JTable getTable3()
	{
		if(table3 == null)
		{
			
			table3 = new F2tpTable(getTable3Model());
			
			
			int h = table3.getTableHeader().getHeight();
			int headerHeight = 80;
			
			TableColumnModel cm = table3.getColumnModel();
			
			ColumnGroup g_0 = new ColumnGroup(toHTML("№<br>стр.")); //$NON-NLS-1$
			g_0.add(cm.getColumn(0));
			g_0.setPreferredHeight(headerHeight - h);

			
			ColumnGroup g_1 = new ColumnGroup(toHTML("<br>")); //$NON-NLS-1$
			g_1.add(cm.getColumn(1));
			g_1.setPreferredHeight(headerHeight - h);
			
			
			ColumnGroup g_4 = new ColumnGroup(toHTML("Разрешенный выброс<br>в атмосферу<br>загрязняющих<br>веществ, тонн<br>(код по ОКЕИ-168)")); //$NON-NLS-1$
			g_4.add(cm.getColumn(2));
			g_4.setPreferredHeight(headerHeight - h);
			
			ColumnGroup g_5 = new ColumnGroup(toHTML("Фактически выб-<br>рошено в атмосферу<br>загрязняющих<br>веществ, тонн<br>(код по ОКЕИ-168)")); //$NON-NLS-1$
			g_5.add(cm.getColumn(3));
			g_5.setPreferredHeight(headerHeight - h);
			
			
			GroupableTableHeader header = new GroupableTableHeader( cm );
			header.addColumnGroup(g_0);
			header.addColumnGroup(g_1);
			header.addColumnGroup(g_4);
			header.addColumnGroup(g_5);
			header.setFont(ShellConsts.DEFAULT_SMALL_FONT);
		
			table3.setTableHeader(header);
			
			cm.setColumnMargin(0);
			// Widths are the section 3 model's own cWidths, one per column in cNames order.
			table3.setColumnWidths(F2tpS3NoModel.cWidths);
		}
		
		return table3;
	}
	
	
	/**
	 * Created once like the section 1 model; it reads the R3 array from f2tp on each access
	 * instead of copying it.
	 */
	protected F2tpSModel getTable3Model()
	{
		if(table3Model==null)
		{
			table3Model = new F2tpS3NoModel(f2tp);
			table3Model.addTableModelListener(this);
		}
		
		return table3Model;
	}


	@Override
	public void tableChanged(TableModelEvent e)
	{
	}


	
	/**
	 * Wraps header text in centered HTML so the <br> tags in the labels break lines inside header
	 * cells.
	 */
	private String toHTML(String text)
	{
		return new StringBuilder("<html><center>").append(text).append("</center></html>").toString();  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	
	////////////////////////////////////////////////////////////
	/// Классы моделей секций
	
	
	private static class F2tpS1NoModel extends F2tpS6Model
	{
		private static final long serialVersionUID = 1L;
		
		private ArrayList<F2tpR2Details> list = new ArrayList<>();
		

		/**
		 * Keeps exactly one entry, the R2 detail fetched with argument 304, so section 1 shows a
		 * single row.
		 */
		public F2tpS1NoModel(F2tpDetails f2tp)
		{
			super(f2tp);
			F2tpR2Details r2 = f2tp.getR2Details(304);
			list.add(r2);
		}

		/**
		 * Reports one column fewer than F2tpS6Model's COLUMN_COUNT, dropping its last column.
		 */
		public int getColumnCount()
		{
			return COLUMN_COUNT - 1;
		}
		
		public List<F2tpR2Details> getList()
		{
			return list;
		}
		
	}
	
	private static class F2tpS3NoModel extends F2tpSModel
	{
		private static final long serialVersionUID = 1L;
		
		private static int COLUMN_COUNT = 4;
		private static final String[] cNames = {"А","Б","3","4"};		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		/**
		 * Column widths for getTable3, indexed like cNames.
		 */
		public static final int[] cWidths = {30,-1,100,100};
		

		public F2tpS3NoModel(F2tpDetails f2tp)
		{
			super(f2tp);
			
		}
		
		/**
		 * Reads the array from f2tp on every call, so the rows follow whatever the record
		 * currently holds.
		 */
		private F2tpR3Details[] getList()
		{
			return f2tp.getR3NoList();
		}
		
		
		public int getColumnCount()
		{
			return COLUMN_COUNT;
		}

		
		/**
		 * Zero rows without a record; otherwise one row per entry of the R3 array, null entries
		 * included.
		 */
		public int getRowCount()
		{
			if(f2tp!=null)
				return getList().length;
			else
				return 0;
		}
		
		public String getColumnName(int column)
		{
			return cNames[column];
		}
		
		/**
		 * A null entry renders as an empty row. Columns 2 and 3 show a value only when it is set
		 * and positive, so c3 = 0.0 displays as a blank cell while 1.5 shows 1.5.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			
			F2tpR3Details sec3 = getList()[rowIndex];
			if(sec3!=null)
			switch(columnIndex)
			{
				case 0:
					return sec3.getRowCode();
				case 1:
					return sec3.getRowName();
				
				case 2:
					return (sec3.getC3()!=null && sec3.getC3()>0)?sec3.getC3():null;
				case 3:
					return (sec3.getC4()!=null && sec3.getC4()>0)?sec3.getC4():null;
				default:
					return null;
			}
			else
				return null;
		}
		
		/**
		 * Only the two value columns can change, and only while isEditable() is true; the code and
		 * name columns stay fixed.
		 */
		public boolean isCellEditable(int row, int column)
		{
			if(isEditable() && column>1)
				return true;
			else 
				return false;
		}
		

		/**
		 * Double for columns 2 and 3 matches the casts in setValueAt; Integer and String describe
		 * the code and name columns.
		 */
		public Class<?> getColumnClass(int columnIndex)
		{
			switch(columnIndex)
			{
				case 0:
					return Integer.class;
				case 1:
					return String.class;
				default:
					return Double.class;
			}
		}
		
		/**
		 * Writes columns 2 and 3 into the row's detail, and a null value clears that field. Other
		 * columns are ignored, but an update event still fires for the cell.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			F2tpR3Details sec3 = getList()[rowIndex];
			switch(columnIndex)
			{
				case 2:
					sec3.setC3((Double) aValue);
					break;
				case 3:
					sec3.setC4((Double) aValue);
					break;
			}
			
			fireTableCellUpdated(rowIndex,columnIndex);
		}

	}
	
	
}
