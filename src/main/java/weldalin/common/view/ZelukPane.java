/*
 * Lays out a region selector and a pane of nature users on the two sides of a JSplitPane. The
 * constructors only store state. initialize runs from the constructor when Init is true, or later
 * through init. It works out the view mode, builds the split pane, and loads a starting region
 * taken from the task parameters or from the first entry of the regions list. A "region" property
 * change from the region panel calls setCurrentRegion. That method builds a one-region RegionsList
 * for the nature-user pane and then fires a RegionSelectEvent. The static TREEMODE flag chooses
 * between the tree pane and the list pane in every branch. Several NuControlPane methods are left
 * empty here, and ZelukCBPane supplies them.
 */
package weldalin.common.view;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.Region;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionsList;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.region.RegionController;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuListPane;
import weldalin.ecosafe.natureuser.client.view.NuTreePane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * РБП: содержит дерево регионов и таблицу/дерево таблиц
 * 
 */

public class ZelukPane extends NuControlPane implements
		PropertyChangeListener, ActionListener {
	
	/**
	 * Being false, every TREEMODE branch below uses the list pane from getNuPanel.
	 */
	private static boolean TREEMODE = false; 
	
	private static final long serialVersionUID = 1L;
	/**
	 * Equal to JSplitPane's split constants, so they can be passed straight to setOrientation.
	 */
	public static final int VERTIACAL = JSplitPane.VERTICAL_SPLIT;
	public static final int HORIZONTAL = JSplitPane.HORIZONTAL_SPLIT;

	/**
	 * SELF_CONF makes initialize work out the mode. The other two are bit flags that can be
	 * combined, such as 3 for both panes.
	 */
	public static final int SELF_CONF = -1;
	public static final int SHOW_REG_TREE = 0x0001;
	public static final int SHOW_NU_TREE = 0x0002;

	protected NuListPane nuPanel;
	protected JPanel regionPanel;
	protected RegionController regionController;
	protected RegionsList regionsList;
	protected Region currentRegion;
	protected JSplitPane splitPane;
	protected TaskShell taskShell;
	protected INatureUser ownerNu;
	private JMenu printMenu;
	protected int orientation;
	protected int viewMode;
	protected NuControlPane nuTrPanel;

	public ZelukPane(TaskShell taskShell, RegionsList regionsList) {
		this(taskShell, regionsList, null, VERTIACAL);
	}

	public ZelukPane(TaskShell taskShell, RegionsList regionsList,
			INatureUser ownerNu) {
		this(taskShell, regionsList, ownerNu, VERTIACAL);
	}

	public ZelukPane(TaskShell taskShell, RegionsList regionsList,
			INatureUser ownerNu, int orientation) {
		
		// Passes SELF_CONF and false, so initialize does not run here; callers must call init or
		// initialize later.
		this(taskShell, regionsList, ownerNu, orientation, SELF_CONF,false);
	}

	public ZelukPane(TaskShell taskShell, RegionsList regionsList,
					INatureUser ownerNu, int orientation, int mode, boolean Init) {
		
		this.taskShell = taskShell;
		this.regionController = taskShell.getRegionController();
		this.regionsList = regionsList;
		this.viewMode = mode;
		this.ownerNu = ownerNu;
		this.orientation = orientation;
		
		if(Init)
			initialize();
	}

	public INatureUser getOwnerNu() {
		return ownerNu;
	}

	
	protected RegionsList getRegionsList() {
		return regionsList;
	}

	/**
	 * The listener goes to whichever pane TREEMODE selects.
	 */
	public void addSelectNatureUserListener(NatureUserListener listener) {
		
		if(TREEMODE)
		{
			getNuTreePane().addNatureUserListener(listener);
		}
		else
		{ 
			getNuPanel().addNatureUserListener(listener);
		}
	}

	public void removeSelectNatureUserListener(NatureUserListener listener) {
		
		if(TREEMODE)
		{
			getNuTreePane().removeNatureUserListener(listener);
		}
		else
		{ 
			getNuPanel().removeNatureUserListener(listener);
		}
	}

	/**
	 * Повторно генерирует события NatureUserEvent и RegionSelectEvent с текущим
	 * значением выбранных данных
	 */
	public void fireSelectionChange() {
		
		if(TREEMODE)
		{
			getNuTreePane().fireSelectionChange();
		}
		else
		{ 
			getNuPanel().fireSelectionChange();
		}
	}

	public void init() {
		initialize();
	}

	protected void initialize() {
		setLayout(new BorderLayout());
		// With SELF_CONF: no owner gives 3 (both panes), an owner with children gives 2 (users
		// only), and an owner without children gives 0. If the child check throws, the mode stays
		// 0.
		if (viewMode == SELF_CONF) {
			viewMode = 0;
			try{
				if (ownerNu == null) viewMode = SHOW_NU_TREE+SHOW_REG_TREE;
				else if (taskShell.getNatureUserController().isExistsChilds(ownerNu.getId()))
					viewMode += SHOW_NU_TREE;
			}catch (WeldalinException e) {
				e.printStackTrace();
			}
		}
		add(getJSplitPane(), BorderLayout.CENTER);
		// This overrides the visibility that getRegionPanel chose when it built the panel during
		// getJSplitPane.
		getRegionPanel().setVisible((viewMode & SHOW_REG_TREE) != 0);
		
		if(TREEMODE)
		{
			getNuTreePane().setVisible((viewMode & SHOW_NU_TREE) != 0);
		}
		else
		{ 
			getNuPanel().setVisible((viewMode & SHOW_NU_TREE) != 0);
		}
	
		String reg = taskShell.getTaskParams().getRegionCode();
		// An empty task region falls back to the first code in the regions list. Without a list,
		// the null or empty code is passed to getRegion as it is.
		if ((reg == null || "".equals(reg))
				&& (this.regionsList != null)) {
			reg = this.regionsList.getRegions()[0];
		}
		try {
			Region region = taskShell.getRegionController().getRegion(reg);

			setCurrentRegion(region);

		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built once. In vertical mode the divider starts in the middle and extra space is split
	 * evenly. In horizontal mode it starts at 0.3, and the region side gets 0.2 of any extra
	 * space.
	 */
	protected JSplitPane getJSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(orientation);
			splitPane.setLeftComponent(getRegionPanel());
			
			//пока 2  варианта       либо список фирм, либо дерево позиций
			if(TREEMODE)
			{
				splitPane.setRightComponent(getNuTreePane());
			}
			else
			{ 
				splitPane.setRightComponent(getNuPanel());
			}
			splitPane.setDividerSize(4);
			if (orientation == VERTIACAL) {
				splitPane.setDividerLocation(0.5);
				splitPane.setResizeWeight(0.5);
			} else {
				splitPane.setDividerLocation(0.3);
				splitPane.setResizeWeight(0.2);
			}
		}
		return splitPane;
	}

	protected TaskShell getTaskShell() {
		return taskShell;
	}

	/* организация предприятий */
	
	protected NuListPane getNuPanel() {
		if (nuPanel == null) {
			nuPanel = new NuListPane(taskShell);
			nuPanel.setOwnerNu(ownerNu);
			nuPanel.setMinimumSize(new Dimension(150, 150));

		}
		return nuPanel;
	}

	public NuControlPane getNuTreePane() {
		if (nuTrPanel == null) {
			nuTrPanel = new NuTreePane(taskShell);
			((NuTreePane)nuTrPanel).setOwnerNu(ownerNu);
			nuTrPanel.setMinimumSize(new Dimension(150, 150));

		}
		return nuTrPanel;
	}

	/**
	 * Панель, на которой расположен выбор региона.
	 * 
	 * @return панель
	 */
	protected JPanel getRegionPanel() {
		// Needs viewMode to be resolved already. It gives a hidden plain JPanel when there is no
		// regions list and no region flag. Otherwise it gives a RegionsPanel, which is hidden when
		// it holds only one region and is listened to for "region" changes when it holds several.
		if (regionPanel == null) {
			if (this.getRegionsList() == null
					&& (viewMode & SHOW_REG_TREE) == 0) {
				regionPanel = new JPanel();
				regionPanel.setVisible(false);
			} else {
				regionPanel = new RegionsPanel(regionController, regionsList);
				if (!((RegionsPanel) regionPanel).isManyRegions()) {
					regionPanel.setVisible(false);
				} else {
					regionPanel.addPropertyChangeListener("region", this);					
				}
			}
			regionPanel.setMinimumSize(new Dimension(150, 150));
		}
		return regionPanel;
	}

	/**
	 * The region is set before the event is fired, so the RegionSelectEvent carries the new
	 * region.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("region".equals(evt.getPropertyName())) {
			setCurrentRegion((Region) evt.getNewValue());
			fireChangeRegion();
		}
	}

	
	
	
	
	/**
	 * Does nothing when the region equals the current one. A region is loaded as a one-code list,
	 * including child regions when there is no regions list. The first user is selected, and the
	 * wait cursor is restored in finally even if something fails.
	 */
	protected void setCurrentRegion(Region region) {
		if (currentRegion == null ||
				!currentRegion.equals(region)) {
			int oldCursor = getCursor().getType();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				currentRegion = region;
				if (currentRegion != null) {
					String[] regions = new String[1];
					regions[0] = currentRegion.getCode();
					try {
						
						RegionsList regList = regionController
								.createRegionList(regions, regionsList != null ?
										regionsList.isIncludingChild() : true);						
						
						if(TREEMODE)
						{
							getNuTreePane().setRegionList(regList);
							getNuTreePane().setSelectedNatureUser(0);
						}
						else
						{ 
							getNuPanel().setRegionList(regList);
							getNuPanel().setSelectedNatureUser(0);
						}
						
					} catch (WeldalinException e) {
						showError(e);
					}
				} else {
					
					if(TREEMODE)
					{
						getNuTreePane().setRegionList(null);
					}
					else
					{ 
						getNuPanel().setRegionList(null);
					}
				}
				// Keeps the region panel showing the same region, including when the change did
				// not come from the panel.
				if (currentRegion != null) {
					((RegionsPanel) getRegionPanel())
							.setRegion(currentRegion.getCode());
				}
			} finally {
				setCursor(Cursor.getPredefinedCursor(oldCursor));
			}
		}
	}

	/**
	 * Sent through fireSelectionChange(RegionSelectEvent), which ZelukCBPane forwards to its tree
	 * pane.
	 */
	private void fireChangeRegion() {
		fireSelectionChange(new RegionSelectEvent(this, currentRegion));
	}

	public boolean isRegionsVisible() {
		return getRegionPanel().isVisible();
	}

	protected void showError(WeldalinException e) {              
		taskShell.showError(this, e);
	}

	public Region getCurrentRegion() {
		return currentRegion;
	}

	/**
	 * Calling getJSplitPane creates the split pane if needed, and the orientation is set only when
	 * it differs.
	 */
	public void setOrientation(int value) {
		orientation = value;
		if (getJSplitPane().getOrientation() != value) {
			getJSplitPane().setOrientation(value);
		}
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Built once; both items return here through actionPerformed using the commands print1 and
	 * print2.
	 */
	public JMenu getPrintMenu() {
		if (printMenu == null) {
			printMenu = createPrintMenu();
		}
		return printMenu;
	}

	protected JMenu createPrintMenu() {
		JMenu printMenu = new JMenu("Печать");
		JMenuItem item = new JMenuItem("Реестр предприятий");
		item.setActionCommand("print1");
		item.addActionListener(this);
		printMenu.add(item);

		JMenuItem item2 = new JMenuItem(
				"Список предприятий по заданному субъекту");
		item2.setActionCommand("print2");
		item2.addActionListener(this);
		printMenu.add(item2);
		
		return printMenu;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each action command prints one page type from whichever pane TREEMODE selects.
		if (("print1").equals(e.getActionCommand())) {
			
			if(TREEMODE)
			{
				((NuTreePane)getNuTreePane()).print1Page();
			}
			else
			{ 
				getNuPanel().print1Page();

			}
		} else if (("print2").equals(e.getActionCommand())) {
			
			if(TREEMODE)
			{
				((NuTreePane)getNuTreePane()).print2Page();
			}
			else
			{ 
				getNuPanel().print2Page();

			}
		}
	}

	/**
	 * Empty here; ZelukCBPane supplies a real body, and this class sets the user list itself in
	 * setCurrentRegion.
	 */
	@Override
	public void setSelectedNatureUser(int index) {

	}

	@Override
	public void setRegionList(RegionsList regList) {

	}

	@Override
	public List<String> getChildNuCodeList(String nuCode) {
		return null;
	}

	@Override
	public String getCurrentNuId() {
		return null;
	}

	/**
	 * If the lookup fails, the stack trace is printed and the current region stays the same.
	 */
	protected void setCurrentRegion(String regionCode) {
		try {
			Region region = regionController.getRegion(regionCode);
			setCurrentRegion(region);

		} catch (WeldalinException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void updateCountLabel() {
		
	}

	@Override
	public void setSelectedNuCode(String nuCode) {
		
	}

	
}
