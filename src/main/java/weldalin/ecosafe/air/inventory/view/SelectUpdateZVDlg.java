/*
 * Builds a dialog in which the user decides, for each air pollutant, how a source's stored
 * emission data is updated from newly computed values. The inner pane merges the unit's existing
 * pollutants with the computed list into PollutantExt rows, each carrying a state. It shows them
 * in a sortable table whose old and new emission cells are coloured by that state. The user
 * changes one row's state with its check box, or all rows through the legend boxes, and may set a
 * record date. getSelectedList then returns the whole merged list with its states.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.Propertys;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.view.ReferenceDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.PollutantExt;
import weldalin.ecosafe.air.inventory.PollutantsUnit;
import weldalin.ecosafe.air.inventory.SelectPollutantState;

import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.Date;
import and.swing.DateCellEditor;
import and.swing.GroupableTableHeader;
import and.swing.JSortedTable;
import and.swing.TristateCheckBox;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Outer dialog: the constructors store the two input lists, then initialize builds the pane from
 * them, adds the date editor and groups the header columns.
 */
public class SelectUpdateZVDlg extends ReferenceDlg<IPollutantAir> {

	private static final String TITLE = "Выбор веществ для переноса в данные источника выделения";
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by a new pane on every initialize call; getReferencePane and getSelectedList both
	 * read this field.
	 */
	private SelectUpdateZVPane referencePane;
	/**
	 * Inputs kept by the constructors only so that initialize can pass them to the pane.
	 */
	private PollutantsUnit em;
	private List<IPollutantAir> sList;
	/**
	 * Table pane that owns the merged row list, its model, the coloured table and the legend and
	 * count panels under it.
	 */
	public class SelectUpdateZVPane extends ReferencePanel<IPollutantAir>{
		
		private static final long serialVersionUID = 1L;
		private AbstractSortedModel<IPollutantAir> model;
		/**
		 * These shadow the outer em and sList with the same references, so code inside the pane
		 * reads its own copies.
		 */
		private PollutantsUnit em;
		private List<IPollutantAir> sList;
        /**
         * Merged rows; the model's getList returns this list itself, and the legend handlers and
         * getSelectedList use it too, so all of them see the same objects.
         */
        public List<IPollutantAir> pollList;
        private JPanel legendPanel;
        private JPanel infoPanel;
        

		private JPanel checkPanel;
		
		/**
		 * formData runs before initialize so the list the model serves is already filled when
		 * initialize runs.
		 */
		public SelectUpdateZVPane(PollutantsUnit em, List<IPollutantAir> sList){
		    this.em = em;
		    this.sList = sList;
		    formData();
		    initialize();
		    // The legend and the count check box sit together below the table, with the legend in
		    // the centre and the check box to the east.
		    getBottomPanel().add(getInfoPanel(), BorderLayout.SOUTH);
		    getDelAction().setEnabled(true);
		}

        /**
         * Built once and reused on later calls.
         */
        private JPanel getInfoPanel() {
            if (infoPanel == null) {
                infoPanel = new JPanel(new BorderLayout());
                infoPanel.add(getLegendPanel(),BorderLayout.CENTER);
                infoPanel.add(getCheckPanel(),BorderLayout.EAST);
            }
            return infoPanel;
        }
        
		/**
		 * Lazily creates the check box whose value is kept in the outer useCountEmission; it is
		 * only stored here and read back by the caller through isCheckCountEmission.
		 */
		private JPanel getCheckPanel() {
	        if (checkPanel == null){
	            checkPanel = new JPanel(new FlowLayout());
	            JCheckBox item = new JCheckBox("Учитывать количество ИВ ");
                item.setToolTipText("<html>При установленной отметке данных интерпретируются как выбросы одного источника выделения,<p> при снятой - как суммарный выброс нескольких источников выделения</html>");
                // Starts checked to agree with the initial true value of useCountEmission.
                item.setSelected(true);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        useCountEmission = ((JCheckBox)e.getSource()).isSelected();
                    }
                });
	            checkPanel.add(item);
	        }
	        return checkPanel;
	    }

        /**
         * Lazily creates the three legend boxes. Each box is drawn in the selection state its
         * label stands for, and a click on it applies that one state to every row.
         */
        private JPanel getLegendPanel() {
            if (legendPanel == null){
                legendPanel = new JPanel(new FlowLayout());
                
                TristateCheckBox item = new TristateCheckBox("Удалить ЗВ");
                item.setSelectionState(0);
                item.setToolTipText("Данные о ЗВ будут удалены. При клике по этому элементу, всем ЗВ будет установлен данный режим");
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((TristateCheckBox)e.getSource()).setSelectionState(1);
                        // Sets the state objects of every row directly, without going through
                        // setValueAt.
                        for (IPollutantAir item : pollList)
                            ((PollutantExt)item).getState().setState(SelectPollutantState.State.Delete);
                        // The change happens in the row objects rather than through the model, so
                        // the table is revalidated and repainted here to recolour the cells.
                        getTable().revalidate();
                        getTable().repaint();
                    }
                });
                legendPanel.add(item);
                item = new TristateCheckBox("Пропустить ЗВ");
                item.setSelectionState(1);
                item.setToolTipText("Данные о ЗВ останутся без изменения. При клике по этому элементу, всем ЗВ будет установлен данный режим");
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((TristateCheckBox)e.getSource()).setSelectionState(0);
                        for (IPollutantAir item : pollList)
                            ((PollutantExt)item).getState().setState(SelectPollutantState.State.Ignore);
                        getTable().revalidate();
                        getTable().repaint();
                    }
                });
                legendPanel.add(item);
                item = new TristateCheckBox("Заполнить ЗВ");
                item.setSelectionState(2);
                item.setToolTipText("Данные о ЗВ заполнятся данными из расчетной методике. При клике по этому элементу, всем ЗВ будет установлен данный режим");
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((TristateCheckBox)e.getSource()).setSelectionState(2);
                        for (IPollutantAir item : pollList)
                            ((PollutantExt)item).getState().setState(SelectPollutantState.State.Fill);
                        getTable().revalidate();
                        getTable().repaint();
                    }
                });
                legendPanel.add(item);
            }
            return legendPanel;
        }
        
		/**
		 * Fills pollList in three passes: first copies the unit's pollutants, then merges the
		 * computed list by code, then marks rows that have no data on either side. Each later pass
		 * may override the state that an earlier pass set.
		 */
		private void formData(){
		    pollList = new ArrayList<IPollutantAir>();
		    //загрязнения организации по данным установки
            for (IPollutantAir e : em.getPollutants()){
                PollutantExt poll = new PollutantExt(e.getCode(), e.getName());
                poll.setEmissionS(e.getEmissionS());
                poll.setEmissionY(e.getEmissionY());
                poll.setControlPeriod(e.getControlPeriod());
                // The cast requires every element of em.getPollutants() to be a PollutantAir.
                poll.setLastControlDate(((PollutantAir)e).getLastControlDate());
                poll.getState().setState(SelectPollutantState.State.Ignore);
                pollList.add(poll);
            }
            //загрязнения действующей методики
            for (IPollutantAir e : sList){
                PollutantExt ce = null;
                // Linear search that stops at the first row with the same code. If the unit list
                // repeats a code, only its first copy is updated. If the computed list repeats a
                // code, its last entry's values win.
                for (IPollutantAir i : pollList){
                    PollutantExt item = (PollutantExt) i;
                    if (item.getCode() == e.getCode()){
                        ce = item;
                        break;
                    }
                }
                // Rows created here get only code, name and control period; their old emission
                // values are never set in this method.
                if (ce == null){
                    ce = new PollutantExt(e.getCode(), e.getName());
                    ce.setControlPeriod(e.getControlPeriod());
                    pollList.add(ce);
                }
                ce.getState().setState(SelectPollutantState.State.Fill);
                ce.setEmissionS_new(e.getEmissionS());
                ce.setEmissionY_new(e.getEmissionY());
            }
            //удаляем все пустые данные
            for (IPollutantAir item : pollList){
                PollutantExt poll = (PollutantExt)item;
                if (poll.getEmissionY() == 0&& poll.getEmissionS() == 0&& poll.getEmissionS_new() == 0&& poll.getEmissionY_new() == 0){
                    poll.getState().setState(SelectPollutantState.State.Delete);
                }
            }
		}

		/**
		 * Creates the table with a prepareRenderer override that recolours cells by row state and
		 * control period, adds the find action, column widths, selection and key handling, and the
		 * state column's renderer and editor.
		 */
		protected JSortedTable createTable(){
			JSortedTable table = new JSortedTable(getTableModel()){
	            @Override
	            public Component prepareRenderer(TableCellRenderer renderer,int row, int column) {
	                Component result = super.prepareRenderer(renderer, row, column);
                    int selRow = getSelectedRow();
                    int selCol = getSelectedColumn();
	                // A cell counts as selected if it is the lead selected cell or part of the
	                // selection; selected cells keep the selection colours that
	                // super.prepareRenderer gave them.
	                boolean isSelected = (row == selRow && column == selCol || isCellSelected(row, column));
	                
	                // The row object is read from pollList at the index the table passes in.
	                PollutantExt poll = (PollutantExt) SelectUpdateZVPane.this.getTableModel().getList().get(row);
                    if (!isSelected)
                        switch (column){
                            case COLUMN_CONTROLPERIOD:
                                // Results 1, 2 and 3 give the table background, yellow and red;
                                // any other result leaves the colour set by super.prepareRenderer.
                                int i = ((PollutantAir)poll).checkControlPeriod();
                                switch (i){
                                    case 1:
                                        result.setBackground(getBackground());
                                        break;
                                    case 2:
                                        result.setBackground(Color.yellow);
                                        break;
                                    case 3:
                                        result.setBackground(Color.red);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case COLUMN_EMISSION_OLD :
                            case COLUMN_EMISSIONT_OLD:
                                // Old value cells: ordinal 0 is red, 1 green, 2 the system control
                                // colour.
                                switch(poll.getState().getStateOrdinal()){
                                    case 0:
                                        result.setBackground(Color.red);
                                        break;
                                    case 1:
                                        result.setBackground(Color.green);
                                        break;
                                    case 2:
                                        result.setBackground(java.awt.SystemColor.control);
                                        break;
                                }
                                break;
                            case COLUMN_EMISSION_NEW :
                            
                            case COLUMN_EMISSIONT_NEW:
                                // New value cells mirror the old ones: ordinal 0 is still red, but
                                // 1 and 2 swap, so 1 is the control colour and 2 green. Every row
                                // therefore has exactly one green side unless its ordinal is 0.
                                switch(poll.getState().getStateOrdinal()){
                                    case 0:
                                        result.setBackground(Color.red);
                                        break;
                                    case 1:
                                        result.setBackground(java.awt.SystemColor.control);
                                        break;
                                    case 2:
                                        result.setBackground(Color.green);
                                        break;
                                }
                                break;
                                
                            default:
                                // The remaining columns are 0 to 3 and 10. With isCellEditable,
                                // columns 0 and 10 get the table background and columns 1, 2 and 3
                                // get the control colour.
                                if (isCellEditable(row, column))
                                    result.setBackground(getBackground());
                                else
                                    result.setBackground(java.awt.SystemColor.control);
                                break;
                        }
	                    

	                return result;
	            }
	        };
            table.addAction(getFindAction());
			int[] w = getColumnWidths();
			// Widths are applied only when getColumnWidths returns an array.
			if (w != null)
				table.setColumnWidths(w);
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					tableSelectionChange();
			    }
			});
		    // Escape hides the window that holds the pane, and Ctrl+Enter runs the select action
		    // with a null event. Both consume the key only when they handle it.
		    table.addKeyListener(new KeyAdapter(){
			        public void keyPressed(KeyEvent e){
			            if (e.getKeyCode() == KeyEvent.VK_ESCAPE){
			                e.consume();
			                Window w = javax.swing.SwingUtilities.getWindowAncestor(SelectUpdateZVPane.this);
			                if (w != null) w.setVisible(false);
			            }
			            else if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()){
				                    // Without a select action, Ctrl+Enter is not consumed and goes
				                    // on to the table's normal handling.
				                    if (getSelectAction() != null){
				                    	e.consume();
				                        getSelectAction().actionPerformed(null);
				                    }
		            	}
			        }
			    });
			        
		    // getColumnClass returns SelectPollutantState for column 0, so this renderer and
		    // editor apply only to the state column.
		    table.setDefaultRenderer(SelectPollutantState.class, new SelectPollutantStateRenderer());
		    table.setDefaultEditor(SelectPollutantState.class, new SelectPollutantStateEditor());
			return table;
		}

		protected  int[] getColumnWidths(){
			return COLUMN_WIDTHS;
		}

		/**
		 * Builds the model once. It has no row storage of its own and reads every value from
		 * pollList at call time.
		 */
		protected AbstractSortedModel<IPollutantAir> getTableModel() {
			if (model == null){
				model = new AbstractSortedModel<IPollutantAir>() {
	                private static final long serialVersionUID = 1L;
	                private Propertys controlPeriods;
	                @Override
	                public List<IPollutantAir> getList() {
	                    return pollList;
	                }

	                /*
	                 * (non-Javadoc)
	                 *
	                 * @see javax.swing.table.TableModel#getColumnClass(int)
	                 */
	                @Override
	                public Class<?> getColumnClass(int columnIndex) {
	                    // The class returned here chooses the renderer and editor:
	                    // SelectPollutantState columns use the pane's tristate pair, and Date
	                    // columns use the DateCellEditor that the dialog installs.
	                    switch (columnIndex) {
	                        case COLUMN_SELECT: 
	                            return SelectPollutantState.class;
	                        case COLUMN_KODZV:
	                        case COLUMN_CONTROLPERIODN:
	                            return Integer.class;
	                        case COLUMN_NAMEZV:
	                        case COLUMN_CONTROLPERIOD:
	                            return String.class;
	                        case COLUMN_EMISSION_OLD: 
	                        case COLUMN_EMISSIONT_OLD: 
	                        case COLUMN_EMISSION_NEW:
	                        case COLUMN_EMISSIONT_NEW:
	                            return Double.class;
	                        case COLUMN_NEW_DATE: 
	                        case COLUMN_OLD_DATE: 
	                            return Date.class;
	                        default:
	                            return null;
	                    }
	                }

	                /*
	                 * (non-Javadoc)
	                 *
	                 * @see javax.swing.table.TableModel#getColumnCount()
	                 */
	                @Override
	                public int getColumnCount() {
	                    return COLUMNS_COUNT;
	                }

	                /*
	                 * (non-Javadoc)
	                 *
	                 * @see javax.swing.table.TableModel#getColumnName(int)
	                 */
	                @Override
	                public String getColumnName(int columnIndex) {
	                    return COLUMN_NAMES[columnIndex];
	                }

	                /*
	                 * (non-Javadoc)
	                 *
	                 * @see javax.swing.table.TableModel#getRowCount()
	                 */
	                @Override
	                public int getRowCount() {
	                    // Follows pollList's size at call time, so rows added to or removed from
	                    // the list change the count without rebuilding the model.
	                    return getList().size();
	                }

	                /*
	                 * (non-Javadoc)
	                 *
	                 * @see javax.swing.table.TableModel#getValueAt(int, int)
	                 */
	                @Override
	                public Object getValueAt(int rowIndex, int columnIndex) {
	                    PollutantExt poll = (PollutantExt) getList().get(rowIndex);
	                    switch (columnIndex) {
	                        case COLUMN_SELECT:
	                            return poll.getState();
	                        case COLUMN_KODZV:
	                            return poll.getCode();
	                        case COLUMN_NAMEZV:
	                            return poll.getName();
	                        case COLUMN_CONTROLPERIODN:
	                            // A row without a control period shows 0 here and an empty string
	                            // in the next column, so the renderer never sees null in these
	                            // columns.
	                            return poll.getControlPeriod() != null ? poll.getControlPeriod().getN() : 0;
	                        case COLUMN_CONTROLPERIOD:
	                            return poll.getControlPeriod() != null ? poll.getControlPeriod().getPeriodName() : "";
	                        case COLUMN_EMISSION_OLD: 
	                            return poll.getEmissionS();
	                        case COLUMN_EMISSIONT_OLD: 
	                            return poll.getEmissionY();
	                        case COLUMN_OLD_DATE: 
	                            return poll.getLastControlDate();
	                        case COLUMN_EMISSION_NEW:
	                            return poll.getEmissionS_new();
	                        case COLUMN_EMISSIONT_NEW:
	                            return poll.getEmissionY_new();
	                        case COLUMN_NEW_DATE: 
	                            return poll.getNewDate();
	                        default:
	                            return null;
	                    }
	                }
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        // Only the state column and the new date column accept edits. The old
                        // values, new values and control data are read-only in the table.
                        if (columnIndex != COLUMN_SELECT && columnIndex != COLUMN_NEW_DATE)
                            return false;
                        return true;
                    }

                    @Override
                    public void setValueAt(Object e, int rowIndex, int columnIndex) {
                        PollutantExt poll = (PollutantExt)getList().get(rowIndex);
                        if (poll != null)
                            switch (columnIndex){
                                case COLUMN_SELECT:
                                    // The passed value is ignored; each committed edit moves the
                                    // state one step forward through nextState.
                                    poll .getState().nextState();
                                    break;
                                case COLUMN_NEW_DATE: 
                                    // The new value must be a non-null java.util.Date. Its
                                    // milliseconds are copied into a new Date of the table's own
                                    // type, so the row never holds the editor's object.
                                    Date newDate = new Date();
                                    newDate.setTime(((java.util.Date)e).getTime());
                                    poll.setNewDate(newDate);
                                    break;
                            }
                    }
	            };
			}
			return model;
		}

        
    }
	/**
	 * Starts true and is changed only by the count check box in the pane's bottom panel.
	 */
	private boolean useCountEmission = true;
	
	
	private boolean ok;
	/**
	 * em and sList are stored before initialize is called, because initialize builds the pane from
	 * them. Both constructors then size the window to 1000 by 460, centre it and enable the select
	 * action.
	 */
	public SelectUpdateZVDlg(Dialog owner, PollutantsUnit em, List<IPollutantAir> pollList) {
		super(owner, TITLE);
		this.em = em;
		this.sList = pollList;
		initialize();
		setSize(1000,460);
		Utils.screenCenter(this);
		getSelectAction().setEnabled(true);
	}

	public SelectUpdateZVDlg(Frame owner, PollutantsUnit em, List<IPollutantAir> pollList){
		super(owner, TITLE);
		this.em = em;
		this.sList = pollList;
		initialize();
		setSize(1000,460);
		Utils.screenCenter(this);
		getSelectAction().setEnabled(true);
	}
	@Override
    public List<IPollutantAir> getSelectedList() {
        // Returns every merged row with its current state, including Ignore and Delete rows, but
        // only after isOk() holds; otherwise it returns null.
        return isOk() ? referencePane.pollList : null;
    }

	public boolean isCheckCountEmission(){
		return useCountEmission;
	}
	
	/**
	 * Every object passes this filter, so no row is ever hidden.
	 */
	public boolean checkFilter(Object obj){
	    return true;
	}

	protected ReferencePanel<IPollutantAir> getReferencePane() {
		return referencePane;
	}


	@Override
	protected void initialize() {
		// referencePane is assigned before super.initialize, so any call to getReferencePane made
		// during it returns this pane and not null.
		referencePane = new SelectUpdateZVPane(em, sList);
		setSelected(true);
		super.initialize();

		// Row 0 is selected only when there is at least one pollutant; with both lists empty no
		// row is selected.
		if (getReferencePane().getTable().getRowCount() > 0)
			getReferencePane().getTable().setRowSelectionInterval(0,0);
		// Registered after super.initialize so the table already exists; it edits the new date
		// column, whose class is Date.
		getReferencePane().getTable().setDefaultEditor(Date.class, new DateCellEditor());
		TableColumnModel cm = getReferencePane().getTable().getColumnModel();
		// A zero column margin with a borderless grouped header lets the group captions span their
		// columns with no gaps between them.
		cm.setColumnMargin(0);
        GroupableTableHeader header = new GroupableTableHeader(cm);
	    header.setBorder(new EmptyBorder(0, 0, 0, 0));
        getReferencePane().getTable().setTableHeader(header);

        // Columns 3 and 4 form the control period group, 5 to 7 the source data group and 8 to 10
        // the computed data group. Columns 0 to 2 stay ungrouped. The indices are taken from the
        // column model before the user can reorder columns.
        ColumnGroup g_controlPeriod = new ColumnGroup("Периодичность контроля");
        g_controlPeriod.add(cm.getColumn(COLUMN_CONTROLPERIODN));
        g_controlPeriod.add(cm.getColumn(COLUMN_CONTROLPERIOD));
        header.addColumnGroup(g_controlPeriod);

        g_controlPeriod = new ColumnGroup("Данные источника");
        g_controlPeriod.add(cm.getColumn(COLUMN_EMISSION_OLD));
        g_controlPeriod.add(cm.getColumn(COLUMN_EMISSIONT_OLD));
        g_controlPeriod.add(cm.getColumn(COLUMN_OLD_DATE));
        header.addColumnGroup(g_controlPeriod);
        g_controlPeriod = new ColumnGroup("Данные из методики");
        g_controlPeriod.add(cm.getColumn(COLUMN_EMISSION_NEW));
        g_controlPeriod.add(cm.getColumn(COLUMN_EMISSIONT_NEW));
        g_controlPeriod.add(cm.getColumn(COLUMN_NEW_DATE));
        header.addColumnGroup(g_controlPeriod);
	}
	
    /**
     * Standalone renderer with the same colouring rules as the prepareRenderer override in
     * createTable; the two must be changed together. Its generic type in the model cast is not
     * checked at run time, and only the element cast to PollutantExt is.
     */
    public class ColorTableCellRenderer extends DefaultTableCellRenderer{
    	private static final long serialVersionUID = 6834672881157753212L;
    	
    	@SuppressWarnings("unchecked")
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
    		Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    		AbstractSortedModel<EmissionSource> abstractSortedModel = (AbstractSortedModel<EmissionSource>) table.getModel();
    		PollutantExt poll = (PollutantExt) abstractSortedModel.getList().get(row);
    		if (!isSelected){
    			switch (column) {
    			case COLUMN_CONTROLPERIOD:
        		int i = ((PollutantAir)poll).checkControlPeriod();
            		switch (i) {
        			case 1: 
        				cell.setBackground(table.getBackground());
        				break;
        			case 2: 
        				cell.setBackground(Color.yellow);
        				break;
        			case 3: 
        				cell.setBackground(Color.red);
        				break;
        			default:
        				break;
        			}
    				break;
    			case COLUMN_EMISSION_OLD :
    	        case COLUMN_EMISSIONT_OLD:
                    switch(poll.getState().getStateOrdinal()){
                        case 0:
                            cell.setBackground(Color.red);
                            break;
                        case 1:
                            cell.setBackground(Color.green);
                            break;
                        case 2:
                            cell.setBackground(java.awt.SystemColor.control);
                            break;
                    }
    	            break;
    	        case COLUMN_EMISSION_NEW :
                
                    case COLUMN_EMISSIONT_NEW:
                        switch(poll.getState().getStateOrdinal()){
                            case 0:
                                cell.setBackground(Color.red);
                                break;
                            case 1:
                                cell.setBackground(java.awt.SystemColor.control);
                                break;
                            case 2:
                                cell.setBackground(Color.green);
                                break;
                        }
                        break;
    			default:
    			    if (table.isCellEditable(row, column))
    			        cell.setBackground(table.getBackground());
    			    else
    			        cell.setBackground(java.awt.SystemColor.control);
    				break;}
    			}

    		return cell;
    	}
    }

    /**
     * Returned by getColumnCount. It must agree with the COLUMN_ index constants, 0 to 10, and
     * with the length of COLUMN_NAMES.
     */
    protected int COLUMNS_COUNT = 11;

    /**
     * Model column indices used by getValueAt, getColumnClass, the renderers and the header groups
     * alike.
     */
    private static final int COLUMN_SELECT = 0;
    private static final int COLUMN_KODZV = 1;
    private static final int COLUMN_NAMEZV = 2;
    private static final int COLUMN_CONTROLPERIODN = 3;
    private static final int COLUMN_CONTROLPERIOD = 4;
    private static final int COLUMN_EMISSION_OLD = 5;
    private static final int COLUMN_EMISSIONT_OLD = 6;
    private static final int COLUMN_OLD_DATE = 7;
    private static final int COLUMN_EMISSION_NEW = 8;
    private static final int COLUMN_EMISSIONT_NEW = 9;
    private static final int COLUMN_NEW_DATE = 10;
    
    
    /**
     * Widths in column order, starting with the state column.
     */
    private static final int[] COLUMN_WIDTHS = {18, 50, 200, 70, 100, 90, 90, 90, 90};
    /**
     * The per-second and per-year labels appear twice; only the header groups tell the source side
     * from the computed side.
     */
    private static final String[] COLUMN_NAMES = {
        "","Код ЗВ","Наименование ЗВ","частота","за период",
        "Выброс, г/с","Выброс, т/г","Дата расчета", 
        "Выброс, г/с","Выброс, т/г", "Дата записи"};
    /**
     * One descriptive text per column, indexed like COLUMN_NAMES.
     */
    private static final String[] COLUMN_HITS = {
        "Выбор ЗВ для переноса данных",
        "Код загрязняющего вещества",
        "Наименование загрязняющего вещества",
        "Частота проведения контроля",
        "период проведения контроля",
        "Исходный выброс ЗВ г/с",
        "Исходный выброс ЗВ т/г",
        "Дата расчета текущего значения",
        "Выброс ЗВ расчитанный по методике, г/с",
        "Выброс ЗВ расчитанный по методике, т/г",
        "Дата сохранения нового расчета" };
    
    /**
     * Draws the row state as a tristate check box whose shown state is the state's ordinal.
     */
    static class SelectPollutantStateRenderer extends TristateCheckBox implements TableCellRenderer {
        private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public SelectPollutantStateRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorderPainted(true);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
         * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            SelectPollutantState state = (SelectPollutantState) value;
            // Selected cells use the table's selection colours; other cells use its normal
            // foreground and background.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setSelectionState(state.getStateOrdinal());
            // The one-pixel empty border has the same insets as a thin focus border, so the box
            // does not shift when focus moves.
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }
            return this;
        }
    }

    

    /**
     * Wraps a tristate check box in the standard cell editor. A click ends editing, and the
     * model's setValueAt then advances the row state whatever value the editor reports.
     */
    static class SelectPollutantStateEditor extends DefaultCellEditor{
        
        public SelectPollutantStateEditor()
        {
            super(new TristateCheckBox());
            TristateCheckBox checkBox = (TristateCheckBox)getComponent();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        }
    }
}
