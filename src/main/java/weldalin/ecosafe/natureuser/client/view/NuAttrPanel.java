/*
 * Builds an attribute editor panel from the attribute groups returned by the parent's nature user
 * controller. Group 100 becomes labelled code text fields. Group 200 becomes a checkable JTree
 * with a description area below it; in mode 0, reference-table subtrees from group 300 are added
 * to that tree, and otherwise group 300 becomes a stack of AddAttrPanel rows. The showMode bit
 * flags decide which of the sub-panels are placed, top to bottom. setAttributes marks tree nodes
 * from the current nature user's attribute ids, and getAttributes, getExtAttributes and getCode
 * read the choices back.
 */
package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.WeldalinException;
import weldalin.common.EcoResources;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.ServiceLocatorException;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskShell;
import weldalin.common.qualifiers.Nu_Kat;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.LegendController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NuAttrItem;
import weldalin.ecosafe.natureuser.Nu_KatController;

import and.dbcomp.dao.DaoException;
import and.swing.TextArea;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Панель с разделами, по каждой может определяться видимость и доступность,
 * при указании рамета вида, по которому будет формироваться
 */
public class NuAttrPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Bit flags combined with | in the mode given to the constructor; for example 0x1 | 0x2 = 3
	 * shows the code panel and the tree panel but not the add panel.
	 */
	public static final int CODE_PANEL_VIEW = 0x1; // панели с кодами
	public static final int ATTR_PANEL_VIEW = 0x2; // панели для доп аттрибутов и на базе дерева
	public static final int ADD_PANEL_VIEW  = 0x4; // панели с доп сочетаниями
	
	/**
	 * Owner panel; the controller, nature user and task shell are taken from it by type check, so
	 * for any parent other than NuDataPanel or SelectNuPane those getters return null.
	 */
	private JPanel parent;
	private NuAttrItem attrlist;
	private JTree    attrTree;
	private AttrNode rootNode;
	private JPanel codePanel;
	private JPanel treePanel;
	private JPanel addPanel;
	/**
	 * Besides choosing the visible panels, a value of 0 sends group 300 into the tree, and the
	 * mode is also handed to every AttrNode and to the renderer.
	 */
	private int    showMode;
	
	/**
	 * список 
	 */
	private Map<Integer, NuAttrItem> itemList;
	/** 
	 * принадлежность групп элементов к разным панелям
	 * определяется по имени поля */
	private Map<String, JTextField> fieldList;
	/** принадлежность аттрибутов к группам для ext рендера*/
	private Map<String, List<String>> extAttributes;
	/**
	 * Each is set by addTreePanel only when group 300 has an item with the matching
	 * reference-table name and the mode is 0; it is then used to fill that item's subtree.
	 */
	private  Nu_KatController nu_katController;
	private  LegendController  legendController;

	/** нужен для формирования объем одного занятого пространства 
	 * под случай показа одной из 3-х панелей  */
	private JPanel fillPanel;
	
	private JPanel descPanel;
	private TextArea  descTextArea;
	
	private JButton descButton;
	
	/**
	 * parent is stored first because getNuController reads it. If the controller returns no
	 * attribute list, no layout or children are set and the panel stays empty. Groups are handled
	 * in list order and matched by id only; any id other than 100, 200 or 300 is ignored.
	 */
	public NuAttrPanel(JPanel parent, int sMode) throws WeldalinException {
		this.parent = parent;
		int y = 0;
		this.showMode = sMode;
		
		attrlist = getNuController().getNuAttr();
		if(attrlist != null) {
			itemList = new HashMap<Integer, NuAttrItem>();
			setLayout(new GridBagLayout());
			// форм корневой узел
			rootNode = new AttrNode("Root");
			// дробим на панели и формируем листы
			for (NuAttrItem group : attrlist.items()) {
				if (group.getId() == 100)
					formCodePanel(group);
				if (group.getId() == 200)
					formCBTreeNodes(rootNode, group);
				if (group.getId() == 300) {
					if(sMode == 0)
						addTreePanel(group);
					else
						formAddPanel(group);
				}
			}
			
			// Runs after every group so the JTree is built over a root that already holds all its
			// children; it also always creates treePanel, so treePanel is never null below.
			formTreePanel();
			
			// на базе заполненных фрагментов формируем дисплей
			if (codePanel != null && ((showMode & CODE_PANEL_VIEW) != 0)) {
				// codePanel exists only if group 100 had a type 1 item. y grows only for panels
				// actually added, so rows stay contiguous: with mode 6 (ATTR|ADD) the tree goes in
				// row 0 and the add panel in row 1. With mode 0 no bit is set and none of the
				// panels is added.
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
				gridBagConstraints.gridy = y++;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				add(codePanel, gridBagConstraints);
			}
			if (treePanel != null && ((showMode & ATTR_PANEL_VIEW) != 0)) {
				// The tree panel is the only row here with fill BOTH and weighty 1, so it takes
				// the extra height while the code and add rows keep their preferred height.
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridy = y++;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.weighty = 1.0D;				
				add(treePanel, gridBagConstraints);
			}
			if (addPanel != null && ((showMode & ADD_PANEL_VIEW) != 0)) {
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
				gridBagConstraints.gridy = y++;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				add(addPanel, gridBagConstraints);
			}
			if (fillPanel != null) {
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
				gridBagConstraints.gridy = y++;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.weighty = 0.5D;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				add(fillPanel, gridBagConstraints);
			}
		}
	}
	
	/**
	 * раскрывает и выделяет заданный индекс 
	 * @param  index
	 */
	public void openAttr(int index) {
		// Uses searchNode, so if several nodes share the index the first found in postorder is
		// opened. Setting the selection fires the tree listener, which calls changeSelected on the
		// node, shows its text below the tree and clears the selection again.
		AttrNode aNode = searchNode(index);
		if (aNode != null) {
			// The path holds the node and all its ancestors. The tree gets the full path
			// from the root.
			TreePath tpath = new TreePath(aNode.getPath());
			attrTree.scrollPathToVisible(tpath);
			attrTree.setSelectionPath(tpath); 
		}
	}

	public void openGroup(String groupName) {
		// Looks only at direct children of the hidden root and takes the first whose text equals
		// groupName exactly; with no match the tree is left unchanged. The selection goes through
		// the tree listener as in openAttr, and expandPath then opens the group's children.
		AttrNode aNode = null;
		Enumeration<TreeNode> e = rootNode.children();
		while (e.hasMoreElements()) {
			AttrNode node = (AttrNode) e.nextElement();
			if (node.getText().equals(groupName)) {
				aNode = node;
				break;
			}
		}
		if (aNode != null) {
			TreePath tpath = new TreePath(aNode.getPath());
			attrTree.scrollPathToVisible(tpath);
			attrTree.setSelectionPath(tpath); 
			attrTree.expandPath(tpath);
			attrTree.revalidate();
			attrTree.repaint();
		}
	}

	/**
	 * форм узлы для справочных таблиц
	 * @param group
	 */
	private void addTreePanel(NuAttrItem group) {
		// Only items whose klName is KL_NU_KAT or EDU_LEGEND produce subtrees; any other item is
		// ignored. Each subtree gets a heading node named after the item and is appended to
		// rootNode only after it is filled.
		if (group.items() != null) {
			for (NuAttrItem item : group.items()) {
				String klName = item.getKlName();
				if("KL_NU_KAT".equals(klName)) {
					try {
						// The controller is looked up for each such item; if the locator fails,
						// the trace is printed and the item gets no node.
						nu_katController = 
							(Nu_KatController) ServiceLocatorFactory.getLocator().getService(Nu_KatController.class.getName());
						if(nu_katController != null) {
							AttrNode aNode = new AttrNode(item.getName(), showMode);
							formNu_KatList(aNode, 0, item);
							rootNode.add(aNode);
						}
					} catch (ServiceLocatorException e) {
							e.printStackTrace();
					}
					continue;
				}
				if("EDU_LEGEND".equals(klName)) {
					// If the nature user controller has no legend controller, the item is skipped.
					legendController = getNuController().getLegendController();
					if(legendController != null) {
						AttrNode aNode = new AttrNode(item.getName(), showMode);
						formLegendList(aNode, 0, item);
						rootNode.add(aNode);
					}
					continue;
				}
			}
		}
	}
	
	/**
	 * форм-е списка эл-в на базе кат.сезоны (сейчас иерархии нет)
	 * @param parent 
	 * @param parentId
	 * @param item 
	 */
	private void formLegendList(AttrNode parent, int parentId, NuAttrItem item) {
		try {
			// Only legends with parent 0 are added, as direct children of the heading, so deeper
			// legends do not appear. Each node carries the group item, which getAttributes needs.
			// A DaoException prints the trace and keeps the nodes already added.
			for(Legend legend : legendController.getLegends()) {
				if(legend.getParent() == 0) {
					AttrNode aNode = new AttrNode(legend.getName(), 1,
							legend.getId(), showMode);
					aNode.setItem(item);
					parent.add(aNode);
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * форм-е дерева на базе таблицы иерархии ННП
	 * @param parent
	 * @param parentId
	 * @param item 
	 */
	private void formNu_KatList(AttrNode parent, int parentId, NuAttrItem item) {
		// Depth first: each category's own children are fetched by its ID and attached to its node
		// before that node is added to parent, so starting from parent id 0 yields the whole
		// hierarchy. Entries that are not Nu_Kat are skipped, and every node carries the group
		// item.
		for (Object obj : nu_katController.getList(parentId)) {
			if(obj != null && obj instanceof Nu_Kat) {
				Nu_Kat nu_kat = (Nu_Kat) obj;
				AttrNode aNode = new AttrNode(nu_kat.getName(), 1,
						nu_kat.getID(), showMode);				
				aNode.setItem(item);
				formNu_KatList(aNode, nu_kat.getID(), item);
				parent.add(aNode);
			}
		}
	}

	/** 
	 * форм узлы и их связи 
	 * @param parent  очередной родитель
	 * @param group   группа, дети которой формируется, 
	 */
	private void formCBTreeNodes(AttrNode parent, NuAttrItem group) {
		// Types 0 and 2 become nodes built from the name only. Type -1 is dropped together with
		// all of its children. Every other type becomes a node built from the item itself. In both
		// kept cases the recursion fills the node before it is attached to parent.
		if (group != null && group.items() != null) {
			for (NuAttrItem item : group.items()) {
				if (item.getType() == 0 || item.getType() == 2) {
					AttrNode aNode = new AttrNode(item.getName(), showMode);
					formCBTreeNodes(aNode, item);
					parent.add(aNode);
				} else if(item.getType() != -1) {
					AttrNode aNode = new AttrNode(item, showMode);
					formCBTreeNodes(aNode, item);
					parent.add(aNode);
				}
			}
		}
	}

	/**
	 * форм панель и дерево
	 */
	private void formTreePanel() {
		// attrTree must exist before getDescriptTextArea runs, because the text area copies the
		// tree's font.
		attrTree = new JTree(rootNode);		 
		attrTree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent e) {
						// Clearing the selection below fires this listener again with a null lead
						// path, which the null check ignores; because the selection is cleared, a
						// second click on the same node raises a fresh event.
						TreePath newPath = e.getNewLeadSelectionPath();
						if (newPath != null) {
							AttrNode  node = (AttrNode)newPath.getLastPathComponent();
							node.changeSelected();
							getDescriptTextArea().setText(node.getText());
							attrTree.clearSelection();
							attrTree.repaint();
						}
					}
				});
		AttrNodeRenderer renderer = new AttrNodeRenderer(showMode);
		attrTree.setCellRenderer(renderer);
		attrTree.setCellEditor(new AttrNodeEditor(attrTree));
		attrTree.setEditable(true);
        // The synthetic Root node is hidden, and root handles keep the top-level groups
        // expandable.
        attrTree.setRootVisible(false);
        attrTree.setShowsRootHandles(true);
		JScrollPane scrollPane = new JScrollPane(attrTree);
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
	 	splitPane.setTopComponent(scrollPane);
	 	splitPane.setBottomComponent(getDescriptPanel());
	 	// Resize weight 1 gives all extra height to the tree, so the description area keeps its
	 	// preferred size when the panel grows.
	 	splitPane.setResizeWeight(1);		
	 	getTreePanel().add(splitPane, BorderLayout.CENTER);
	}
	
	private JPanel  getDescriptPanel() {
		if (descPanel == null) {
			descPanel = new JPanel(new BorderLayout());
			descPanel.add(getDescriptTextArea(), BorderLayout.CENTER);
		}
		return descPanel;
	}
	
	private TextArea getDescriptTextArea() {
		// Created on first use, either by getDescriptPanel or by the tree listener; line wrap lets
		// long node text fit the width of the split pane.
		if (descTextArea == null) {
			descTextArea = new TextArea();
			descTextArea.setFont(attrTree.getFont());
			descTextArea.setLineWrap(true); 
			descTextArea.setPreferredSize(new Dimension(80, 80));
		}
		return descTextArea;
	}
	
	private JPanel getTreePanel() {
		if (treePanel == null) {
			// BorderLayout lets the split pane added in formTreePanel fill the titled panel.
			treePanel = new JPanel(new BorderLayout());
			treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
					createEtchedBorder(), "Аттрибуты"));
		}
		return treePanel;
	}

	/**
	 * процедура формирует группу с полями ввода доп. кодов
	 * @param group
	 */
	private void formCodePanel(NuAttrItem group) {
		// Only type 1 items become fields. Each gets a label in column 1 and a stretching text
		// field in column 2 of row y, and y advances only for those items. Fields are keyed by
		// field name, so a later item with the same field name replaces the earlier field for
		// getCode, while both stay on screen.
		int y = 0;
		for (NuAttrItem item : group.items()) {
			if (item.getType() == 1) {
				itemList.put(item.getId(), item);
				JLabel codeLabel = new JLabel();
				codeLabel.setText(item.getName());
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridy = y;
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.insets = new Insets(8, 4, 2, 4);
				getCodePanel().add(codeLabel, gridBagConstraints);
				JTextField fEdit = new JTextField();
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 2;
				gridBagConstraints.gridy = y;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.insets = new Insets(4, 4, 2, 4);
				getCodePanel().add(fEdit, gridBagConstraints);
				getFieldList().put(item.getFieldName(), fEdit);
				y++;
			}
		}
	}

	private Map<String, JTextField> getFieldList() {
		if(fieldList == null) 
			fieldList = new HashMap<String, JTextField>();
		return fieldList;
	}
	
	public String getCode(String field) {
		// Returns null for a field name that no code item declared; otherwise it returns the
		// current text, which may be empty.
		if(getFieldList().containsKey(field)) {
			JTextField fEdit = getFieldList().get(field);
			return fEdit.getText();
		}
		return null;
	}
	
	
	private JPanel getCodePanel() {
		if(codePanel == null) {
			codePanel = new JPanel();
			codePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
					createEtchedBorder(), "Коды"));
			GridBagLayout layout = new GridBagLayout();
			// Column 0 holds no component, so its 40-pixel minimum width acts as a left indent
			// before the labels in column 1.
			layout.columnWidths = new int[] {40, 0};
			codePanel.setLayout(layout);
		}
		return codePanel;
	}

	
	/**
	 * процедура формирует группу чекбоксов
	 * @param group
	 */
	private void formAddPanel(NuAttrItem group) {
		// Every item of the group gets an AddAttrPanel row, whatever its type, and is registered
		// by id. RELATIVE gridy places each row directly below the one added before it.
		int y = 0;
		if (group.items() != null) {
			for (NuAttrItem item : group.items()) {
				itemList.put(item.getId(), item);
				AddAttrPanel aPanel = new  AddAttrPanel(item, this);
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.weightx = 1.0D;
				gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				gridBagConstraints.insets = new Insets(2, 4, 2, 4);
				getAddPanel().add(aPanel, gridBagConstraints);
			}
		}
	}

	private JPanel getAddPanel() {
		if(addPanel == null) {
			// The empty title leaves only the etched border around the rows. setAttributes may
			// also create this panel when no rows were built, and it then stays empty.
			addPanel = new JPanel();
			addPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
					createEtchedBorder(), ""));
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] {0};
			addPanel.setLayout(layout);
		}
		return addPanel;
	}	
	
	
	public void actionPerformed(ActionEvent e) {
		e.getActionCommand();
	}

	private JButton createButton() {
		JButton button = new JButton();
		button.setIcon(EcoResources.getSelectRefIcon());
        button.setBorder(BorderFactory.createEtchedBorder());
        button.setEnabled(getNuController() != null);
        return button;
	}
	
	/**
	 * ищет узел с заданным аттрибутом, если нет, возвращает null
	 * @param id
	 */
	public AttrNode searchNode(int id) {
		// depthFirstEnumeration visits children before their parent and includes the root, so
		// among nodes sharing an index the first in postorder is returned. Returns null when no
		// node matches.
		AttrNode node = null;
		Enumeration<TreeNode> e = rootNode.depthFirstEnumeration( );
		while(e.hasMoreElements()) {
			node = (AttrNode) e.nextElement();
			if(node.getInd() == id)
				return node;
		}
		return null;
	}
	
	/**
	 * устанавливает для Nu атрибуты
	 */
	public void setAttributes() {
		// Requires getNatureUser to return a user. Nodes are marked by writing the selected field
		// directly, so no listener runs and nodes already marked stay marked. Ids with no matching
		// node are ignored. The add panel rows then reload their values through initValue.
		int[] attrList = getNatureUser().getAttributes();
		if(rootNode != null) {
			AttrNode aNode = null;
			// Clears any Swing selection first; the resulting listener call has a null lead path
			// and does nothing.
			attrTree.clearSelection();
			for(int id : attrList) {
				aNode = searchNode(id);
				if(aNode != null)
					aNode.selected = true;
			}
		}
		// подставляем значения из Аттрибутов
		for(Component  aPanel : getAddPanel().getComponents()) {
			// getAddPanel creates the panel if needed, so when no add rows were built this loop
			// finds nothing to initialise.
			if(aPanel instanceof AddAttrPanel)
				((AddAttrPanel)aPanel).initValue();
		}
	}
	
	/**
	 * возвращает все выбранные аттрибуты
	 * @return
	 */
	public int[] getAttributes() {
		// Collects, in postorder, the index of every marked node whose getItem is not null; marked
		// nodes without an item are left out. For example, marked nodes with indexes 7 and 12,
		// visited in that order, give {7, 12}.
		ArrayList<Integer> aList = new ArrayList<Integer>();
		AttrNode node = null;
		Enumeration<TreeNode> e = rootNode.depthFirstEnumeration( );
		while(e.hasMoreElements()) {
			node = (AttrNode) e.nextElement();
			if(node.isSelected() && node.getItem() != null)
				aList.add(node.getInd());
		}
		int[] attrList = new int[aList.size()];
		for(int i = 0; i< aList.size(); i++)
			attrList[i] = aList.get(i);
		return attrList;
	}
	
	/**
	 * возвращает все выбранные аттрибуты
	 * красный,синий,зеленый && большой, маленький && ...
	 * @return
	 */
	public HashMap<String, List<String>> getExtAttributes() {
		// Groups marked nodes by field name and stores each index as a decimal string in visit
		// order; nodes without a field name are skipped. For example, marked nodes 4 and 9 with
		// field name A and node 2 with field name B give {A=[4, 9], B=[2]}.
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();		
		AttrNode node = null;
		Enumeration<TreeNode> e = rootNode.depthFirstEnumeration( );
		while(e.hasMoreElements()) {
			node = (AttrNode) e.nextElement();
			if(node.isSelected() && node.getFieldName() != null) {
				String key = node.getFieldName();
				List<String> list = null;				
				if(map.containsKey(node.getFieldName())) {
					list = map.get(node.getFieldName());
				} else {
					list = new ArrayList<String>();
					map.put(node.getFieldName(), list);
				}
				list.add(Integer.valueOf(node.getInd()).toString());
			}
		}
		return map;		
	}
	
	/**
	 * есть ли расширенные аттрибуты?
	 * @return
	 */
	public boolean existsExtAttributes() {
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();		
		AttrNode node = null;
		// Stops at the first marked node whose klName is not the empty string. A null klName also
		// counts, because equals on the literal returns false for null.
		Enumeration<TreeNode> e = rootNode.depthFirstEnumeration( );
		while(e.hasMoreElements()) {
			node = (AttrNode) e.nextElement();
			if(node.isSelected() && !"".equals(node.getKlName()))
				return true;
		}
		return false;
	}
	
	
	public NatureUser getNatureUser() {
		// Only NuDataPanel and SelectNuPane parents are recognised.
		if(parent instanceof NuDataPanel)
			return ((NuDataPanel)parent).getNatureUser();
		if(parent instanceof SelectNuPane)
			return ((SelectNuPane)parent).getNatureUser();
		return null;
	}

	/**
	 * при установке Nu владельца заново устанавливаются аттрибуты текущего Nu
	 * @param ownerNu
	 */
	public void setOwnerNu(INatureUser ownerNu) {
		// Reapplies the current nature user's attribute ids to the tree and the add rows.
		setAttributes();
	}
	
	public NatureUserController getNuController() {
		// The constructor calls this, so the parent's type decides whether the panel can load its
		// attribute list at all.
		if(parent instanceof NuDataPanel)
			return ((NuDataPanel)parent).getController();
		if(parent instanceof SelectNuPane)
			return ((SelectNuPane)parent).getNuController();
		return null;
	}
	
	public TaskShell getTaskShell() {
		// Only a NuDataPanel parent supplies a task shell; every other parent gives null.
		if(parent instanceof NuDataPanel)
			return ((NuDataPanel)parent).getTaskShell();
		return null;
	}

	public void clearSelection() {
		// Empties every code field and unmarks every tree node, the root included; the add panel
		// rows are left as they are.
		for(JTextField fEdit : getFieldList().values())
			fEdit.setText("");
		AttrNode node = null;
		Enumeration<TreeNode> e = rootNode.depthFirstEnumeration( );
		while(e.hasMoreElements()) {
			node = (AttrNode) e.nextElement();
			node.setSelected(false);
		}
	}
}
