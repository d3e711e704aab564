/*
 * Lets the user edit a list of carbonate-bearing raw materials for ceramics production and shows
 * the resulting CO2 emissions. Each table row is a DopInfo object in the Ceramica methodics'
 * composition list. The table model reads and writes that list directly, so there is no separate
 * copy to keep in sync. Every cell edit marks the methodics dirty and calls calc(), which copies
 * the computed total into a read-only field. Rows come from a classifier pick (addTableRec), a
 * blank add, or the delete action, and formCalcPage turns the same list into report rows.
 */
package weldalin.ecosafe.air.methodics.png.ceramica.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.add.Carbon;
import weldalin.ecosafe.air.methodics.png.ceramica.Ceramica;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.CarbDlg;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CeramicaPanel  extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	private JPanel calcPanel;
	private JPanel compPanel;
	private JScrollPane compScroll;
	private JTableExt compTable;
	private CompTableModel compTableModel;
	private MethodicsBaseAction delAction;
	private MethodicsBaseAction selectAction;
	private MethodicsBaseAction addAction;
	private NumericField massCO2Field;
	public CeramicaPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		
		setDividerLocation(300);
		 
	}
	/**
	 * Does not pass a task view to the superclass; it only runs initialize().
	 */
	protected CeramicaPanel() {
		initialize();
	}
	
	public Ceramica getCeramica()
	{
		// The cast fails with ClassCastException if the methodics behind this panel is not a
		// Ceramica.
		return (Ceramica)getMethodics();
	}
	
	/**
	 * Reuses one calcPanel across calls and strips its old children first, so rebuilding does not
	 * stack duplicates. The grid has four columns: the composition table fills the first row and
	 * the CO2 result row sits below it.
	 */
	protected JPanel getCalcMetPanel(){
		if (calcPanel == null){ 
			calcPanel = new JPanel(new GridBagLayout());
		}else{
			// getComponents() returns an array, so removing children while looping over it does
			// not disturb the loop.
			for (Component comp : calcPanel.getComponents()) {
				calcPanel.remove(comp);
			}			
		}
		GridBagLayout gridBagLayout = (GridBagLayout)calcPanel.getLayout();
		gridBagLayout.columnWidths = new int[] {100, 100, 100, 50};
		gridBagLayout.columnWeights = new double[] {0.1, 0.1, 0.0,0.0};
		
		GridBagConstraints c = getNewBag(0,0 );
		c.weighty = 0.0;
		int nRow = 0;
			
		c.gridy = nRow;
		addCompTab(c);
		// Moves down one grid row so the emissions row goes under the table.
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		
		
		addMassCO2(c);
		
		
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}
	/**
	 * Hands addStr the label, the summation formula over raw materials j of M·MF·EF·F, the result
	 * field and the unit in tonnes, placed at the given constraints.
	 */
	private void addMassCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Выбросы CO2</html>","E_{CO_2,y} = \\sum_{j=1}^{n}\\left(M_{j,y}*MF_{j,y}*EF_{CO_2,j}*F_{j,y}\\right)",  getMassCO2Field(),
				"т",  c);
	}
	/**
	 * Created once and made read-only, because its value is set only by calc().
	 */
	private NumericField getMassCO2Field() {
		if (massCO2Field == null){
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(NumericField.RIGHT);
			massCO2Field.setEditable(false);
			
		}		
		 
		return massCO2Field;
	}
	/**
	 * The toolbar and table panel are built only on the first call, but the constraints are reset
	 * on every call. weighty is set back to 0 afterwards so later rows do not take vertical space
	 * from the table.
	 */
	private void addCompTab(GridBagConstraints c) {
		if (compPanel == null){
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.add(getAddRecord());
			toolBar.add(getToolButton(getDelAction(),"Удаление"));
			
			compPanel = createTablePanel("Состав минерального сырья", 400, toolBar, getCompTableScroll());
		} 
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth = 4;
		c.weighty = 0.5;
		calcPanel.add(compPanel, c);
		c.weighty = 0.0;
	}

	@Override
	protected Object selectObject(int index) {
		// The row index is ignored; the pick always comes from the carbonate emission-factor
		// classifier.
		return selectClassifierObject(Classifiers.getCurbOutItemClassifierView());
		
	}
	/**
	 * Expects item to be a Map with a String under FORMULA and a Double under EFI. A null item
	 * still adds a row, just without a name or EF.
	 */
	@Override
	protected void addTableRec(int index , Object item) {		
		Map item1 =(Map) item;
		DopInfo info = new DopInfo();
		if (item != null){
		
					
			info.setName((String) item1.get("FORMULA")); 			
			info.setEF(((Double) item1.get("EFI"))) ;						
			
			
		}
		// F defaults to 1 (full calcination) whether or not a classifier record was given.
		info.setF(1.) ;
		getCeramica().getCompList().add(info);
		getCompTable().revalidate();
		getCompTable().repaint();		
		
	}
	
	private JTableExt getCompTable(){
		if (compTable == null){				
			compTable = createTable(getCompTableModel(), 40);
			// Any selection change enables the select action. Nothing in this class disables it
			// again.
			compTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {			
				public void valueChanged(ListSelectionEvent e) {
					getSelectAction().setEnabled(true);
					
				}
			});
			
		}		
		
		return compTable;
	}
	/**
	 * Runs the superclass calculation first, then shows the methodics' getECO2D() value.
	 */
	public void calc(){
		
		super.calc();
		getMassCO2Field().setValue(getCeramica().getECO2D());
	}	
	private Component getCompTableScroll() {
	
		if (compScroll == null){
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}
	private CompTableModel getCompTableModel()	{
		if (compTableModel == null){
			compTableModel = new CompTableModel();
		}
		return compTableModel;
	}

	private Action getSelectAction() {
		if (selectAction == null){
			selectAction = new MethodicsBaseAction("selectcarbon") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					selectCarbon();
					
				}
			};
			selectAction.setEnabled(false);			
			}
		return selectAction;
	}

	/**
	 * The dialog's owner is picked by the ancestor window's type because CarbDlg takes either a
	 * Dialog or a Frame. A null ancestor falls through to the Frame branch. The result is read as
	 * soon as setVisible(true) returns.
	 */
	private void selectCarbon() {
		Window w = SwingUtilities.getWindowAncestor(this);
		CarbDlg dlg ;		
		if (w instanceof Dialog){
			dlg = new CarbDlg((Dialog)w, "", 0);
		}else {
			dlg = new CarbDlg((Frame) w, "", 0);
		}
		dlg.setVisible(true);
		if ((dlg.isOk())&&(getCompTable().getSelectedRow()>=0))		{
				DopInfo currentDopInfo = getCompTableModel().getList().get(getCompTable().getSelectedRow()) ;
				Carbon item = dlg.getSelected() ;
				// Keeps a carbonate name the user already typed and fills the name only when it is
				// null or empty. The emission factor is always replaced, then the total is
				// recalculated.
				if ((currentDopInfo.getName() == null) || ("".equals(currentDopInfo.getName()))){
					currentDopInfo.setName(item.getName()) ;					
				}
				currentDopInfo.setEF(item.getEf()) ;
				calc();
				getCompTable().revalidate();
			    getCompTable().repaint();
			
			
		}
		
	}
	
	


	/**
	 * Built once. It deletes the selected row after a yes/no confirmation and does nothing when no
	 * row is selected.
	 */
	private Action getDelAction() {
		if (delAction == null){
			delAction = new MethodicsBaseAction("del_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {	
					int index = getCompTable().getSelectedRow() ;
					
					if (index >= 0){
						DopInfo info = getCeramica().getCompList().get(index) ;
						if (JOptionPane.showConfirmDialog(CeramicaPanel.this,
								"Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							getCeramica().getCompList().remove(info) ;
							calc();
							getCompTable().revalidate();
						
							// Chooses the next selection. If another row slid into the deleted
							// index, or the list is now empty, the selection is cleared; otherwise
							// the last row was removed and the new last row is selected. Example:
							// with 3 rows, deleting index 2 leaves size 2, so 2 < 2 is false and
							// index 1 is selected; deleting index 0 clears the selection.
							if ((index <  getCeramica().getCompList().size()) || (getCeramica().getCompList().size()==0)){
								getCompTable().clearSelection();
							}else{
								index--;
								getCompTable().getSelectionModel().setSelectionInterval(index, index);								
							}
							getCompTable().revalidate();							
						}						
					}
										
					
				}
			};
			}
		return delAction;
	}

	/**
	 * Appends a DopInfo with no fields set, unlike addTableRec, which sets F to 1.
	 */
	private Action getAddAction() {
		if (addAction == null){
			addAction = new MethodicsBaseAction("add_item") {
				
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					DopInfo info = new DopInfo();
					getCeramica().getCompList().add(info) ;
					getCompTable().revalidate();
					getCompTable().repaint();						
					
				}
			};
			}
		return addAction;
	}
	
	/**
	 * Does nothing: the calc mode has no effect on this panel.
	 */
	@Override
	public void setCalcMode(int calcMode) {
		
	}
	/**
	 * The page is resolved relative to this class's package. Class.getResource returns null if it
	 * is absent.
	 */
	protected URL getHelpUrl() {		
		return this.getClass().getResource("ceramica.htm");
	}

	/**
	 * Maps six columns onto DopInfo properties; the MF column reads and writes DopInfo's W. Its
	 * list is the live composition list of the current Ceramica.
	 */
	private class CompTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {
		private static final int COLUMN_NAMESOURCE = 0;
		private static final int COLUMN_M = 1;
		private static final int COLUMN_NAME = 2;
		private static final int COLUMN_MF = 3;
		private static final int COLUMN_EF = 4;
		private static final int COLUMN_F = 5; 				
		private static final int COLUMNS_COUNT = 6;
	
		private final int[] COLUMN_WIDTHS = new int[]{-1, 150, -1, 150, 150 }; ;
		  
		private final String[] COLUMN_TIPS = new String[]{
			"<html>Минеральное сырье</html>",
			"<html>Расход минерального сырья, содержащего карбонат, загруженного в обжиговую печь за расчетный период , тт</html>",		
			"<html>Карбонат используемый для производства извести</html>",
			"<html>Содержание карбоната в минеральном сырье, доля</html>",
			
			"<html>Коэффициент выбросов для карбоната, т СО<sub>2</sub>/т</html>",
			"<html>Степень кальцинирования карбоната за период, доля</html>"		
			
			};

		public final String[] COLUMN_TITLES = new String[]{
			"<html>Сырье</html>",
			"<html>Расход сырья,<br> т (M<sub>j,y</sub>)</html>",
			
			"<html>Карбонат</html>", 
			"<html>Содержание, <br> доля (MF<sub>j,y</sub>)</html>",
			"<html>Коэфф.выбросов ,<br> т СО<sub>2</sub>/т (EF<sub>CO2,j</sub>)</html>",
			"<html>Степень кальцин.,<br> доля (F<sub>j,y</sub>)</html>" 	
		};

		private static final long serialVersionUID = 1L;
	
		public int getColumnCount() {
			return COLUMNS_COUNT;
		}

		public int[] getColumnWidths() {
			return COLUMN_WIDTHS;
		}

		public String[] getColumnTips() {
			return COLUMN_TIPS;
		}

		public String[] getColumnTitles() {
			return COLUMN_TITLES;
		}


		/**
		 * Reports zero rows while no Ceramica is available.
		 */
		public int getRowCount() {
			if (getList() == null) {
				return 0;
			}
			return getList().size();
		}
		
		
	  
		public List<DopInfo> getList() {
			if (getCeramica() != null) {
				return getCeramica().getCompList() ;
			}
			return null;
		}

		/**
		 * Returns null for row indexes past the list end or for null entries, so a stale index
		 * right after a deletion does not throw.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo>  list = getList() ;
			if  ((list != null) && (list.size() >  rowIndex))
			{
				DopInfo dopInfo = getList().get(rowIndex) ;
				
				if (dopInfo != null)
				{
					switch (columnIndex){
						case COLUMN_NAMESOURCE: return  dopInfo.getDopName() ; 
						case COLUMN_M:	return  dopInfo.getM() ;
						
						case COLUMN_NAME : return  dopInfo.getName() ;
						case COLUMN_MF:  return dopInfo.getW() ;
						case COLUMN_EF:  return dopInfo.getEF() ;
						case COLUMN_F:  return dopInfo.getF() ;
						default: return null; 
					}
					
					
				}				
				
			}
			
			return null;
		}
 
		/**
		 * JTable picks its renderer and editor by this class, so the numeric columns get Double
		 * editors and setValueAt can cast to Double.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case COLUMN_NAMESOURCE: return  String.class ; 
				case COLUMN_M:	return  Double.class ;				
				case COLUMN_NAME : return  String.class ;
				case COLUMN_MF:  return Double.class ;
				case COLUMN_EF:  return Double.class ;
				case COLUMN_F:  return Double.class ;
				default: return  Object.class; 
			}

		}

		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}

		/**
		 * Needs a non-null list and a row index inside it. The value must match getColumnClass, or
		 * the cast fails.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex) ;
			if (dopInfo != null)
			{
				switch (columnIndex){
					case COLUMN_NAMESOURCE:  dopInfo.setDopName((String)aValue);
					break;
					case COLUMN_M:	dopInfo.setM((Double)aValue) ;
					break;
					
					case COLUMN_NAME : dopInfo.setName((String)aValue);
					break;
					case COLUMN_MF:   dopInfo.setW((Double)aValue);
					break;
					case COLUMN_EF:   dopInfo.setEF((Double)aValue);
					break;
					case COLUMN_F:   dopInfo.setF((Double)aValue);
					break;
				
					default:break ;
				}
			}
			
			// Marking the methodics dirty and recalculating after each edit keeps the CO2 field in
			// step with the table.
			getCeramica().setDirty() ;
			calc();
			
			
		}		
		/**
		 * MF and F are fractions and must lie within [0, 1], so 0.95 is accepted and 1.2 is
		 * rejected. Other columns accept any value.
		 */
		public boolean checkValue(int row, int column, Object value) {
			
			if ((column == COLUMN_F) || (column == COLUMN_MF)){			
				// fractions must lie within [0, 1]
				if (!(((Double)value >= 0.) && 		
						 ((Double)value <= 1.)) )
					return false;
			}
			return true;

		}
	}
	/**
	 * Calls getCalcPanel() before recalculating, so the fields exist when calc() writes the total.
	 */
	@Override
	protected void updateFields() {		
		getCalcPanel();
		calc();
	}

	/**
	 * Section 1 lists four rows per raw material, all numbered 1.k with k counting from 1, and
	 * section 2 holds the total. Example: two materials give four rows numbered 1.1, four numbered
	 * 1.2, then row 2. It also sets reportTitle as a side effect.
	 */
	@Override
	protected List<PrintStr> formCalcPage() {
		int nStr = 1, addStr = 1;
		
		List<PrintStr> result = new ArrayList<PrintStr>();
		reportTitle= "Расчет выбросов парниковых газов при производстве керамических изделий";
		result.add(new PrintStr(nStr, "Состав минерального сырья", " ", " ", ""));
		for (DopInfo info :getCeramica().getCompList()){
			result.add(new PrintStr(nStr+"."+addStr, "Расход минерального сырья " + info.getDopName(),
					"M<sub>"+addStr+",y</sub>", "т", ""+info.getM()));

			result.add(new PrintStr(nStr+"."+addStr, "Содержание карбоната "+info.getName()+" в минеральном сырье"+info.getDopName(),
					"MF<sub>"+addStr+",y</sub>", "доля", ""+info.getW()));
			result.add(new PrintStr(nStr+"."+addStr, "Коэффициент выбросов для карбоната " + info.getName(),
					"EF<sub>CO2,"+addStr+"</sub>", "т СО<sub>2</sub>/т", ""+info.getEF()));

			result.add(new PrintStr(nStr+"."+addStr, "Степень кальцинирования карбоната " + info.getName(),
					"W<sub>"+addStr+",y</sub>", "т", ""+info.getF()));
			addStr++;			
		}
		nStr++;
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", ""+getCeramica().getECO2()));
	 return result;
	}	  
}
