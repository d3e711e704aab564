package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.common.data.PG_ZV;
import weldalin.common.view.JViewDialog;
import weldalin.common.view.TaskPanelEvent;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.GasCleaning;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.InventoryChangeEvent;
import weldalin.ecosafe.air.inventory.InventoryChangeListener;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.ecosafe.air.inventory.dao.InventoryControllerBean;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.ecosafe.air.payment.view.PaymentDeclTaskPanel;
import weldalin.ecosafe.air.permission.view.PermissionListPanel;
import weldalin.ecosafe.air.permission.view.PermissionNormTaskPane;
import weldalin.ecosafe.flambeau.view.FlambeauDeclPaymentPanel;
import weldalin.ecosafe.flambeau.view.PaymentPNGDeclPanel;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InventoryPanel extends InventoryShortPanel implements ActionListener, TaskPanelListener, PropertyChangeListener {
    
	private static final Logger log = LoggerFactory.getLogger(InventoryPanel.class);	
    
	private DiagramPollPanel diagram1Panel;
	private DiagramSourcePanel diagram2Panel;
    private NormSPTaskPane normativPanel;
	protected PaymentDeclTaskPanel paymentDecl;
	private FlambeauDeclPaymentPanel paymentDeclPNG;
    private PermissionNormTaskPane permissionNormativPanel;
	private EmissionSourceIdPanel idPanel;
	protected PaymentPNGDeclPanel paymentDeclPNGTask;
	protected PermissionListPanel permPanel;//Выбор пермишенов
    

	/**
	 * Copies control periods into the current inventory from another inventory of the same nature
	 * user and region. A project uses year 0; otherwise the current year is used. Period -1 is
	 * always passed to the controller.
	 */
	private void fillControlPeriod(boolean project){
		Inventory another=null;
        int period=-1;
		int year=project?0:getInventory().getYear();
		try {
			// Indexes the other inventory by source number, then unit number, then pollutant code.
			Map<Integer, Map<String, Map<Integer, IPollutantAir>>> map=new HashMap<Integer, Map<String, Map<Integer,IPollutantAir>>>();			
			another = getController().getInventory(year, period, getNuCode(), getInventory().getRegion());
			for(EmissionSource source:another.getSources()){
				
				Map<String, Map<Integer, IPollutantAir>> sourceMap=new HashMap<String, Map<Integer,IPollutantAir>>();
				map.put(source.getNumber(), sourceMap);
				for(EmissionUnit unit:source.getEmissions()){
					Map<Integer, IPollutantAir> polls=new HashMap<Integer, IPollutantAir>();
					sourceMap.put(unit.getNumber(), polls);
					for(IPollutantAir poll:unit.getPollutants()){
						polls.put(poll.getCode(), poll);
					}
				}
			}
			// Only pollutants whose source number, unit number and pollutant code all match get a
			// control period. Everything else keeps its current value.
			for(EmissionSource source:getInventory().getSources()){
				Map<String, Map<Integer, IPollutantAir>> sourceMap=map.get(source.getNumber());
				if(sourceMap!=null){
					for(EmissionUnit unit:source.getEmissions()){
						Map<Integer, IPollutantAir> polls=sourceMap.get(unit.getNumber());
						if(polls!=null){
							for(IPollutantAir poll:unit.getPollutants()){
								IPollutantAir sPoll=polls.get(poll.getCode());
								if(sPoll!=null){
									((PollutantAir)poll).setControlPeriod(sPoll.getControlPeriod());
								}
							}
						}
					}
				}
			}
			revalidate();
			repaint();
		} catch (DaoException e) {
		}
		
		
		// The message is shown and the inventory is marked dirty even when the DAO call threw.
		getTaskView().getTaskShell().showMessage(this, "Перенос данных успешно завершен.");
		getInventory().setDirty();
		
	}
	
	
	/**
	 * Forces every source to recalculate its sed factor. The save action is enabled because the
	 * recalculated values are not yet stored.
	 */
	private void recalcSedFactor() {
		for(EmissionSource es:getInventory().getSources()) {
			es.updateSedFactor(true);
		}
		getPollPanel().revalidate();
		getPollPanel().repaint();
		getSaveAction().setEnabled(true);
	}
	
	/**
	 * A window ancestor that is not a Dialog is cast to Frame.
	 */
	private void showIdPanel() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, getIdPanel());
		} else {
			dlg = new JViewDialog((Frame)owner, getIdPanel());
		}
		dlg.setVisible(true);	
	}
	
	private EmissionSourceIdPanel getIdPanel() {
		if(idPanel == null) {
			idPanel = new EmissionSourceIdPanel(getTaskView(), getNuCode());
		}		
		return idPanel;
	}
	
	
	/**
	 * Emission modes are loaded once per source and cached on it. After a load failure the error
	 * is shown and no dialog opens.
	 */
	private void showEmissionModes() throws WeldalinException {
		
		if (currentSource==null) return;
		if (currentSource.getEmissionModes() == null) {
			try {					
				currentSource.setEmissionModes(getController().getEmissionModes(getNuCode(), getInventory().getYear(), getInventory().getPeriod(), currentSource.getNumber()));
			} catch (DaoException e) {
				showError(e);
				return;
			}
		}
		EmissionModePanel wp = new EmissionModePanel(getTaskView(), getController(), getInventory(), currentSource);
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, wp);
		} else {
			dlg = new JViewDialog((Frame)owner, wp);
		}
		dlg.setVisible(true);
		// The dialog is modal, so this check runs after it closes. Totals are replaced only if
		// pollutants were edited in the dialog.
		if(wp.isPollutantDirty()) {
			sumPollutantsFromModes(currentSource);
		}
	}
	
	private void showWorkshopModes() throws WeldalinException {
		WorkshopModePanel wp = new WorkshopModePanel(getTaskView(), getController());
		
		Window owner = SwingUtilities.getWindowAncestor(this);
		JViewDialog dlg;
		if (owner instanceof Dialog) {
			dlg = new JViewDialog((Dialog)owner, wp);
		} else {
			dlg = new JViewDialog((Frame)owner, wp);
		}
		dlg.setVisible(true);
	}
	

	
	private void sumPollutantsFromModes(EmissionSource source) {
		if(JOptionPane.showConfirmDialog(this,
				"Заменить выбросы по источнику выброса " + source + " на \n выбросы по режимам выбросов?",
				"Внимание",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			source.pollutantsFromModes();
			getPollPanel().update();
		}
	}
	
	
	@Override
	protected void updateParamPanel() {
		super.updateParamPanel();
		// The report-years control is shown only for inventories with per-year source data.
		getFillReportYears().setVisible(getInventory().isYearsSourceData());
	}
	
	

	/**
	 * Each child panel reference is cleared when its panel hides, so the next request builds a
	 * fresh one. Payment and permission panels also detach this listener and dispose their
	 * windows.
	 */
	@Override
	public void panelHide(TaskPanelEvent e) {
		super.panelHide(e);
		if(e.getSource() == diagram1Panel) {
			diagram1Panel = null;
		} else if(e.getSource() == diagram2Panel) {
			diagram2Panel = null;
		} else if(e.getSource() == paymentDecl) {
			paymentDecl.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(paymentDecl);
			if(w != null) {
				w.dispose();
			}
			paymentDecl = null;
		} else if(e.getSource() == paymentDeclPNG) {
			paymentDeclPNG.removeTaskPanelListener(this);			
			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNG);
			if(w != null) {
				w.dispose();
			}
			paymentDeclPNG = null;		
		} else if(e.getSource() == paymentDeclPNGTask) {
			paymentDeclPNGTask.removeTaskPanelListener(this);
			Window w = SwingUtilities.getWindowAncestor(paymentDeclPNGTask);
			if(w != null) {
				w.dispose();
			}
			paymentDeclPNGTask= null;
	} else if(e.getSource() == normativPanel) {
        if(normativPanel.getOwner() != null) {
            normativPanel.getOwner().setVisible(false);
        }
		normativPanel = null;
    } else  if(e.getSource() == permissionNormativPanel) {
        if(permissionNormativPanel.getOwner() != null) {
            permissionNormativPanel.getOwner().setVisible(false);
        }
        permissionNormativPanel = null;
    }else if(e.getSource() == permPanel){
		permPanel.removeTaskPanelListener(this);
		Window w = SwingUtilities.getWindowAncestor(permPanel);
		if(w != null) {
			w.dispose();
		}
		permPanel = null;		
	} else {
			// Any other source is handed to the base class to close.
			closeChildPanel(e.getSource());			
		}

	}
	
	private void sumPollutantsFromUnits(EmissionSource source) {
		sumPollutantsFromUnits(source, true);
	}	
	
	/**
	 * quest controls whether the user is asked first. KHA sources are never recomputed from their
	 * units, asked or not.
	 */
	private void sumPollutantsFromUnits(EmissionSource source,boolean quest) {
		boolean doIt=!source.isKHA();
		if(quest && doIt) {
			doIt = JOptionPane.showConfirmDialog(this,
			  "Заменить выбросы по источнику выбросов №" + source.getNumber() + " на \n"
			  + " выбросы по источникам выделения?",
			  "Внимание",
			  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
		if(doIt) {
			// Units are loaded on demand when the source has none yet. If the load fails, the
			// summation still runs with whatever the source holds.
			if (source.getEmissions()==null) {
				try {
					source.setEmissions(((InventoryControllerBean)getController()).getFullEmissionUnitsList(getInventory().getYear(), getInventory().getPeriod(), getInventory().getNuCode(), source.getNumber()));
				} catch (DaoException e) {
					e.printStackTrace();
				}
			}
			source.pollutantsFromUnits();
			getInventory().setDirty();
			getPollPanel().update();
		}
	}
	
	/**
	 * One row that links a source, unit, work mode and pollutant.
	 */
	public static class EmissionNS21 {
		
		public EmissionSource source;
		public EmissionUnit unit;
		public WorkMode workmode;
		
		private IPollutantAir unitPollutant;
		private IPollutantAir wmPollutant;
		private String gasCleaning;
		
		public EmissionNS21(EmissionSource source, EmissionUnit unit, IPollutantAir unitPollutant, WorkMode workmode, IPollutantAir wmPollutant) {
			this.source = source;
			this.unit = unit;
			this.unitPollutant = unitPollutant;
			this.workmode = workmode;
			this.wmPollutant = wmPollutant;
			// If several gas cleanings on the source cover this pollutant, the last one in the
			// list is kept.
			if(getPollutant() != null && source.getGasCleaningList() != null) {
				for(GasCleaning gc: source.getGasCleaningList()) {
					if(gc.getPollutant(getPollutant().getCode()) != null){
						this.gasCleaning = gc.toString();
					}
				}
			}
		}
		
		
		/**
		 * The work mode pollutant takes precedence over the unit pollutant.
		 */
		public IPollutantAir getPollutant() {
			return wmPollutant != null ? wmPollutant : unitPollutant;
		}
		
		/**
		 * Yearly emission is rounded to 8 decimals and is always taken from the unit pollutant; it
		 * is 0 when there is none.
		 */
		public double getEmissionY() {
			return Utilities.round(unitPollutant != null ? unitPollutant.getEmissionY() : 0, 8);
		}
		
		public String getGasCleaning() {
			return gasCleaning;
		}
		
		public int getArea() {
			return source.getArea();
		}
	
	}
	
	public static class SourcesModePollItem extends SourcesPollItem {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Orders by area, then source number, then mode number, then pollutant code. Objects that
		 * are not SourcesPollItem compare as equal.
		 */
		@Override
		public int compareTo(Object o) {
			if(o instanceof SourcesPollItem) {
				SourcesPollItem other = (SourcesPollItem)o;
				int result;
				result = this.area - other.area;
				if (result == 0) {
					result = this.number - other.number; 
					if(result == 0) {
						result = this.modeNum - other.modeNum;
						if(result == 0) {
							result = this.pollCode - other.pollCode;
						}
					}
				}
				return result;
			} else {
				return 0;
			}
		}
		
	}
	
	public class PGCBMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		
		private PG_ZV pg;
		public PGCBMenuItem(PG_ZV pg) {
			super(pg.getName());
			this.pg = pg;
		}
		
		public void setPG(PG_ZV pg) {
			this.pg = pg;
		}
		
		public PG_ZV getPG() {
			return this.pg;
		}
	}
	
	public class DangerMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 1L;
		
		private Integer dangerClass;
		/**
		 * Class 0 is labelled "Все" and stands for all danger classes.
		 */
		public DangerMenuItem(int dangerClass) {
			super(dangerClass==0 ? "Все" : "" + dangerClass + " класс");
			this.dangerClass = new Integer(dangerClass);
		}
		
		public Integer getDangerClass() {
			return this.dangerClass;
		}
	}
    
    
	class RadioButtonAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;
		private int digit;		
		
		/**
		 * Each action sets the display precision to i digits.
		 */
		RadioButtonAction(int i) {
			super("" + i + " цифр");
			digit = i;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			setPrecision(digit);
		}		
	}	
	
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
			// A new Inventory value replaces the shown inventory. Any other value only repaints
			// the current one. In both cases the save action follows the dirty flag.
			if("Inventory".equals(arg0.getPropertyName())) {
				if(arg0.getNewValue() != null && arg0.getNewValue() instanceof Inventory) { 
					setInventory((Inventory)arg0.getNewValue());
				} else {
					getPollPanel().revalidate();
					getPollPanel().repaint();
				}
				getSaveAction().setEnabled(getInventory().isDirty());
			}
		}
	
	/** * Register a InventoryChangeListener object */
	public void addInventoryChangeListener(InventoryChangeListener x) {
		if(listenerList == null) {
			listenerList = new EventListenerList();
		}
		listenerList.add(InventoryChangeListener.class, x);
	}

	/**
	 * 	* Remove a InventoryChangeListener object
	 */
	public void removeInventoryChangeListener(InventoryChangeListener x) {
		if(listenerList != null) {
			listenerList.remove(InventoryChangeListener.class, x);
		}
	}

	protected void fireInventoryChangeListenerChanged(Inventory inventory) {
		// The listener list is created lazily in addInventoryChangeListener, so it is still null
		// when nobody has registered.
		if(listenerList==null) return;
		Object[] listeners = listenerList.getListenerList();
		InventoryChangeEvent e = new InventoryChangeEvent(inventory);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == InventoryChangeListener.class) {
				((InventoryChangeListener) listeners[i + 1]).InventoryChange(e);
			}
		}
	}
	
	@Override
	public boolean save() {		
		// Listeners are notified only after the superclass save succeeds, never on a failed save.
		if(super.save()){
			fireInventoryChangeListenerChanged(getInventory());
			return true;	
		}else {
			return false;
		}
		
	}
	

	@Override
	protected Action getSelectAction() {
		if (selectAction == null) {
			selectAction = new InventoryBaseAction("end_select") {
				
				@Override
				public void actionPerformed(ActionEvent e) {	
					selectedController.getSelectData().setOk();
					// select mode bit 0x1: single data, bit 0x10: result as object list
					if ((selectedController.getSelectData().getSelectMode() & 1) == 0) {
						String result="";
						if((selectedController.getSelectData().getSelectMode() & 0x10)!=0) {
							List<Object> list = new ArrayList<Object>();
							for (EmissionSource es : inventory.getSources()) {
								if(es.isMarked()){
									list.add(es);
								}
							}
							if("".equals(result)) {
								list.add(currentSource);
							}
							selectedController.getSelectData().setResultList(list);
						} else {
							for (EmissionSource es : inventory.getSources()) {
								if(es.isMarked()) {
									// Each marked source gives its number, plus ";" and its nature
									// user id when that id differs from the panel's nu code.
									// Entries are joined by CRLF, for example "12\r\n15;340".
									result = result +(!"".equals(result)?"\r\n":"")+es.getNumber()+(es.getNatureUser().getId()!=params.getNuCode()?(";"+es.getNatureUser().getId()):"");
								}
							}
							// When no source is marked, the current source is returned in the same
							// number[;id] form.
							if("".equals(result)) {
								selectedController.getSelectData().setResult(currentSource.getNumber()+(currentSource.getNatureUser().getId()!=params.getNuCode()?(";"+currentSource.getNatureUser().getId()):""));
							} else {
								selectedController.getSelectData().setResult(result);
							}
						}
					} else {
						currentSource.getNatureUser().getId();
						log.debug(" return singleData " + currentSource.getNumber());
						if((selectedController.getSelectData().getSelectMode() & 0x10)!=0) {
							List<Object> list = new ArrayList<Object>();
							// The list holds the source first and then, if one is selected, the
							// current emission unit, so consumers can rely on that order.
							list.add(currentSource);							
							selectedController.getSelectData().setResultList(list);
							if(getSourceUnit().currentEmission!=null) {
								list.add(getSourceUnit().currentEmission);
							}
							
						} else {
							selectedController.getSelectData().setResult(currentSource.getNumber()+(currentSource.getNatureUser().getId()!=params.getNuCode()?(";"+currentSource.getNatureUser().getId()):""));
						}
					}
					
					// The form closes only after the result has been stored in the select data.
					closeForm();
				}
			};
		}
		return selectAction;
	}	
    
    

}
