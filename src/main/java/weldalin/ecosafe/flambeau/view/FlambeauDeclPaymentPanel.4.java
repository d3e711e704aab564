package weldalin.ecosafe.flambeau.view;
import weldalin.common.RegionsList;
import weldalin.common.TaskParams;
import weldalin.common.view.NumEiField;
import weldalin.common.view.TaskPanelListener;
import weldalin.common.view.ZelukCBPane;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;

import and.dbcomp.dao.DaoException;
import and.swing.NumericField;
import and.swing.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * класс панели формирования платежей по декларациям 
 *
 */

public class FlambeauDeclPaymentPanel extends FlambeauPaymentPanel 
								implements TaskPanelListener, NatureUserListener {
		
	private JTabbedPane tabPane;

	private NumericField limitZField;	
			
	private NumericField zIndexField;
	
	private NumericField iIndexField;
	
	private KeyListener keyFieldListener;	
	
	private JSplitPane nuPaySplitPane;
	
	private JPanel mainPaymentPanel;
	             		
	protected boolean singleNu;
	
	private NumEiField lossesField;
	
	private NumEiField usedVolumeField;	
	
	private NumEiField unionBurnField;
	
	private NumEiField unionYieldField;
	
	private NumEiField burnField;
	
	private NumEiField yieldField;
		
	private ItemListener itemListener;
	
	private JPanel toolPanel;
		
	private ZelukCBPane nuRegPanel;
	
	private JPanel nuInfoPanel;
		
	private TextField nuOktmoField;
	
	private TextField nuInfoField;
	
	private TextField nuRegField;
	
	
	private NumEiField getBurnEIField() {
		if (burnField == null) {
			// Unlike the other numeric fields, the burn field is read-only and overrides value
			// checking so that zero is a distinct state.
			burnField = new NumEiField(224, 10, 3) {
				// A non-negative value below 1e-7 counts as zero (0), a negative value is rejected
				// (-1), and anything else is accepted (1).
				protected int checkValue(double val) {
					if (val < 0.0)
						return -1;
					if (val < 1.0E-7)
						return 0;
					return 1;
				}
			};
			burnField.setEditable(false);
			burnField.setToolTipText("Объем ПНГ, сожженного по юридическому лицу на всех участках недр, тыс.м3");
			burnField.addFocusListener(getFocusListener());			
			burnField.addKeyListener(getKeyFiledListener());				
		}
		return burnField;
	}	
	
	
	private NumEiField getUnionBurnField() {
		if (unionBurnField == null) {
			unionBurnField = new NumEiField(224, 10, 3);
			unionBurnField.setColumns(0);			
			unionBurnField.setToolTipText("Суммарный объем сожженного по объединению ПНГ "); 
			unionBurnField.addFocusListener(getFocusListener());			
			unionBurnField.addKeyListener(getKeyFiledListener());				
		}
		return unionBurnField;
	}
	
	private NumEiField getUnionYieldField() {
		if (unionYieldField == null) {
			unionYieldField = new NumEiField(224, 10, 3);
			unionYieldField.setColumns(0);			
			unionYieldField.setToolTipText("Суммарный объем добытого по объединению ПНГ "); 
			unionYieldField.addFocusListener(getFocusListener());			
			unionYieldField.addKeyListener(getKeyFiledListener());				
		}
		return unionYieldField;
	}
	
	private NumericField getLimitZField() {
		if (limitZField == null) {
			limitZField = new NumericField();
			limitZField.setColumns(0);			
			limitZField.setToolTipText("Предельно допустимое значение показателя сжигания (Zпр)"); 
			limitZField.addFocusListener(getFocusListener());			
			limitZField.addKeyListener(getKeyFiledListener());				
		}
		return limitZField;
	}	
	
	private NumEiField getLossesField() {
		if (lossesField == null) {
			lossesField = new NumEiField(224, 10, 3);
			lossesField.setColumns(3);			
			lossesField.setToolTipText("Технологические потери ПНГ, млн.м3"); 
			lossesField.addFocusListener(getFocusListener());			
			lossesField.addKeyListener(getKeyFiledListener());				
		}
		return lossesField;
	}

	private NumEiField getUsedVolumeField() {
		if (usedVolumeField == null) {
			usedVolumeField = new NumEiField(224, 10, 3);
			usedVolumeField.setColumns(3);
			usedVolumeField.setToolTipText("Объем использованного попутного нефтяного газа(без учета технологических потерь) , млн.м3");
			usedVolumeField.addFocusListener(getFocusListener());			
			usedVolumeField.addKeyListener(getKeyFiledListener());
		}
		return usedVolumeField;
	}
	
	protected JPanel getTopPanel() {
	    if (toolPanel == null) {
	      toolPanel = new JPanel(new BorderLayout());
	      // The enterprise info strip is shown only when the panel is not bound to a single user.
	      // It is added before the data panel so it sits above it.
	      if(!singleNu)
	      toolPanel.add(getNuInfoPanel(), BorderLayout.NORTH);
	      // dataPanel is rebuilt here the first time only. Later calls return the cached
	      // toolPanel, so the data panel is never recreated.
	      dataPanel = createDataPanel();
	      toolPanel.add(dataPanel, BorderLayout.CENTER);
	    }
	    return toolPanel;
	  }	
	
	protected JPanel getNuInfoPanel() {
		if(nuInfoPanel == null) {
			nuInfoPanel = new JPanel(new FlowLayout());
			nuInfoPanel.add(new JLabel("Предприятие"));
			nuInfoPanel.add(getNuInfoField());
			nuInfoPanel.add(new JLabel("   Регистрационный № "));
			nuInfoPanel.add(getNuRegField());
			nuInfoPanel.add(new JLabel("   ОКТМО "));
			nuInfoPanel.add(getNuOktmoField());			
		}			
		return nuInfoPanel;
	}
	
	
	private TextField getNuOktmoField() {
		if(nuOktmoField == null) {
			nuOktmoField = new TextField();
			nuOktmoField.setEditable(false);
		}
		return nuOktmoField;
	}
	
	
	
	private TextField getNuRegField() {
		if(nuRegField == null) {
			nuRegField = new TextField();
			nuRegField.setEditable(false);
		}
		return nuRegField;
	}	
	
	private TextField getNuInfoField() {
		if(nuInfoField == null) {
			nuInfoField = new TextField();
			nuInfoField.setEditable(false);
		}
		return nuInfoField;
	}	
	
	
	/**
	 * создание и добавление слушателя для полей ввода и вывода и текстовых полей 
	 */
	protected KeyListener getKeyFiledListener() {
		if(keyFieldListener == null) {
			keyFieldListener = new KeyListener() {
	
				public void keyTyped(KeyEvent e) {
				}

				// Every keystroke in a watched field writes into currentPayment, but only when the
				// value or unit actually differs from the stored one. Because of that, typing a
				// key that leaves the value unchanged does not mark the payment dirty. The save
				// action is re-evaluated on every key release.
				public void keyReleased(KeyEvent ke) {
					if (ke.getSource() instanceof NumEiField) {
						NumEiField numField = (NumEiField) ke.getSource();
						// The unit slot numbers are fixed per field: yield 0, burn 1, union yield
						// 2, union burn 3, losses 4, used volume 5. The item listener below must
						// use the same mapping.
						if (numField == usedVolumeField) {
							double oldValue = currentPayment.getUsedVolume();
							double value = usedVolumeField.getValue();
							if (oldValue != value) {
								currentPayment.setUsedVolume(value);								
								currentPayment.setDirty();
								updateCalcFields();
							}							
							// The unit is compared separately from the value, so changing only the
							// unit still marks the payment dirty. It does not trigger a
							// recalculation, though.
							if(currentPayment.getEI(5) != usedVolumeField.getEI()) {
								currentPayment.setEI(5, usedVolumeField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == unionBurnField) {							
							double oldValue = currentPayment.getFullBurn();
							double value = unionBurnField.getValue();
							if (oldValue != value) {
								currentPayment.setFullBurn(value);
								currentPayment.setDirty();
							}
							if(currentPayment.getEI(3) != unionBurnField.getEI()) {
								currentPayment.setEI(3, unionBurnField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == lossesField) {
							double oldValue = currentPayment.getLosses();
							double value = lossesField.getValue();
							if (oldValue != value) {
								currentPayment.setLosses(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
							if(currentPayment.getEI(4) != lossesField.getEI()) {
								currentPayment.setEI(4, lossesField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == unionYieldField) {
							double oldValue = currentPayment.getFullYield();
							double value = unionYieldField.getValue();
							if (oldValue != value) {
								currentPayment.setFullYield(value);
								currentPayment.setDirty();
							}
							if(currentPayment.getEI(2) != unionYieldField.getEI()) {
								currentPayment.setEI(2, unionYieldField.getEI());
								currentPayment.setDirty();
							}							
						} else if (numField == burnField) {
							if(currentPayment.getEI(1) != burnField.getEI()) {
								currentPayment.setEI(1, burnField.getEI());
								currentPayment.setDirty();
							}
						} else if (numField == yieldField) {
							if(currentPayment.getEI(0) != yieldField.getEI()) {
								currentPayment.setEI(0, yieldField.getEI());
								currentPayment.setDirty();
							}
						}
					} else if (ke.getSource() instanceof JTextField) {
						JTextField jtf = (JTextField) ke.getSource();
						if (jtf == zIndexField) {
							double oldValue = currentPayment.getZindex();
							double value = zIndexField.getValue();
							if (oldValue != value) {
								currentPayment.setZindex(value);								
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == iIndexField) {
							double oldValue = currentPayment.getIindex();
							double value = iIndexField.getValue();
							if (oldValue != value) {
								currentPayment.setIindex(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == chargesField) {
							double oldValue = currentPayment.getCharges();
							double value = chargesField.getValue();
							if (oldValue != value) {
								currentPayment.setCharges(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if (jtf == limitZField) {
							// The limit is stored as an int, so the typed value is truncated. For
							// example, 5.9 is stored as 5.
							int oldValue = currentPayment.getLimitZ();
							int value = (int) limitZField.getValue();
							if (oldValue != value) {
								currentPayment.setLimitZ(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						} else if(jtf == allPaymentField) {
							double oldValue = currentPayment.getAllPayment();
							double value = allPaymentField.getValue();
							if (oldValue != value) {
								currentPayment.setAllPayment(value);
								currentPayment.setDirty();
								updateCalcFields();
							}
						}
					}
					getSaveAction().setEnabled(isDirty());
				}

				public void keyPressed(KeyEvent ke) {
				}
			};
		}
		return keyFieldListener; 		
	}
	
	
	/**
	 * создание и добавление слушателя для выпадающих списков 
	 */
	private ItemListener getItemListener() {
		if(itemListener == null) {
			itemListener = new ItemListener() {
				// Unit changes made from a drop-down are written straight to the payment. This
				// path does not set the dirty flag or update the save action.
				public void itemStateChanged(ItemEvent ie) {
					if (ie.getSource() instanceof NumEiField) {
						NumEiField numField = (NumEiField) ie.getSource();
						if (numField == usedVolumeField) {
							currentPayment.setEI(5, usedVolumeField.getEI());
						} else if (numField == unionBurnField) {							
							currentPayment.setEI(3, unionBurnField.getEI());
						} else if (numField == lossesField) {							
							currentPayment.setEI(4, lossesField.getEI());
						} else if (numField == unionYieldField) {							
							currentPayment.setEI(2, unionYieldField.getEI());
						} else if (numField == burnField) {							
							currentPayment.setEI(1, burnField.getEI());
						} else if (numField == yieldField) {							
							currentPayment.setEI(0, yieldField.getEI());
						}
					}
				}
			};
		}
		return itemListener;
	}
	
	protected JToolBar getToolBar() {
		JToolBar toolBar = super.getToolBar();
		// Removing a button while iterating is safe because getComponents() returns an array
		// snapshot, so later components are still visited. Buttons with no Action would throw
		// here, so every button on the inherited toolbar is assumed to carry one.
		for (Component comp : toolBar.getComponents()) {
			if (comp instanceof JButton) {
				if ("del_payment"
						.equals(((JButton) comp).getAction().getValue(
								Action.ACTION_COMMAND_KEY))) {
					toolBar.remove(comp);
				}
			}
			// This is a separate check, not an else branch. A component that was already removed
			// as "del_payment" is simply tested again and does not match.
			if (comp instanceof JButton) {
				if ("recalc"
						.equals(((JButton) comp).getAction().getValue(
								Action.ACTION_COMMAND_KEY))) {
					toolBar.remove(comp);
				}
			}
		}
		return toolBar;
	}		
	
	private JSplitPane getNuPaySplitPanel() {
		if(nuPaySplitPane == null) {
			nuPaySplitPane = new JSplitPane();
			// The minimum size keeps both sides usable. The divider starts 250 px from the left,
			// giving the user tree that width.
			nuPaySplitPane.setMinimumSize(new Dimension(600,400));
			nuPaySplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			nuPaySplitPane.setLeftComponent(getNuRegPanel());
			nuPaySplitPane.setRightComponent(getDataPanel());
			nuPaySplitPane.setDividerSize(4);
			nuPaySplitPane.setDividerLocation(250);
		}
		return nuPaySplitPane;
	}
	
	protected ZelukCBPane getNuRegPanel() {
		if(nuRegPanel == null) {			
			// The list is built from the task's currently selected regions. The panel is created
			// once and listens for user changes on this panel.
			RegionsList regList = getTaskView().getTaskShell().getRegionsList().createSelectedList(true);
			nuRegPanel = new ZelukCBPane(getTaskView().getTaskShell(), regList, getTaskView().getTaskShell().getNatureUser(),getSelectController());
			nuRegPanel.addNatureUserListener(this);
		}
		return nuRegPanel;
	}	
	
	public void natureUserChange(NatureUserEvent ae) {
		// Switching the selected user reloads the payment for that user's id. The region, year and
		// period are kept.
		reloadPayment(ae.getNewNu().getId());
	}	
	
	/**
	 * Rebuilds the task parameters with the new user code and reloads the data, showing a wait
	 * cursor meanwhile.
	 */
	private void reloadPayment(String nuCode) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		params = new TaskParams(params.getRegionCode(), params.getYear(),params.getPeriod(), nuCode);
		try {
			// A load failure is only printed. The panels are still refreshed and the cursor is
			// restored, so the previous data may stay on screen.
			loadData();
		} catch (DaoException e) {
			e.printStackTrace();
		}
		getDataPanel().revalidate();
		getDataPanel().repaint();
		getNuRegPanel().revalidate();
		getNuRegPanel().repaint();
		setCursor(Cursor.getDefaultCursor());		
	}
	
	private JPanel getMainPaymentPanel() {
		if(mainPaymentPanel == null) {
			mainPaymentPanel = new JPanel();
			mainPaymentPanel.setLayout(new BorderLayout());
			mainPaymentPanel.add(getTabbedPanel(),BorderLayout.CENTER);
			mainPaymentPanel.add(getFullSumPanel(),BorderLayout.SOUTH);
		}
			return mainPaymentPanel;
	}
	
	/**
	 * Each call creates a new tab pane and replaces the field. Callers that hold an older instance
	 * keep a detached pane.
	 */
	public JTabbedPane getTabbedPanel() {
		tabPane = new JTabbedPane();
		tabPane.addTab("Раздел 1.1",FlambeauResources.getInstance().getIcon("1.png") ,getTab1());
		tabPane.addTab("Раздел 1.2",FlambeauResources.getInstance().getIcon("2.png") ,getTab2());
		return tabPane;
	}
		
}
