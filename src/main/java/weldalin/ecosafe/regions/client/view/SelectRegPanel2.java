/*
 * Lets the user pick regions by browsing a hierarchy in the right-hand list and collecting picks
 * in the left-hand list. The right list shows one level at a time, held in listRegs and fetched
 * from regionController. Moving down pushes the opened region onto parents, so moving up can
 * highlight it again. Picks are kept in list, a RegionsList that a setRegionsList overload must
 * create before any selection. OK sets ok and hides the owning window, Cancel only hides it, so
 * callers read isOk and getRegionsList once the window is closed.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.qualifiers.region.RegionController;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;

/**
 * Панель выбора регионов
 */
public class SelectRegPanel2 extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JPanel centerPanel = null;
	private JButton cancelButton = null;
	private JToolBar centerToolBar = null;
	private JButton downButton = null;
	private JButton okButton = null;
	private JList regJList = null;
	private JButton selectButton = null;
	private JList selectedJList = null;
	private JToolBar topToolBar = null;
	private JButton unselectButton = null;
	private JButton upButton = null;

	/**
	 * Set to true only by the OK handler, and reset by every setRegionsList overload, so a
	 * cancelled window leaves it false.
	 */
	private boolean ok;
	private JPanel bottomPanel = null;
	private JPanel rightPanel = null;
	/**
	 * Read by selectRegion on each pick, so a change made through setSingle after construction
	 * takes effect at once.
	 */
	private boolean single = false;
	/**
	 * OK and Cancel only hide this window; the panel never disposes it.
	 */
	private Window dlg;
	/**
	 * Current picks. This is null until a setRegionsList overload runs, and selectRegion,
	 * unSelectRegion and SelectedListModel all need it.
	 */
	private RegionsList list;
	
	public SelectRegPanel2(Window dlg, RegionController regionController) {
		this(dlg, regionController, false);
	}

	/**
	 * Builds the widgets first so both lists exist, then loads the top-level regions into the
	 * right list.
	 */
	public SelectRegPanel2(Window dlg, RegionController regionController, boolean single) {
		this.dlg = dlg;
		this.regionController = regionController;
		this.single = single;
		initialize();
		initValues();
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	/**
	 * If getTopRegions throws, the trace is printed and listRegs stays empty, so the right list
	 * starts with no rows.
	 */
	private void initValues() {
		selectedJList.setModel(new SelectedListModel());
		try {
			fillListRegs(regionController.getTopRegions());
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		regJList.setModel(new RegionsListModel());
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getCenterPanel(), BorderLayout.CENTER);
		this.add(getBottomPanel(), BorderLayout.SOUTH);
	}

	/**
	 * OK and Cancel share row 4. Only OK's cell has weights, so it takes the spare width, and its
	 * EAST anchor keeps the button next to Cancel at the right edge.
	 */
	private JPanel getBottomPanel() {
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new GridBagLayout());
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					okButtonActionPerformed(evt);
				}
			});
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 4;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.weighty = 0.1;
			gridBagConstraints.insets = new java.awt.Insets(4,4,4,4);
			bottomPanel.add(okButton, gridBagConstraints);
			cancelButton = new JButton();
			cancelButton.setText("Отмена");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cancelButtonActionPerformed(evt);
				}
			});
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 5;
			gridBagConstraints.gridy = 4;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.insets = new java.awt.Insets(4,4,4,4);
			bottomPanel.add(cancelButton, gridBagConstraints);
		}
		return bottomPanel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCenterPanel() {
		// Three columns on one row: the picks at column 0, the move buttons at column 1 and the
		// browser at column 2. ipadx 220 and 200 widen the two list cells, and VERTICAL fill lets
		// them take the full height.
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new GridBagLayout());
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 220;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new java.awt.Insets(4,4,4,4);
			
			centerPanel.add(new JScrollPane(getSelectedJList()), gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new java.awt.Insets(4,4,4,4);
			
			centerPanel.add(getCenterToolBar(), gridBagConstraints);
			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 0.1;
			gridBagConstraints.weighty = 0.1;
			gridBagConstraints.ipadx = 200;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints.insets = new java.awt.Insets(4,4,4,4);
			centerPanel.add(getRightPanel(), gridBagConstraints);
		}
		return centerPanel;
	}

	/**
	 * This method initializes jPanel
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel();
			rightPanel.setLayout(new BorderLayout());
			rightPanel.add(getTopToolBar(), BorderLayout.NORTH);
			rightPanel.add(new JScrollPane(getRegJList()), BorderLayout.CENTER);
		}
		return rightPanel;
	}


	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getCenterToolBar() {
		if (centerToolBar == null) {
			centerToolBar = new JToolBar();
			centerToolBar.setFloatable(false);
			centerToolBar.setOrientation(JToolBar.VERTICAL);
			centerToolBar.setRollover(true);
			selectButton = new JButton();
			// getResource returns null when an image is not on the classpath, and ImageIcon then
			// throws, so these gif files must ship with the class.
			selectButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/select.gif")));
			selectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					selectRegion();					
				}			
			});
			centerToolBar.add(selectButton);
			unselectButton = new JButton();
			unselectButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/unselect.gif")));
			unselectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					unSelectRegion();					
				}
			});
			centerToolBar.add(unselectButton);
		}
		return centerToolBar;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getRegJList() {
		if (regJList == null) {
			regJList = new JList();
			// Enter descends into the highlighted region's children; this listener has no key for
			// climbing back up.
			regJList.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
						openChildRegs();
					}
				}
			});
			
			regJList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// A double click with the left button descends one level and with the right
					// button climbs one level; single clicks only change the highlight.
					if (evt.getClickCount() > 1) {
						if (evt.getButton() == MouseEvent.BUTTON1) {
							openChildRegs();
						}
						else if (evt.getButton() == MouseEvent.BUTTON3) {
							openParentRegs();
						}
						
					}
				}
			});
		}
		return regJList;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getSelectedJList() {
		if (selectedJList == null) {
			selectedJList = new JList();
			selectedJList.setToolTipText("Выбранные регионы");
			selectedJList.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent evt) {
					selectedJListKeyPressed(evt);
				}
			});
			
		}
		return selectedJList;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getTopToolBar() {
		if (topToolBar == null) {
			topToolBar = new JToolBar();
			topToolBar.setFloatable(false);
			topToolBar.setRollover(true);
			downButton = new JButton();
			downButton.setToolTipText("входящие регионы");
			downButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/down_nav.gif")));
			downButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					downButtonActionPerformed(evt);
				}
			});
			topToolBar.add(downButton);
			upButton = new JButton();
			upButton.setToolTipText("верхний уровень");
			upButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/up_nav.gif")));
			upButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					upButtonActionPerformed(evt);
				}
			});
			topToolBar.add(upButton);
		}
		return topToolBar;
	}

	private void selectedJListKeyPressed(KeyEvent evt) {
		// Delete removes every highlighted pick from the left list.
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			unSelectRegion();
		}			
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		dlg.setVisible(false);
	}

	/**
	 * This is the only handler that sets ok to true.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		ok = true;
		dlg.setVisible(false);
	}

	private void upButtonActionPerformed(java.awt.event.ActionEvent evt) {
		openParentRegs();
	}

	private void downButtonActionPerformed(java.awt.event.ActionEvent evt) {
		openChildRegs();
	}
	
	/**
	 * The highlighted row maps back to listRegs by index, which holds because RegionsListModel
	 * lists listRegs in order. In single mode the picks are cleared first, so picking A and then B
	 * leaves only B. A region whose code is already picked is not added again.
	 */
	private void selectRegion() {
		int i = regJList.getSelectedIndex();
		if (i >= 0) {
			if (isSingle()) {
				list.clear();
			}
			Region r = listRegs.get(i);
			if (list.getRegion(r.getCode()) == null) {
				list.addRegion(r);
			}
			selectedJList.setModel(new SelectedListModel());
		}
	}

	private void unSelectRegion() {
		// The cast holds because SelectedListModel returns Region objects, not display strings.
		Object[] obj = selectedJList.getSelectedValues();
		for (int n = obj.length-1; n >= 0; n--) {
			list.remove((Region)obj[n]);
		}
		// The model keeps no listeners and fires no events, so a fresh model is set to make JList
		// re-read its size and rows after regions are removed.
		selectedJList.setModel(new SelectedListModel());
	}

	
	/**
	 * parents is a stack of the regions opened through openChildRegs, with the newest last.
	 */
	private void pushParent(Region parent) {
		parents.add(parent);
	}
	
	/**
	 * Returns null on an empty stack instead of throwing.
	 */
	private Region popParent() {
		if (parents.size() > 0) {
			return parents.remove(parents.size()-1);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Descends only when the highlighted region has children. If the fetch throws or yields
	 * nothing, listRegs, the model and parents stay as they were. The parent is pushed before
	 * listRegs is replaced, so openParentRegs can later highlight it again; then the first child
	 * is highlighted and scrolled into view.
	 */
	private void openChildRegs() {
		int i = regJList.getSelectedIndex();
		if (i >= 0) {
			Region r = listRegs.get(i);
			List<Region> childs = null;
			try {
				childs = regionController.getChildRegions(r.getCode());
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
			if (childs != null && childs.size() > 0) {
				pushParent(r);
				fillListRegs(childs);
				regJList.setModel(new RegionsListModel());
				regJList.setSelectedIndex(0);
				regJList.ensureIndexIsVisible(0);
			}
		}
	}
	
	/**
	 * The climb starts from the first shown region, and a level of 0 stops it. The popped region
	 * is found with indexOf, so it is highlighted again only if it equals an entry of the new
	 * list.
	 */
	private void openParentRegs() {
		if (listRegs.size() == 0)
			return;
		Region r = listRegs.get(0);
		if (r.getLevel() == 0)
			return;
		try {
			fillListRegs(regionController.getParentRegions(r));
		} catch (WeldalinException e) {
			e.printStackTrace();
		}
		regJList.setModel(new RegionsListModel());
		int index = listRegs.indexOf(popParent());
		if (index >= 0) {
			regJList.setSelectedIndex(index);
			regJList.ensureIndexIsVisible(index);
		}
	}
	
	/**
	 * Null or empty input is ignored, which keeps the current level on screen. Otherwise listRegs
	 * is refilled in place, so the models that read it see the new rows.
	 */
	private void fillListRegs(List<Region> childRegions) {
		if (childRegions != null && childRegions.size() > 0) {
			listRegs.clear();
			listRegs.addAll(childRegions);
		}
	}
	
	/**
	 * Each overload starts the picks afresh and clears ok. A code that the controller cannot
	 * resolve, by returning null or by throwing, is skipped, so the codes A, X and B with X
	 * unknown yield A and B.
	 */
	public void setRegionsList(String[] regionCodes) {
		ok = false;
		list = new RegionsList();
		if (regionCodes == null) return;
		for (String code : regionCodes) {
			try {
				Region region = regionController.getRegion(code);
				if (region != null) {
					list.addRegion(region);
				}
			} catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null entries are skipped, and a null argument leaves an empty selection.
	 */
	public void setRegionsList(List<Region> regions) {
		ok = false;
		list = new RegionsList();
		if (regions == null) return;
		for (Region region : regions) {
			if (region != null) {
				list.addRegion(region);
			}
		}
	}

	/**
	 * Unlike the other overloads, this one keeps an existing RegionsList object, so a reference
	 * taken earlier from getRegionsList sees the new contents. The iteration runs with the
	 * including-child flag of regionsList turned off, and finally restores the caller's value even
	 * if adding fails.
	 */
	public void setRegionsList(RegionsList regionsList) {
		ok = false;
		if (list == null) {
			list = new RegionsList();
		} else {
			list.clear();
		}
		if (regionsList == null) return;
		boolean oldEmbedded = regionsList.isIncludingChild(); 
		try {
			regionsList.setIncludingChild(false);
			for (Region region : regionsList) {
				list.addRegion(region);
			}
		}
		finally {
			regionsList.setIncludingChild(oldEmbedded);
		}
	}

	
	/**
	 * Returns the field itself, so later picks in the panel show up in the returned object.
	 */
	public RegionsList getRegionsList() {
		return list;
	}

	
	public boolean isOk() {
		return ok;
	}

	/**
	 * Model of selected values list
	 */
	private class SelectedListModel implements ListModel {
		
		public void addListDataListener(javax.swing.event.ListDataListener l) {
		}

		/**
		 * Takes the code at this position from getRegions and returns the Region itself, which
		 * unSelectRegion relies on.
		 */
		public Object getElementAt(int index) {
			String r = list.getRegions()[index];
			return list.getRegion(r);
		}

		public int getSize() {
			return list.size();
		}

		public void removeListDataListener(javax.swing.event.ListDataListener l) {
		}
	}

	/**
	 * Model of all regions list
	 */
	private class RegionsListModel implements ListModel {


		public void addListDataListener(javax.swing.event.ListDataListener l) {
		}

		/**
		 * Rows are shown as name and sign text, so a selection maps back to listRegs by index
		 * rather than by value.
		 */
		public Object getElementAt(int index) {
			Region r = listRegs.get(index);
			return r.getName() + " " +r.getSign();
		}

		public int getSize() {
			return listRegs.size();
		}

		public void removeListDataListener(javax.swing.event.ListDataListener l) {
		}
	}

	/**
	 * Though declared last, these initializers run before the constructor body, so initValues can
	 * already fill listRegs.
	 */
	private List<Region> listRegs = new ArrayList<Region>();
	
	private List<Region> parents = new ArrayList<Region>();
	private RegionController regionController;
	
}
