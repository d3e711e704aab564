/*
 * Shows and edits the pollutants of one emission unit of an emission source as a sortable table,
 * with a header strip for the unit's calculation methodics and a toolbar for adding, removing and
 * viewing pollutants. PollsModel reads and writes the current unit's pollutant list in place, so
 * every edit changes the unit directly and then raises a dirty event. Methodics windows report
 * back through MethodicsListener, which converts their results into pollutants, scales the yearly
 * emission for the inventory period, lets the user choose what to overwrite, and merges the choice
 * into the unit. Dirty and control-period events share the listener list inherited from
 * JComponent. The editable flag passed to the constructor decides which controls are built and
 * whether any events fire, and setCurrentUnit or update must be called to refresh the view after
 * the unit changes.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ColorConst;
import weldalin.common.ColorSet;
import weldalin.common.ControlPeriod;
import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.ISubstance;
import weldalin.common.NatureUser;
import weldalin.common.Property;
import weldalin.common.Propertys;
import weldalin.common.Reestr;
import weldalin.common.ScrollPane;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskShell;
import weldalin.common.TaskView;
import weldalin.common.UserException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.dao.ConstDAO;
import weldalin.common.qualifiers.CalcKind;
import weldalin.common.view.ControlPeriodEvent;
import weldalin.common.view.ControlPeriodListener;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ToolBar;
import weldalin.ecosafe.air.inventory.EmissionControlPeriods;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.EmissionUnitDetails;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryController;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
import weldalin.ecosafe.air.inventory.PollutantExt;
import weldalin.ecosafe.air.inventory.PollutantsUnit;
import weldalin.ecosafe.air.methodics.AbstractCallParam;
import weldalin.ecosafe.air.methodics.CallerListener;
import weldalin.ecosafe.air.methodics.CallerListenerExt;
import weldalin.ecosafe.air.methodics.ICallParam;
import weldalin.ecosafe.air.methodics.IMethodics;
import weldalin.ecosafe.air.methodics.MethodicsDetail;
import weldalin.ecosafe.air.methodics.MethodicsParser;
import weldalin.ecosafe.air.methodics.MethodicsShell;
import weldalin.ecosafe.air.methodics.view.MethodicsCalcListView;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.ColumnGroup;
import and.swing.ComboBoxCellEditor;
import and.swing.ComboBoxExCellEditor;
import and.swing.Date;
import and.swing.GroupableTableHeader;
import and.swing.JMenuButton;
import and.swing.JSortedTable;
import and.swing.ModalFrameUtil;
import and.util.Debug;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Таблица загрязняющих веществ
 * 
 *
 */

public class EmissionUnitPollutantPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;
	private JPanel pollPanel;
	private JPanel metLabelPanel;

	private JPanel alertPanel;

	/**
	 * Created lazily by getPollsModel as a PollsModel; the renderers and the methodics listener
	 * cast it back to that class to reach the pollutant list.
	 */
	private TableModel pollsModel;

	private JTextComponent methodicsLabel;
	private JToolBar pollToolBar;
	private JToolBar methodicsToolBar;
	private Action addPollAction;
	private Action delPollAction;
	private Action methodicsAction;
	private Action instrumentalAction;
	private Action normdocAction;
	private Action callMethodicsAction;
	private InventoryBaseAction callListMethodicsAction;
	private Action delMethodicsAction;

	private Debug debug;
	private EmissionSource source;

	/**
	 * The unit whose pollutant list the table shows and edits in place; null gives an empty table,
	 * an empty methodics label and disabled unit actions.
	 */
	private EmissionUnit currentUnit;

	private PollutantsDlg selectPollutantsDlg;
	private MethodicsShell methodicsShell;

	/**
	 * Set on the first lookup of the methodics shell, whether or not it succeeds, so the registry
	 * and reflection lookup runs at most once per panel.
	 */
	private boolean findMethodics;
	/**
	 * Editor for String cells, seeded with the control organisation names known for the
	 * inventory's nature user; names typed in the control column are added to it.
	 */
	private ComboBoxCellEditor controlNameBox;
	private JSortedTable pollTable;

	private Inventory inventory;

	private InventoryController controller;
	/**
	 * Fixed at construction: when false the add and delete controls are never built, no cell is
	 * editable, and neither dirty nor control-period events are fired.
	 */
	private boolean editable;

	private JButton calcButton;
	private JMenu methodicsMenu;
	private JPopupMenu calcMenu;
	private InventoryBaseAction manualMethodicsAction;

	private JPopupMenu callMethodicPopupMenu;
	private JMenuButton callMethodicButton;

	private InventoryBaseAction callAllCalcMethodicsAction;

	/**
	 * Table model over the current unit's pollutant list; the row index is used directly as the
	 * list index, and getList exposes the same list to the renderers.
	 */
	private class PollsModel extends AbstractSortedModel<IPollutantAir> {

		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return COLUMNS_POLL_COUNT;
		}

		public int getRowCount() {
			// A null unit gives zero rows, which is what keeps the other methods from reading a
			// list that isn't there.
			return getCurrentUnit() != null ? getCurrentUnit().getPollutants()
					.size() : 0;
		}

		/**
		 * Builds each cell from the pollutant at the given row; the two emission columns depend on
		 * showWithoutCleaning and on the unit count.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object result = null;
			IPollutantAir poll = getCurrentUnit() != null ? getCurrentUnit()
					.getPollutants().get(rowIndex) : null;
			if (poll != null) {
				switch (columnIndex) {
				case COLUMN_POLL_CODE:
					result = new Integer(poll.getCode());
					break;
				case COLUMN_POLL_NAME:
					result = poll.getName();
					break;
				case COLUMN_POLL_CONC:
					result = poll.getConc();
					break;
				case COLUMN_POLL_SS:
					// With showWithoutCleaning set, a PollutantES shows its value before gas
					// cleaning; any other pollutant falls back to its stored emission.
					result = showWithoutCleaning && poll instanceof PollutantES ? ((PollutantES) poll)
							.getBeforeC()
							: poll.getEmissionS();
					break;
				case COLUMN_POLL_SY:
					// The yearly value is stored per like unit and shown for all of them: with a
					// stored 2.5 t/year and a unit count of 3 the cell shows 7.5.
					result = showWithoutCleaning && poll instanceof PollutantES ? ((PollutantES) poll)
							.getBefore()
							* getCurrentUnit().getCount() : poll.getEmissionY()
							* getCurrentUnit().getCount();
					break;
				case COLUMN_PERIODN:
					// A pollutant without a control period shows a frequency of 0 and an empty
					// period name rather than leaving the cell null.
					if (poll.getControlPeriod() != null)
						result = (poll.getControlPeriod().getN());
					else
						result = (0);
					break;
				case COLUMN_LASTCONTROL:
					// The cast means every pollutant in the list must be a PollutantAir for this
					// column to render.
					result=((PollutantAir)poll).getLastControlDate();
					break;
				case COLUMN_PERIODNAME:
					if (poll.getControlPeriod() != null)
						result = poll.getControlPeriod().getPeriodName();
					else
						result = "";
					break;
				case COLUMN_CONTROL:
					result =poll.getControlName();
				}
			}
			return result;
		}

		public Class<?> getColumnClass(int columnIndex) {
			// The class chosen here picks the editor: ControlPeriod cells get PropertyCellEditor,
			// String cells get controlNameBox, and the rest default to Double.
			Class<?> result = null;
			switch (columnIndex) {
			case COLUMN_POLL_CODE:
			case COLUMN_PERIODN:
				result = Integer.class;
				break;
			case COLUMN_POLL_NAME:
			case COLUMN_CONTROL:
				result = String.class;
				break;
			case COLUMN_LASTCONTROL:
				result=Date.class;
				break;
			case COLUMN_PERIODNAME:
				result = ControlPeriod.class;
				break;
			default:
				result = Double.class;
			}
			return result;
		}

		public String getColumnName(int column) {
			return COLUMN_POLLS_NAMES[column];
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Code and name are never editable from the table; every other column is editable only
			// when the panel itself is.
			return isEditable() && columnIndex != COLUMN_POLL_CODE
					&& columnIndex != COLUMN_POLL_NAME;
		}

		/**
		 * Writes one edited cell back into the pollutant and then always fires a dirty event and
		 * refreshes the actions, even when nothing was changed.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			IPollutantAir poll = getCurrentUnit() != null ? getCurrentUnit()
					.getPollutants().get(rowIndex)
					: null;
			// The code column is let through with no pollutant so that a code can be typed into a
			// row not yet backed by the list.
			if (poll != null || columnIndex == COLUMN_POLL_CODE) {
				switch (columnIndex) {
				case COLUMN_POLL_CODE:
					int code = aValue == null ? 0 : ((Integer) aValue)
							.intValue();
					// Only a positive code that differs from the row's current one is acted on;
					// zero or an unchanged code leaves the row as it was.
					if (code > 0 && (poll == null || code != poll.getCode())) {
						try {
							// Codes above 9999 are rejected before any lookup, with the same
							// not-found message as an unknown code.
							if (code > 9999)
								throw new UserException("Вещество с кодом "
										+ code + " не найдено!");
							String name = getController()
									.getPollutantsController().getName(code);
							if (name == null)
								throw new UserException("Вещество с кодом "
										+ code + " не найдено!");
							else {
								// The replacement is a fresh PollutantESDetails, and it is only
								// inserted when the list holds no equal entry, otherwise the
								// already-selected error is shown.
								IPollutantAir newPoll = new PollutantESDetails(
										code, name);
								if (getCurrentUnit().getPollutants().indexOf(
										newPoll) < 0) {
									// The old pollutant is removed and the new one put at the same
									// row index, so the row keeps its position in the list.
									getCurrentUnit().getPollutants()
											.remove(poll);
									getCurrentUnit().getPollutants().add(
											rowIndex, newPoll);
									// Concentration and both emissions carry over from the
									// replaced pollutant; a new row with no pollutant behind it
									// calls resetNewRow instead.
									if (poll != null) {
										newPoll.setConc(poll.getConc());
										newPoll.setEmissionS(poll.getEmissionS());
										newPoll.setEmissionY(poll.getEmissionY());
									} else
										resetNewRow();
								} else
									throw new UserException("Вещество с кодом "
											+ code + " уже выбрано!");
							}
						} catch (WeldalinException e) {
							showError(e);
						} catch (ServiceLocatorException e) {
							showError(e);
						}
					}
					break;
				case COLUMN_POLL_CONC:
					
					// The concentration is that of each of the like units, so it is stored as
					// entered, as the getter shows it.
					Double v = (Double)aValue;
					// When the source has a positive amount the per-second emission is recomputed
					// from the new concentration; with amount zero only the concentration changes.
					poll.setConc(v);
					// using source
					if (getSource().getAmount() > 0)
						poll.calcEmissionS(getSource().getAmount());
					break;
				case COLUMN_POLL_SS:
					// Writes the before-cleaning or after-cleaning value according to the current
					// view, a null clearing it to 0.0; a positive source amount then recomputes
					// the concentration.
					if (showWithoutCleaning)
						((PollutantES) poll)
								.setBeforeC(aValue == null ? 0.0
										: ((Double) aValue).doubleValue());
					else
						((PollutantES) poll).setEmissionS(aValue == null ? 0.0
								: ((Double) aValue).doubleValue());
					// using source
					if (getSource().getAmount() > 0)
						poll.calcConc(getSource().getAmount());
					break;
				case COLUMN_POLL_SY:
					// The entered total is divided by the unit count before storing: 10 t/year
					// with a count of 4 stores 2.5, which getValueAt shows back as 10. With a
					// count of zero the value is stored unchanged.
					v = (Double)aValue;
					if (getCurrentUnit().getCount()!=0)
					v /=getCurrentUnit().getCount();
					
					if (showWithoutCleaning)
						((PollutantES) poll)
								.setBefore(v == null ? 0.0
										: v.doubleValue());
					else
						((PollutantES) poll).setEmissionY(v == null ? 0.0
								: v.doubleValue());
					break;
				case COLUMN_PERIODN:
					// Expects the pollutant to have a control period; the change event fires on
					// any non-null value, even one equal to the current frequency.
					if (aValue != null) {
						if (poll.getControlPeriod().getN() != ((Integer) aValue)
								.intValue()) {
							poll.getControlPeriod().setN((Integer) aValue);
						}
						fireControlPeriodChanged(poll);
					}
					break;
				case COLUMN_PERIODNAME:
					// A new period type forces a frequency of at least 1, so choosing a period on
					// a pollutant with frequency 0 gives 1 per period.
					if (aValue != null
							&& poll.getControlPeriod().getPeriod() != ((Property) aValue)
									.getId()) {
						poll.getControlPeriod().setPeriod(
								((Property) aValue).getId());
						if (poll.getControlPeriod().getN() < 1)
							poll.getControlPeriod().setN(1);
						fireControlPeriodChanged(poll);
					}
					break;
				case COLUMN_CONTROL:
					// Only a changed, non-null name is stored, and it is also added to the combo
					// box so later rows can pick it.
					if(aValue!= null && !((String)aValue).equals(((PollutantAir)poll).getControlName())){
							((PollutantAir)poll).setControlName((String)aValue);
							addControlNameItem((String)aValue);
					}
				}
			}
			// Both run after every path through setValueAt, including rejected codes that showed
			// an error.
			fireDirtyChanged();
			updateActions();
		}

		/**
		 * Returns the live list of the current unit, or null when there is none; renderers index
		 * it by row.
		 */
		public List<IPollutantAir> getList() {
			return getCurrentUnit() != null ? getCurrentUnit()
					.getPollutants() : null;
		}

		protected JTable getTable() {
			return pollTable;
		}
	}

	/**
	 * Callback given to the methodics shell and the calculation list; it writes a methodics result
	 * into one unit, held in emission, and refreshes the owning panel.
	 */
	private class MethodicsListener implements CallerListenerExt {

		private PollutantsUnit emission;
		private EmissionUnitPollutantPanel parentPanel;

		public MethodicsListener(PollutantsUnit emission,
				EmissionUnitPollutantPanel panel1) {
			this.emission = emission;
			this.parentPanel = panel1;
		}

		/**
		 * Takes a result string from a methodics window: a string longer than 20 characters is
		 * parsed as a methodics XML document, a shorter non-empty one makes the unit's saved data
		 * be reread from the database, and an empty or null one does nothing.
		 */
		public void write(String result) {
			Window f = SwingUtilities.getWindowAncestor(parentPanel);
			f.toFront();
			f.repaint();
					
			if (result != null && result.length() > 0) {
				// The unit's dirty flag before the write, so the read-only path below can put it
				// back.
				boolean sDirty = ((EmissionUnit) emission).isDirty();
				List<IPollutantAir> newPollList = new ArrayList<IPollutantAir>(); 
				// The length test is the only thing that picks the source; in the database branch
				// the string's content is not read at all.
				if(result.length() > 20){ // Import from methodic document
					try{
						IMethodics methodics = loadMethodics(result);
				    // A parsed methodics with id 0 marks the unit as manual, any other id as
				    // methodics; kind, id and name are copied into the unit either way.
				    if (methodics.getID() == 0) {
					emission.setCalcKind(CalcKind.manual);
				    } 
				    else {
					emission.setCalcKind(CalcKind.methodics);
				    }
				    emission.setMethodicsKind(methodics.getCode());
				    emission.setMethodicsId(methodics.getID());
				    emission.setMethodicsName(methodics.getName());
		
				    String s = getController().getMethodicsName(
					    CalcKind.methodics, emission.getMethodicsKind());
				    // A non-empty methodics name that differs from the one the controller holds
				    // for this kind is registered with the controller; a failed save is only
				    // printed.
				    if (emission.getMethodicsName() != null
					    && emission.getMethodicsName().length() > 0
					    && (s == null || !s.equals(emission.getMethodicsName())))
					try {
					    getController().addMethodicsName(
						    emission.getMethodicsKind(),
						    emission.getMethodicsName());
					} catch (DaoException e) {
					    e.printStackTrace();
					}
		
				    // Pollutants are collected only for a methodics calculation, so a manual
				    // result changes the unit's methodics data but brings in no pollutants.
				    if (emission.getCalcKind() == CalcKind.methodics) {
				    for (IPollutantAir poll : methodics.getPollutants()) {
					String name = poll.getName();
					if (name == null || name.length() == 0)
					    try {
						name = getController()
							.getPollutantsController().getName(
								poll.getCode());
					    } catch (Exception e) {
						e.printStackTrace();
					    }
					// A missing name is looked up by code; each new pollutant takes both
					// emissions, gets its concentration from the source amount and is dated now.
					PollutantAir newPoll = new PollutantESDetails(poll
						.getCode(), name);
					newPoll.setEmissionS(poll.getEmissionS());
					newPoll.setEmissionY(poll.getEmissionY());
					newPoll.calcConc(getSource().getAmount());
					newPoll.setLastControlDate(new Date());
					newPollList.add(newPoll);
				    }
				    }
				}catch(WeldalinException e){
					e.printStackTrace();
					showError(new WeldalinException("Ошибка при переносе данных.\n"+e.getMessage()));
				}
			}
			else{ // Import form database
				try {
					// Rereads the unit from the database by nature user and unit id and copies its
					// calculation kind, methodics data and pollutants the same way as the XML
					// branch.
					EmissionUnit emUnit = getController().getEmissionSourcesDAO().
						getEmissionUnitController().
						getEmissionUnit(((EmissionUnit)emission).getEmissionSource().
								getNatureUser().getId(), -2, 
								((EmissionUnit)emission).getId(),false);
					if(emUnit != null){
						emission.setCalcKind(emUnit.getCalcKind());
						emission.setMethodicsKind(emUnit.getMethodicsKind());
						emission.setMethodicsId(emUnit.getMethodicsId());
						emission.setMethodicsName(emUnit.getMethodicsName());
					    for (IPollutantAir poll : emUnit.getPollutants()) {
						String name = poll.getName();
						if (name == null || name.length() == 0)
						    try {
							name = getController()
								.getPollutantsController().getName(
										poll.getCode());
						    } catch (Exception e) {
							e.printStackTrace();
						    }
						PollutantAir newPoll = new PollutantESDetails(poll
							.getCode(), name);
						newPoll.setEmissionS(poll.getEmissionS());
						newPoll.setEmissionY(poll.getEmissionY());
						newPoll.calcConc(getSource().getAmount());
						newPoll.setLastControlDate(new Date());
						newPollList.add(newPoll);
					    }
					}
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			// The owning task view's panel is cast to InventoryPanel, which supplies the
			// proportion mode and the rounding precision.
			InventoryPanel invPanel = (InventoryPanel)getTaskView().getPanel();
			// Начало. Калибровка
			Double ki = 0.25;
			int period = inventory.getPeriod()==-1?0:inventory.getPeriod();
			if ( period==0 || period==5){ // Базовые данные
				ki = 1d;
			}
			else{ // Отчетный период регистрации
			   // In proportion mode the factor comes from Utilities.getPeriodCalc over the start
			   // and end of the inventory's quarter for the period and year.
			   if (invPanel.isProportionMode()){ // koxff распределения выбросов с учетом количества дней
				java.util.Date quartBegin =  Utilities.getStartDateQuarter(period,inventory.getYear());
				java.util.Date quartEnd =   Utilities.getEndDateQuarter(period,inventory.getYear());
				ki = Utilities.getPeriodCalc(quartBegin,quartEnd,inventory.getYear(), 5);
			   }
			}
			// Only the yearly emission is scaled; the per-second value is left as imported. Every
			// code but 703 is rounded to the panel's precision after scaling.
			for(IPollutantAir poll:newPollList){
				// вещество с кодом 703 не округляем
				if(poll.getCode()!= 703)
					poll.setEmissionY(Utilities.round( poll.getEmissionY()*ki, invPanel.getPrecision()));
				else
					poll.setEmissionY( poll.getEmissionY()*ki);
			}
			// Конец калибровки
			// Отбираем перезаписываемые или добавляемые вещества
			if(isEditable()){
				// Only an editable panel lets the user choose what to overwrite; otherwise the
				// imported list is dropped and the dirty flag saved above is restored, whatever
				// the setters did to it.
				Window w = SwingUtilities.getWindowAncestor(EmissionUnitPollutantPanel.this);
				SelectUpdateZVDlg dlg;
				if (w instanceof Frame) {
				 	dlg = new SelectUpdateZVDlg((Frame) w,emission,newPollList);
				} else {
					dlg = new SelectUpdateZVDlg((Dialog) w,emission,newPollList);
				}
				// The selection is read right after setVisible, so the steps below depend on the
				// dialog blocking until it is closed.
				dlg.setVisible(true);
				List<IPollutantAir> selList=dlg.getSelectedList();
				boolean recalcCountEmission = dlg.isCheckCountEmission();
				dlg.dispose();
				// When the dialog's count box is not checked, new values are divided by the unit
				// count: 12 t/year for a unit count of 3 stores 4.0, which the table then shows as
				// 12.
				int n=1; 
				if(!recalcCountEmission)
					n = currentUnit.getCount();
				// заполняем новый набор веществ
				List<IPollutantAir> pollList=new ArrayList<IPollutantAir>();
				// A null selection changes no pollutants and fires no dirty event, although the
				// unit's methodics fields were already set above.
				if(selList!=null){
				for(IPollutantAir selItem:selList){
				  PollutantExt selPoll = (PollutantExt)selItem;	
				  PollutantAir poll=null; 	
				  // Any existing pollutant with the selected code is taken out of the unit, so it
				  // can only come back through the list built below.
				  for(IPollutantAir item:emission.getPollutants())
					if(selPoll.getCode()==item.getCode()){
						poll=(PollutantAir)item;
						emission.getPollutants().remove(item);
						break;
					}
				  // An ignored pollutant is put back unchanged, one marked Fill takes the new
				  // values and date, and a pollutant of the unit that was not in the selection is
				  // left where it was.
				  switch(selPoll.getState().getState()){
					// An ignored pollutant is put back unchanged; one that was not already present
					// is not added.
					case Ignore: // не выбрано для обновления - добавляем в "новый список", чтобы не потерять вещество.
						if(poll!=null)
							pollList.add(poll);
						break;
					case Fill:  // выбрано - добавляем новые данные
						if(poll==null)
							poll =new PollutantESDetails(selItem.getCode(), selItem.getName());
						if(poll!=null){
							// A pollutant not yet in the unit is created from the selected code
							// and name before the new values are written.
							poll.setEmissionS(((PollutantExt)selItem).getEmissionS_new()/n);	
							poll.setEmissionY(((PollutantExt)selItem).getEmissionY_new()/n);
							poll.setLastControlDate(((PollutantExt)selItem).getNewDate());
							pollList.add(poll);
						}
						break;
				  }
				}
				fireDirtyChanged();
                // перетираем набор исходных данных и вставляем новый набор
				((EmissionUnitDetails)emission).setCloneMethodic(false);
				// The kept and refilled pollutants go to the end of the unit's list, after those
				// that were never touched.
				emission.getPollutants().addAll(pollList);
				}
			}
			else
			   if(sDirty)
				 ((EmissionUnit)emission).setDirty();
			   else 
				((EmissionUnit)emission).resetDirty();	
			// Runs for both the editable and read-only paths: control periods are refreshed for
			// the whole inventory and the table and actions are redrawn.
			getController().updateControlPeriod(inventory);
			getPollTable().revalidate();
			getPollTable().repaint();
			update();
			}
		}

		/**
		 * Takes a methodics chosen in a selection window; id 0 marks the unit manual, any other id
		 * methodics, and the kind, id and name are copied over.
		 */
		public void write(IMethodics methodics) {
            if (methodics.getID() == 0) {
                emission.setCalcKind(CalcKind.manual);
            } 
            else {
                emission.setCalcKind(CalcKind.methodics);
            }
            emission.setMethodicsKind(methodics.getCode());
            emission.setMethodicsId(methodics.getID());
            emission.setMethodicsName(methodics.getName());

            // Only a methodics calculation registers the name with the controller and replaces
            // pollutants; a manual choice leaves the pollutant list as it is.
            if (emission.getCalcKind() == CalcKind.methodics) {
            String s = getController().getMethodicsName(
                    CalcKind.methodics, emission.getMethodicsKind());
            if (emission.getMethodicsName() != null
                    && emission.getMethodicsName().length() > 0
                    && (s == null || !s.equals(emission.getMethodicsName())))
                try {
                    getController().addMethodicsName(
                            emission.getMethodicsKind(),
                            emission.getMethodicsName());
                } catch (DaoException e) {
                    e.printStackTrace();
                }

            // Unlike write(String), this clears the unit's pollutants outright and refills them
            // with no scaling, rounding or choice by the user.
            emission.getPollutants().clear();
            for (IPollutantAir poll : methodics.getPollutants()) {
                String name = poll.getName();
                if (name == null || name.length() == 0)
                    try {
                        name = getController()
                                .getPollutantsController().getName(
                                poll.getCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                PollutantAir newPoll = new PollutantESDetails(poll
                        .getCode(), name);
                newPoll.setEmissionS(poll.getEmissionS());
                newPoll.setEmissionY(poll.getEmissionY());
                newPoll.calcConc(getSource().getAmount());
                newPoll.setLastControlDate(new Date());
                emission.getPollutants().add(newPoll);
            }
            }
			// The table is refreshed and a dirty event fired for manual and methodics results
			// alike.
			getPollTable().revalidate();
			getPollTable().repaint();
			fireDirtyChanged();
			update();
		}
	}

	/**
	 * Preferred widths by column index; this array, the names and the hints each hold
	 * COLUMNS_POLL_COUNT entries in the same order as the column constants.
	 */
	private final int[] COLUMN_POLLS_WIDTHS = { 60, 500, 120, 150, 150, 60, 70, 60, 120 };

	/**
	 * Model column indices; the switches in the model, renderer and tooltip code all rely on these
	 * values, so reordering means changing the three arrays too.
	 */
	private final static int COLUMN_POLL_CODE = 0;
	private final static int COLUMN_POLL_NAME = 1;
	private final static int COLUMN_POLL_CONC = 2;
	private final static int COLUMN_POLL_SS = 3;
	private final static int COLUMN_POLL_SY = 4;
	public final static int COLUMN_PERIODN = 5;
	public final static int COLUMN_PERIODNAME = 6;
	public final static int COLUMN_LASTCONTROL = 7;
	private final static int COLUMN_CONTROL = 8;
	private final static int COLUMNS_POLL_COUNT = 9;

	/**
	 * Header texts, returned by getColumnName; the frequency and period columns sit under a shared
	 * group header made in getPollTable.
	 */
	private final String[] COLUMN_POLLS_NAMES = {
			"Код ЗВ",
			"Наименование ЗВ",
			"Концентрация, мг/м3",
			"Выброс, г/с",
			"Выброс, т/год",
			"частота",
			"за период",
			"Дата",
			"Проведение контроля"};

	/**
	 * Hover texts for each column header, set on the table with setColumnToolTips.
	 */
	private final String[] COLUMN_POLLS_HITS = {
			"Код загрязняющего вещества",
			"Наименование загрязняющего вещества",
			"Концентрация загрязняющего вещества в газовоздушной смеси,  мг/м3",
			"Мощность выброса загрязняющего вещества, г/с",
			"Мощность выброса загрязняющего вещества, т/год",
			"Периодичность проведения расчетов - количество ",
			"Периодичность проведения расчетов - за период",
			"Дата проведения последнего контроля",
			"Организация производящая контроль"
	};

	/**
	 * The controller and inventory are stored before initialize because building the table already
	 * reads control names for the inventory's nature user.
	 */
	public EmissionUnitPollutantPanel(TaskView taskView, InventoryController controller, Inventory inventory, EmissionSource source, boolean editable) {
		super();
		this.taskView = taskView;
		taskShell = taskView.getTaskShell();
		this.editable = editable;
		this.controller = controller;
		this.inventory = inventory;
		this.source = source;
		initialize();
	}

	/**
	 * Lays out the methodics strip and alert above the pollutant toolbar and table.
	 */
	public void initialize() {
		setLayout(new BorderLayout());
		add(getTopPanel(), BorderLayout.NORTH);
		add(getPollPanel(), BorderLayout.CENTER);

	}

	private JPanel getPollPanel() {
		if (pollPanel == null) {
			pollPanel = new JPanel(new BorderLayout());
			pollPanel.add(getPollToolBar(), BorderLayout.NORTH);
			pollPanel.add(new ScrollPane(getPollTable()), BorderLayout.CENTER);
		}
		return pollPanel;
	}

	public InventoryController getController() {
		return controller;
	}

	private Inventory getInventory() {
		return inventory;
	}

	private EmissionSource getSource() {
		return source;
	}

	/**
	 * A null source or one with no emissions also clears the current unit, which empties the
	 * table.
	 */
	public void setSource(EmissionSource source) {
		this.source = source;
		if (source == null || source.getEmissions().size() == 0)
			setCurrentUnit(null);
		getPollTable().revalidate();
		getPollTable().repaint();
	}

	/**
	 * Focus listeners go to the table, not the panel, so callers are told when the table itself
	 * gains or loses focus.
	 */
	public synchronized void addFocusListener(FocusListener l) {
		this.getPollTable().addFocusListener(l);
	}

	private boolean isEditable() {
		return editable;
	}

	/**
	 * listenerList is the EventListenerList inherited from JComponent, so it already exists; dirty
	 * listeners share it with control-period and Swing listeners and are told apart by class.
	 */
	public void addDirtyListener(DirtyListener x) {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(DirtyListener.class, x);
	}

	public void removeDirtyListener(DirtyListener x) {
		if (listenerList != null) {
			listenerList.remove(DirtyListener.class, x);
		}
	}

	/**
	 * No event is sent from a read-only panel, so listeners only ever see dirty set to true from
	 * editing.
	 */
	protected void fireDirtyChanged() {
		if (listenerList == null)
			return;
		if (!isEditable())
			return;
		Object[] listeners = listenerList.getListenerList();
		DirtyEvent e = new DirtyEvent(this, true);
		// The list holds class and listener pairs, so stepping back by two from the end reaches
		// each pair and notifies the latest-added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DirtyListener.class) {
				((DirtyListener) listeners[i + 1]).changeDirty(e);
			}
		}
	}
	
	 /**
	  * The button's command is handled in actionPerformed, which opens the calc menu just below
	  * the button.
	  */
	 JButton getCalcButton() {
		if (calcButton == null) {
			calcButton = new JButton("Метод расчета");
			calcButton.setToolTipText("Выбор метода расчета");
			calcButton.setIcon(InventoryResources.getInstance().getIcon(
					"met_add.png"));
			calcButton.setActionCommand(SHOW_CALC_MENU);
			calcButton.setHorizontalTextPosition(SwingConstants.CENTER);
			calcButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			calcButton.addActionListener(this);
		}
		return calcButton;
	}
	
	private InventoryBaseAction viewGOUAction;
	
	private static final String SHOW_CALC_MENU = "show_calc_menu";
	
	/**
	 * Add and delete appear only when editable; the cleaning toggle and the caption appear in both
	 * modes.
	 */
	private JToolBar getPollToolBar() {
		if (pollToolBar == null) {
			pollToolBar = new ToolBar();
			if (isEditable()) {
				pollToolBar.add(getAddPollAction());
				pollToolBar.add(getDelPollAction());
			}
			pollToolBar.add(getViewGOU());
			pollToolBar.addSeparator(new Dimension(16, 16));
			pollToolBar.add(new JLabel("Результаты расчета выбросов по источникам выделения"));
		}
		return pollToolBar;
	}
	
	/**
	 * Set while a methodics window is open from showMethodics or selectMethodics; actionPerformed
	 * ignores all of this panel's own commands while it is true.
	 */
	private boolean block = false;

	/**
	 * True shows emissions before gas cleaning; the toggle action flips it and the model, renderer
	 * and tooltips read it on every draw.
	 */
	private boolean showWithoutCleaning = true;
	
	/**
	 * Flips between before- and after-cleaning emissions and swaps the tooltip and icon to match;
	 * the same tooltip and icon are set once at creation so they agree with the starting value.
	 */
	private Action getViewGOU() {
		if (viewGOUAction == null) {
			viewGOUAction = new InventoryBaseAction("view_gou") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							showWithoutCleaning = !showWithoutCleaning;
							if(showWithoutCleaning){
								viewGOUAction.putValue(
										Action.SHORT_DESCRIPTION,
										"Данные о выбросах без учета очистки на ГОУ");
								viewGOUAction.putValue(
										Action.SMALL_ICON,
										InventoryResources.getInstance().getIcon(
												"no_gas_cleaning.png"));
							}
							else{
								viewGOUAction.putValue(
										Action.SHORT_DESCRIPTION,
										"Данные о выбросах с учетом очистки на ГОУ");
								viewGOUAction.putValue(
										Action.SMALL_ICON,
										InventoryResources.getInstance().getIcon(
												"gas_cleaning.png"));
							}
							getPollTable().revalidate();
							getPollTable().repaint();
						}

					};
			if(showWithoutCleaning){
			  viewGOUAction.putValue(
														Action.SHORT_DESCRIPTION,
														"Данные о выбросах без учета очистки на ГОУ");
			  viewGOUAction.putValue(
														Action.SMALL_ICON,
														InventoryResources.getInstance().getIcon(
																"no_gas_cleaning.png"));
			}
			else{
				  viewGOUAction.putValue(
															Action.SHORT_DESCRIPTION,
															"Данные о выбросах с учетом очистки на ГОУ");
				  viewGOUAction.putValue(
															Action.SMALL_ICON,
															InventoryResources.getInstance().getIcon(
																	"gas_cleaning.png"));
			}
		}
		return viewGOUAction;
	}
	
	/**
	 * Errors from choosing pollutants, such as a failed lookup of the pollutant list, are shown in
	 * the task shell.
	 */
	public Action getAddPollAction() {
		if (addPollAction == null) {
			addPollAction = new InventoryBaseAction("add_poll") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(
						ActionEvent evt) {
					try {
						addPollutant();
					} catch (WeldalinException e) {
						showError(e);
					}
				}

			};
		}
		return addPollAction;
	}

	/**
	 * Asks for confirmation before removing the selected row.
	 */
	public Action getDelPollAction() {
		if (delPollAction == null) {
			delPollAction = new InventoryBaseAction("del_poll") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(
						ActionEvent evt) {
					if (JOptionPane
							.showConfirmDialog(
									EmissionUnitPollutantPanel.this,
									"Удалить вещество ?",
									"Удаление",
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
						delPollutant();
				}

			};
		}
		return delPollAction;
	}

	/**
	 * Adds each pollutant picked in the selection dialog as a new PollutantESDetails; a cancelled
	 * dialog adds nothing.
	 */
	protected void addPollutant() throws WeldalinException {
		List<ISubstance> pollutants = selectPollutants();
		if (pollutants != null) {
			int row = getPollTable().getRowCount();
			for (ISubstance a : pollutants) {
				PollutantES psd = new PollutantESDetails(a.getCode(), a
						.getName());
				// A new pollutant takes the control period the source has stored for this unit
				// number and pollutant code, when one exists.
				EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
				if(ecp!=null){
				ControlPeriod cp = ecp.getControlPeriod(psd.getCode());
				if(cp!=null)
					psd.setControlPeriod(cp);
				}
				getCurrentUnit().getPollutants().add(psd);
			}
			fireDirtyChanged();
			// Selects the row index equal to the old row count, where the first new pollutant was
			// appended in the list.
			getPollTable().getSelectionModel().setSelectionInterval(row, row);
			update();
			getPollTable().requestFocus();
		}
	}

	/**
	 * Menu form of the calc choices, holding the normdoc and methodics actions.
	 */
	JMenu getMethodicsMenu() {
		if (methodicsMenu == null) {
			methodicsMenu = new JMenu("Выбор метода расчета");
			methodicsMenu.add(getNormdocAction());
			methodicsMenu.add(getMethodicsAction());
		}
		return methodicsMenu;
	}
    
	 /**
	  * Refreshes the methodics label and enables actions from the current unit; the editing
	  * actions are only touched when the panel is editable.
	  */
	 void updateActions() {
		PollutantsUnit em = getCurrentUnit();
		if (em != null) {
			String mn = em.getMethodicsName();
			// A missing methodics name is looked up from the calc kind and methodics kind and
			// stored back into the unit, so the lookup happens once.
			if (mn == null) {
				mn = getController().getMethodicsName(em.getCalcKind(),
						em.getMethodicsKind());
				em.setMethodicsName(mn);
			}
			getMethodicsLabel().setText(mn);
		} else
			getMethodicsLabel().setText("");
		getCallMethodicsAction().setEnabled(
			    em != null && em.getCalcKind() == CalcKind.methodics);
		if (isEditable()){
			// The methodics may be changed only when the inventory period is -1 or the unit's
			// methodics id differs from its base one: in period 2 with both ids equal, delete,
			// manual, calc-all and methodics stay disabled.
			boolean metChange = inventory != null && em!=null &&
			(inventory.getPeriod()==-1 ||
			 em.getMethodicsId()!=((EmissionUnitDetails) em).getBaseMethodicId());
			getDelMethodicsAction().setEnabled(
				em != null && em.getCalcKind() != CalcKind.none && metChange);
			getManualMethodicsAction().setEnabled(metChange);
			getCallAllCalcMethodicsAction().setEnabled(metChange);
			getMethodicsAction().setEnabled(em != null && metChange);
			getInstrumentalAction().setEnabled(em != null);
			getAddPollAction().setEnabled(em != null);
			int row = getPollTable().getSelectedRow();
			// Delete follows the table selection, which the selection listener in getPollTable
			// keeps current.
			getDelPollAction().setEnabled(row >= 0);
		}
	}

	/**
	 * Opens the shared pollutant selection dialog with the unit's current pollutants; returns the
	 * chosen list, or null when it is cancelled.
	 */
	private List<ISubstance> selectPollutants() throws WeldalinException {
		if (selectPollutantsDlg == null) {
			Window frame = SwingUtilities.getWindowAncestor(this);
			try {
				// The dialog is built once, owned by the enclosing frame or dialog, and reused
				// afterwards.
				if (frame instanceof Frame) {
					selectPollutantsDlg = new PollutantsDlg((Frame) frame,
							getTaskView(),getController().getPollutantsController().getPollutants(),getCurrentUnit().getPollutants());
				} else {
					selectPollutantsDlg = new PollutantsDlg((Dialog) frame,
							getTaskView(),getController().getPollutantsController().getPollutants(),getCurrentUnit().getPollutants());
				}
			} catch (ServiceLocatorException e) {
				e.printStackTrace();
				throw new WeldalinException(e);
			}
		} else {
			// On reuse only the preselected list is reset to the current unit's pollutants.
			selectPollutantsDlg.setSelectedList(getCurrentUnit()
					.getPollutants());
		}
		selectPollutantsDlg.setVisible(true);
		if (selectPollutantsDlg.isOk()) {
			return selectPollutantsDlg.getSelectedList();
		}
		return null;
	}

	private TaskView getTaskView() {
		return taskView;
	}

	private TaskView taskView;
	private TaskShell taskShell;
	/**
	 * Removes the pollutant at the selected row and moves the selection to the row above it, when
	 * there is one.
	 */
	protected void delPollutant() {
		int row = getPollTable().getSelectedRow();
		if (row >= 0) {
			getCurrentUnit().getPollutants().remove(row);
			fireDirtyChanged();
			getPollTable().clearSelection();
			// Deleting row 2 of three selects row 1; deleting row 0 leaves the index at 0, which
			// selects what was row 1 if any rows remain.
			if (row > 0)
				row--;
			if (row < getCurrentUnit().getPollutants().size())
				getPollTable().getSelectionModel().setSelectionInterval(row,
						row);
			update();
			getPollTable().requestFocus();
		}
	}

	/**
	 * Built once with the model, a grouped header, cell colouring, tooltips, a right-click
	 * selection and the column editors.
	 */
	JTable getPollTable() {
		if (pollTable == null) {

			pollTable = new JSortedTable(getPollsModel()) {

						// A GroupableTableHeader is needed because the frequency and period
						// columns are placed under a shared group header below.
						protected JTableHeader createDefaultTableHeader() {
							GroupableTableHeader gTableHeader = new GroupableTableHeader(
									columnModel);
						    gTableHeader.setBorder(new EmptyBorder(0,0,0,0));
							return gTableHeader;
						}

						// Colours cells after the standard renderer runs; editable cells are
						// coloured by column, read-only cells by the inventory's colour set.
						public Component prepareRenderer(
								TableCellRenderer renderer, int row, int column) {
							Component result = super.prepareRenderer(renderer,
									row, column);
							int selRow = getSelectedRow();
							int selCol=getSelectedColumn();
							// A cell counts as selected when it is the lead cell or part of the
							// selection, since column selection is allowed.
							boolean isSelected = row == selRow && column == selCol||isCellSelected(row, column);
							if (isCellEditable(row, column)) {
								switch (column) {
								case COLUMN_POLL_SS:
								case COLUMN_POLL_SY:
									// In the after-cleaning view a PollutantES with a positive
									// cleaning efficiency is shown green; before cleaning these
									// cells keep the renderer's colour.
									if (!showWithoutCleaning) {
										IPollutantAir iPoll = ((PollsModel) getPollsModel())
												.getList().get(row);
										if (iPoll instanceof PollutantES) {
											PollutantES poll = (PollutantES) iPoll;
											if (poll.getKpdF() > 0)
												result.setBackground(Color.green);
										}
									}
									break;
								case COLUMN_PERIODN:
								case COLUMN_PERIODNAME:
									PollutantAir poll = getCurrentUnit() != null ? (PollutantAir) getCurrentUnit()
											.getPollutants().get(row)
											: null;
									if (poll != null) {
										// The state from checkControlPeriod picks the background:
										// 1 and 4 use the window colour, 2 yellow, 3 red, and any
										// other value leaves the renderer's colour.
										int i=poll.checkControlPeriod();
										switch(i){
										case 1:
										case 4:
											result
											.setBackground(isSelected ? getSelectionBackground() : SystemColor.window);
											break;
										case 2:
											result
											.setBackground(isSelected ? getSelectionBackground() : Color.yellow);
											break;
										case 3:
											result.setBackground(isSelected ? getSelectionBackground() : Color.red);
											break;
										default:
										}
									}
									break;
								default:
									result
											.setBackground(isSelected ? getSelectionBackground()
													: SystemColor.window);
								}
							} else {
								// Read-only cells default to gray; with a colour set on and index
								// 0 chosen, entries 0 and 1 of its map colour pollutants by
								// isNorm.
								Color bColor = ColorConst.grayColor;
								IPollutantAir iPoll = ((PollsModel) getPollsModel())
										.getList().get(row);
								if (iPoll != null) {
                                    ColorSet cSet = getInventory().getColorSet();
                                    if(cSet!=null && cSet.isOn()){
                                         switch(cSet.getSelectIndex()){
                                             case 0:
                                                 if (iPoll.isNorm()) {
                                                            bColor = cSet
                                                     .getSelectList()
                                                     .getItemMap().get(
                                                             new Integer(0))
                                                     .getColor();
                                                    } else {
                                                            bColor = cSet
                                                     .getSelectList()
                                                     .getItemMap().get(
                                                             new Integer(1))
                                                     .getColor();
                                                    }
                                                 break;
                                             default:
                                         }
                                    }
									result
											.setBackground(isSelected ? getSelectionBackground()
													: bColor);
								}
							}
							return result;
						}

						// Gives per-cell tooltips: cleaning details for emission cells and last
						// and next calculation dates for the control period columns.
						public String getToolTipText(MouseEvent e) {
							String tip = null;
							Point p = e.getPoint();
							int colIndex = columnAtPoint(p);
							int rowIndex = rowAtPoint(p);
							switch (colIndex) {
							case COLUMN_POLL_SS:
							case COLUMN_POLL_SY:
								IPollutantAir iPoll = ((PollsModel) getPollsModel())
								.getList().get(rowIndex);
								if (iPoll instanceof PollutantES) {
									PollutantES poll = (PollutantES) iPoll;
									// Only a pollutant with a positive cleaning efficiency gets a
									// tooltip, showing the value before and after cleaning in the
									// hovered column's unit.
									if (poll.getKpdF() > 0) {
										tip = "<html>ЗВ прошло очистку на ГОУ <br>";
										tip += " выброс до очистки "
												+ (colIndex == COLUMN_POLL_SY ? poll
														.getBefore()
														+ " т/год" : (poll
														.getBeforeC() + " г/сек"))
												+ " <br>";
										tip += " выброс после очистки "
												+ (colIndex == COLUMN_POLL_SY ? poll
														.getEmissionY()
														+ " т/год" : (poll
														.getEmissionS() + " г/сек</html>"));
									}
								}
								break;
							case COLUMN_PERIODN:
							case COLUMN_PERIODNAME:
								// A runtime failure while building the date tooltip leaves the
								// tooltip null rather than breaking the hover.
								try {
									PollutantAir poll = getCurrentUnit() != null ? (PollutantAir) getCurrentUnit()
											.getPollutants().get(rowIndex)
											: null;
									if (poll != null) {
										tip = "Дата проведения расчета : "+
										(poll.getLastControlDate()!=null?new SimpleDateFormat("dd-MM-yyyy").format(poll.getLastControlDate()).toString():" не выполнен ")+
											" Дата следующего расчета : "+
											(poll.getLastControlDate()!=null?new SimpleDateFormat("dd-MM-yyyy").format(poll.nextCheckDate()).toString():" нет данных ");
									}else
										tip = "Дата проведения расчета не указана";
								} catch (RuntimeException ex) {
								}
							}
							return tip;
						}

					};
			pollTable.setComponentPopupMenu(getCPPopupMenu());
			pollTable.addMouseListener(new MouseAdapter() {
			    public void mousePressed(MouseEvent e) {
			        // A right click selects the cell under the pointer first, so the popup's
			        // control period commands act on that row.
			        if (SwingUtilities.isRightMouseButton(e)) {
			            int row = pollTable.rowAtPoint(e.getPoint());
			            int column=pollTable.columnAtPoint(e.getPoint());
			            pollTable.setRowSelectionInterval(row, row);
			            pollTable.setColumnSelectionInterval(column, column);
			        }
			    }
			});
			// Zero margin plus a group over the frequency and period columns gives them a shared
			// header.
			TableColumnModel cm = pollTable.getColumnModel();
			cm.setColumnMargin(0);
//			 ---- PERIOD CONTROL
			ColumnGroup g_controlPeriod = new ColumnGroup("Периодичность контроля");
			g_controlPeriod.add(cm.getColumn(COLUMN_PERIODN));
			g_controlPeriod.add(cm.getColumn(COLUMN_PERIODNAME));
		    GroupableTableHeader header = (GroupableTableHeader)pollTable.getTableHeader();
			header.addColumnGroup(g_controlPeriod);
			pollTable.setColumnToolTips(COLUMN_POLLS_HITS);
			pollTable.setPreferredColumnWidths(COLUMN_POLLS_WIDTHS);
			pollTable.setColumnSelectionAllowed(true);
			// Sorting starts on the pollutant code column.
			pollTable.setSortedColumn(COLUMN_POLL_CODE);
			pollTable.resort();
			if (isEditable()) {
				// The model is cast to KeyListener and ListSelectionListener, so in editable mode
				// it must implement both.
				pollTable.addKeyListener((KeyListener) getPollsModel());
				pollTable
						.getSelectionModel()
						.addListSelectionListener(
								(ListSelectionListener) getPollsModel());
				pollTable.addAction(getAddPollAction());
				pollTable.addAction(getDelPollAction());
				// Keeps the enabled actions, such as delete, in step with the selection.
				pollTable.getSelectionModel().addListSelectionListener(
						new ListSelectionListener() {

							public void valueChanged(
									ListSelectionEvent e) {
								updateActions();
							}
						});
			}
			// Editors by column class: period cells use the property combo, and String cells the
			// control name combo, which in practice reaches only the control column since the name
			// column is never editable.
			pollTable.setDefaultEditor(ControlPeriod.class,
					new PropertyCellEditor());
			// Control names are fetched with the inventory's nature user code followed by an
			// asterisk.
			controlNameBox=new ComboBoxCellEditor(getController().getControlNames(getInventory().getNuCode()+"*"),true);
			pollTable.setDefaultEditor(String.class,
					controlNameBox);
			pollTable.setMaxFractionDigits(11);
		}
		return pollTable;
	}
	
	private JPopupMenu cpPopupMenu;
	private JMenuItem loadCPAction;
	private JMenuItem saveCPAction;
	
	private JMenuItem loadAllCPAction;
	private JMenuItem saveAllCPAction;
	
	private JMenuItem viewCPAction;

	/**
	 * Right-click menu for saving or filling control periods for one pollutant or all of them, and
	 * for opening the control schedule.
	 */
	private JPopupMenu getCPPopupMenu() {
		if (cpPopupMenu == null) {
			cpPopupMenu = new JPopupMenu();
			cpPopupMenu.add(getSaveCPAction());
			cpPopupMenu.add(getLoadCPAction());
			cpPopupMenu.addSeparator();
			cpPopupMenu.add(getSaveAllCPAction());
			cpPopupMenu.add(getLoadAllCPAction());
			cpPopupMenu.addSeparator();
			cpPopupMenu.add(getControlPeriodView());
		}
		return cpPopupMenu;
	}
	
	private JMenuItem getControlPeriodView(){
		if (viewCPAction == null) {
			viewCPAction = new JMenuItem("Сводный график контроля");
			viewCPAction.setActionCommand("view_cp");
			viewCPAction.addActionListener(this);
		}
		return viewCPAction;
	}

	private JMenuItem getLoadCPAction() {
		if (loadCPAction == null) {
			loadCPAction = new JMenuItem("Заполнить периодичность контроля");
			loadCPAction.setActionCommand("load_cp");
			loadCPAction.addActionListener(this);
		}
		return loadCPAction;
	}

	private JMenuItem getSaveCPAction() {
		if (saveCPAction == null) {
			saveCPAction = new JMenuItem("Сохранить периодичность контроля");
			saveCPAction.setActionCommand("save_cp");
			saveCPAction.addActionListener(this);
		}
		return saveCPAction;
	}
	
	private JMenuItem getLoadAllCPAction() {
		if (loadAllCPAction == null) {
			loadAllCPAction = new JMenuItem("Заполнить периодичность контроля для всех ЗВ");
			loadAllCPAction.setActionCommand("load_all_cp");
			loadAllCPAction.addActionListener(this);
		}
		return loadAllCPAction;
	}

	private JMenuItem getSaveAllCPAction() {
		if (saveAllCPAction == null) {
			saveAllCPAction = new JMenuItem("Сохранить периодичность контроля для всех ЗВ");
			saveAllCPAction.setActionCommand("save_all_cp");
			saveAllCPAction.addActionListener(this);
		}
		return saveAllCPAction;
	}
	
	/**
	 * No-op until the table, which creates the combo editor, has been built.
	 */
	private void addControlNameItem(String value){
		if(controlNameBox!=null)
			controlNameBox.addComboBoxItem(value);
		
	}

	private TableModel getPollsModel() {
		if (pollsModel == null) {
			pollsModel = new PollsModel();
		}
		return pollsModel;
	}

	/**
	 * Replaces the unit shown and refreshes the alert, table and actions.
	 */
	public void setCurrentUnit(EmissionUnit unit) {
		currentUnit = unit;
		update();
	}

	private EmissionUnit getCurrentUnit() {
		return currentUnit;
	}

	/**
	 * Opens a methodics window for the given kind and id in a background worker while the task UI
	 * is blocked; its results come back through a new MethodicsListener on the current unit.
	 */
	protected void showMethodics(int kind, long id) {
		if (getMethodicsShell() != null) {
			CallerListenerExt listener = new MethodicsListener(
					getCurrentUnit(),this);
			// The current unit must be an EmissionUnitDetails, since its id is passed to the
			// methodics window.
			ICallParam param = new CallParam(kind, id, listener,
					editable,((EmissionUnitDetails)getCurrentUnit()).getId());
			((CallParam) param).setYear(getInventory().getYear());
			((CallParam) param).setRegion(getInventory().getRegion());
			// The listener is also kept in the panel's list.
			getMethodicsListenerList().add(listener);
			ConstDAO cons = new ConstDAO();
			try {
				// Stores the inventory panel's precision through ConstDAO under id 1100 before the
				// window opens; a failed insert is only printed and the window still opens.
				cons.insert(1100,"Округление массы в расч. методиках воздух",((InventoryPanel) getTaskView().getPanel()).getPrecision()+"");
			} catch (DaoException e) {
				e.printStackTrace();
			}
			this.block = true;
			final Window w = SwingUtilities.getWindowAncestor(this);
			final ICallParam finParam=param;
			// openWindow runs off the event thread; done always clears block and unblocks the UI,
			// and an error while opening is only printed.
			SwingWorker<Boolean,Void> worker = new SwingWorker<Boolean,Void>(){
				@Override
				public Boolean doInBackground() {
				    try {
						getMethodicsShell().openWindow(w,finParam);
					} catch (WeldalinException e) {
						e.printStackTrace();
					}
				    return true;
				}
				@Override
				public void done(){
					block = false;
					getTaskView().getTaskShell().unBlockUI();
				}							
			};
			worker.execute();
			// done is queued on the event thread, which is running this method, so the unblock
			// cannot be handled before blockUI has been called.
			getTaskView().getTaskShell().blockUI(w);
		}
	}
	
	/**
	 * Opens the methodics name selection synchronously on the event thread, with block set for its
	 * duration; the manual action calls it with kind and id 0.
	 */
	protected void selectMethodics(int kind, long id) {
		if (getMethodicsShell() != null) {
			CallerListenerExt listener = new MethodicsListener(
					getCurrentUnit(),this);
			ICallParam param = new CallParam(kind, id, listener,
					editable,((EmissionUnitDetails)getCurrentUnit()).getId());
			((CallParam) param).setYear(getInventory().getYear());
			((CallParam) param).setRegion(getInventory().getRegion());
			getMethodicsListenerList().add(listener);
			this.block = true;
			final Window w = SwingUtilities.getWindowAncestor(this);
			try{
                getMethodicsShell().selectNameMethodics(w,param);
                w.toFront();
                w.repaint();
            }catch(WeldalinException e){
                e.printStackTrace();
            }
			this.block = false;
		}
	}

	/**
	 * Opens the methodics window synchronously without blocking the UI or setting block; errors
	 * are shown to the user.
	 */
	protected void showMethodicLists(int kind, long id) {
		if (getMethodicsShell() != null) {
			CallerListenerExt listener = new MethodicsListener(
					getCurrentUnit(),this);
			ICallParam param = new CallParam(kind, id, listener,
					editable,((EmissionUnitDetails)getCurrentUnit()).getId());
			((CallParam) param).setYear(getInventory().getYear());
			((CallParam) param).setRegion(getInventory().getRegion());
			getMethodicsListenerList().add(listener);
			try {
				final Window w = SwingUtilities.getWindowAncestor(this);
				getMethodicsShell().openWindow(w, param);
				w.toFront();
				w.repaint();
			} catch (WeldalinException e) {
				showError(e);
			}
		}
	}

	/**
	 * Returns the shared methodics shell, or null when it can't be found or built; callers skip
	 * their work on null.
	 */
	private MethodicsShell getMethodicsShell() {
		if (methodicsShell == null && !findMethodics){
			findMethodics = true;
			// A shell already registered under the class name is reused, so panels share one
			// instance.
			methodicsShell = (MethodicsShell) Reestr.getInstance().get(
					methodicsShellName);
			if(methodicsShell==null){
				Constructor<?> c;
				// Otherwise the named class is built through its TaskShell constructor and
				// registered; any reflection failure is printed and leaves the shell null for
				// good.
				Class[] params=new Class[]{TaskShell.class};
				try {
					c = Class.forName(methodicsShellName).getConstructor(params);
					if(c!=null){
						Object[] p = new Object[]{taskShell};
						methodicsShell = (MethodicsShell)c.newInstance(p);
						Reestr.getInstance().put(methodicsShellName,methodicsShell);
				    }
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return methodicsShell;
	}

	/**
	 * Read-only text pane that shows the methodics name; updateActions and the delete action set
	 * its text.
	 */
	private JTextComponent getMethodicsLabel() {
		if (methodicsLabel == null) {
			methodicsLabel = new JTextPane();
			methodicsLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			methodicsLabel.setEditable(false);
		}
		return methodicsLabel;
	}

	/**
	 * The chemical-analysis alert is shown only for a source that reports isKHA.
	 */
	public void update() {
		getInstumAlertPanel().setVisible(
				source != null ? source.isKHA() : false);
		getPollTable().revalidate();
		getPollTable().repaint();
		updateActions();
	}

	/**
	 * Opens the methodics window for the unit's methodics kind and id.
	 */
	public Action getMethodicsAction() {
		if (methodicsAction == null) {
			methodicsAction = new InventoryBaseAction("met_add") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null)
								showMethodics(em.getMethodicsKind(), em
										.getMethodicsId());
						}

					};
		}
		return methodicsAction;
	}

	/**
	 * Starts a manual methodics choice with kind and id 0.
	 */
	private Action getManualMethodicsAction() {
		if (manualMethodicsAction == null) {
			manualMethodicsAction = new InventoryBaseAction("met_manual") {
						private static final long serialVersionUID = 1L;
						public void actionPerformed(ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null)
								selectMethodics(0,0);
						}

					};
		}
		return manualMethodicsAction;
	}

	/**
	 * Sets the unit's calc kind to instrumental and refreshes the actions.
	 */
	public Action getInstrumentalAction() {
		if (instrumentalAction == null) {
			instrumentalAction = new InventoryBaseAction("instrumental_add") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null) {
								em.setCalcKind(CalcKind.instrumental);
								updateActions();
							}
						}

					};
		}
		return instrumentalAction;
	}

	/**
	 * Sets the unit's calc kind to normals and refreshes the actions.
	 */
	public Action getNormdocAction() {
		if (normdocAction == null) {
			normdocAction = new InventoryBaseAction("normdoc_add") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null) {
								em.setCalcKind(CalcKind.normals);
								updateActions();
							}
						}

					};
		}
		return normdocAction;
	}

	
	/**
	 * The alert sits above the methodics strip.
	 */
	private JPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(getInstumAlertPanel(), BorderLayout.NORTH);
			topPanel.add(getMetLabelPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	/**
	 * Hidden or shown by update from the source's isKHA.
	 */
	private JPanel getInstumAlertPanel() {
		if (alertPanel == null) {
			alertPanel = new JPanel(new BorderLayout());
			JLabel alertLabel = new JLabel(
					"<html>Внимание! Для источника выброса выбран режим количественного химического анализа.<br> Все расчеты выполненные для источника выделения носят справочный характер и не учитываются в формировании данных источника выброса</html>");
			alertLabel.setOpaque(true);
			alertLabel.setForeground(Color.RED);
			alertPanel.add(alertLabel, BorderLayout.CENTER);
		}
		return alertPanel;
	}

	private JPanel getMetLabelPanel() {
		if (metLabelPanel == null) {
			metLabelPanel = new JPanel();
			metLabelPanel.setLayout(new BorderLayout());
			metLabelPanel.setBorder(BorderFactory.createTitledBorder(null,
					"Методика расчета", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			metLabelPanel.add(getMethodicsLabel(), BorderLayout.CENTER);
			metLabelPanel.add(getMethodicsToolBar(), BorderLayout.EAST);
		}
		return metLabelPanel;
	}

	/**
	 * Delete and manual methodics controls are added only in editable mode.
	 */
	private JToolBar getMethodicsToolBar() {
		if (methodicsToolBar == null) {
			methodicsToolBar = new JToolBar();
			methodicsToolBar.setFloatable(false);
			methodicsToolBar.add(getCallMethodicButton());
			if (isEditable()){
				methodicsToolBar.add(getDelMethodicsAction());
				methodicsToolBar.add(getManualMethodicsAction());
			}
		}
		return methodicsToolBar;
	}
	
	
	/**
	 * When editable the button has no action of its own and opens the popup of call actions; when
	 * read-only it runs the call action directly.
	 */
	private JMenuButton getCallMethodicButton(){
	    if(callMethodicButton==null){
        	if(isEditable()){
				callMethodicButton = new JMenuButton();
        	}else{
				callMethodicButton = new JMenuButton(getCallMethodicsAction());
        	}
				callMethodicButton.setText("");
				callMethodicButton.setIcon(InventoryResources.getInstance().getIcon(
						"met_edit.png"));
				callMethodicButton.setHorizontalTextPosition(SwingConstants.CENTER);
				callMethodicButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				if(isEditable()){
					callMethodicButton.setMenu(getCallMethodicPopup());
					callMethodicButton.setMenuZone(1.0f);
				}
	    }
	    return callMethodicButton;
	}
	
	/**
	 * Holds the call, list and calc-all actions with their icons removed.
	 */
	private JPopupMenu getCallMethodicPopup(){
	    if(callMethodicPopupMenu==null){
	        callMethodicPopupMenu = new JPopupMenu();
	        callMethodicPopupMenu.add(getCallMethodicsAction()).setIcon(null);
	        callMethodicPopupMenu.add(getCallListMethodicsAction()).setIcon(null);
	        callMethodicPopupMenu.add(getCallAllCalcMethodicsAction()).setIcon(null);
	    }
	    return callMethodicPopupMenu;
	}
	
	/**
	 * Opens the list of all calculations for the current unit.
	 */
	private Action getCallAllCalcMethodicsAction() {
		if (callAllCalcMethodicsAction == null) {
			callAllCalcMethodicsAction = new InventoryBaseAction("all_calc_list") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null)
								showAllCallMethodics(em);
						}

					};
		}
		return callAllCalcMethodicsAction;
	}
	
	/**
	 * Shows the calculation list for the unit and fires a dirty event only when it was closed with
	 * OK.
	 */
	protected void showAllCallMethodics(PollutantsUnit pollUnit) {
		Window w = SwingUtilities.getWindowAncestor(this);
		MethodicsCalcListView dlg;
		CallerListenerExt listener = new MethodicsListener(
				getCurrentUnit(),this);
		if (w instanceof Frame) {
		 	dlg = new MethodicsCalcListView((Frame) w,taskView,pollUnit,listener);
		} else {
			dlg = new MethodicsCalcListView((Dialog) w,taskView,pollUnit,listener);
			dlg.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		}
		// The list is shown modally over the window's frame: the window itself, or the frame that
		// owns a dialog; over a dialog it is kept out of that dialog's modality, so that it takes
		// input.
		ModalFrameUtil.showAsModal(dlg, JOptionPane.getFrameForComponent(w));
		// The listener built above may already have written results into the unit while the list
		// was open.
		if (dlg.isOk()) {
			this.fireDirtyChanged();
		}
		w.toFront();
		w.repaint();
	}

	/**
	 * For a methodics unit with a positive kind, opens its saved calculation, or a new one for
	 * that kind when the id is not positive.
	 */
	private Action getCallMethodicsAction() {
		if (callMethodicsAction == null) {
			callMethodicsAction = new InventoryBaseAction("met_edit") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null)
								if(em.getCalcKind() == CalcKind.methodics && em.getMethodicsKind()>0){
									if(em.getMethodicsId()>0)
										 showMethodics(em.getMethodicsKind(), em.getMethodicsId());
									else{
										    showMethodics(em.getMethodicsKind(),0);
								    }
								}else{
										if(em.getCalcKind() == CalcKind.manual){
											em.getMethodicsKind();
										}
								}
						}

					};
		}
		return callMethodicsAction;
	}

	/**
	 * Opens a new calculation for the unit's kind, with id 0, when it is a methodics or manual
	 * unit with a positive kind.
	 */
	private Action getCallListMethodicsAction() {
		if (callListMethodicsAction == null) {
			callListMethodicsAction = new InventoryBaseAction("met_list") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null
									&& (em.getCalcKind() == CalcKind.methodics || em
											.getCalcKind() == CalcKind.manual)
									&& em.getMethodicsKind() > 0)
								showMethodics(em.getMethodicsKind(),0);
						}

					};
		}
		return callListMethodicsAction;
	}

	/**
	 * Resets the unit to no calculation, clearing kind, id and name, and marks it dirty.
	 */
	private Action getDelMethodicsAction() {
		if (delMethodicsAction == null) {
			delMethodicsAction = new InventoryBaseAction("met_del") {

						private static final long serialVersionUID = 1L;

						public void actionPerformed(
								ActionEvent e) {
							PollutantsUnit em = getCurrentUnit();
							if (em != null) {
								em.setCalcKind(CalcKind.none);
								em.setMethodicsKind(0);
								em.setMethodicsId(0);
								em.setMethodicsName("");
								getMethodicsLabel().setText("");
								fireDirtyChanged();
								updateActions();
								}
						}

					};
		}
		return delMethodicsAction;
	}

	/**
	 * Errors go through the task shell with this panel as the parent.
	 */
	public void showError(Throwable e) {
		taskShell.showError(this, e);
	}

	public void showError(String s) {
		taskShell.showError(this, s);
	}

	/**
	 * Popup opened by the calc button, with the same two actions as the methodics menu.
	 */
	private JPopupMenu getCalcMenu() {
		if (calcMenu == null) {
			calcMenu = new JPopupMenu();
			calcMenu.add(getNormdocAction());
			calcMenu.add(getMethodicsAction());
		}
		return calcMenu;
	}

	/**
	 * Handles the calc button and the control period menu commands; all are ignored while a
	 * methodics window holds block.
	 */
	public void actionPerformed(ActionEvent e) {
		if(block)
			return;
		if (SHOW_CALC_MENU.equals(e.getActionCommand())) {
			getCalcMenu().show(getCalcButton(), 0, getCalcButton().getHeight());
		} else if("load_cp".equals(e.getActionCommand())){
			// Fills the selected pollutant's control period from the one the source stores for
			// this unit and code; the source is marked dirty only when one is found.
			PollutantAir poll = (PollutantAir) getCurrentUnit()
			.getPollutants().get(getPollTable().getSelectedRow());
			EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
			if(ecp!=null){
			 ControlPeriod cp = ecp.getControlPeriod(poll.getCode());
			 if(cp!=null){
				poll.setControlPeriod(cp);
				source.setDirty();
				fireDirtyChanged();
			 }
			}
			getPollTable().repaint();
		}else if ("save_cp".equals(e.getActionCommand())){
			// Saves the selected pollutant's control period into the source's store for this unit,
			// replacing the stored entry for that code.
			PollutantAir poll = (PollutantAir) getCurrentUnit()
			.getPollutants().get(getPollTable().getSelectedRow());
			EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
			ecp.resetZv(poll.getCode(), poll.getControlPeriod());
			source.setDirty();
			fireDirtyChanged();
		}else if("load_all_cp".equals(e.getActionCommand())){
			  // Fills every pollutant that has a stored control period; a dirty event fires even
			  // when nothing was found.
			  EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
			  if(ecp!=null){
				 for(IPollutantAir item:getCurrentUnit().getPollutants()){
					 PollutantAir poll = (PollutantAir) item;
					 ControlPeriod cp = ecp.getControlPeriod(poll.getCode());
					 if(cp!=null){
						poll.setControlPeriod(cp);
						source.setDirty();
					 }
				 }
			  } // if the ecp is null nothing to do
			  fireDirtyChanged();
			  getPollTable().repaint();
		}else if ("save_all_cp".equals(e.getActionCommand())){
			// Saves every pollutant's control period into the source's store and marks the source
			// dirty.
			EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
			  for(IPollutantAir poll:getCurrentUnit().getPollutants()){
				  ecp.resetZv(poll.getCode(), poll.getControlPeriod());
			  }
			  source.setDirty();
			  fireDirtyChanged();
		}else if ("view_cp".equals(e.getActionCommand())){
			// Shows the control schedule of the whole inventory in a view dialog owned by the
			// enclosing window.
			ControlPeriodPanel wp = new ControlPeriodPanel(getTaskView(),getInventory());
			Window owner = SwingUtilities.getWindowAncestor(this);
			JViewDialog dlg ;
			if(owner instanceof Dialog)
				dlg = new JViewDialog((Dialog)owner, wp );
			else
				dlg = new JViewDialog((Frame)owner, wp );
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Built lazily and used as the item list of the period cell editor.
	 */
	public Propertys getControlPeriods() {
		if (controlPeriods == null) {
			controlPeriods = new Propertys(43);
		}
		return controlPeriods;
	}
	/**
	 * Expects a pollutant with a control period; returns null when that period has no period list.
	 */
	public Property getProperty(IPollutantAir poll) {
		 return (poll
				.getControlPeriod().getControlPeriods().size()>0)?poll
				.getControlPeriod().getPeriodProperty():null;
	}
	
	/**
	 * Combo editor for the period column that starts on the pollutant's own period property
	 * instead of the cell's value.
	 */
	private class PropertyCellEditor extends ComboBoxExCellEditor {

		private static final long serialVersionUID = 1L;

		public PropertyCellEditor() {
			super(getControlPeriods().getPropertyList(), 200);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The cell value is replaced with the pollutant's property so the combo opens on the
			// current choice.
			PollutantAir poll=(PollutantAir)(getCurrentUnit() != null ? getCurrentUnit()
					.getPollutants().get(row)
					: null);
			value = getProperty(poll);
			return super.getTableCellEditorComponent(table, value,
					isSelected, row, column);
		}
	}
	
	/**
	 * Shares the inherited listener list with the dirty listeners.
	 */
	public void addControlPeriodListener(ControlPeriodListener x) {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(ControlPeriodListener.class, x);
	}

	public void removeControlPeriodListener(ControlPeriodListener x) {
		if (listenerList != null) {
			listenerList.remove(ControlPeriodListener.class, x);
		}
	}

	/**
	 * Records the pollutant's control period in the source's store for this unit before notifying
	 * listeners; read-only panels record nothing.
	 */
	protected void fireControlPeriodChanged(IPollutantAir poll) {	
		if (listenerList == null)
			return;
		if (!isEditable())
			return;
		EmissionControlPeriods ecp = source.getControlPeriod(currentUnit.getNumber());
		ecp.addZv(poll.getCode(),poll.getControlPeriod());
		Object[] listeners = listenerList.getListenerList();
		ControlPeriodEvent e = new ControlPeriodEvent(this,poll.getControlPeriod());
		// Walks the class and listener pairs from the end, notifying only control-period
		// listeners.
		for (int i = listeners.length  - 2; i >= 0; i -= 2) {
			if (listeners[i] == ControlPeriodListener.class) {
				((ControlPeriodListener) listeners[i + 1]).changePeriod(e);
			}
		}
	}
	
	/**
	 * Рендерер значений таблицы
	 */
	
	protected class EmissionCellRenderer extends DefaultTableCellRenderer { 
		/**
		 * Colours a cell green when its row's pollutant is a PollutantES with a positive cleaning
		 * efficiency.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) { 
			Component result =super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			IPollutantAir iPoll = ((PollsModel) getPollsModel())
			.getList().get(row);
			if(iPoll instanceof PollutantES){
			 PollutantES poll = (PollutantES)iPoll;
			 if(poll.getKpdF()>0)
				 result.setBackground(Color.green);
			} 
			return result; 
		}; 
	} 

	/**
	 * Listeners created by showMethodics, selectMethodics and showMethodicLists are added here.
	 */
	private List<CallerListener> methodicsListenerList;
	/**
	 * Class name used both as the registry key and for loading the methodics shell by reflection.
	 */
	private static final String methodicsShellName ="weldalin.ecosafe.air.methodics.view.MethodicsDlg";
	
	private Propertys controlPeriods;
	/**
	 * Parses a methodics XML string into a new MethodicsDetail.
	 */
	private IMethodics loadMethodics(String xml) throws WeldalinException{
		Reader stream = new StringReader(xml);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxParser = factory.newSAXParser();
			MethodicsDetail result = new MethodicsDetail();
			// MethodicsParser fills result during parsing. Parser, SAX and I/O failures all come
			// back as WeldalinException.
			saxParser.parse(new InputSource(stream), new MethodicsParser(result));
			return result;
		} catch (ParserConfigurationException e) {
        	throw new WeldalinException(e);
		} catch (SAXException e) {
        	throw new WeldalinException(e);
		} catch (IOException e) {
        	throw new WeldalinException(e);
		}
	}
	
	private List<CallerListener> getMethodicsListenerList() {
		if (methodicsListenerList == null) {
			methodicsListenerList = new ArrayList<CallerListener>();
		}
		return methodicsListenerList;
	}

	
	/**
	 * Parameters handed to the methodics window: kind, id, listener, edit mode, the source and
	 * nature user, and the year, region and unit id set by the caller.
	 */
	private class CallParam extends AbstractCallParam implements ICallParam {

		private CallerListenerExt listener;
		private boolean editable;

		private int year;
		private String region;
		private long EmissionUnitId;
		
		/**
		 * Adds the emission unit id to the base set of parameters.
		 */
		public CallParam(int kind, long id,CallerListenerExt listener, boolean editable,long euId) {
			this(kind,id,listener,editable);
			setEmissionUnitId(euId);
		}
		
		public CallParam(int kind, long id,CallerListenerExt listener, boolean editable) {
			super();
			this.editable = editable;
			// The nature user comes from the source, else from the inventory; when both are
			// missing the task's nature user code is used with an empty name and INN.
			NatureUser nu= (EmissionUnitPollutantPanel.this.getSource().getNatureUser());
			if(nu==null)
				nu=getInventory().getNatureUser();
			setId(id);
			setMetCode(kind);
			setSource(EmissionUnitPollutantPanel.this.getSource().getNumber());
			setNameSource(EmissionUnitPollutantPanel.this.getSource().getName());
			if(nu!=null){
				setNuCode(nu.getId());
				setNameUser(nu.getName());
				setInn(nu.getInn());
			}
			else{
				setNuCode(getTaskView().getTaskParams().getNuCode());
				setNameUser("");
				setInn("");
			}
			// The calculation name is the current unit's text, left unset when there is no unit.
			if(getCurrentUnit() != null){
				setNameCalc(getCurrentUnit().toString());
			}
			this.listener=listener;
		}

		public CallerListenerExt getListener() {
			return listener;
		}

		public boolean isEditable(){
			return editable;
		}

		public int getYear() {
			return year;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public long getEmissionUnitId() {
			return EmissionUnitId;
		}

		public void setEmissionUnitId(long emissionUnitId) {
			EmissionUnitId = emissionUnitId;
		}

	}
	
}
