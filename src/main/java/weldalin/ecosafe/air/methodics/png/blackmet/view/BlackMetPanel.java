/*
 * Builds the editing panel for the ferrous-metallurgy CO2 emission calculation, backed by the
 * BlackMet object that getBlackMet returns. Two selectors choose the calculation type (prType) and
 * the metallurgical process. prType 0 shows a components table and a products table; prType 1
 * shows input, output and stock-change tables; both end with a read-only emission field. Every
 * table model reads and writes a list held by BlackMet, and each committed edit calls setDirty and
 * calc(), which refreshes the emission field. Rows are added through toolbar buttons created with
 * indices 1 to 7, and selectObject and addTableRec use the same indices to pick the source and the
 * target list. formCalcPage turns the same lists into numbered print rows.
 */
package weldalin.ecosafe.air.methodics.png.blackmet.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.blackmet.BlackMet;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.item.FieldDim;
import weldalin.ecosafe.air.methodics.png.item.FieldDims;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.FuelKind;
import weldalin.ecosafe.air.methodics.png.view.FuelDialog;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.NumericField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The panel's state is split between the cached Swing components below, which are built lazily and
 * reused across rebuilds, and the BlackMet lists, which hold the actual data.
 */
@SuppressWarnings("serial")
public class BlackMetPanel extends PngTaskPanel{

	private static final long serialVersionUID = 1L;
	private JPanel topPanel;
	/**
	 * Kept across rebuilds: getCalcMetPanel empties and refills this same instance when the
	 * calculation type changes, rather than creating a new one.
	 */
	private JPanel calcPanel;
	
	// вид расчета
	private JComboBox<String> proccessTypeBox;
	// используемое углеродсодержащее сырье и топливо
	private JPanel compPanel;
	/**
	 * Built lazily by getDelCompAction. It deletes the selected row of the components table after
	 * confirmation.
	 */
	private MethodicsBaseAction delCompAction;
	private MethodicsBaseAction addCompAction;
	private JScrollPane compScroll;
	/**
	 * The table and model for the components list (BlackMet.getCompList), shown only when prType
	 * is 0.
	 */
	private JTableExt compTable;
	private BlackMetTableModel compTableModel;
	// произведенная и потребляемая продукция
	private JPanel prodPanel;
	private JScrollPane ProdScroll;
	private JTableExt prodTable;
	private BlackMetTableModel prodTableModel;
	/**
	 * Despite its name, this is the delete action of the products table, and it removes entries
	 * from BlackMet.getUseList.
	 */
	private MethodicsBaseAction delUseAction;
	private MethodicsBaseAction selCompAction;
	// вход
	private JPanel cInTabPanel;
	private JScrollPane cInTabScroll;
	/**
	 * The models for the three prType 1 tables. Each wraps its own BlackMet list (input, output,
	 * stock change).
	 */
	private CInTableModel cInTableModel;
	private COutTableModel cOutTableModel;
	private ChangeTableModel changeTableModel;
	private JTableExt cInTable;
	// массы
	private NumericField massCO2Field;
	/**
	 * Behind the "Топливо" toolbar button of the components table. It starts disabled, and the
	 * selection listener in getCompTable switches it on and off.
	 */
	private MethodicsBaseAction openCalcAction;
	/**
	 * The selected index of this box is stored in BlackMet as processIndex.
	 */
	private JComboBox<String> metProcessBox;
	private JScrollPane cOutTabScroll;
	private JScrollPane changeTabScroll;
	private JTableExt cOutTable;
	private JTableExt changeTable;
	private JPanel cOutTabPanel;
	private JPanel changeTabPanel;
	
	
	/**
	 * Passes the task view to the base panel, so a DaoException raised while the base loads its
	 * data reaches the caller before the divider location is set.
	 */
	public BlackMetPanel(CalcTaskView ctv) throws DaoException{
		super(ctv);
		this.setDividerLocation(300);
	}
	/**
	 * Creates the panel without a task view and runs initialize() directly.
	 */
	protected BlackMetPanel() {
		this.initialize();
	}
	/**
	 * Casts the inherited methodics to BlackMet. A null methodics yields null, which is why most
	 * callers here check for null first; any other methodics type would throw ClassCastException.
	 */
	public BlackMet getBlackMet() {
		return (BlackMet)this.getMethodics();
	}
	
	/**
	 * Lays out the calculation area. The first two rows are always the type and process selectors,
	 * and the rows after them depend on prType. The process-type listener calls this again after
	 * every type change, so the method must tolerate repeated calls: sub-panels are cached and
	 * only re-added, while the GridBagConstraints object c is shared and mutated. Because of that,
	 * fill and weighty values set by a table adder carry over into the formula row that follows
	 * it.
	 */
	@Override
	protected JPanel getCalcMetPanel() {
		// если панель уже была строим занаво
		if(calcPanel!=null){
			// getComponents returns an array rather than a live view, so removing components
			// inside this loop does not skip any of them.
			for(Component comp:calcPanel.getComponents())
				calcPanel.remove(comp);
		}
		else{
			GridBagLayout gridBL = new GridBagLayout();
			calcPanel = new JPanel(gridBL);	
		}
		
		// The layout is read back from the panel so that a new panel and a reused one get the same
		// four-column setup. The columns are 200, 200, 100 and 50 pixels wide, and only the first
		// two share any extra width.
		GridBagLayout gridBL = (GridBagLayout) calcPanel.getLayout();
		gridBL.columnWidths = new int[]{200, 200, 100, 50};
		gridBL.columnWeights = new double[]{0.1, 0.1, 0, 0};
		
		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0;
		c.weighty = 0;

		c.gridy = 0;	
		// Each addStr call fills the single row at c.gridy with a label, a formula string, a
		// component and a unit. The increment after each call keeps the rows from stacking on the
		// same grid line.
		addStr(calcPanel, "<html>Расчет выбросов CO<sub>2</sub></html>", "", getProccessTypeBox(), "", c);
		c.gridy++;	
		addStr(calcPanel, "Металургический процесс производства", "", getMetProcessBox(), "", c);
		c.gridy++;	
		
		// Without a model, only the two selectors and the filler label are shown, because prType
		// cannot be read.
		if(getBlackMet()!=null){
		switch (getBlackMet().getPrType()) {
		case 0:
			// панель используемого углеродсодражащего сырья и топлива
			addCompTab(c); c.gridy++;
			// панель произведенной и потребляемой продукции
			addProdTab(c); c.gridy++;
	
			// The formula is LaTeX text passed as a Java string. Doubled backslashes become single
			// ones, so "\\\\" in source becomes "\\", a LaTeX line break. The number in the field
			// comes from getECO2 through updateOutFields, not from this string.
			addStr(calcPanel, "<html>Выбросы CO<sub>2</sub></html>", 
					"E_{CO2,k,y}=\\bigg[\\bigg(\\sum_i(RMC_{i,k,y}*W_{C,i,y})+\\sum_j(FC_{j,k,y}*W_{C,j,y})\\bigg)-"
					+ "\\\\ \\bigg(\\sum_k(P_{k,y}*W_{C,k,y})+\\sum_l(SP_{l,k,y}*W_{C,l,y})\\bigg)\\bigg]*3.664", 
					getMassCO2Field(), "", c); c.gridy++;
			break;
		case 1:
			// панель ресурс поступивший на вход
			addCInTab(c); c.gridy++;
			// панель ресурсов, выведенных за пределы производства
			addCOutTab(c); c.gridy++;
			// панель изменение запаса
			addChangeTab(c); c.gridy++;
			addStr(calcPanel, "<html>Выбросы CO<sub>2</sub></html>", 
					"E_{CO2,k,y}=\\bigg[\\sum_i(M_{вход,j,y}*W_{C,i,y})-\\sum_j(M_{выход,j,y}*W_{C,j,y})-"
					+ "\\\\ (\\sum_k(\\Delta M_{запас,k,y}*W_{C,k,y}))\\bigg]*3.664", 
					getMassCO2Field(), "", c); c.gridy++;
			break;
		// A prType other than 0 or 1 adds no tables or formula row.
		default:
			break;
		}}

		// In the prType 0 layout every earlier row has weighty 0, so this blank label takes all
		// the spare height and pushes the rows to the top. In the prType 1 layout the tables, and
		// the formula row that inherits 0.5 from c, share the spare height with it.
		c.weighty = 0.3;
		calcPanel.add(new JLabel(" "), c);	
		
		// validate and repaint are needed because components were removed and re-added on a panel
		// that may already be on screen.
		calcPanel.validate();
		calcPanel.repaint();
		return calcPanel;
	}
	/**
	 * Items come from BlackMet.PROCESS_LIST, so the box index is used directly as processIndex.
	 * The listener reacts only to SELECTED events, because each change also fires a DESELECTED
	 * one. It does nothing while the inherited init flag is set or no model exists.
	 */
	private JComboBox<String> getMetProcessBox() {
		if(metProcessBox==null){
			metProcessBox = new JComboBox<>(BlackMet.PROCESS_LIST);
			// The index is preselected before the listener is attached, so this initial choice
			// does not write to the model.
			metProcessBox.setSelectedIndex(0);
			metProcessBox.addItemListener(new ItemListener() {
	            public void itemStateChanged(ItemEvent e) {
	                if(e.getStateChange()  == ItemEvent.SELECTED  && !init && getBlackMet()!=null) {
	                	getBlackMet().setProcessIndex(metProcessBox.getSelectedIndex());
	                	getBlackMet().setDirty();
	                }              
	            }
	        });
		}
		return metProcessBox;
	}

	/**
	 * Display-only and right-aligned. Its text is replaced by updateOutFields after each calc().
	 */
	private NumericField getMassCO2Field() {
		if(massCO2Field==null){
			massCO2Field = new NumericField(); 
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}
	/**
	 * The toolbar and panel are built on the first call only; later calls just re-add the cached
	 * panel. weighty is not set here, so the table gets whatever value c carries, which is 0 in
	 * the prType 0 layout.
	 */
	private void addCompTab(GridBagConstraints c) {
		if(compPanel==null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			// The add button opens a popup menu instead of adding a row directly. Index 1 is
			// handed to the manual-entry option.
			dopInfoToolBar.add(getAddRecord(getAdd1Menu(1)));
			dopInfoToolBar.add(getToolButton(getDelCompAction(),"Удаление"));
			dopInfoToolBar.add(getToolButton(getShowEditDialogAction(), "Топливо"));	
			compPanel = createTablePanel(" Используемое углеродосодержащее сырье и топливо", 200, dopInfoToolBar,getCompTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth=4;
		calcPanel.add(compPanel, c);
	}
	/**
	 * Builds a new popup on every call. The first entry uses add index 1, a fuel chosen in
	 * FuelDialog and stored with P 1. The second uses index 2, a classifier row stored as raw
	 * material with P 0. The third is manual entry with the caller's index.
	 */
	private JPopupMenu getAdd1Menu(int index) {
		JPopupMenu addMenu = new JPopupMenu();
		// из классификатора
		Action action1 = getAddTabAction(1);
		action1.putValue(Action.NAME, "Табличные данные: топливо"); 
		addMenu.add(action1);
		// из классификатора
		action1 = getAddTabAction(2);
		action1.putValue(Action.NAME, "Табличные данные: сырье"); 
		addMenu.add(action1); 
		// добавление вручную
		addMenu.add(getAddManualAction(index));			 
		return addMenu;
	}
	/**
	 * Add index 5 sends picked classifier rows to BlackMet.getCInList. Setting weighty to 0.5 lets
	 * this table grow vertically together with the other two prType 1 tables.
	 */
	private void addCInTab(GridBagConstraints c) {	
		if(cInTabPanel==null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(5));
			// The input, output and stock toolbars each get a delete action bound to their own
			// table and list.
			dopInfoToolBar.add(getToolButton(getDelAction(getCInTable(), getCInTableModel()),"Удаление"));
			cInTabPanel = createTablePanel("Углеродсодержащий ресурс, поступивший на вход металлургического производства", 150, dopInfoToolBar,getCInTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth=4;
		c.weighty = 0.5;
		calcPanel.add(cInTabPanel, c);
	}
	/**
	 * Lazily wraps the input table in a scroll pane so that the table header is shown.
	 */
	private Component getCInTableScroll() {
		if(cInTabScroll==null){
			cInTabScroll = new JScrollPane();
			cInTabScroll.setViewportView(getCInTable());
		}
		return cInTabScroll;
	}
	/**
	 * Returned as the abstract base type so that getDelAction can reach the list through getList.
	 */
	private BlackMetTableModel getCInTableModel() {
		if(cInTableModel==null)
			cInTableModel = new CInTableModel();
		return cInTableModel;
	}
	
	/**
	 * Add index 6 routes picked rows into BlackMet.getCOutList. The layout is otherwise the same
	 * as the input table's.
	 */
	private void addCOutTab(GridBagConstraints c) {	
		if(cOutTabPanel==null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(6));
			dopInfoToolBar.add(getToolButton(getDelAction(getCOutTable(), getCOutTableModel()),"Удаление"));
			cOutTabPanel = createTablePanel("Углеродсодержащие ресурсы, выведенные за пределы металлургического производства", 150, dopInfoToolBar,getCOutTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth=4;
		c.weighty = 0.5;
		calcPanel.add(cOutTabPanel, c);
	}
	private Component getCOutTableScroll() {
		if(cOutTabScroll==null){
			cOutTabScroll = new JScrollPane();
			cOutTabScroll.setViewportView(getCOutTable());
		}
		return cOutTabScroll;
	}
	private BlackMetTableModel getCOutTableModel() {
		if(cOutTableModel==null)
			cOutTableModel = new COutTableModel();
		return cOutTableModel;
	}

	/**
	 * Add index 7 routes picked rows into BlackMet.getChangeList. The layout is otherwise the same
	 * as the input table's.
	 */
	private void addChangeTab(GridBagConstraints c) {	
		if(changeTabPanel==null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);
			dopInfoToolBar.add(getAddRecord(7));
			dopInfoToolBar.add(getToolButton(getDelAction(getChangeTable(), getChangeTableModel()),"Удаление"));
			changeTabPanel = createTablePanel("Изменение запаса углеродсодержащего ресурса ", 150, dopInfoToolBar,getChangeTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth=4;
		c.weighty = 0.5;
		calcPanel.add(changeTabPanel, c);
	}
	private Component getChangeTableScroll() {
		if(changeTabScroll==null){
			changeTabScroll = new JScrollPane();
			changeTabScroll.setViewportView(getChangeTable());
		}
		return changeTabScroll;
	}
	private BlackMetTableModel getChangeTableModel() {
		if(changeTableModel==null)
			changeTableModel = new ChangeTableModel();
		return changeTableModel;
	}
	/**
	 * Supplies the object for an add request. Index 1 opens FuelDialog on a new Fuel and passes
	 * its result on unchanged. Indices 2 through 7 all use the same classifier view, so the
	 * raw-material, product, input, output and stock tables share one classifier. Any other index
	 * returns null.
	 */
	@Override
	protected Object selectObject(int index) {
		if(index==1){
			return FuelDialog.getFuelDialog(this, new Fuel());
		}
		if(index== 2 || index== 3 || index== 4 || index== 5 || index== 6 || index== 7)	
			return selectClassifierObject(Classifiers.getBMCConsClassifierView());
		
		return null;
	}
	
	/**
	 * Turns the chosen object into a new DopInfo and appends it to the list that matches the
	 * index. Neither branch calls calc(), so the emission field keeps its old value until the next
	 * cell edit or deletion recomputes it.
	 */
	@Override
	protected void addTableRec(int index, Object item) {
		// For a fuel row, P is set to 1 before the item is inspected. If no item was chosen, an
		// empty row without the classifier flag is still added, and CompTableModel then leaves
		// that row fully editable.
		if(index==1){ // топливо	
			DopInfo dopInfo = new DopInfo();
			dopInfo.setP(1);
			if(item!=null){
				if(item instanceof Fuel)
					dopInfo.setFuel((Fuel) item);
				if(item instanceof FuelKind)
					dopInfo.setFuelKind((FuelKind) item);
				dopInfo.setClassifierData(true);
			}
			if(index==1){
				getBlackMet().getCompList().add(dopInfo);
				getBlackMet().setDirty();
				getCompTable().revalidate();
				getCompTable().repaint();
			}
		}
		else{ 	
			DopInfo dopInfo = new DopInfo();	
			if(item!=null){
				@SuppressWarnings("unchecked")
				Map<String, Object>  map = (Map<String, Object>)item;	
				dopInfo.setClassifierData(true);
				dopInfo.setName((String)map.get("NAME"));
				dopInfo.setW(Double.parseDouble(map.get("BMCCONS").toString()) );
			}
			// Index 2 is raw material, so P is set to 0. This is what the Source column and
			// formCalcPage use to tell raw material from fuel.
			if(index== 2){
				dopInfo.setP(0);
				getBlackMet().getCompList().add(dopInfo);
				getBlackMet().setDirty();
				getCompTable().revalidate();
				getCompTable().repaint();
			}
			// Indices 3 and 4 feed the products table. P is not set here, so the product type
			// starts at whatever DopInfo defaults to.
			if(index== 3 || index== 4){
				getBlackMet().getUseList().add(dopInfo);
				getBlackMet().setDirty();
				getProdTable().revalidate();
				getProdTable().repaint();
			}
			if(index== 5){
				getBlackMet().getCInList().add(dopInfo);
				getBlackMet().setDirty();
				getCInTable().revalidate();
				getCInTable().repaint();
			}
			if(index== 6){
				getBlackMet().getCOutList().add(dopInfo);
				getBlackMet().setDirty();
				getCOutTable().revalidate();
				getCOutTable().repaint();
			}
			if(index== 7){
				getBlackMet().getChangeList().add(dopInfo);
				getBlackMet().setDirty();
				getChangeTable().revalidate();
				getChangeTable().repaint();
			}
		}	
	}
	/**
	 * Runs the same fuel re-edit as a double-click. It works only on rows with P 1 that carry
	 * classifier data. A null result from FuelDialog keeps the old fuel, but calc() runs either
	 * way, and the table is repainted so the row's recalculated values show.
	 */
	private Action getShowEditDialogAction() {
		if(openCalcAction==null){
			openCalcAction = new MethodicsBaseAction("open_calc") {	
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e){ 				
					// The action is enabled only when a fuel classifier row is selected, but it
					// still reads the selected row directly. With no selection the row index is -1
					// and nothing is done.
					if(getCompTable().getSelectedRow()<0) return;
					// The row index is used directly in the model list, which assumes the table is
					// not sorted or filtered.
					DopInfo currentDopInfo = getBlackMet().getCompList().get(getCompTable().getSelectedRow());
					if(currentDopInfo.getP()==1 && currentDopInfo.isClassifierData()){
						Fuel f = FuelDialog.getFuelDialog(BlackMetPanel.this, currentDopInfo.getFuel());
						if(f!=null){
							currentDopInfo.setFuel(f);
						}
						calc();
						getCompTable().revalidate();
						getCompTable().repaint();
					}
				}
			};
			openCalcAction.setEnabled(false);
		}
		return openCalcAction;
	}
	// панель произведенной и потребляемой продукции
	private void addProdTab(GridBagConstraints c) {	
		// Built once. Index 3 sends picked classifier rows into the use list shown by this table.
		if(prodPanel==null){
			JToolBar dopInfoToolBar = new JToolBar();
			dopInfoToolBar.setFloatable(false);	
			dopInfoToolBar.add(getAddRecord(3));
			// Its delete action, unlike the shared getDelAction, moves the selection to a
			// remaining row after removal.
			dopInfoToolBar.add(getToolButton(getDelProdAction(),"Удаление"));

			prodPanel = createTablePanel("Производимая металлургическая продукция, сопутствующая продукция и отходы  ", 200, dopInfoToolBar,getProdTableScroll());
		}

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridwidth=4;
		calcPanel.add(prodPanel, c);
	}
	
	/**
	 * Column 0 edits through a combo of BlackMet.Source values and column 2 through a unit combo.
	 * The mouse listener gives classifier fuel rows a double-click shortcut to FuelDialog. The
	 * selection listener keeps the "Топливо" button enabled only for such rows.
	 */
	private JTableExt getCompTable() {
		if(compTable==null){
			compTable = createTable(getCompTableModel(), 40);	
			compTable.setCellSelectionEnabled(true);
			JComboBox<BlackMet.Source> combo = new JComboBox<>(BlackMet.Source.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			compTable.getColumnModel().getColumn(0).setCellEditor(editor);
			// JComboBox needs an array (or Vector), so the base unit list is copied entry by entry
			// into an array of the same size.
			FieldDim[] list = new FieldDim[FieldDims.getBaseList().size()];
			for(int i=0;i<list.length;i++)
				list[i] = FieldDims.getBaseList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);		
			compTable.getColumnModel().getColumn(2).setCellEditor(editorEI);		
			compTable.addMouseListener(new MouseListener(){
				@Override
				public void mouseClicked(MouseEvent e) {
					// The count of 2 separates a double-click from a single click. The empty-list
					// and selected-row checks keep get() from receiving an invalid index.
					if(e.getClickCount()==2 && getCompTableModel().getList().size()>0 && compTable.getSelectedRow()>=0){	
						DopInfo info = getCompTableModel().getList().get(compTable.getSelectedRow());				
						if(info.getP()==1 && info.isClassifierData()){
							Fuel f = FuelDialog.getFuelDialog(BlackMetPanel.this, info.getFuel());
							if(f!=null){
								info.setFuel(f);
							}
							calc();
							getCompTable().revalidate();
							getCompTable().repaint();}						
					}				
				}
				@Override
				public void mousePressed(MouseEvent e) {	
				}
				@Override
				public void mouseReleased(MouseEvent e) {	
				}
				@Override
				public void mouseEntered(MouseEvent e) {	
				}
				@Override
				public void mouseExited(MouseEvent e) {	
				}	
			});
			compTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {		
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Switches on the fuel button for rows with P 1 and the classifier flag, and
					// off for raw-material or manual rows.
					if(getCompTableModel().getList().size()>0 && compTable.getSelectedRow()>=0){
						DopInfo info = getCompTableModel().getList().get(compTable.getSelectedRow());
						getShowEditDialogAction().setEnabled(info.getP()==1 && info.isClassifierData());
					}					
				}
			});		
		}
		return compTable;
	}
	/**
	 * Same setup as the components table, but column 0 offers BlackMet.TypeProd values, and no
	 * double-click or selection handling is attached.
	 */
	private JTableExt getProdTable() {
		if(prodTable==null){
			prodTable = createTable(getProdTableModel(), 40);	
			prodTable.setCellSelectionEnabled(true);
			JComboBox<BlackMet.TypeProd> combo = new JComboBox<>(BlackMet.TypeProd.values());
			DefaultCellEditor editor = new DefaultCellEditor(combo);
			prodTable.getColumnModel().getColumn(0).setCellEditor(editor);
			FieldDim[] list = new FieldDim[FieldDims.getBaseList().size()];
			for(int i=0;i<list.length;i++)
				list[i] = FieldDims.getBaseList().get(i);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);		
			prodTable.getColumnModel().getColumn(2).setCellEditor(editorEI);		
		}
		return prodTable;			
	}
	/**
	 * The prType 1 tables have no type column, so the unit editor sits in column 1. It offers only
	 * the first two entries of FieldDims.getList(), not the base list used by the prType 0 tables.
	 */
	private JTableExt getCInTable() {
		if(cInTable==null){
			cInTable = createTable(getCInTableModel(), 40);	
			cInTable.setCellSelectionEnabled(true);
			FieldDim[] list = new FieldDim[2];
			list[0] = FieldDims.getList().get(0);
			list[1] = FieldDims.getList().get(1);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);		
			cInTable.getColumnModel().getColumn(1).setCellEditor(editorEI);		
		}
		return cInTable;
	}
	private JTableExt getCOutTable() {
		if(cOutTable==null){
			cOutTable = createTable(getCOutTableModel(), 40);	
			cOutTable.setCellSelectionEnabled(true);
			FieldDim[] list = new FieldDim[2];
			list[0] = FieldDims.getList().get(0);
			list[1] = FieldDims.getList().get(1);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);		
			cOutTable.getColumnModel().getColumn(1).setCellEditor(editorEI);		
		}
		return cOutTable;
	}
	private JTableExt getChangeTable() {
		if(changeTable==null){
			changeTable = createTable(getChangeTableModel(), 40);	
			changeTable.setCellSelectionEnabled(true);
			FieldDim[] list = new FieldDim[2];
			list[0] = FieldDims.getList().get(0);
			list[1] = FieldDims.getList().get(1);
			JComboBox<FieldDim> comboEI = new JComboBox<>(list);
			DefaultCellEditor editorEI = new DefaultCellEditor(comboEI);		
			changeTable.getColumnModel().getColumn(1).setCellEditor(editorEI);		
		}
		return changeTable;
	}
	/**
	 * The deleted row is looked up before the confirmation dialog and removed by object
	 * afterwards. After calc(), the selection moves up when the last row was deleted. For example,
	 * deleting index 2 of three rows leaves two, and since 2 ≥ 2 row 1 is selected; deleting index
	 * 0 of three leaves 0 < 2, so the selection is cleared.
	 */
	private Action getDelProdAction() {
		if(delUseAction==null){
			delUseAction = new MethodicsBaseAction("del_item") {	
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e){ 

					int index = getProdTable().getSelectedRow();
					
					if(index >=0){
						DopInfo selected = getBlackMet().getUseList().get(index);
						if(JOptionPane.showConfirmDialog(BlackMetPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
							getBlackMet().getUseList().remove(selected);

							// calc() runs before the table refresh so the emission field reflects
							// the removal.
							calc();
							getProdTable().revalidate();
							if(index>=(getBlackMet().getUseList().size()) && getBlackMet().getUseList().size()>0){
								index--;
								getProdTable().getSelectionModel().setSelectionInterval(index, index);
							}else
								getProdTable().clearSelection();
							getProdTable().revalidate();
						}
					}
				}
			};
		}
		return delUseAction;		
	}	
	private JScrollPane getProdTableScroll() {
		if(ProdScroll==null){
			ProdScroll = new JScrollPane();
			ProdScroll.setViewportView(getProdTable());
		}
		return ProdScroll;
	} 
	private BlackMetTableModel getProdTableModel() {
		if(prodTableModel==null)
			prodTableModel = new ProdTableModel();
		return prodTableModel;
	}
	private Component getCompTableScroll() {
		if(compScroll==null){
			compScroll = new JScrollPane();
			compScroll.setViewportView(getCompTable());
		}
		return compScroll;
	}
	private BlackMetTableModel getCompTableModel() {
		if(compTableModel==null)
			compTableModel = new CompTableModel();
		return compTableModel;
	}
	/**
	 * Follows the same confirm, remove, recalc and reselect sequence as the product delete,
	 * applied to the components list. Deleting the only row leaves size 0, which fails the size
	 * check, so the selection is cleared.
	 */
	private Action getDelCompAction() {
		if(delCompAction==null){
			delCompAction = new MethodicsBaseAction("del_item") {	
				private static final long serialVersionUID = 1L;
				@Override
				public void actionPerformed(ActionEvent e){ 
					
					int index = getCompTable().getSelectedRow();
					
					if(index >=0){
						  DopInfo selected = getBlackMet().getCompList().get(index);
						if(JOptionPane.showConfirmDialog(BlackMetPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
							getBlackMet().getCompList().remove(selected);
							
							calc();
							getCompTable().revalidate();
							if(index>=(getBlackMet().getCompList().size()) && getBlackMet().getCompList().size()>0){
								index--;
								getCompTable().getSelectionModel().setSelectionInterval(index, index);
							}else
								getCompTable().clearSelection();
							getCompTable().revalidate();
						}
					}
				}
			};
		}
		return delCompAction;		
	}
	
	/**
	 * Creates a new action on each call, bound to one table and its model. It removes by index
	 * from the model's BlackMet list, then recalcs. Unlike the two delete actions above, it always
	 * clears the selection instead of moving it to a neighbour.
	 */
	private Action getDelAction(final JTableExt table, final BlackMetTableModel model) {
		return new MethodicsBaseAction("del_item") {
			private static final long serialVersionUID = 1L;
			@Override
			public void actionPerformed(ActionEvent e){
				int index = table.getSelectedRow();
				if(index >=0 && JOptionPane.showConfirmDialog(BlackMetPanel.this, "Удалить запись ?", "Удаление", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
					model.getList().remove(index);
					calc();
					table.clearSelection();
					table.revalidate();
					table.repaint();
				}
			}
		};
	}
	
	/**
	 * Items 0 and 1 correspond to prType 0 and 1 in getCalcMetPanel and formCalcPage.
	 * addChoiceListener comes from the base class; the lambda gives it the current prType.
	 */
	private JComboBox<String> getProccessTypeBox() {
		if(proccessTypeBox==null){
			proccessTypeBox = new JComboBox<>();
			proccessTypeBox.addItem("для каждого металлугрического процесса на основе углеродного баланса");
			proccessTypeBox.addItem("от всех металлургических процессов в совокупности на основе углеродного баланса");
			addChoiceListener(proccessTypeBox, new PopupMenuListener() {	
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
				// The choice is applied when the popup closes, even if the user picked the same
				// item again. prType must be stored before getCalcMetPanel runs, because the
				// rebuild reads it to decide which tables to show.
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {	
					getBlackMet().setPrType(proccessTypeBox.getSelectedIndex());
					updateFields();
					getBlackMet().setDirty();
					calc();
					getCalcMetPanel();
				}
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			}, () -> getBlackMet().getPrType());
		}
		return proccessTypeBox;		
	}
	/**
	 * The help page is resolved relative to this class's package. Class.getResource returns null
	 * if blackmet.htm is not there.
	 */
	protected URL getHelpUrl() {
		return this.getClass().getResource("blackmet.htm");
		}
	/**
	 * Only the input selectors are refreshed here. The emission field is updated through calc().
	 */
	@Override
	protected void updateFields() {updateInFields();}	
	/**
	 * The base calculation runs first and the field is updated after it, so the field shows the
	 * value left by super.calc().
	 */
	@Override
	public void calc(){super.calc(); updateOutFields();
	}
	
	/**
	 * JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the item
	 * range. A stored prType other than 0 or 1, or a processIndex beyond PROCESS_LIST, therefore
	 * fails here.
	 */
	protected void updateInFields(){
		if(getBlackMet()!=null){
			getProccessTypeBox().setSelectedIndex(getBlackMet().getPrType());
			getMetProcessBox().setSelectedIndex(getBlackMet().getProcessIndex());
		}
	}
	/**
	 * Copies the model's getECO2 result into the read-only field as text.
	 */
	protected void updateOutFields(){
		if(getBlackMet()!=null){
			getMassCO2Field().setText(getBlackMet().getECO2().toString());
		}
	}
	// формирование листа строк для печати
	@Override
	protected List<PrintStr> formCalcPage(){	
		
		// Each section gets a header row numbered nStr and then two rows per entry, numbered
		// "nStr.k": quantity first, then carbon content. k is held as the string addStr, advanced
		// by parsing and adding one. For example, in prType 1 with two input rows, the rows are 1,
		// 1.1, 1.1, 1.2, 1.2. An empty output list gives only header 2, and the total row is
		// numbered 4.
		List<PrintStr> result = new ArrayList<>();
		String addStr;
		int nStr = 1;
		reportTitle = "Расчет выбросов парниковых газов от процессов черной металлургии ";
		String prodName = BlackMet.PROCESS_LIST[getBlackMet().getProcessIndex()];
		switch (getBlackMet().getPrType()) {
		// In prType 0, the components list is walked twice, raw material (P 0) then fuel (P 1).
		// The use list is then split into main products (P 0) and by-products and waste (P above
		// 0), giving four sections.
		case 0:
			reportTitle += " для каждого металлургических процесса ";
			addStr = String.valueOf(1);
			// углерод/сырье/топливо
			result.add(new PrintStr(nStr, "Используемое углеродосодержащее сырье", " ", " ", ""));
			for(DopInfo info:getBlackMet().getCompList() ){
				if(info.getP()==0){		
					result.add(new PrintStr(nStr+"."+addStr, "Расход "+info.getName()+" на производство "+info.getName(), "RMC<sub>"+addStr+",k,y</sub>", info.getKeiName(), String.valueOf(info.getM())));
					result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+"</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
					addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			}
			nStr += 1;
			addStr = String.valueOf(1);
			result.add(new PrintStr(nStr, "Используемое углеродосодержащее топливо", " ", " ", ""));
			for(DopInfo info:getBlackMet().getCompList() ){
				if(info.getP()==1){					
					result.add(new PrintStr(nStr+"."+addStr, "Расход "+info.getName()+" на производство "+info.getName(), "FC<sub>"+addStr+",k,y</sub>", info.getKeiName(), String.valueOf(info.getM())));
					result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+"</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
					addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			}
			nStr += 1;	
			addStr = String.valueOf(1);		// выход продукции
			result.add(new PrintStr(nStr, "Производимая металлургическая продукция", " ", " ", ""));	
			for(DopInfo info:getBlackMet().getUseList() ){
				if(info.getP()==0){		
					result.add(new PrintStr(nStr+"."+addStr, "Выход продукции "+info.getName(), "P<sub>"+addStr+",y</sub>", info.getKeiName(), String.valueOf(info.getM())));
					result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+"</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
					addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			}
			nStr += 1;
			result.add(new PrintStr(nStr, "Сопутствующая продукция и отходы", " ", " ", ""));	
			for(DopInfo info:getBlackMet().getUseList() ){
				if(info.getP()>0){		
					// P 1 prints as "продукции"; any larger P prints as "отхода".
					result.add(new PrintStr(nStr+"."+addStr, "Выход "+(info.getP()==1?"продукции ":"отхода ")+info.getName(), "P<sub>"+addStr+",y</sub>", info.getKeiName(), String.valueOf(info.getM())));
					result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+"</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
					addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			}	
			nStr += 1;
			break;
		// In prType 1, the three lists are printed in full with no filtering by P, each in its own
		// section with the counter reset to 1.
		case 1:
			reportTitle += " для всех металлургических процесса ";
			addStr = String.valueOf(1);
			result.add(new PrintStr(nStr, "Углеродосодержащий русурс поступивший на вход производства ", " ", " ", ""));	
			for(DopInfo info:getBlackMet().getCInList() ){					
				result.add(new PrintStr(nStr+"."+addStr, "Количество "+info.getName(), "M<sub>вход,"+addStr+",y</sub>", info.getKeiName(), String.valueOf(info.getM())));
				result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+",y</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
				addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			
			nStr += 1;
			addStr = String.valueOf(1);
			result.add(new PrintStr(nStr, "Углеродсодержащие ресурсы, выведенные за пределы металлургического производства", " ", " ", ""));
			for(DopInfo info:getBlackMet().getCOutList() ){					
				result.add(new PrintStr(nStr+"."+addStr, "Количество выведенного "+info.getName(), "M<sub>выход,"+addStr+",y</sub>", info.getKeiName(), String.valueOf(info.getM())));
				result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+",y</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
				addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			nStr += 1;
			
			addStr = String.valueOf(1);
			result.add(new PrintStr(nStr, "Изменение запаса углеродсодержащего ресурса", " ", " ", ""));
			for(DopInfo info:getBlackMet().getChangeList() ){					
				result.add(new PrintStr(nStr+"."+addStr, "Изменение запаса "+info.getName(), "&Delta;M<sub>запас,"+addStr+",y</sub>", info.getKeiName(), String.valueOf(info.getM())));
				result.add(new PrintStr(nStr+"."+addStr, "Содержание углерода в "+info.getName(), "W<sub>C,"+addStr+",y</sub>", "т С/"+info.getKeiName(), String.valueOf(info.getW())));
				addStr = String.valueOf(Integer.parseInt(addStr)+1);}	
			nStr += 1;
			break;
		default:
			break;
		}
		
		// The post-increment uses the current nStr, so the total row is numbered 5 after prType 0,
		// 4 after prType 1 and 1 for any other type.
		result.add(new PrintStr(nStr++, "Масса выбросов CO<sub>2</sub>", "E<sub>CO2,y</sub>", "т CO<sub>2</sub>", String.valueOf(getBlackMet().getECO2())));
		
		return result;
	}
	
	
	
	/**
	 * Base for the five table models. Row count and cell values are read from the list returned by
	 * getList on every call, so a table reflects list changes after revalidate and repaint. Every
	 * setValueAt here and in the subclasses marks the model dirty and runs calc(), so each
	 * committed edit refreshes the emission field. Each subclass overrides the cell methods with
	 * its own column layout.
	 */
	private abstract class BlackMetTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel {
		
		private static final int COLUMN_NAME = 0    ;
		private static final int COLUMN_VOL = 1    ;
		private static final int COLUMN_W = 2    ;
		private final int[] COLUMN_WIDTHS = new int[] {-1, 200, 200};
		private String[] COLUMN_TIPS = new String[0];
		
		public String[] columnTitles;

		private static final long serialVersionUID = 1L;
		private static final int COLUMNS_COUNT = 3  ;

		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}
		/**
		 * The default does nothing, so getColumnTitles returns null unless a subclass fills
		 * columnTitles.
		 */
		public void formColumnTitles(){};
		public String[] getColumnTitles() {
			if(columnTitles==null){formColumnTitles();}
			return columnTitles;
		}
		public String ei = "";
		/**
		 * Stores the unit text and rebuilds the titles through formColumnTitles.
		 */
		public void setEI(String nei) {
			ei = nei;
			formColumnTitles();
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public abstract List<DopInfo> getList();
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			// Rows past the end of the list, or null entries, yield null instead of throwing.
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					case COLUMN_NAME: return info.getName();
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_NAME: return String.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return true;
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				case COLUMN_VOL:dopInfo.setM((Double) aValue); break;
				case COLUMN_W:dopInfo.setW((Double) aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}	
	}
	
	/**
	 * Five columns over BlackMet.getCompList: source, name, unit, consumption and carbon content.
	 * Source is not a stored field; it is derived from P.
	 */
	private class CompTableModel extends BlackMetTableModel{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_SOURCE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private String[] COLUMN_TIPS ={"Тип источника углеводорода", 
				"Наименование используемового углеводородного сырья и топлива", 
				"Единицы измерения расходы", 
				"Расход на производство продукции за период", 
				"Содержание углерода в углеводородном сырье"};
		
		@Override
		public void formColumnTitles() {
			// The array is created on the first call and refilled on later ones. It is this
			// class's own columnTitles field, which hides the inherited one and is the one used by
			// the getColumnTitles below.
			if(columnTitles==null){columnTitles= new String[5];}
			columnTitles[COLUMN_SOURCE] = "<html>источник углеводорода</html>";
			columnTitles[COLUMN_NAME] = "<html>Наименование</html>";
			columnTitles[COLUMN_EI] = "<html>Ед.изм.</html>";
			columnTitles[COLUMN_VOL] = "<html>Расход на производство,<br> (RMC<sub>i,k,y</sub>/FC<sub>j,k,y</sub>) </html>";
			columnTitles[COLUMN_W] = "<html>Содержание углерода,<br> т C/ед (W<sub>C,i,y</sub>/W<sub>C,j,y</sub>) </html>";
		}
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getCompList();
		}
		private final int[] COLUMN_WIDTHS = new int[] {150, -1, 50, 200, 200};
		/**
		 * This declaration hides the base class's columnTitles, so only this class's methods see
		 * the titles built here.
		 */
		public String[] columnTitles;

		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}

		@Override
		public String[] getColumnTitles() {
			if(columnTitles==null){formColumnTitles();}
			return columnTitles;
		}
		@Override
		public void setEI(String nei) {
			ei = nei;
			formColumnTitles();
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					// P 0 shows as сырье and any other P shows as топливо. setValueAt maps back to
					// 0 for сырье and 1 otherwise.
					case COLUMN_SOURCE: return info.getP()==0?BlackMet.Source.сырье:BlackMet.Source.топливо;
					case COLUMN_NAME: return info.getName();
					// The unit is stored as a kind code and shown by name through
					// FieldDims.findName. An edit stores the getKind of the FieldDim chosen in the
					// column 2 combo.
					case COLUMN_EI: return FieldDims.findName(info.getKei(), 0);
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_SOURCE: return BlackMet.Source.class;
			case COLUMN_NAME: return String.class;
			case COLUMN_EI: return FieldDim.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Manual rows are fully editable. A classifier fuel row stays editable only until a Fuel
		 * is attached; after that, every cell is locked and changes go through FuelDialog. A
		 * classifier raw-material row (P 0), such as one added via "Табличные данные: сырье",
		 * accepts input only in the consumption column.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(!dopInfo.isClassifierData()) return true;
			if(dopInfo.getP()==1){
				if(dopInfo.getFuel()==null) return true;
				else
					return false;
			}
			else if(dopInfo.getP()==0){
				if(columnIndex==COLUMN_VOL) return true;
				else
					return false;
			}
				
			else
				return false;	
		}
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				case COLUMN_SOURCE: dopInfo.setP((BlackMet.Source) aValue==BlackMet.Source.сырье?0:1); break;
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				case COLUMN_EI: dopInfo.setKei(((FieldDim)aValue).getKind()); break;
				case COLUMN_VOL: dopInfo.setM((Double) aValue); break;
				case COLUMN_W: dopInfo.setW( (Double)aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}
		@Override
		public boolean checkValue(int row, int column, Object value) {				
				return true;
		}
	}
	/**
	 * Five columns over BlackMet.getUseList: product type, name, unit, output and carbon content.
	 * Its titles come from the fixed COLUMN_NAMES, so the empty formColumnTitles is never needed.
	 */
	private class ProdTableModel extends BlackMetTableModel{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_TYPE = 0;
		private static final int COLUMN_NAME = 1;
		private static final int COLUMN_EI = 2;
		private static final int COLUMN_VOL = 3;
		private static final int COLUMN_W = 4;
		private static final int COLUMNS_COUNT = 5;
		private final int[] COLUMN_WIDTHS = new int[] {150, -1, 50, 200, 200};
		private String[] COLUMN_TIPS ={"Вид продуции", 
				"Наименование металлургической и сопутствующей продукции, отходов", 
				"Единицы измерения",
				"Выход продукции за период", 
				"Содержание углерода в продукте"};
		
		private String[] COLUMN_NAMES ={"Вид продукции", 					
				"Наименование продукции и ресурсов",
				"Ед.изм.",
				"<html>Выход продукта за период,<br> (P<sub>k,y</sub>/SP<sub>l,k,y</sub>) </html>",
				"<html>Содержание углерода в продукте,<br> т C/ед (W<sub>C,k,y</sub>/W<sub>C,l,y</sub>) </html>"};
		
		@Override
		public void formColumnTitles() {
		}
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getUseList();
		}

		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					// The type is the TypeProd constant whose ordinal equals P; for example, P 2
					// shows the third constant. A P outside the enum range throws
					// ArrayIndexOutOfBoundsException.
					case COLUMN_TYPE: return BlackMet.TypeProd.values()[info.getP()];
					case COLUMN_NAME: return info.getName();
					case COLUMN_EI: return FieldDims.findName(info.getKei(), 0);
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}
		@Override
		@SuppressWarnings("rawtypes")
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_TYPE: return BlackMet.TypeProd.class;
			case COLUMN_NAME: return String.class;
			case COLUMN_EI: return FieldDim.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}

		/**
		 * Manual rows are fully editable. Classifier rows accept input only in the output column,
		 * so their name and carbon content stay as the classifier supplied them.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(!dopInfo.isClassifierData()) return true;
			if(columnIndex==COLUMN_VOL) return true;
			else
				return false;						
		}	
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				// The chosen enum's ordinal is stored back as P, which formCalcPage later reads to
				// place the row among main or by-products.
				case COLUMN_TYPE: dopInfo.setP(((BlackMet.TypeProd) aValue).ordinal()); break;
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				case COLUMN_EI: dopInfo.setKei(((FieldDim)aValue).getKind()); break;
				case COLUMN_VOL: dopInfo.setM((Double) aValue); break;
				case COLUMN_W: dopInfo.setW( (Double)aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}
		@Override
		public boolean checkValue(int row, int column, Object value) {				
				return true;
		}
	}
	/**
	 * Four columns over BlackMet.getCInList: name, unit, quantity and carbon content.
	 * isCellEditable is not overridden, so the base rule applies and every cell is editable,
	 * classifier rows included.
	 */
	private class CInTableModel extends BlackMetTableModel{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_W = 3;
		private static final int COLUMNS_COUNT = 4;
		private final int[] COLUMN_WIDTHS = new int[] {-1, 50, 200, 200};
		private String[] COLUMN_TIPS ={"Наименование углеродосодержащего ресурса", 
				"Единицы измерения расходы", 
				"Количество углеродсодержащего ресурса (кроме биомассы), поступившего на вход металлургического производства (предприятия) за периода у, т или тыс.м3", 
				"Содержание углерода в углеродсодержащем ресурсе, поступившем на вход металлургического производства, т С/т или т C/тыс.м3"};

		private String[] COLUMN_NAMES ={"<html>Наименование</html>", 
				"<html>Ед.изм.</html>",
				"<html>Количество<br>(М<sub>вход,i,y</sub>)</html>",
				"<html>Содержание углерода<br>W<sub>C,i,y</sub></html>"
		};
		
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getCInList();
		}

		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					case COLUMN_NAME: return info.getName();
					case COLUMN_EI: return FieldDims.findName(info.getKei(), 0);
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_NAME: return String.class;
			case COLUMN_EI: return FieldDim.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				// The unit editor set up in getCInTable supplies a FieldDim; its kind code is what
				// gets stored.
				case COLUMN_EI: dopInfo.setKei(((FieldDim)aValue).getKind()); break;
				case COLUMN_VOL: dopInfo.setM((Double) aValue); break;
				case COLUMN_W: dopInfo.setW( (Double)aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}
		
		@Override
		public boolean checkValue(int row, int column, Object value) {				
				return true;
		}
	}
	/**
	 * Same four-column layout and editability as the input model, over BlackMet.getCOutList. These
	 * rows feed the second prType 1 section of the printout.
	 */
	private class COutTableModel extends BlackMetTableModel{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_W = 3;
		private static final int COLUMNS_COUNT = 4;
		private final int[] COLUMN_WIDTHS = new int[] {-1, 50, 200, 200};
		private String[] COLUMN_TIPS ={"Наименование углеродосодержащего ресурса", 
				"Единицы измерения расходы", 
				"Количество углеродсодержащего ресурса (кроме биомассы), выведенного за пределы металлургического производства (предприятия), в том числе в виде горючих газов за период, т или тыс.м3", 
				"Содержание углерода в углеродсодержащем ресурсе, выведенном за пределы металлургического производства (предприятия), т С/т или т С/тыс.м3"};

		private String[] COLUMN_NAMES ={"<html>Наименование</html>", 
				"<html>Ед.изм.</html>",
				"<html>Количество выведенного<br>(М<sub>выход,j,y</sub>)</html>",
				"<html>Содержание углерода<br>W<sub>C,j,y</sub></html>"
		};
		
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getCOutList();
		}

		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					case COLUMN_NAME: return info.getName();
					case COLUMN_EI: return FieldDims.findName(info.getKei(), 0);
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_NAME: return String.class;
			case COLUMN_EI: return FieldDim.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				case COLUMN_EI: dopInfo.setKei(((FieldDim)aValue).getKind()); break;
				case COLUMN_VOL: dopInfo.setM((Double) aValue); break;
				case COLUMN_W: dopInfo.setW( (Double)aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}
		
		@Override
		public boolean checkValue(int row, int column, Object value) {				
				return true;
		}
	}
	/**
	 * Same four-column layout and editability as the input model, over BlackMet.getChangeList. The
	 * quantity column holds the change in stock and feeds the third prType 1 section.
	 */
	private class ChangeTableModel extends BlackMetTableModel{
		private static final long serialVersionUID = 1L;
		
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_EI = 1;
		private static final int COLUMN_VOL = 2;
		private static final int COLUMN_W = 3;
		private static final int COLUMNS_COUNT = 4;
		private final int[] COLUMN_WIDTHS = new int[] {-1, 50, 200, 200};
		private String[] COLUMN_TIPS ={"Наименование углеродосодержащего ресурса", 
				"Единицы измерения расходы", 
				"Изменение запаса углеродсодержащего ресурса (кроме биомассы) на металлургическом производстве (предприятии) за период у, т или тыс.м3", 
				"Содержание углерода в углеродсодержащем ресурсе, имевшегося в запасе на металлургическом производстве (предприятии) на начало и/или на конец периода, т С/т или т С/тыс.м3"};

		private String[] COLUMN_NAMES ={"<html>Наименование</html>", 
				"<html>Ед.изм.</html>",
				"<html>Изменение запаса<br>(ΔМ<sub>запас,k,y</sub>)</html>",
				"<html>Содержание углерода<br>W<sub>C,k,y</sub></html>"
		};
		
		@Override
		public int getColumnCount() {return COLUMNS_COUNT;}
		@Override
		public List<DopInfo> getList() {
			return getBlackMet().getChangeList();
		}

		@Override
		public int[] getColumnWidths() {return COLUMN_WIDTHS;}
		@Override
		public String[] getColumnTips() {return COLUMN_TIPS;}
		@Override
		public String[] getColumnTitles() {
			return COLUMN_NAMES;
		}
		@Override
		public int getRowCount() {return getList().size();}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<DopInfo> list = getList();
			if(list!=null && list.size()>rowIndex){
				DopInfo info = getList().get(rowIndex);
				if(info!=null)
					switch(columnIndex) {
					case COLUMN_NAME: return info.getName();
					case COLUMN_EI: return FieldDims.findName(info.getKei(), 0);
					case COLUMN_VOL: return info.getMD();
					case COLUMN_W: return info.getWD();
					}
			}
			return null;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_NAME: return String.class;
			case COLUMN_EI: return FieldDim.class;
			case COLUMN_VOL: case COLUMN_W:  return Double.class;
			default: return Object.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			return getColumnTitles()[column];
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DopInfo dopInfo = getList().get(rowIndex);
			if(dopInfo!=null){
				switch(columnIndex) {
				case COLUMN_NAME: dopInfo.setName((String) aValue); break;
				case COLUMN_EI: dopInfo.setKei(((FieldDim)aValue).getKind()); break;
				case COLUMN_VOL: dopInfo.setM((Double) aValue); break;
				case COLUMN_W: dopInfo.setW( (Double)aValue); break;
				}					
			}
			getBlackMet().setDirty();
			calc();
		}
		
		@Override
		public boolean checkValue(int row, int column, Object value) {				
				return true;
		}
	}
	/**
	 * The mode is ignored; the layout depends only on prType and the stored lists.
	 */
	@Override
	public void setCalcMode(int mode) {
	}
}
