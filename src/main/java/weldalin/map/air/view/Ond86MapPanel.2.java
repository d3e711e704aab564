package weldalin.map.air.view;
import weldalin.air.ond86.InventorySource;
import weldalin.air.ond86.OND86Calculator;
import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.air.Pollutant;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.map.AiMapPanel;
import weldalin.map.layer.BaseEditorLayer;
import weldalin.map.layer.JZoneLayer;
import weldalin.map.layer.OZoneLayer;
import weldalin.map.layer.PZoneLayer;
import weldalin.map.layer.SzzLayer;
import weldalin.map.layer.calcarea.CalcAreaLayer;
import weldalin.map.layer.edit.HousesLayer;
import weldalin.map.layer.points.PointsLayer;
import weldalin.map.layer.sources.EmissionSourceLayer;
import weldalin.map.view.AiGraphicListener;
import weldalin.map.view.EditLayerPanel;
import weldalin.map.view.MapResources;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerStatusListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Map panel for the OND86 calculation: a west-side tab pane with data editing and calculation
 * tabs, plus the source and pollutant tables that are cached and rebuilt lazily.
 */
public class Ond86MapPanel extends AiMapPanel 
implements LayerStatusListener, AiGraphicListener, OND86Calculator {
	private JPanel ond86Panel;
	private JTabbedPane tabPane;
	private JPanel editPanel;
	private JComboBox layersBox;
	private int currentEditLayer;
	private JPanel layersPanels;
	private JTextField szzSizeField;
	private JPanel sourcesPanel;
	private JTableExt sourcesTable;
	private JPanel pollutantsPanel;
	private List<Pollutant> pollutants;
	private boolean isnew;
	private List<InventorySource> sources;
	private IInventoryPanel inventoryPanel;
	private JCheckBox showLabelBox;
	/**
	 * Parses a comma-separated list of integers into a set, so duplicates collapse and order is
	 * lost. Null or empty input gives an empty set, never null. For example, "3,,5,x,3" gives {3,
	 * 5}.
	 */
	public static Collection<Integer> toIntegerColl(String value)
	{
		Collection<Integer> list = new HashSet<Integer>();
		if (value != null && value.length() > 0)
		{
			// Разбиваем по разделителю запятая
			String[] arr = value.split(",");
			for (String c : arr)
			{
				// Empty pieces come from adjacent or trailing commas and are skipped before
				// parsing. A piece with spaces, such as " 5", fails to parse and is dropped.
				if (c.length() > 0)
				{
					try
					{
						list.add(new Integer(c));
					}
					catch (NumberFormatException e) {
						// нечисловые элементы пропускаются
					}
				}
			}
			return list;
		}
		return list;
	}
	/**
	 * Pushes the current inventories into the source layer, then drops the cached source list so
	 * getSources rebuilds it on the next table repaint. The pollutant cache is dropped too,
	 * because it depends on the sources.
	 */
	public void updateSources() {
		EmissionSourceLayer layer = (EmissionSourceLayer)getMapHandler().get(EmissionSourceLayer.class);
		if (layer != null)
			layer.updateInventory(getInventoryList());
		// This must be cleared before the repaint, or the table would still show the old sources.
		sources = null;
		getSourcesTable().revalidate();
		getSourcesTable().repaint();
		revalidatePollutants();
	}
	/**
	 * Applies stored per-source calculation kinds to every inventory. When nothing is stored, or
	 * loading failed, every source falls back to CALC_MINUS_BACK. Keys that are not Integer, or
	 * that name no source in an inventory, are ignored.
	 */
	private void assignSourcesCalcKind() {
		Map<Object, EmissionSource.CalcKind> map = getSourcesCalcKinds();
		// This throws a NullPointerException if no inventory panel is set, because
		// getInventoryList then returns null.
		for (Inventory inv : getInventoryList()) {
			if (map != null) {
				for (Object o : map.keySet()) {
					if (o instanceof Integer) {
						EmissionSource es = inv.getSource((Integer)o);
						if (es != null)
							es.setCalcKind(map.get(o));
					}
				}
			}
			else {
				for (EmissionSource es : inv.getSources())
					es.setCalcKind(EmissionSource.CalcKind.CALC_MINUS_BACK);
			}
		}
		// validInventory runs after the kinds are set, so it sees the final assignment.
		validInventory();
	}
	@SuppressWarnings("unchecked")
	private Map<Object, EmissionSource.CalcKind> getSourcesCalcKinds() {
		try {
			return (Map<Object, EmissionSource.CalcKind>)
				getMapController().getLayer(
					getCalcVariant().getId(), "CALC_KINDS");
		} catch (DaoException e) {
			showError(e);
		}
		return null;
	}
	/**
	 * Only clears the cache and revalidates. The table repaint is what triggers the reload.
	 */
	private void revalidatePollutants() {
		pollutants = null;
		getPollTable().revalidate();
	}
	/**
	 * Reloads the pollutant list right away. The sources table is refreshed only if it was already
	 * built, so no table is created here. Load errors are only printed.
	 */
	public void updatePollutants() {
		try {
			pollutants = loadPollutantList();
			getPollTable().revalidate();
			getPollTable().repaint();
			if (sourcesTable != null) {
				getSourcesTable().revalidate();
				getSourcesTable().repaint();
			}
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Calling assignSourcesCalcKind last means the inventories already carry their calculation
	 * kinds when the panel first shows.
	 */
	private void createOnd86Panel() {
		ond86Panel = new JPanel(new BorderLayout());
		ond86Panel.setBorder(BorderFactory.createEtchedBorder());
		ond86Panel.add(getTabPane(), BorderLayout.CENTER);
		this.add(ond86Panel, BorderLayout.WEST);
		assignSourcesCalcKind();
	}
	private JTabbedPane getTabPane() {
		if (tabPane == null) {
			tabPane = new JTabbedPane();
			tabPane.addTab("Данные", MapResources.getInstance().getIcon("map_edit.png"), getEditPanel(), "Исходные данные для расчета");
			tabPane.addTab("Расчет", MapResources.getInstance().getIcon("calc.png"), getCalcPanel(), "Расчет рассеивания");
			// This panel listens for tab switches itself.
			tabPane.addChangeListener(this);
		}
		return tabPane;
	}
	/**
	 * The SZZ and PZone layers are hidden, reloaded, and then turned on through the layer handler,
	 * so each is shown again with the reloaded data.
	 */
	public void reloadNuLayers() {
		SzzLayer layer = (SzzLayer)getMapHandler().get(SzzLayer.class);
		if (layer != null) {
			layer.setVisible(false);
			layer.reload();
			getLayerHandler().turnLayerOn(true, layer);
		}
		PZoneLayer player = (PZoneLayer)getMapHandler().get(PZoneLayer.class);
		if (player != null) {
			player.setVisible(false);
			player.reload();
			getLayerHandler().turnLayerOn(true, player);
		}
	}
	private JPanel getEditPanel() {
		if (editPanel == null) {
			editPanel = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(8, 8, 0, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			editPanel.add(new JLabel("Слои"), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(2, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridy = 1;
			editPanel.add(getLayersBox(), constraints);
			constraints = new GridBagConstraints();
			constraints.insets = new Insets(4, 4, 4, 4);
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridy = 2;
			constraints.weightx = 0.1;
			constraints.weighty = 0.1;
			editPanel.add(getLayersPanels(), constraints);
		}
		return editPanel;
	}
	/**
	 * The item order must match the case indices in changeEditLayer(int, boolean): 0 is sources,
	 * and so on up to 8, isolines.
	 */
	private JComboBox getLayersBox() {
		if (layersBox == null) {
			layersBox = new JComboBox();
			layersBox.addItem("Источники выбросов");
			layersBox.addItem("Расчетные площадки");
			layersBox.addItem("Контрольные точки");
			layersBox.addItem("Санитарно-защитная зона");
			layersBox.addItem("Жилая зона");
			layersBox.addItem("Охранная зона");
			layersBox.addItem("Промышленная зона");
			layersBox.addItem("Топооснова");
			layersBox.addItem("Изолинии");
			layersBox.setMaximumRowCount(layersBox.getItemCount());
			layersBox.setSelectedIndex(0);
			// This is called directly because the listener is added afterwards, so selecting index
			// 0 does not fire it.
			changeEditLayer(layersBox.getSelectedIndex());
			layersBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// This guard skips re-selecting the layer that is already being edited.
					if (layersBox.getSelectedIndex() != currentEditLayer)
						changeEditLayer(layersBox.getSelectedIndex());
				}
			});
		}
		return layersBox;
	}
	/**
	 * Switching is done in this order: turn off editing on the old layer, reset the card to
	 * "NONE", record the new index, then enable the new layer. Each case below shows its own card
	 * again when its layer exists.
	 */
	protected void changeEditLayer(int index) {
		changeEditLayer(currentEditLayer, false);
		((CardLayout)getLayersPanels().getLayout()).first(getLayersPanels());
		currentEditLayer = index;
		changeEditLayer(index, true);
	}
	/**
	 * Sets the editable state of the layer for the given combo index and shows its card. If the
	 * layer is missing from the map handler, the card stays at "NONE". When edit is true and the
	 * layer exists, the layer is also turned on.
	 */
	protected void changeEditLayer(int index, boolean edit) {
		Object o = null;
		switch (index) {
		case 0:
			if ((o = getMapHandler().get(EmissionSourceLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "SOURCES");			
				// The first time sources are shown after isnew is set, the map zooms to the source
				// bounds, but only when there is at least one source. The flag is cleared in
				// either case.
				if (isnew)
				{
					if (((BaseEditorLayer)o).getList().size() > 0)
					{
						setDataBounds(((EmissionSourceLayer)o).getDataBounds());
					}
					isnew = false; //сбрасываем флаг
				}
			}
			break;
		case 1:
			if ((o = getMapHandler().get(CalcAreaLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				getCalcAreaPanel().updateFields();
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "AREALAYER");
			}
			break;
		case 2:
			if ((o = getMapHandler().get(PointsLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "POINTS");
			}
			break;
		case 3:
			if ((o = getMapHandler().get(SzzLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "SZZ");
				// The SZZ size field is refreshed on each switch, and it is left blank when there
				// is no inventory.
				if (getInventory() != null)
					szzSizeField.setText("" + getInventory().getSzz());
				else
					szzSizeField.setText("");
			}
			break;
		case 4:
			if ((o = getMapHandler().get(JZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getJZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "JZONE");
			}
			break;
		case 5:
			if ((o = getMapHandler().get(OZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getOZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "OZONE");
			}
			break;
		case 6:
			if ((o = getMapHandler().get(PZoneLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getPZonePanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "PZONE");
			}
			break;
		case 7:
			if ((o = getMapHandler().get(HousesLayer.class)) != null) {
				((BaseEditorLayer)o).setEditable(edit);
				((EditLayerPanel)getHousesPanel()).setLayer((BaseEditorLayer)o);
				((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "EDITLAYER");
			}
			break;
		// The isolines entry has no layer here, so o stays null and nothing is made editable or
		// turned on.
		case 8:
			((CardLayout)getLayersPanels().getLayout()).show(getLayersPanels(), "IZOLINE");
			break;
		}
		if (edit && o != null) {
			LayerHandler lh = (LayerHandler)getMapHandler().get(LayerHandler.class);
			lh.turnLayerOn(true, (Layer)o);
		}
	}
	/**
	 * Card names here must match the names used in changeEditLayer. "NONE" is added first, so
	 * CardLayout.first shows the empty card.
	 */
	private JPanel getLayersPanels() {
		if (layersPanels == null) {
			layersPanels = new JPanel(new CardLayout());
			layersPanels.setBorder(BorderFactory.createEtchedBorder());
			layersPanels.add("NONE", new JPanel());
			addLayersPanel("SOURCES", getSourcesPanel());
			addLayersPanel("AREALAYER", getCalcAreaPanel());
			addLayersPanel("POINTS", getPointsPanel());
			addLayersPanel("SZZ", getSzzPanel());
			addLayersPanel("PZONE", getPZonePanel());
			addLayersPanel("JZONE", getJZonePanel());
			addLayersPanel("OZONE", getOZonePanel());
			addLayersPanel("EDITLAYER", getHousesPanel());
			addLayersPanel("IZOLINE", getIzoLinePanel());
		}
		return layersPanels;
	}
	/**
	 * Panel getters that return null simply leave out their card, and showing that name then has
	 * no effect.
	 */
	private void addLayersPanel(String name, Component panel) {
		if (panel != null)
			layersPanels.add(name, panel);
	}
	private JPanel getPollutantsPanel() {
		if (pollutantsPanel == null) {
			pollutantsPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getPollTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));
			pollutantsPanel.add(scrollPane, BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			checkAllButton.setToolTipText("Выбрать все вещества");
			checkAllButton.setActionCommand("select_all");
			checkAllButton.addActionListener(this);
			toolBar.add(checkAllButton);
			JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unCheckAllButton.setToolTipText("Отменить выбор всех веществ");
			unCheckAllButton.setActionCommand("unselect_all");
			unCheckAllButton.addActionListener(this);
			toolBar.add(unCheckAllButton);
			toolBar.addSeparator();
			JButton checkFonButton = new JButton(Ond86Resources.getInstance().getIcon("select_bkg.gif"));
			checkFonButton.setToolTipText("Учет фона у всех веществ");
			checkFonButton.setActionCommand("select_all_bkg");
			checkFonButton.addActionListener(this);
			toolBar.add(checkFonButton);
			JButton unCheckFonButton = new JButton(Ond86Resources.getInstance().getIcon("unselect_bkg.gif"));
			unCheckFonButton.setToolTipText("Отмена учета фона у всех веществ");
			unCheckFonButton.setActionCommand("unselect_all_bkg");
			unCheckFonButton.addActionListener(this);
			toolBar.add(unCheckFonButton);
			toolBar.addSeparator();
			JButton button = new JButton(EcoResources.getTooltipIcon());
			button.setActionCommand("sourcesToolTip");
			button.addActionListener(this);
			toolBar.add(button);
			pollutantsPanel.add(toolBar, BorderLayout.SOUTH);
		}
		return pollutantsPanel;
	}
	private JPanel getSourcesPanel() {
		if (sourcesPanel == null) {
			sourcesPanel = new JPanel(new BorderLayout());
			JPanel srcPanel = new JPanel(new BorderLayout());
			JScrollPane scrollPane = new JScrollPane(getSourcesTable());
			scrollPane.setPreferredSize(new Dimension(200, 100));
			srcPanel.add(scrollPane, BorderLayout.CENTER);
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			JButton checkAllButton = new JButton(EcoResources.getInstance().getIcon("select_all.gif"));
			checkAllButton.setToolTipText("Учитывать все источники");
			checkAllButton.setActionCommand("select_all_sources");
			checkAllButton.addActionListener(this);
			toolBar.add(checkAllButton);
			JButton unCheckAllButton = new JButton(EcoResources.getInstance().getIcon("unselect_all.gif"));
			unCheckAllButton.setToolTipText("Отменить учет всех источников");
			unCheckAllButton.setActionCommand("unselect_all_sources");
			unCheckAllButton.addActionListener(this);
			toolBar.add(unCheckAllButton);
			toolBar.addSeparator();
			JButton checkFonButton = new JButton(Ond86Resources.getInstance().getIcon("select_bkg.gif"));
			checkFonButton.setToolTipText("Исключать из фона все источники");
			checkFonButton.setActionCommand("exclbkg_all_sources");
			checkFonButton.addActionListener(this);
			toolBar.add(checkFonButton);
			JButton unCheckFonButton = new JButton(Ond86Resources.getInstance().getIcon("unselect_bkg.gif"));
			unCheckFonButton.setToolTipText("Не исключать из фона все источники");
			unCheckFonButton.setActionCommand("unexclbkg_all_sources");
			unCheckFonButton.addActionListener(this);
			toolBar.add(unCheckFonButton);
			toolBar.addSeparator();
			showLabelBox = new JCheckBox("Показывать надписи");
			// The label checkbox is only added and wired when the source layer exists. Otherwise
			// the box is created but never shown.
			EmissionSourceLayer l = (EmissionSourceLayer)getMapHandler().get(EmissionSourceLayer.class);
			if (l != null) {
				showLabelBox.setSelected(l.isLabelVisible());
				showLabelBox.addActionListener(this);
				showLabelBox.setActionCommand("showLabel");
				toolBar.add(showLabelBox);
			}
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(toolBar, BorderLayout.NORTH);
			srcPanel.add(panel, BorderLayout.SOUTH);
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setDividerSize(4);
			splitPane.setTopComponent(srcPanel);
			splitPane.setBottomComponent(getPollutantsPanel());
			splitPane.setDividerLocation(200);
			sourcesPanel.add(splitPane, BorderLayout.CENTER);
		}
		return sourcesPanel;
	}
	public Inventory getInventory() {
		return inventoryPanel != null
			? inventoryPanel.getInventory() : null;
	}
	public List<Inventory> getInventoryList() {
		return inventoryPanel != null
			? inventoryPanel.getInventoryList() : null;
	}
	public void setInventoryList(Inventory inv) {
		if (inventoryPanel != null)
			inventoryPanel.setInventoryList(inv);
	}
	/**
	 * Flattens the sources of all inventories into one list, each tagged with the inventory's NU
	 * code, and caches it until updateSources clears it. It returns null while there is no
	 * inventory list.
	 */
	private List<InventorySource> getSources() {
		if (sources == null) {
			List<Inventory> list = getInventoryList();
			if (list != null)
			{
				sources = new ArrayList<InventorySource>();
				for (Inventory inv : list)
				{
					for (EmissionSource es : inv.getSources())
						sources.add(new InventorySource(inv.getNuCode(), es));
				}
			}
		}
		return sources;
	}
}
