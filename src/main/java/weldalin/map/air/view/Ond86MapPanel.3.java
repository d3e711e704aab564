package weldalin.map.air.view;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.UserException;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.AiMapPanel;
import weldalin.map.layer.PZoneLayer;
import weldalin.map.layer.SzzLayer;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.points.PointsLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.EditLayerPanel;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.JTableExt;
import com.bbn.openmap.event.LayerStatusListener;
import com.bbn.openmap.omGraphics.OMGraphicList;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class Ond86MapPanel extends AiMapPanel implements LayerStatusListener, AiGraphicListener, OND86Calculator {
	private JPanel szzPanel;
	private JPanel szzButtonPanel;
	private JButton szzIzaButton;
	private JButton szzPZButton;
	private JButton szzClearButton;
	private JTextField szzSizeField;
	private JPanel izoLinePanel;
	private PointsPanel pointsPanel;
	private CalcAreaPanel areaPanel;
	private JPanel jzonePanel;
	private JPanel ozonePanel;
	private JPanel pzonePanel;
	private JPanel housesPanel;

	private JTableExt sourcesTable;
	private Collection<Integer> selected;
	private HashMap<EmissionSource, String> errorSourceMap;

	JTableExt getSourcesTable() {
		if(sourcesTable == null) {
			sourcesTable = new JSortedTable(getSourcesModel()) {
				private static final long serialVersionUID = 1L;
				public Component prepareRenderer(TableCellRenderer renderer,
						int row, int column) {
					Component result = super.prepareRenderer(renderer, row, column);
					// Row index is used directly against getSources(), so this relies on the
					// table's row order matching the sources list order.
					EmissionSource es = getSources().get(row).getEs();
					String err = getErrorReport(es);
					// Sources that failed validation are drawn dark red whatever the selection;
					// the others keep the normal selection and plain colours.
					if(err == null) {
						boolean selected = getSelectedRow() == row;
						result.setForeground(selected ? getSelectionForeground() : getForeground());
					} else {
						result.setForeground(Color.red.darker());
					}
					return result;
				}
				
				public String getToolTipText(MouseEvent e) {
						java.awt.Point p = e.getPoint();
						int hitRowIndex = rowAtPoint(p);
						// The mouse may be outside any row (rowAtPoint gives -1) or the list may
						// be shorter than the table, so the index is bounds-checked before lookup.
						if ((hitRowIndex >= 0) && (sources != null) && (hitRowIndex < sources.size())) {
							EmissionSource es = getSources().get(hitRowIndex).getEs();
							String s = getErrorReport(es);
							if(s != null) {
								// Swing tooltips only render line breaks as HTML, so the
								// multi-line validation message is turned into an html body with
								// <br> tags.
								s = s.replaceAll("\n", "<br>");
								return "<html>" + s + "</html>";
							}
						}
						return super.getToolTipText(e);
				}
			};
			// Width -1 is given to the name column; the other three are fixed at 40.
			int[] w = new int[] {40, -1, 40, 40};
			sourcesTable.setToolTipText("Выбор источников для расчета");
			sourcesTable.setColumnWidths(w);
			String tips[]=new String[]{"Номер источника","Наименование источника","Учитывать вклад источника","Исключать вклад источника из фона"};
			sourcesTable.setColumnToolTips(tips);
		}
		
		return sourcesTable;
	}

	/**
	 * Rebuilds the error map from scratch on every call, so sources fixed since the last run drop
	 * out of it. Only UserException is caught; a source that validates keeps no entry, and
	 * getErrorReport then returns null for it.
	 */
	public void validInventory() {
		errorSourceMap = new HashMap<EmissionSource, String>();
		for(Inventory inv: getInventoryList()) {
			for(EmissionSource es: inv.getSources()) {
				try {
					es.valid();
				} catch (UserException e) {
					errorSourceMap.put(es, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns null both when validation has not run yet and when the source has no error; callers
	 * treat null as "valid".
	 */
	public String getErrorReport(EmissionSource es) {
		if(errorSourceMap != null)
			return errorSourceMap.get(es);
		return null;
	}

	/**
	 * Sources are matched by NU code plus number rather than by identity, so a different
	 * InventorySource instance for the same source still selects the right row. Only the first
	 * match is selected.
	 */
	public void selectSource(InventorySource sel) {
		if(sources != null) {
			for(int i=0; i < sources.size(); i++) {
				InventorySource is = sources.get(i);
				if(is.getNuCode().equals(sel.getNuCode()) && is.getNumber() == sel.getNumber()) {
					getSourcesTable().changeSelection(i, 0, false, false);
					break;
				}
			}
		}
	}

	/**
	 * Returns null when nothing is selected or the selected row lies outside the current source
	 * list.
	 */
	public InventorySource getSelectedSource() {
		if(sources != null) {
			int row = sourcesTable.getSelectedRow();
			if(row >= 0 && row < sources.size())
				return sources.get(row);
		}
		return null;
	}
	
	private TableModel sourcesModel;
	private List<InventorySource> sources;
	
	private TableModel getSourcesModel() {
		if(sourcesModel == null) {
			sourcesModel = new AbstractSortedModel<InventorySource>() {

				public int getColumnCount() {
					return 4;
				}

				private static final long serialVersionUID = 1L;

				public Object getValueAt(int rowIndex, int columnIndex) {
					InventorySource source = getList().get(rowIndex);
					switch(columnIndex) {
					case 0:
						return source.getNumber();
					case 1:
						return source.getName();
					case 2:
						return source.getCalcKind().calculating();
					case 3:
						return source.getCalcKind().excludeFromBkg();
					default:
					}
					return null;
				}
				
				public Class<?> getColumnClass(int columnIndex) {
					switch(columnIndex) {
					case 0:
						return Integer.class;
					case 2:
					case 3:
						return Boolean.class;
					default:
						return String.class;	
					}
				}
				
				public String getColumnName(int column) {
					switch(column) {
					case 0:
						return "№";
					case 1:
						return "Наименование";
					case 2:
						return "Учет";
					case 3:
						return "Искл";
					default:
						return null;
					}
				}

				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if(columnIndex == 2 || columnIndex == 3)
						return true;
					
					return false;
				}

				public void setValueAt(Object value, int rowIndex,
						int columnIndex) {
					InventorySource source = getList().get(rowIndex);
					if(columnIndex == 2) {
						// a source with validation errors cannot be switched on
						if(((Boolean)value)) {
							EmissionSource es = source.getEs();
							String err = getErrorReport(es);
							if(err != null)
								return;
						}
						// Maps the "calculate" checkbox onto the four CalcKind states while
						// keeping the "exclude from background" flag as it was. Checking keeps
						// exclusion: an excluded source becomes CALC_MINUS_BACK, otherwise CALC.
						// Unchecking gives NOT_CALC_MINUS_BACK or NONE.
						EmissionSource.CalcKind ck = ((Boolean)value) ? source.getCalcKind().excludeFromBkg() ? EmissionSource.CalcKind.CALC_MINUS_BACK : EmissionSource.CalcKind.CALC : source.getCalcKind().excludeFromBkg() ? EmissionSource.CalcKind.NOT_CALC_MINUS_BACK : EmissionSource.CalcKind.NONE;
						// Only a real change of kind revalidates pollutants and marks the source
						// dirty, so re-setting the same value leaves the document clean.
						if(source.getCalcKind() != ck) {
							source.setCalcKind(ck);
							revalidatePollutants();
							source.setDirty();
						}
					} else if(columnIndex == 3) {
						// Mirror of the column 2 mapping: toggles the "exclude from background"
						// flag while keeping the "calculate" flag. A calculating source becomes
						// CALC_MINUS_BACK or CALC, a non-calculating one NOT_CALC_MINUS_BACK or
						// NONE.
						EmissionSource.CalcKind ck = ((Boolean)value) ? source.getCalcKind().calculating() ? EmissionSource.CalcKind.CALC_MINUS_BACK : EmissionSource.CalcKind.NOT_CALC_MINUS_BACK : source.getCalcKind().calculating() ? EmissionSource.CalcKind.CALC : EmissionSource.CalcKind.NONE;
						if(source.getCalcKind() != ck) {
							source.setCalcKind(ck);
							revalidatePollutants();
							source.setDirty();
						}
					}
				}
				
				public List<InventorySource> getList() {
					return getSources();
				}
			};
		}
		return sourcesModel;
	}

	/**
	 * Built lazily and only when a CalcAreaLayer is registered; otherwise this returns null and
	 * tries again on the next call. The panel and layer are registered as listeners of each other
	 * so edits flow both ways.
	 */
	private CalcAreaPanel getCalcAreaPanel() {
		if(areaPanel == null) {
			CalcAreaLayer l = (CalcAreaLayer)getMapHandler().get(CalcAreaLayer.class);
			if(l != null) {
				areaPanel = new CalcAreaPanel(l.getCalcAreaList(), l.getCalcAreaColor(), getAreaFont());
				areaPanel.addAiGraphicChangeListener(l);
				areaPanel.addAiGraphicChangeListener(this);
				l.addAiGraphicListener(areaPanel);
				
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(4, 4, 4, 4);
				constraints.anchor = GridBagConstraints.SOUTHEAST;
				constraints.gridy = 15;
				constraints.gridx = 3;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;
				areaPanel.add(createToolTipButton("calcAreaToolTip"), constraints);
			}
		}
		return areaPanel;
	}

	/**
	 * Like the calc area panel, this stays null when no PointsLayer is registered. Its tooltip
	 * button goes into the bottom panel, not the main grid.
	 */
	private JPanel getPointsPanel() {
		if(pointsPanel == null) {
			PointsLayer l = (PointsLayer)getMapHandler().get(PointsLayer.class);
			if(l != null) {
				pointsPanel = new PointsPanel(this);
				pointsPanel.addAiGraphicChangeListener(l);
				pointsPanel.addAiGraphicChangeListener(this);
				l.addAiGraphicChangeListener(pointsPanel);
				
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(2, 2, 4, 4);
				constraints.anchor = GridBagConstraints.SOUTHEAST;
				constraints.gridy = 2;
				constraints.gridx = 1;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;
				pointsPanel.getBottomPanel().add(createToolTipButton("pointsToolTip"), constraints);
			}
		}
		return pointsPanel;
	}

	private JPanel getPZonePanel() {
		if(pzonePanel == null) {
			pzonePanel = new EditLayerPanel();
			((EditLayerPanel)pzonePanel).getToolBar().addSeparator();
			((EditLayerPanel)pzonePanel).getToolBar().add(createToolTipButton("pzoneToolTip"));
			((EditLayerPanel)pzonePanel).addDirtyListener(this);
		}
		return pzonePanel;
	}
	
	private JPanel getJZonePanel() {
		if(jzonePanel == null) {
			jzonePanel = new EditLayerPanel();
			((EditLayerPanel)jzonePanel).getToolBar().addSeparator();
			((EditLayerPanel)jzonePanel).getToolBar().add(createToolTipButton("jzoneToolTip"));
			((EditLayerPanel)jzonePanel).addDirtyListener(this);
		}
		return jzonePanel;
	}
	
	private JPanel getOZonePanel() {
		if(ozonePanel == null) {
			ozonePanel = new EditLayerPanel();
			((EditLayerPanel)ozonePanel).getToolBar().addSeparator();
			((EditLayerPanel)ozonePanel).getToolBar().add(createToolTipButton("ozoneToolTip"));
			((EditLayerPanel)ozonePanel).addDirtyListener(this);
		}
		return ozonePanel;
	}

	private JPanel getHousesPanel() {
		if(housesPanel == null) {
			housesPanel = new EditLayerPanel() {
				private static final long serialVersionUID = 1L;
				// Only the first column's caption is replaced; the others keep the base captions.
				protected String getTitleCaption(int column) {
					if(column == 0)
						return "Объект топоосновы";
					return super.getTitleCaption(column);
				}
			};
			((EditLayerPanel)housesPanel).getToolBar().addSeparator();
			((EditLayerPanel)housesPanel).getToolBar().add(createToolTipButton("housesToolTip"));
			((EditLayerPanel)housesPanel).addDirtyListener(this);
		}
		return housesPanel;
	}

	private JPanel getIzoLinePanel() {
		if(izoLinePanel == null) {
			izoLinePanel = new IzoLinePanel(this);
			izoLinePanel.addPropertyChangeListener(this);
		}
		return izoLinePanel;
	}
	
	private JPanel getSzzPanel() {
		if(szzPanel == null) {
			szzPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridwidth = 2;
			szzPanel.add(getSzzButtonPanel(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			szzPanel.add(new JLabel("<html>Величина нормативной санзоны<br>от границы промзоны, м</html>"), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.gridy = 1;
			constraints.gridx = 1;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzPanel.add(getSzzSizeField(), constraints);
			
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.SOUTHEAST;
			constraints.gridy = 2;
			constraints.gridx = 1;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzPanel.add(createToolTipButton("szzToolTip"), constraints);
		}
		return szzPanel;
	}

	/**
	 * Wraps the help button in a borderless, non-floating rollover toolbar so it looks like a flat
	 * icon. Its action command is the tooltip key that this panel's action handler receives.
	 */
	private Component createToolTipButton(String command) {
		JButton button = new JButton(EcoResources.getTooltipIcon());
		button.setActionCommand(command);
		button.addActionListener(this);
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		toolBar.add(button);
		return toolBar;
	}

	private JTextField getSzzSizeField() {
		if(szzSizeField == null) {
			szzSizeField = new JTextField();
			szzSizeField.setPreferredSize(new Dimension(60, szzSizeField.getPreferredSize().height));
			szzSizeField.addKeyListener(new KeyAdapter() {
				// Text that is empty or not an integer counts as 0. The size is written to each
				// inventory only when it differs, so only real changes mark inventories dirty.
				// Nothing is stored unless an SzzLayer is present.
				public void keyReleased(KeyEvent e) {
					int s = 0;
					try {
						s = Integer.parseInt(szzSizeField.getText());
					} catch(NumberFormatException ex) {
					}
					SzzLayer o=(SzzLayer)getMapHandler().get(SzzLayer.class);
					if(o != null) {
						for(Inventory inv: getInventoryList()) {
							if(inv != null && s != inv.getSzz()) {
								inv.setSzz(s);
								inv.setDirty();
							}
						}
					}
				}
			});
		}
		return szzSizeField;
	}

	private JPanel getSzzButtonPanel() {
		if(szzButtonPanel == null) {
			szzButtonPanel = new JPanel(new GridBagLayout());
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			szzButtonPanel.add(getSzzIzaButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			szzButtonPanel.add(getSzzPZButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 2;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			szzButtonPanel.add(getSzzClearButton(), constraints);
		}
		return szzButtonPanel;
	}

	private JButton getSzzIzaButton() {
		if(szzIzaButton == null) {
			szzIzaButton = new JButton("По источникам выбросов");
			szzIzaButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						// Hiding and re-showing the layer forces the map to repaint the
						// regenerated zone.
						l.generateBySources();
						l.setVisible(false);
						l.setVisible(true);
					}
				}
			});
		}
		return szzIzaButton;
	}
	
	private JButton getSzzPZButton() {
		if(szzPZButton == null) {
			szzPZButton = new JButton("По промышленной зоне");
			szzPZButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						try {
							// A bad number is reset to "0" in the field and then rejected below
							// together with non-positive sizes, with focus sent back to the field.
							int size = 0;
							try {
								size = Integer.parseInt(getSzzSizeField().getText());
							} catch(NumberFormatException ex) {
								getSzzSizeField().setText("0");
							}
							if(size <= 0) {
								getSzzSizeField().requestFocus();
								throw new UserException("Не задан размер санитарной зоны");
							}
							PZoneLayer pl = (PZoneLayer)getMapHandler().get(PZoneLayer.class);
							
							if(pl == null)
								throw new UserException("Не задана промышленная зона");
								
							OMGraphicList plist = pl.getList();
							// The industrial zone must exist and hold at least one graphic;
							// generating from an empty list is refused with a user error.
							if(plist == null || plist.size() == 0)
								throw new UserException("Не задана промышленная зона");
								
							l.generateByPromZ(size, plist);
							l.setVisible(false);
							l.setVisible(true);
							// Only the industrial-zone and clear actions signal a dirty change
							// here; the by-sources action does not.
							fireDirtyChanged();
						} catch(WeldalinException ex) {
							showError(ex);
						}
					}
				}
			});
		}
		return szzPZButton;
	}
	
	private JButton getSzzClearButton() {
		if(szzClearButton == null) {
			szzClearButton = new JButton("Очистить");
			szzClearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SzzLayer l = (SzzLayer)getMapHandler().get(SzzLayer.class);
					if(l != null) {
						l.clear();
						l.setVisible(false);
						l.setVisible(true);
						fireDirtyChanged();
					}
				}
			});
		}
		return szzClearButton;
	}

	private JPanel createCalcParamPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 4, 4, 4);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.weightx = 0.1;
		constraints.weighty = 0.1;
		panel.add(getWithHousesBox(), constraints);
		return panel;
	}

}
