/*
 * Swing panel for the glass-production greenhouse-gas task. It edits the list of carbonate
 * components held by the Glass methodics object and shows the computed CO2 emission. The table
 * model has no rows of its own: it reads and writes the Glass component list directly, so
 * classifier additions, cell edits and deletions all change that shared list. Cell edits mark the
 * methodics dirty and recalculate, and deletions recalculate. calc runs the base calculation and
 * then copies the result into a read-only field. formCalcPage turns the same list into numbered
 * report rows.
 */
package weldalin.ecosafe.air.methodics.png.glass.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.glass.Glass;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class GlassPanel extends PngTaskPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Reused across calls to getCalcMetPanel: it is created once with a GridBagLayout and emptied
	 * on every later call.
	 */
	private JPanel calcPanel;
	private NumericField massCO2Field;

	private JPanel compPanel;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;
	private MethodicsBaseAction del1Action;
	
	public GlassPanel(CalcTaskView taskView) throws DaoException 
	{
		super(taskView);
		setDividerLocation(300); 
	}
	
	
	protected GlassPanel() 
	{
		super();
		initialize();
	}
	
	/**
	 * Casts the base methodics, so this panel only works when that object is a Glass.
	 */
	public Glass getGlass()
	{
		return (Glass)getMethodics();
	}	
	
	@Override
	protected JPanel getCalcMetPanel()
	{
		// getComponents returns an array, so removing from the panel inside the loop is allowed,
		// and the same panel instance is refilled and returned each time.
		if (calcPanel!=null)
		{
			for (Component comp: calcPanel.getComponents())
				calcPanel.remove(comp);
		}
		else
		{
			GridBagLayout gridBagLayout=new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
		}
		
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		// There are four columns: the first two share spare width equally (0.1 each), and the last
		// two keep their set widths. The table spans all four.
		gridBagLayout.columnWidths=new int[]{100,100,100,50};
		gridBagLayout.columnWeights=new double[]{0.1,0.1,0.0,0.0};
		
		GridBagConstraints c = getNewBag(0, 0);
		c.weighty=0;
		
		c.gridy=0;
		
		addCompTab(c);
		
		// The result line goes on the row under the table with no vertical weight, so the table
		// receives the spare height.
		c.gridy++;
		
		c.weightx=0;
		c.weighty=0;
		
		// The formula is the sum over carbonates j of mass times emission factor times calcination
		// fraction, given in tonnes.
		addStr(calcPanel, 
				"<html>Выбросы CO2</html>", 
				"E_{CO_2,y} = \\sum_{j=1}^{n}\\left(M_{j,y}*EF_{CO_2,j}*F_{j,y}\\right)", 
				getMassCO2Field(), 
				"т",
				c);
		
		// The panel's children were replaced, so it must be laid out and painted again.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}


	/**
	 * Created on first use and not editable; calc is the only place that writes its value.
	 */
	private NumericField getMassCO2Field() {
		if (massCO2Field == null)
		{
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	
	/**
	 * The toolbar and table panel are built only once; each rebuild only re-adds them with these
	 * constraints.
	 */
	private void addCompTab(GridBagConstraints c)
	{
		if (compPanel==null)
		{
			JToolBar table1ToolBar = new JToolBar();
			table1ToolBar.setFloatable(false);
			table1ToolBar.add(getAddRecord());
			table1ToolBar.add(getToolButton(getDel1Action(), "Удаление"));
			compPanel=createTablePanel("Состав карбонатного сырья", 400, table1ToolBar, getCompTableScroll());
		}
		c.fill=GridBagConstraints.BOTH;
		c.gridx=0;
		c.gridwidth=4;
		c.weighty=0.5;
		calcPanel.add(compPanel, c);
		// Resets the weight so the rows added after the table do not inherit the 0.5 vertical
		// share.
		c.weighty=0;
	}
	
	
	@Override
	protected Object selectObject(int row)
	{
		// The row is ignored: every add opens the carbonate emission-factor classifier.
		return selectClassifierObject(Classifiers.getCurbOutItem1ClassifierView());
	}
	
	@Override
	protected void addTableRec(int row, Object selectedObj)
	{
		// Expects a map with FORMULA and EFI entries. With a null selection, a blank row is still
		// added whose only set value is F = 1.
		Map<String,Object> vals = (Map<String, Object>) selectedObj;
		DopInfo selectedComp = new DopInfo();
		if (selectedObj!=null)
		{
			selectedComp.setName((String)vals.get("FORMULA"));
			selectedComp.setEF(((Double)vals.get("EFI")));
		}
		// The calcination fraction defaults to 1, meaning full calcination.
		selectedComp.setF(1);
			
		// Appending to the shared list is enough for the model to show the row. No calc runs here,
		// so the result field changes only after an edit.
		getGlass().getCompList().add(selectedComp);
		getCompTable().revalidate();
		getCompTable().repaint();
	}
	
	

	private JTableExt getCompTable()
	{
		if (compTable==null)
		{
			compTable = createTable(getCompTableModel(), 40);
		}
		return compTable;
	}
	
	@Override
	public void calc()
	{
		super.calc();
		// super.calc must run first so getECO2D reflects the current list.
		getMassCO2Field().setValue(getGlass().getECO2D());
	}

	
	
	private Component getCompTableScroll()
	{
		if (compScroll==null)
		{
			compScroll=new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return (compScroll);	
	}
	
	private CompTableModel getCompTableModel()
	{
		if (compTableModel==null)
			compTableModel=new CompTableModel();
		return compTableModel;
		
	}
	/**
	 * Every method reaches the data through getList, so the table always mirrors the Glass
	 * component list.
	 */
	private class CompTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel
	{
		
		private static final int COLUMN_NAME=0;
		private static final int COLUMN_M =1;
		private static final int COLUMN_EF =2;
		private static final int COLUMN_F =3;
	
		private static final int COLUMNS_COUNT = 4;

		private final int[] COLUMN_WIDTHS = new int []{-1,150,150,150};
		private final String[] COLUMN_TIPS = new String[]{
				"<html>Карбонат используемый для производства извести</html>",
				"<html>Масса карбоната, израсходованного в обжиговой печи за расчетный период, т</html>",
				"<html>Коэффициент выбросов для карбоната, т СО<sub>2</sub>/т</html>",
				"<html>Степень кальцинирования карбоната за период, доля</html>"
				};

			public final String[] COLUMN_TITLES = new String[]{
				"<html>Карбонат</html>",
				"<html>Масса,<br> т (M<sub>j,y</sub>)</html>",
				"<html>Коэфф.выбросов,<br> т (EF<sub>j</sub>)</html>",
				"<html>Степень кальцин.,<br> т (F<sub>j,y</sub>)</html>"
				};

			
			
		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		@Override
		public int[] getColumnWidths ()
		{
			return COLUMN_WIDTHS;
		}
		
		@Override
		public String[] getColumnTips()
		{
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles()
		{
			return COLUMN_TITLES;
		}
		
		@Override
		public int getRowCount() {
			// With no Glass object, the table has zero rows.
			if (getList()==null)
				return 0;
			return getList().size();
		}

		@Override
		public List<DopInfo> getList() 
		{
			if (getGlass()!=null)
				return getGlass().getCompList();
			return null;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			List<DopInfo> list = getList();
			DopInfo comp;
			// Out-of-range rows and null entries are shown as null rather than throwing.
			if (list!=null && list.size()>rowIndex)
			{
				comp=getList().get(rowIndex);
				if (comp!=null)
				{
					switch (columnIndex)
					{
						case COLUMN_NAME:
							return comp.getName();
						case COLUMN_M:
							return comp.getMD();
						case COLUMN_EF:
							return comp.getEFD();
						case COLUMN_F:
						return comp.getFD();
					
					}
				}
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) 
		{
			switch (columnIndex)
			{
				case COLUMN_NAME:
					return String.class;
				case COLUMN_M:
				case COLUMN_EF:
				case COLUMN_F:
					return Double.class;
			}
			return Object.class;
		}
		
		@Override
		public String getColumnName(int column)
		{
			return getColumnTitles()[column];
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Every cell can be edited, including the carbonate name.
			return true;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			// The (double) casts unbox a Double, which the editor supplies because the numeric
			// columns report Double.class.
			DopInfo comp=getList().get(rowIndex);
			if (comp!=null)
			{
				switch (columnIndex)
				{
					case COLUMN_NAME:
						comp.setName ((String)  aValue);
						break;
					case COLUMN_M:
						comp.setM ((double)  aValue);
						break;
					case COLUMN_EF:
						comp.setEF ((double)  aValue);
						break;
					case COLUMN_F:
						comp.setF ((double)  aValue);
						break;
				}
			}
			// Every edit marks the methodics dirty and recalculates, so the CO2 field updates at
			// once.
			getGlass().setDirty();
			calc();
		}

		// the calcination degree must be a fraction between 0 and 1
		@Override
		public boolean checkValue(int row, int column, Object value) {
			// Bounds are inclusive: 0 and 1.0 pass, while 1.2 or -0.1 fail. Every other column
			// accepts any value.
			if (column==COLUMN_F)
				if ((double)((Double)value)>=0 && ((double)((Double)value)<=1.0))
					return true;
				else
					return false;
			
			return true; 
		}
		
		

	}	
	
	@Override
	public void setCalcMode(int mode)
	{}
	
	private Action getDel1Action()
	{
		if (del1Action==null)
		{
			del1Action = new MethodicsBaseAction("del_item")
			{
				private static final long serialVersionUID = 1L;
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					int i=getCompTable().getSelectedRow();
					if (i>=0)
					{
						// The entry is taken before the confirmation and then removed by object,
						// not by index.
						DopInfo info=getGlass().getCompList().get(i);
						if (JOptionPane.showConfirmDialog(GlassPanel.this, "Удалить запись ?", 
								"Удаление", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
						{
							getGlass().getCompList().remove(info);
							calc();
							getCompTable().revalidate();
							// This keeps a nearby selection. With 3 rows, deleting row 2 leaves
							// size 2, and i=2 >= 2 selects row 1. Deleting row 0 clears the
							// selection, as does deleting the only row.
							if (i>=getGlass().getCompList().size() && getGlass().getCompList().size()>0)
							{
								i--;
								getCompTable().getSelectionModel().setSelectionInterval(i, i);
							}
							else
								getCompTable().clearSelection();
							getCompTable().revalidate();
								
						}
					}
				}
			};
			
		}
		return del1Action;
	}
	

	

	protected URL getHelpUrl()
	{
		// Resolved relative to this class's package.
		return getClass().getResource("glass.htm");
	}

	
	@Override
	protected void updateFields()
	{
		// The layout is rebuilt before calc fills the result field.
		getCalcPanel();
		calc();
	}

	@Override
	protected List<PrintStr> formCalcPage()
	{
		List<PrintStr> result = new ArrayList<PrintStr>();
		// Numbering works like this: item 1 is the composition header, and each carbonate k gives
		// three rows numbered 1.k. With two carbonates the rows are 1, 1.1 ×3, 1.2 ×3, then the
		// total as 2.
		int nStr = 1;
		
		// Sets the inherited report title as a side effect of building the page.
		reportTitle="Расчет выбросов парниковых газов от производства стекла";
		int addStr=1;
		result.add( new PrintStr(nStr,"Состав карбонатного сырья ", " ", " ",""));
		for (DopInfo comp: getGlass().getCompList())
		{
			result.add( new PrintStr(nStr+"."+addStr, 
					"Масса карбоната "+comp.getName() + ", израсходованного в обжиговой печи ", 
					"M<sub>"+addStr+",y</sub>", 
					"т",
					comp.getM() + ""));
			result.add( new PrintStr(nStr+"."+addStr, 
					"Коэффициент выбросов для карбоната "+comp.getName(), 
					"EF<sub>"+addStr+"</sub>", 
					"т СО<sub>2</sub>/т",
					comp.getEF() + ""));
			result.add( new PrintStr(nStr+"."+addStr, 
					"Степень кальцинирования карбоната "+comp.getName(),
					"F<sub>"+addStr+",y</sub>", 
					"т",
					comp.getF() + ""));
			addStr++;
		}
		nStr++;
		// The total uses the plain getECO2 value, while the panel field shows getECO2D.
		result.add( new PrintStr(nStr++, 
				"Масса выбросов CO<sub>2</sub>", 
				"E<sub>CO2,y</sub>", 
				"т CO<sub>2</sub>",
				getGlass().getECO2() + ""));
		
		return result;
	}					
	
	
}
