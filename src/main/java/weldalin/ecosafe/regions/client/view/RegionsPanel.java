/*
 * Shows a RegionsList in a scroll pane as a tree or as a two-column checkbox table, and keeps the
 * list's selection in step with the view. User selection in either view is written into the shared
 * RegionsList and then sent to RegionsSelectionListeners. Gaining focus or receiving a new list
 * marks the panel active and notifies ActivePanelListeners. After each change (new list,
 * single-region pick, dialog OK, include-children toggle, view switch), updateRegionsText rebuilds
 * the visible view from the list. The tree view also accepts string drops that attach the
 * dropped-on region to the task shell's current nature user.
 */
package weldalin.ecosafe.regions.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.EcosafeBaseAction;
import weldalin.common.NatureUser;
import weldalin.common.Region;
import weldalin.common.RegionsList;
import weldalin.common.RegionsSelectionEvent;
import weldalin.common.RegionsSelectionListener;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.common.view.ActivePanelEvent;
import weldalin.common.view.ActivePanelListener;

import and.finder.Finder;
import and.finder.views.FindPanel;
import and.swing.TableFinder;
import and.swing.TreeFinder;
import and.swing.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Without a RegionController the panel is table-only: the toolbar is left out, the
 * include-children box is disabled and tree mode is forced off.
 */
public class RegionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

  /**
   * Its state is copied into the list's including-child flag, and on setRegionsList it is set from
   * that flag.
   */
  private JCheckBox includeChildsBox = null;
  
  private JScrollPane jScrollPane = null;
  
  private JTable regsTable = null;
  
  private JButton selectRegsButton = null;
  
  /**
   * Created on first use and kept, so later calls reuse the same dialog with its parent fixed by
   * the owner at that time.
   */
  private SelectRegionsDlg selectRegionsDlg = null;
  
  /**
   * Shared with the table model, the tree model and every event this panel fires; both views'
   * selection listeners write into it directly.
   */
  private RegionsList regionsList = null;
  
  private RegsTableModel tableModel = null;
  
  /**
   * Used only to pick the parent type for the select-regions dialog.
   */
  private Window owner = null;
  
  RegionController regionController = null;
  
  /**
   * True shows the tree and false shows the table; getJScrollPane, getFinder and updateRegionsText
   * all branch on it.
   */
  private boolean tree = true; 
  private JTree regsTree = null;
  private JToolBar toolBar;
  private JToggleButton switchButton;
  private JButton expandButton;
  private JButton collapseButton;
  /**
   * One instance is added to both the tree and the table, so focus in either view activates the
   * panel.
   */
  private FocusListener focusListener;
  private Border inactiveBorder;
  private Border activeBorder;
  /**
   * Within this class it is only ever set to true; clearing it is left to callers of setActive.
   */
  private boolean active;
  private JButton propertyButton;
  private Action findAction;
  /**
   * Added to the layout on the first find and kept afterwards; later finds only swap its finder.
   */
  private FindPanel findPanel;
  /**
   * Used only by the drop handler; with null, canImport refuses every drop.
   */
  private TaskShell taskShell;
	
	/**
	 * Конструктор
	 * @param owner Окно, в котором отображается панель выбора регионов
	 * @param regionController {@link RegionController}
	 * @param isTree признак того, что регионы показываются деревом
	 * @param taskShell {@link TaskShell}
	 */
	public RegionsPanel(Window owner, RegionController regionController, boolean isTree, TaskShell taskShell) {
		super();
		this.owner = owner;
		this.regionController = regionController;
		// Tree mode needs the controller because createTreeModel builds the tree from it, so a
		// null controller falls back to the table whatever isTree says.
		tree = regionController != null ? isTree : false;
		this.taskShell = taskShell;
		// Must run after tree is set, because getJScrollPane picks the tree or the table from that
		// flag.
		initialize();
	}

  public void addRegionsSelectedListener(RegionsSelectionListener x) 
  {
    // listenerList is JComponent's EventListenerList, so both listener types share one store keyed
    // by class.
    listenerList.add(RegionsSelectionListener.class, x);
  }

  public void removeRegionsListener(RegionsSelectionListener x) 
  {
    listenerList.remove(RegionsSelectionListener.class, x);
  }

  public RegionsSelectionListener[] getRegionsSelectionListeners()
  {
    return listenerList.getListeners(RegionsSelectionListener.class);
  }

  /**
   * Оповестить слушателей об изменении выбора регионов.
   */
  protected void fireSelectionChanged(RegionsSelectionEvent selectedEvent) 
  {
    Object[] listeners = listenerList.getListenerList();
    // The list holds pairs (class, listener) in a flat array, so stepping back by 2 visits the
    // latest-added listener first; with two listeners the array has length 4 and i takes 2, then
    // 0.
    for (int i = listeners.length-2; i >= 0; i -= 2) {
        if (listeners[i] == RegionsSelectionListener.class) {
            ((RegionsSelectionListener)listeners[i+1]).valueChanged(selectedEvent);
        }
    }
  }
	
  public void addActivePanelListener(ActivePanelListener x) 
  {
    listenerList.add(ActivePanelListener.class, x);
  }

  public void removeActivePanelListener(ActivePanelListener x) 
  {
    listenerList.remove(ActivePanelListener.class, x);
  }

  public ActivePanelListener[] getActivePanelListeners()
  {
    return listenerList.getListeners(ActivePanelListener.class);
  }

  /**
   * Оповестить слушателей о том, что панель стала активной.
   */
  protected void fireActivePanelChanged() 
  {
  	// A single event is built and passed to every ActivePanelListener.
  	ActivePanelEvent activePanelEvent = new ActivePanelEvent(this);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length-2; i >= 0; i -= 2) {
        if (listeners[i] == ActivePanelListener.class) {
            ((ActivePanelListener)listeners[i+1]).valueChanged(activePanelEvent);
        }
    }
  }
  
  /**
   * Установить список регионов и включать ли дочерние
   * @param regionsList {@link RegionsList}
   */
  public void setRegionsList(RegionsList regionsList) {
    this.regionsList = regionsList;
    // A null list skips the view refresh and leaves the checkbox unchanged, yet the panel is still
    // made active and listeners are notified.
    if (regionsList != null) {
    	updateRegionsText();
    	includeChildsBox.setSelected(regionsList != null ? regionsList.isIncludingChild(): true);
    } 
    setActive(true);
    fireActivePanelChanged();
  }

  /**
   * Получить список регионов
   * @return {@link RegionsList}
   */
  public RegionsList getRegionsList() {
    return this.regionsList;
  }
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (regsTable != null)
			regsTable.setEnabled(b);
		if (regsTree != null)
			regsTree.setEnabled(b);
	}

	/**
	 * Выбрать регион
	 * @param code - Код региона
	 */
	public void selectRegion(String code) {
		// Requires a list to be set; the given code becomes the only selected region.
		regionsList.clearSelection();
		regionsList.setSelected(code, true);
		// The view is rebuilt before the events go out, so listeners see the view and the list in
		// agreement.
		updateRegionsText();
    fireSelectionChanged(new RegionsSelectionEvent(this, regionsList));
    fireActivePanelChanged();
	}

	/**
	 * После того, как список регионов изменился, нужно обновить состояние дерева/таблицы - выбранные регионы
	 */
	private void updateRegionsText() {
		// The tree branch builds a fresh model from the controller and the list on each call, then
		// selects and scrolls to the node of each selected code.
		if (isTree() && regionsList != null) {
			String[] selected = regionsList.getSelectedRegions();
			regsTree.setModel(createTreeModel());
			
			// The model's nodes must be BaseRegNode; findRegion searches from the root by code,
			// and codes with no node are skipped.
			BaseRegNode root = (BaseRegNode) regsTree.getModel().getRoot();
			for(int i=0; i<selected.length; i++) {
				TreeNode node = root.findRegion(selected[i]);
				if (node != null) {
					// Collects the node and then its ancestors up to the root, so the list runs
					// leaf-first and ends with the root.
					List<TreeNode> list = new ArrayList<TreeNode>();
					list.add(node);
					while (node.getParent() != null) {
						node = node.getParent();
						list.add(node);
					}
					TreePath path = new TreePath(root);
					// Starts at size-2 because the root is already in the path; for C under B
					// under root R the list is [C,B,R], n runs 1,0 and the path becomes R, B, C.
					for(int n=list.size()-2; n>=0; n--) {
						TreeNode t = list.get(n);
						path = path.pathByAddingChild(t);
					}
					// Adding a path fires the tree selection listener, which marks the region
					// selected in the list again and fires a RegionsSelectionEvent.
					regsTree.getSelectionModel().addSelectionPath(path);
					regsTree.scrollPathToVisible(path);
				}
			}
		}
		else if (!isTree()) {
			Region regions[];
			if (regionsList != null) {
				// Sized to the whole list; null entries are skipped and the index only advances on
				// a copied region.
				regions = new Region[regionsList.size()];
				int i=0;
				for(Region r: regionsList) 
					if (r != null)
						regions[i++] = r;
			}
			else
				regions = new Region[0];
			// The table model gets this snapshot array; later list edits are not seen until the
			// next rebuild.
			getTableModel().setRegions(regions);
			regsTable.revalidate();
			if (regionsList != null) {
				int f = 0;
				// All flags are read before any row is selected, because each row selection fires
				// the table listener, which clears the list and refills it from the selected rows.
				// With rows 0 and 2 selected, sel is [true,false,true]; selecting row 0 leaves
				// only region 0 in the list, and adding row 2 restores both.
				boolean[] sel = new boolean[regions.length];
				for(int i=0; i<regions.length; i++)
					sel[i] = regionsList.isSelected(regions[i].getCode());
				for(int i=0; i<regions.length; i++) 
					if (sel[i]) {
						if (f==0) {
							// The first selected row replaces whatever selection the table held;
							// later rows are added next to it.
							regsTable.setRowSelectionInterval(i, i);
							f++;
						}
						else {
							regsTable.getSelectionModel().addSelectionInterval(i, i);
						}
					}
			}
		}
		// управление видимостью кнопок
		getExpandButton().setVisible(isTree());
		getCollapseButton().setVisible(isTree());
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Row 0 holds the label, the include-children box and the toolbar; row 1 holds the scroll
		// pane across all three columns; row 2 is taken later by the find panel.
		setLayout(new GridBagLayout());
		this.setSize(new Dimension(300, 80));
		
		JLabel regLabel = new JLabel();
		regLabel.setBackground(getBackground());
		regLabel.setText("\u0421\u0443\u0431\u044a\u0435\u043a\u0442\u044b \u0420\u0424");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3.insets = new Insets(4, 8, 0, 8);
		add(regLabel, gridBagConstraints3);
		
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
		// The only horizontal weight in the layout, so spare width goes to the checkbox column and
		// the toolbar stays at the east edge.
		gridBagConstraints4.weightx = 0.1;
		gridBagConstraints4.insets = new Insets(4, 8, 0, 4);
		add(getIncludeChildsBox(), gridBagConstraints4);
		
		if (regionController != null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.insets = new Insets(4, 4, 0, 4);
			// The toolbar is the only place the expand, collapse, find, select and property
			// buttons are shown, so without a controller none of them appear.
			add(getToolBar(), gridBagConstraints2);
		}
		
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
		add(getJScrollPane(), gridBagConstraints1);
	}

	protected JToolBar getToolBar() {
		if (toolBar == null) {
			// Order left to right: expand, collapse, find, select regions, properties; the switch
			// button is not placed here.
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			
			toolBar.add(getExpandButton());
			toolBar.add(getCollapseButton());
			toolBar.addSeparator();
			// JToolBar.add(Action) builds and returns a button bound to the action, which is then
			// styled like the others.
			JButton b = toolBar.add(getFindAction());
			b.setBorder(BorderFactory.createEtchedBorder());
			b.setFocusPainted(false);
			toolBar.addSeparator();
			toolBar.add(getSelectRegsButton());
			toolBar.add(getPropertyButton());
		}
		return toolBar;
	}
	
	@Override
	public String getToolTipText() {
		// No list yields no tooltip; an empty list gives a prompt with the select-regions image;
		// otherwise the region names are joined with HTML line breaks.
		if (regionsList != null) {
			if (regionsList.size() == 0) {
				return "<html><H2><b>\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0440\u0435\u0433\u0438\u043e\u043d\u044b \u043f\u043e \u043a\u043d\u043e\u043f\u043a\u0435 </b><img src=\"" + getClass().getResource("/weldalin/resources/select_regions.png") + "\"></H2></html>";
			}
			else {
				String regionNames = regionsList.getRegionsName("<br>");
				// Names longer than 1024 characters are cut to 1020 plus "...", so a
				// 1500-character string becomes 1023 characters.
				if (regionNames.length() > 1024) {
					regionNames = regionNames.substring(0, 1020) + "...";
				}
				return "<html><b>\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0440\u0435\u0433\u0438\u043e\u043d\u044b:</b><br>" + regionNames + "</html>";
			}
		}
		return null;
	}
	
	private JButton getExpandButton() {
		if (expandButton == null) {
			Action expandAction = new EcosafeBaseAction("tree_expand") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {					
			    Utils.expandTree(getRegsTree());							
				}
			};
			expandButton = new JButton(expandAction);
			// The empty text leaves only the action's icon on the button.
			expandButton.setText("");
			expandButton.setBorder(BorderFactory.createEtchedBorder());
			expandButton.setFocusPainted(false);
		}				
		return expandButton;
	}
	
	private JButton getCollapseButton() {
		if (collapseButton == null) {			
			Action collapseAction = new EcosafeBaseAction("tree_collapse") {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {					
					// Clearing the selection first fires the tree listener with removed paths,
					// which deselects those regions in the list and sends a selection event before
					// the tree collapses.
					getRegsTree().setSelectionPath(null);
					Utils.collapseTree(getRegsTree(), false);										
				}
			};
			collapseButton = new JButton(collapseAction);
			collapseButton.setText("");
			collapseButton.setBorder(BorderFactory.createEtchedBorder());
			collapseButton.setFocusPainted(false);
		}
		return collapseButton;			
	}
	

	protected JToggleButton getSwitchButton() {
		if (switchButton == null) {
			switchButton = new JToggleButton();
			// The toggle's pressed state mirrors tree mode; switchTree keeps them matched
			// afterwards.
			switchButton.setSelected(isTree());
			switchButton.setToolTipText("\u0420\u0435\u0436\u0438\u043c \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430");
			switchButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/tree.gif")));
			switchButton.setBorder(BorderFactory.createEtchedBorder());
			switchButton.setFocusPainted(false);
			switchButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					switchTree();
				}
			});
		}
		return switchButton;
	}

	/**
	 * This method initializes includeChildsBox
	 * 
	 * @return JCheckBox
	 */
	private JCheckBox getIncludeChildsBox() {
		if (includeChildsBox == null) {
			includeChildsBox = new JCheckBox();
			// Without a controller the box only displays the list's flag and cannot be changed.
			includeChildsBox.setEnabled(regionController != null);
			includeChildsBox.setBackground(getBackground());
			includeChildsBox.setFont(getFont());
			includeChildsBox.setText("\u0412\u043a\u043b\u044e\u0447\u0430\u044f \u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0435");
			includeChildsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			includeChildsBox.setMargin(new Insets(0, 0, 0, 0));
			includeChildsBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					updateIncludeEmbedded();
				}
			});
		}
		return includeChildsBox;
	}
	/**
	 * This method initializes selectRegsButton
	 * 
	 * @return JButton
	 */
	private JButton getSelectRegsButton() {
		if (selectRegsButton == null) {
			selectRegsButton = new JButton();
			selectRegsButton.setVisible(regionController != null);
			selectRegsButton.setBackground(getBackground());
			selectRegsButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/select_regions.png")));
			selectRegsButton.setToolTipText("\u0412\u044b\u0431\u043e\u0440 \u0440\u0435\u0433\u0438\u043e\u043d\u043e\u0432");
			selectRegsButton.setBorder(BorderFactory.createEtchedBorder());
			selectRegsButton.setFocusPainted(false);
			selectRegsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					selectRegions();
				}
			});
		}
		return selectRegsButton;
	}
	
	private JButton getPropertyButton() {
		if (propertyButton == null) {
			propertyButton = new JButton();
			propertyButton.setBackground(getBackground());
			propertyButton.setIcon(new ImageIcon(getClass().getResource("/weldalin/resources/edit_region.png")));
			propertyButton.setToolTipText("\u0421\u0432\u043e\u0439\u0441\u0442\u0432\u0430");
			propertyButton.setBorder(BorderFactory.createEtchedBorder());
			propertyButton.setFocusPainted(false);
			propertyButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					editRegion();
				}
			});
		}
		return propertyButton;
	}

	/**
	 * Показать окно свойств региона
	 */
	protected void editRegion() {
		// Needs a list and a region returned by getSelectedRegion; otherwise the button does
		// nothing.
		if (getRegionsList() != null) {
			Region region = getRegionsList().getSelectedRegion();
	  	if (region != null) {
	  		Window w = SwingUtilities.getWindowAncestor(this);
	  		// The dialog gets a Frame parent only when the panel's window is a Frame; any other
	  		// window gives a null parent.
	  		EditRegionDlg dlg = new EditRegionDlg(w instanceof Frame ? (Frame)w : null, region, regionController);
	  		dlg.setVisible(true);
	  	}
		}
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBackground(getBackground());
			jScrollPane.setBorder(BorderFactory.createEtchedBorder());
			// Picks the view once, at creation; switchTree swaps the viewport contents afterwards.
			if (isTree())
				jScrollPane.setViewportView(getRegsTree());
			else
				jScrollPane.setViewportView(getRegsTable());
		}
		return jScrollPane;
	}
	
	/**
	 * This method initializes regsTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getRegsTree() {
		if (regsTree == null) {
			regsTree = new JTree() {
				private static final long serialVersionUID = 1L;
				// The per-position tooltip is replaced by the panel's tooltip, so the same
				// selection summary shows wherever the mouse is.
				public String getToolTipText(MouseEvent event) {
					return RegionsPanel.this.getToolTipText();
				}
				@Override
				public Insets getInsets() {
					Insets result = super.getInsets();
					// Keeps at least 2 pixels of padding on every side, whatever the border
					// supplies.
					result.left = Math.max(2, result.left);
					result.right = Math.max(2, result.right);
					result.top = Math.max(2, result.top);
					result.bottom = Math.max(2, result.bottom);
					return result;
				}
			};
			// Starts with no model; updateRegionsText installs one once a list is present.
			regsTree.setModel(null);
			regsTree.setEnabled(isEnabled());
			// A non-null tooltip registers the tree with the ToolTipManager, which is what makes
			// it ask getToolTipText(MouseEvent) at all.
			regsTree.setToolTipText(" ");
			regsTree.setExpandsSelectedPaths(true);
			
			regsTree.setBackground(getBackground());
			DefaultTreeCellRenderer renderer = new RegsTreeRenderer();
			updateRegionIcon(renderer);
			renderer.setBackground(getBackground());
			renderer.setBackgroundNonSelectionColor(getBackground());
			regsTree.setCellRenderer(renderer);
			regsTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// A wait cursor is shown while the list updates and listeners run; finally
					// restores it even if a listener throws.
					Cursor oldCursor = regsTree.getCursor();
					regsTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// getPaths holds only the paths whose state changed, and isAddedPath tells
						// whether each was added or removed.
						TreePath[] paths = e.getPaths();
						boolean selectRoot = false;
						for(int i=0; i<paths.length; i++) {
							// A node without a region, such as the root, does not touch the list;
							// it only records whether it was just selected.
							Region region = ((BaseRegNode)paths[i].getLastPathComponent()).getRegion();
							if (region != null)
								regionsList.setSelected(region, e.isAddedPath(i));
							else
								selectRoot = e.isAddedPath(i);
						}
				    // The event carries null when nothing is selected and no region-less node was
				    // just added; otherwise it carries the shared list.
				    fireSelectionChanged(new RegionsSelectionEvent(RegionsPanel.this, 
				    		regionsList.getSelectedCount() == 0 && !selectRoot? null : regionsList));
					} finally {
						regsTree.setCursor(oldCursor);
					}					
				}
			});
			regsTree.addFocusListener(getFocusListener());
			// keybinding
			Object name = getFindAction().getValue(Action.ACTION_COMMAND_KEY);
			regsTree.getActionMap().put(name, getFindAction());
			regsTree.getInputMap().put((KeyStroke)getFindAction().getValue(Action.ACCELERATOR_KEY), name);
			regsTree.setTransferHandler(new NuTransferHandler());
			// ON mode gives a drop location whose path is the node under the cursor, which
			// importData uses as the target region.
			regsTree.setDropMode(DropMode.ON);
		}
		return regsTree;
	}
	
	private Action getFindAction() {
		if (findAction == null) {
			findAction = new EcosafeBaseAction("find") {
				private static final long serialVersionUID = 1L;
			
				@Override
				public void actionPerformed(ActionEvent e) {
					showFindPanel();					
				}				
			};			
		}
		return findAction;
	}
	
	protected void showFindPanel() {
		// On first use the find panel is added in row 2 across all columns, and revalidate lays
		// the panel out again to make room.
		if (findPanel == null) {
			findPanel = new FindPanel(getFinder());
			findPanel.setWrapSearch(true);
	    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints1.insets = new Insets(0, 4, 0, 4);
			add(findPanel, gridBagConstraints1);
			revalidate();
		}
		// The finder is set on every call because the view may have switched since the panel was
		// made.
		findPanel.setFinder(getFinder());
		findPanel.setVisible(true);
		findPanel.requestFocus();						
	}
	
	private Finder getFinder() {
		// A new finder is made for each call and bound to the component that is current at that
		// moment.
		return isTree() ? new TreeFinder(regsTree) : new TableFinder(regsTable);
	}

	
	/**
	 * Получить компонент, с которым работаем - дерево или таблица
	 * @return текущий компонент
	 */
	private JComponent getRegsComponent() {
		return isTree() ? regsTree : regsTable;		
	}
	
	/**
	 * Слушатель фокуса, делающий панель активной
	 * @return слушатель фокуса
	 */
	private FocusListener getFocusListener() {
		if (focusListener == null) {
			focusListener = new FocusListener() {

				public void focusGained(FocusEvent e) {
					// Acts on the current view, which is the one that just gained focus because
					// the listener is only attached to the tree and the table.
					JComponent comp = getRegsComponent();
					Cursor old = comp.getCursor();
					try {
						comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
						setActive(true);
						fireActivePanelChanged();
					} finally {
						comp.setCursor(old);
					}
				}
				public void focusLost(FocusEvent e) {
					
				}
			};
		}
		return focusListener;
	}
	
	/**
	 * Установить признак активности
	 * @param b признак активности
	 */
	public void setActive(boolean b) {
		active = b;
		// A blue etched border marks the active panel; a plain etched border marks it inactive.
		setBorder(active ? getActiveBorder() : getInactiveBorder());
	}
	
	/**
	 * Получить признак активности
	 * @return признак активности
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Рамка для активной панели
	 * @return рамка
	 */
	protected Border getActiveBorder() {
		if (activeBorder == null)
			activeBorder = BorderFactory.createEtchedBorder(Color.blue, Color.blue);
		return activeBorder;
	}

	/**
	 * Рамка для неактивной панели
	 * @return рамка
	 */
	protected Border getInactiveBorder() {
		if (inactiveBorder == null)
			inactiveBorder = BorderFactory.createEtchedBorder();
		return inactiveBorder;
	}

	
	
	private void updateRegionIcon(DefaultTreeCellRenderer renderer) {
		// Closed branches use the folder icon, open branches the open-folder icon, and leaves the
		// locality icon.
		renderer.setIcon(EcoResources.getLocalityIcon());
		renderer.setOpenIcon(EcoResources.getOpenFolderIcon());
		renderer.setLeafIcon(EcoResources.getLocalityIcon());
		renderer.setClosedIcon(EcoResources.getFolderIcon());
	}

	private TreeModel createTreeModel() {
		// A new model is made on every call, so each refresh reflects the controller and the list
		// as they are then.
		return new RegsTreeModel(regionController, regionsList);
	}
	
	public boolean isTree() {
		return tree;
	}

	/**
	 * Only flips the flag; unlike switchTree it neither swaps the view nor rebuilds it.
	 */
	public void setTree(boolean tree) {
		this.tree = tree;
	}
	
	/**
	 * This method initializes regsTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getRegsTable() {
		if (regsTable == null) {
			regsTable = new JTable() {
				private static final long serialVersionUID = 1L;
				// The table shows the panel's tooltip rather than a per-cell one.
				public String getToolTipText() {
					return RegionsPanel.this.getToolTipText();
				}
			};
			regsTable.setBackground(getBackground());
			regsTable.setEnabled(isEnabled());
			regsTable.setFont(getFont());
			regsTable.setModel(getTableModel());
			regsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			regsTable.setShowGrid(false);
			// The table has no header; column 0 is held to at most 18 pixels because it only shows
			// a checkbox.
			regsTable.setTableHeader(null);
			regsTable.getColumnModel().getColumn(0).setMaxWidth(18);
			regsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					Cursor oldCursor = regsTable.getCursor();
					regsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						// The list's selection is rebuilt from every selected row on each change,
						// not only the changed range, so the list always matches the table after
						// the event.
						regionsList.clearSelection();
						for(int r: regsTable.getSelectedRows()) {
							Region region = getTableModel().getRegion(r);
							regionsList.setSelected(region.getCode(), true);
						}
				    // The event carries null when no row is selected, and the shared list
				    // otherwise.
				    fireSelectionChanged(new RegionsSelectionEvent(RegionsPanel.this, 
				    		regionsList.getSelectedCount() == 0 ? null : regionsList));
					} finally {
						regsTable.setCursor(oldCursor);
					}
				}
			});
			regsTable.addFocusListener(getFocusListener());			
			// keybinding						
			Object name = getFindAction().getValue(Action.ACTION_COMMAND_KEY);
			regsTable.getActionMap().put(name, getFindAction());
			// Same key binding as the tree, so the find shortcut works in either view.
			regsTable.getInputMap().put((KeyStroke)getFindAction().getValue(Action.ACCELERATOR_KEY), name);						
		}
		return regsTable;
	}

	/**
	 * Переключение признака {@link #includeChildsBox}
	 */
	private void updateIncludeEmbedded() {
		// The flag is written to the list before the rebuild, so the new tree model is built with
		// it.
		if (regionsList != null)
			regionsList.setIncludingChild(includeChildsBox.isSelected());
		updateRegionsText();
	}

	/**
	 * Будем вызывать из кнопки
	 */
	protected void selectRegions() {
		if (selectRegionsDlg == null) {
			if (owner instanceof Frame) {
				// The dialog's parent type follows the owner; the cast on null picks the Dialog
				// constructor so the call is not ambiguous.
				selectRegionsDlg = new SelectRegionsDlg((Frame)owner, regionController);
			}
			else if (owner instanceof Dialog) {
				selectRegionsDlg = new SelectRegionsDlg((Dialog)owner, regionController);
			}
			else {
				selectRegionsDlg = new SelectRegionsDlg((Dialog)null, regionController);
			}
		}
		// The dialog receives the current list, which may be null, on every opening.
		selectRegionsDlg.setRegionsList(regionsList);
		selectRegionsDlg.setVisible(true);
		if (selectRegionsDlg.isOk()) {
			// On OK the list is filled in place, keeping the same object that listeners and the
			// table model hold; with no list set yet, a new one is made.
			if (regionsList == null) {
				regionsList = new RegionsList();
				regionsList.setIncludingChild(includeChildsBox.isSelected());
			}
			// Replaces the regions in place; no selection event is fired here directly, only those
			// raised by the view rebuild below.
			regionsList.clear();
			for(Region r: selectRegionsDlg.getRegionsList())
				regionsList.addRegion(r);
			updateRegionsText();
		}
		else
			return;
	}
	
	/**
	 * Модель таблицы регионов
	 * @return {@link RegsTableModel}
	 */
	private RegsTableModel getTableModel() {
		if (tableModel == null)
			tableModel = new RegsTableModel();
		return tableModel;
	}
	
	/**
	 * The toggle button is updated first so it matches the new mode; the other view component is
	 * created on its first switch.
	 */
	public void switchTree() {
		if (switchButton != null)
			switchButton.setSelected(!isTree());
		tree = !isTree();
		if (isTree()) 
			getJScrollPane().setViewportView(getRegsTree());
		else
			getJScrollPane().setViewportView(getRegsTable());
		// Rebuilds the newly shown view from the list and sets the expand and collapse buttons'
		// visibility for the new mode.
		updateRegionsText();
	}
	
	/**
	 * Модель таблицы регионов
	 */
	private class RegsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private Region[] regions;
		
		public void setRegions(Region[] regions) {
			this.regions = regions;
		}
		
		public Region getRegion(int  index) {
			return regions[index];
		}
		
		public int getRowCount() {
			// Before the first setRegions the table has no rows.
			if (regions == null)
				return 0;
			return regions.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) 
				return regionsList.isSelected(regions[rowIndex].getCode());
			else if (columnIndex == 1) 
				return regions[rowIndex].getFullName();
			return null;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the checkbox column can be edited; the name column is read-only.
			if (columnIndex == 0)
				return true;
			return false;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// A checkbox edit writes straight into the list; no RegionsSelectionEvent is fired
			// from this path.
			if (columnIndex == 0)
				regionsList.setSelected(regions[rowIndex].getCode(), ((Boolean)aValue).booleanValue());			
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Returning Boolean for column 0 makes JTable render and edit it as a checkbox.
			if (columnIndex == 0)
				return Boolean.class;
			return String.class;
		}
		
	}
	
	/**
	 * Отрисовка узлов дерева регионов
	 */
	private static class RegsTreeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
	}
	
  /**
   * Installed only on the tree; accepts a dropped string and, when it matches the current nature
   * user's id, adds the dropped-on region to that user's region codes.
   */
  class NuTransferHandler extends TransferHandler
  {
		private static final long serialVersionUID = 1L;

		public NuTransferHandler()
    {
      super();
    }

		@Override
		public boolean canImport(TransferSupport support)
    {
			// Clipboard pastes are refused; only drag-and-drop reaches importData.
			if (!support.isDrop())
				return false;
			
			//  Check for String flavor
      if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) 
    		return false;

      if (taskShell == null)
      	return false;
      // The drop is offered as a link, not a copy or a move.
      support.setDropAction(TransferHandler.LINK);
    	return true;
    }

		@Override
		public boolean importData(TransferSupport support) 
    {
      // Repeats the canImport checks because importData can be called without a prior canImport.
      if(!canImport(support)) 
        return false;

      // Check for drop location
      Object loc = support.getDropLocation();
      // Safe to cast because the handler is only set on the tree, whose drop location is a
      // JTree.DropLocation.
      JTree.DropLocation dl = (JTree.DropLocation) loc;
      TreePath path = dl.getPath();
      // A drop between or outside nodes gives no path and is rejected.
      if (path == null)
      	return false;
      
      Region region = ((BaseRegNode)path.getLastPathComponent()).getRegion();
      // The region-less node, such as the root, cannot take a region.
      if (region == null)
      	return false;

      //  Fetch the Transferable and its data
      String data;
      try
      {
        // A failure to read the string, for a missing flavor or an I/O error, rejects the drop.
        data = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
      }
      catch(UnsupportedFlavorException ufe)
      {
        return false;
      }
      catch(IOException ieo)
      {
        return false;
      }
      
      if (taskShell.getNatureUser() == null)
      	return false;

      // Only the current nature user's own id is accepted; any other dropped string is refused.
      if (data.equals(taskShell.getNatureUser().getId())) {
        // The user is reloaded through the controller, and the same changes go to both the
        // reloaded object and the shell's current one.
        NatureUser nu = taskShell.getNatureUserController().findNatureUser(data);
        // Если у природопользователя нет дочерних, то очищаем все регионы, т.к. пользователь хочет выбрать конкретный регион.
        if (!nu.isExistsChilds()) {
          nu.getRegionCodes().clear();
          taskShell.getNatureUser().getRegionCodes().clear();
        }
        nu.getRegionCodes().add(region.getCode());
        taskShell.getNatureUser().getRegionCodes().add(region.getCode());
        try {
					// On a save failure the error is shown and the drop is reported as not done;
					// on success the reloaded user becomes the shell's current user.
					taskShell.getNatureUserController().update(nu);
					taskShell.setNatureUser(nu);
				} catch (WeldalinException e) {
					taskShell.showError(e);
					return false;
				} 
      }
      else
      	return false;
			return true;
		}
  }
}
