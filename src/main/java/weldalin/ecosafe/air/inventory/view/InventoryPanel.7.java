package weldalin.ecosafe.air.inventory.view;

import weldalin.common.WeldalinException;
import weldalin.common.ServiceLocatorException;
import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.common.air.IPollutantAir;
import weldalin.common.view.JViewFrame;
import weldalin.common.view.TaskPanel;
import weldalin.common.view.TaskPanelListener;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.EmissionSourceEvent;
import weldalin.ecosafe.air.inventory.EmissionUnit;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.WorkMode;
import weldalin.ecosafe.air.inventory.helper.SourcesPollItem;
import weldalin.ecosafe.air.payment.PaymentDeclTask;
import weldalin.ecosafe.air.payment.PaymentPNGDeclTask;
import weldalin.ecosafe.air.payment.view.PaymentDeclTaskPanel;
import weldalin.ecosafe.air.permission.view.PermissionNormTaskPane;
import weldalin.ecosafe.flambeau.view.PaymentPNGDeclPanel;

import and.dbcomp.dao.DaoException;
import and.util.Utilities;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InventoryPanel extends InventoryShortPanel
           implements ActionListener, TaskPanelListener, PropertyChangeListener  {
	
	private List<EmissionSourceChild> childPanels = new ArrayList<EmissionSourceChild>();

	private Action emissionAction;
	private Action gasCleaningAction;
	private Action paymentAction;
	private Action transportAction;
	private Action emissionByPollAction;
	private Action normativKvAction;
	private Action normativAction;
	
	
	protected InventoryBaseAction paymentPNGAction;
	private InventoryBaseAction permissionNormativAction;
	
	private JButton monitButton;
	private JButton pod1Button;

	private NormSPTaskPane normativPanel;
	protected PaymentDeclTaskPanel paymentDecl;
	
	private PermissionNormTaskPane permissionNormativPanel;


	private InventoryBaseAction paymentPNGSingleAction;

	protected PaymentPNGDeclPanel paymentDeclPNGTask;

	
	
    public static class SourcesModePollItem extends SourcesPollItem{
    	private static final long serialVersionUID = 1L;
    	
		@Override
		public int compareTo(Object o) {
		    if (o instanceof SourcesPollItem) {
		        SourcesPollItem n = (SourcesPollItem) o;
		        // Orders by area, then number, then mode number, then pollutant code; a
		        // non-SourcesPollItem argument compares as equal (0). Subtraction is used, so
		        // values far apart enough to overflow int would give a wrong sign.
		        int result = area - n.area;
		        if (result == 0) {
		            result = number - n.number;
		            if (result == 0){
		            	result = modeNum - n.modeNum;
		            	if (result == 0)
		            		result = pollCode - n.pollCode;
		            }
		        }
		        return result;
		    }
		    return 0;
		}   	
    }

	private SourcesPollItem createSourcePollItem(EmissionSource s) {
		// Built as a SourcesModePollItem so sorting also takes modeNum into account; every item
		// starts in mode 1.
		SourcesPollItem item = new SourcesModePollItem();
		item.number = s.getNumber();
		item.name = s.getName();
		// Sizes and temperature are rounded to 3 decimals, amount and rate to 5; for example, a
		// height of 12.34567 becomes 12.346.
		item.diameter = Utilities.round(s.getDiameter(), 3);
		item.height = Utilities.round(s.getHeight(), 3);
		item.x1 = s.getX1();
		item.y1 = s.getY1();
		item.x2 = s.getX2();
		item.y2 = s.getY2();
		item.areaWidth = Utilities.round(s.getAreaWidth(), 3);
		item.kind = s.getKind();
		item.area = s.getArea();
		item.length = Utilities.round(s.getLength(), 3);
		item.width = Utilities.round(s.getWidth(), 3);
		item.amount = Utilities.round(s.getAmount(), 5);
		item.rate = Utilities.round(s.getRate(), 5);
		item.temperature = Utilities.round(s.getTemperature(), 3);
		item.modeNum = 1;
		return item;
	}
	
	
	private Collection<EmissionNS21> createEmissionsNS21List()
	throws DaoException {
		// A TreeMap keyed by area, so the returned list is grouped by ascending area while sources
		// keep their original order within each area.
		Map<Integer, List<EmissionNS21>> map = new TreeMap<Integer, List<EmissionNS21>>();
		for (EmissionSource es : getInventory().getSources()) {
			List<EmissionNS21> list = map.get(es.getArea());
			if (list == null) {
				list = new ArrayList<EmissionNS21>();
				map.put(es.getArea(), list);
			}
			// Emission units are loaded lazily and cached on the source, so a second call reuses
			// them without asking the controller again.
			if (es.getEmissions() == null)
				es.setEmissions(
						getController().getEmissionUnitsList(getInventory(), es));
			for (EmissionUnit eu : es.getEmissions()) {
				// Work modes are loaded lazily and cached on the unit; the rest of the loop
				// assumes getWorkModes() is non-null afterwards.
				if (eu.getWorkModes() == null) 
					eu.setWorkModes(
							getController().getWorkModes(
											getInventory().getNuCode(),
											eu.getId(),
											getInventory().getPeriod())
									);
					
				if (eu.getWorkModes().size() > 0) {
					for(WorkMode wm : eu.getWorkModes()) 
						for(IPollutantAir poll : wm.getPollutants()) {
							// The unit-level pollutant is looked up by the mode pollutant's code
							// and may be a different object from poll.
							IPollutantAir up = eu.getPollutant(poll.getCode());
							EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, poll);
							list.add(ns21);
						}
				} else {
					// no work modes: one default mode built from the unit's hours and days
					for(IPollutantAir up : eu.getPollutants()) {
						// Hours are converted to seconds for the default mode; for example, 8.5
						// hours gives 30600. The same unit pollutant is passed as both the unit
						// and the mode pollutant.
						WorkMode wm = new WorkMode(1, "", 0, (int)(eu.getHours() * 3600d), eu.getDays());
						EmissionNS21 ns21 = new EmissionNS21(es, eu, up, wm, up);
						list.add(ns21);
					}
				}
			}
		}
		
		// Flattens the per-area lists in key order; with no sources, the result is an empty list.
		List<EmissionNS21> result = new ArrayList<EmissionNS21>();
		for (List<EmissionNS21> list : map.values())
			result.addAll(list);
		return result;
	}

	

	private Action getEmissionAction() {
		if (emissionAction == null) {
			emissionAction = new InventoryBaseAction("emission_source") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showEmissionSource(false);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
		}
		return emissionAction;
	}

	
	private Action getEmissionByPollAction() {
		if (emissionByPollAction == null) {
			emissionByPollAction = new InventoryBaseAction("emission_by_poll") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showEmissionSource(true);
					} catch (DaoException e1) {
						showError(e1);
					}
				}
			};
			// Starts disabled and is only enabled by the pollutant table's selection listener,
			// once a pollutant is selected.
			emissionByPollAction.setEnabled(false);			
		}
		return emissionByPollAction;		
		
	}

	

	private Action getGasCleaningAction() {
		if (gasCleaningAction == null) {
			gasCleaningAction = new InventoryBaseAction("gas_cleaning", this);
		}
		return gasCleaningAction;
	}

	
	public boolean closeChildPanel(Object panel) {
		// Follow-up work only runs when the panel was actually registered, so a second close of
		// the same panel does nothing.
		boolean result = childPanels.remove(panel);
		if (result) {
		    if (panel instanceof EmissionUnitPanel)
		       if (((EmissionUnitPanel)panel).isPollutantDirty()) {
		    	   // Pollutants edited in the unit panel are summed back into its source, and the
		    	   // source view is refreshed with the current source.
		    	   sumPollutantsFromUnits(((EmissionUnitPanel)panel).getSource());
		    	   getSourceUnit().setSource(currentSource);
		       }
		    if (panel instanceof ControlUnitsPanel){
		    		if(((ControlUnitsPanel)panel).isDirty()) {
		    			// A confirm result of 0 means YES. The changes are saved whether or not
		    			// the user agrees, but the source totals are only recomputed on YES, and
		    			// then only for sources whose pollutants are loaded.
		    			boolean mode = (JOptionPane.showConfirmDialog(this,"Заменить выбросы по источникам выбросов  на \n выбросы по измененным источникам выделения?","Внимание",JOptionPane.YES_NO_OPTION)==0);
		    			List<EmissionSource> list = ((ControlUnitsPanel)panel).saveChange();
		    			if(mode){
			    			for(EmissionSource item:list)
			    				if(item.isPollutantsLoad())
			    					sumPollutantsFromUnits(item, false);
		    			}
		    		}
		      
		    }
		}
		return result;
	}

	public void addChildPanel(EmissionSourceChild panel) {
		// Registers this panel as a listener so that closing the child task panel can reach
		// closeChildPanel.
		if (panel instanceof TaskPanel) 
			((TaskPanel)panel).addTaskPanelListener(this);
		childPanels.add(panel);
	}
	
	public Object findChildPanel(Class<?> type, EmissionSource currentSource) {
		for(EmissionSourceChild child : childPanels) 
			if (child.getClass() == type && child.getSource() == currentSource)
				return child;
		return null;
	}

	
	public void closeChildPanels() {
		// Disposes the windows of task-panel children, then forgets every child, including ones
		// that are not task panels.
		for(Object child : childPanels)
			if (child instanceof TaskPanel) {
				Window w = SwingUtilities.getWindowAncestor((TaskPanel)child);
				if (w != null)
					w.dispose();
			}
		childPanels.clear();
	}

	@Override
	protected InventoryPollPanel createPollPanel() {
		final InventoryPollPanel pollPanel = super.createPollPanel();
		pollPanel.getPollTable().getSelectionModel().addListSelectionListener( 
				new ListSelectionListener(){

					@Override
					public void valueChanged(ListSelectionEvent e) {
						PollutantES poll = pollPanel.getSelectedPollutant(); 
						// Keeps the "by pollutant" action in step with the table selection.
						getEmissionByPollAction().setEnabled(poll != null);
					}
					
				});
		pollPanel.getPollTable().addFocusListener(getFocusListener());
		return pollPanel;
	}

	
	protected void showEmissionSource(boolean byPoll) throws DaoException {
		// With no current source this does nothing, not even changing the cursor.
		if (getCurrentSource() == null)
			return;
		
		waitCursor();
		try {
			PollutantES poll = null;
			if (byPoll) {
				poll = pollPanel.getSelectedPollutant();
				// Returns early when nothing is selected; the finally block still restores the
				// cursor.
				if (poll == null)
					return;
			}
			if (getCurrentSource().getEmissions() == null)
				getCurrentSource().setEmissions(
						getController().getEmissionUnitsList(
								getInventory(), getCurrentSource()));
			EmissionUnitPanel panel = (EmissionUnitPanel) findChildPanel(EmissionUnitPanel.class, getCurrentSource());
			if (panel == null){
				panel = new EmissionUnitPanel(getTaskView(), getController(), getInventory(), getCurrentSource(), poll);
				addChildPanel(panel);
				JViewFrame frame = new JViewFrame(panel);
				frame.setVisible(true);
			} else{
				// Hiding and then showing the existing window brings it to the front instead of
				// opening a duplicate.
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}	
	
	protected void showGasCleaning() throws DaoException {
		if (getCurrentSource() == null)
			return;
		
		waitCursor();
		try {
			// The gas cleaning list is loaded once per source and then cached on it.
			if (getCurrentSource().getGasCleaningList() == null)
				getCurrentSource().setGasCleaningList(
						getController().getGasCleaningList(
								getInventory().getYear(), 
								getInventory().getPeriod(), 
								getNuCode(), 
								getCurrentSource().getNumber())
								);
			
			CleaningPanel panel = (CleaningPanel) findChildPanel(CleaningPanel.class, getCurrentSource());
			if (panel == null){
				panel = new CleaningPanel(getTaskView(), getInventory(), getCurrentSource());
				addChildPanel(panel);
				JViewFrame frame = new JViewFrame(panel);
				frame.setVisible(true);
			} else{
				panel.getOwner().setVisible(false);
				panel.getOwner().setVisible(true);
				panel.getOwner().requestFocus();
			}
		} finally {
			defaultCursor();
		}
	}	

	@Override
	protected EmissionSourcePanel createSourcesPanel() {
		EmissionSourcePanel sourcesPanel = super.createSourcesPanel();
		try {
			// The monitoring button is only added when a monitoring controller exists; a lookup
			// failure is logged and the panel is still returned.
			if(getController().getMonitController() != null)
				sourcesPanel.addButton(getMonitButton());
		} catch (ServiceLocatorException e) {
			System.err.println("Мониторинг не найден "+e.getMessage());
		}
		return sourcesPanel;
	}

	@Override
	public void selectEmissionSource(EmissionSourceEvent e) {
		super.selectEmissionSource(e);
		// Every source-dependent control is enabled only while a source is selected; the boxes
		// fall back to index 0 and the workshop field to empty.
		boolean b = (currentSource != null);
		
		getCalcYearEmissionsAction().setEnabled(b);
		getFromUnitsAction().setEnabled(b);
		getGasCleaningAction().setEnabled(b);
		getEmissionAction().setEnabled(b);

		if(monitButton!=null)
			monitButton.setEnabled(b);
		if(pod1Button!=null)
			pod1Button.setEnabled(b);
			
		getKindBox().setEnabled(b);
		// The kind box index is the enum ordinal, so the order of the box items must match the
		// kind enum.
		getKindBox().setSelectedIndex(currentSource != null ? currentSource.getKind().ordinal() : 0);
				
		getMobileBox().setEnabled(b);
		getMobileBox().setSelectedIndex(currentSource != null && currentSource.isMobile() ? 1 : 0);
		
		
		getWorkShopButton().setEnabled(b);
		getWorkShopField().setText(currentSource != null && currentSource.getWorkshop()!=null? currentSource.getWorkshop().getName():"");
				
		getBoilerBox().setEnabled(b);
		getBoilerBox().setSelectedIndex(currentSource != null && currentSource.isBoiler() ? 1 : 0);
		// The save action follows the inventory's dirty flag, not the selection.
		getSaveAction().setEnabled(getInventory().isDirty());
	}

	@Override
	protected boolean reloadInventory(TaskParams params) {
		// Nothing reloads unless canClose() allows it, and false is returned so the caller keeps
		// the current state.
		if (canClose()) {
			super.reloadInventory(params);
			getFromPeriodItem().setText(getFromYearItemTitle());
			// Period -1 disables the payment menu and the control-period import; copying from a
			// selected period needs a period greater than 0.
			getFromPeriodItem().setEnabled(getInventory().getYear() != 0 || getInventory().getPeriod() == -1);
			getZeroFromPeriodItem().setText(getZeroFromYearItemTitle());
			getPaymentMenuButton().setEnabled(getInventory().getPeriod() != -1);
			getFromSelectPeriodItem().setEnabled(getInventory().getPeriod() > 0);
			getControlPeriodFromBase().setEnabled(getInventory().getPeriod() != -1);
			return true;
		}
		return false;
	}


	private Action getPaymentAction() {
		if (paymentAction == null) {
			paymentAction = new InventoryBaseAction("payment") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPayment();
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentAction;		
	}	

	protected Action getPaymentPNGAction() {
		if (paymentPNGAction == null) {
			paymentPNGAction = new InventoryBaseAction("payment_png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPNGPayment(null);
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentPNGAction;		
	}

	
	
	private Action getPaymentPNGSingleAction() {
		if (paymentPNGSingleAction == null) {
			paymentPNGSingleAction = new InventoryBaseAction("payment_single_png") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showDeclPNGPayment(currentSource);
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return paymentPNGSingleAction;		
	}

	
	private Action getTransportAction() {
		if (transportAction == null) {
			transportAction = new InventoryBaseAction("transport") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showTransport();
					} catch (WeldalinException e1) {
						showError(e1);
					}
					
				}
			};
		}
		return transportAction;		
	}	
	
	private Action getNormativAction() {
		if (normativAction == null) {
			normativAction = new InventoryBaseAction("normativ") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					try {
						showNormativ();
					} catch (WeldalinException e1) {
						showError(e1);
					}
				}
			};
		}
		return normativAction;		
	}	
	
	private Action getNormativKvAction() {
		if (normativKvAction == null) {
			normativKvAction = new InventoryBaseAction("normativ_kv") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showNormativKv();
				}
			};
		}
		return normativKvAction;		
	}
	
	
	protected void showNormativKv() {
		waitCursor();
		try {
			// A single normative window is created once and re-shown after that.
			if (normativPanel == null) {
				normativPanel = new NormSPTaskPane(getTaskView());
				normativPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), normativPanel);
				frame.setVisible(true);
			} else {
				normativPanel.getOwner().setVisible(true);
			}
		} finally {
			defaultCursor();
		}
	}

	private Action getPermissionNormativAction() {
		if (permissionNormativAction == null) {
			permissionNormativAction = new InventoryBaseAction("permission_normativ") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showPermissionNormativ();
				}
			};
		}
		return permissionNormativAction;		
	}
	
	protected void showPermissionNormativ() {
		waitCursor();
		try {
			if (permissionNormativPanel == null) {
				permissionNormativPanel = new PermissionNormTaskPane(getTaskView());
				permissionNormativPanel.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), permissionNormativPanel);
				frame.setVisible(true);
			} else {
				permissionNormativPanel.getOwner().setVisible(true);
			}
		} finally {
			defaultCursor();
		}
	}


	private JButton getMonitButton() {
		if (monitButton == null) {
			monitButton = new JButton("Мониторинг");
			monitButton.setIcon(InventoryResources.getInstance().getIcon("monit.png"));
			monitButton.setActionCommand("show_monit");
			monitButton.setToolTipText("Перенос концентраций ЗВ из мониторинга");
			monitButton.addActionListener(this);
		}
		return monitButton;
	}
	

	protected void showDeclPayment() throws WeldalinException {
		try {
			// Only one payment declaration window is ever built; later calls show the same window
			// again.
			if (paymentDecl == null) {
				TaskView paymentDeclTask = getTaskView().getTaskShell().createView(new PaymentDeclTask());
				// The declaration is opened for the region, year and period from this task's
				// params, with the inventory's nature user code.
				TaskParams params = new TaskParams(
						getTaskParams().getRegionCode(),
						getTaskParams().getYear(),
						getTaskParams().getPeriod(),
						getInventory().getNuCode()
						);
				paymentDeclTask.setTaskParams(params);				
				paymentDecl = new PaymentDeclTaskPanel(paymentDeclTask);
				
				paymentDecl.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), paymentDecl);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(paymentDecl);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}
	
	
	protected void showDeclPNGPayment(Object select) throws WeldalinException {
		try {
			// The select argument only matters on the first call; once the panel exists, later
			// calls re-show it whatever is passed.
			if (paymentDeclPNGTask == null) {				
				TaskView task = getTaskView().getTaskShell().createView(new PaymentPNGDeclTask());
				if (select instanceof EmissionSource) {
					EmissionSource es = (EmissionSource) select;
					// A source that belongs to another nature user switches the task params to
					// that user's id, keeping region, year and period.
					if (es.getNatureUser().getId() != task.getTaskParams().getNuCode()) {
						TaskParams params = new TaskParams(
								task.getTaskParams().getRegionCode(),
								task.getTaskParams().getYear(),
								task.getTaskParams().getPeriod(),
								es.getNatureUser().getId()
								);
						task.setTaskParams(params);		
					}					
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task, es);
				} else if (select instanceof String){
					TaskParams params = new TaskParams(
							task.getTaskParams().getRegionCode(),
							task.getTaskParams().getYear(),
							task.getTaskParams().getPeriod(),
							(String)select
							);
					task.setTaskParams(params);		
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				} else {
					// With null or any other argument, the panel uses this inventory's params.
					TaskParams params = new TaskParams(
							getTaskParams().getRegionCode(),
							getTaskParams().getYear(),
							getTaskParams().getPeriod(),
							getInventory().getNuCode()
							);
					task.setTaskParams(params);
					paymentDeclPNGTask = new PaymentPNGDeclPanel(task);
				}
				
				paymentDeclPNGTask.addTaskPanelListener(this);
				JViewFrame frame = new JViewFrame(getTaskView(), paymentDeclPNGTask);
				frame.setVisible(true);
			} else {
				Window w = SwingUtilities.getWindowAncestor(paymentDeclPNGTask);
				w.setVisible(true);
			}
		} catch (Exception e1) {
			showError(e1);
		}
	}


}
