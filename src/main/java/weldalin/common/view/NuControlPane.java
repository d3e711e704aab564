/*
 * Abstract base panel for controls that select nature users and regions. It keeps one
 * ISelectController and listens for its list changes to refresh a count label in a status bar. It
 * also sends NatureUserEvent and RegionSelectEvent to listeners stored in the JComponent
 * listenerList. Subclasses supply the tree-specific behaviour, and can provide a search field
 * through createFindFieldPanel, which getStatusBar adds when it first builds the bar.
 */
package weldalin.common.view;

import weldalin.common.INatureUser;
import weldalin.common.RegionSelectEvent;
import weldalin.common.RegionSelectionListener;
import weldalin.common.RegionsList;
import weldalin.ecosafe.natureuser.ISelectController;
import weldalin.ecosafe.natureuser.SelectController;
import weldalin.ecosafe.natureuser.client.view.NatureUserEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeEvent;
import weldalin.ecosafe.natureuser.client.view.NatureUserListChangeListener;
import weldalin.ecosafe.natureuser.client.view.NatureUserListener;
import weldalin.ecosafe.natureuser.client.view.NuCBTreeNode;

import and.finder.views.FindFieldPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public abstract class NuControlPane extends JPanel implements NatureUserListChangeListener
{
	private javax.swing.JPanel statusBar;
	private javax.swing.JLabel countNuLabel;
	private FindFieldPanel findPanel;
	
	private ISelectController selectController;
	
	/**
	 * Detaches from the previous controller first, so the old controller stops calling
	 * natureUserListChange. The argument must not be null, because a listener is registered on it
	 * right away.
	 */
	public void setSelectController(ISelectController aSelectController) {
		if(this.selectController != null)
			this.selectController.removeNatureUserListChangeListener(this);
		
		this.selectController = aSelectController;
		this.selectController.addNatureUserListChangeListener(this);
	}
	
	public ISelectController getSelectController() {
		return this.selectController;
	}
	
	/**
	 * Нужно вызывать при крупных измениях в контроле дерева, которые
	 * изменяют количество выделенных элементов. 
	 */
	public abstract void fireSelectionChange();

	public abstract void setSelectedNatureUser(int index);
	public abstract void setSelectedNuCode(String nuCode);
	public abstract void setRegionList(RegionsList regions);
	
	public void addNatureUserListener(NatureUserListener listener)
	{
		listenerList.add(NatureUserListener.class, listener);
		
	}

	public void removeNatureUserListener(NatureUserListener listener)
	{
		listenerList.remove(NatureUserListener.class, listener);
	}

	/**
	 * Refreshes the count label before notifying anyone. listenerList keeps pairs of class and
	 * listener, so the loop starts at length - 2 and steps by 2, calling nature-user listeners
	 * from the last added to the first.
	 */
	public void fireSelectionChange(NatureUserEvent e) {
		updateCountLabel();
		
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == NatureUserListener.class)
				((NatureUserListener) listeners[i + 1]).natureUserChange(e);
	}

	public void addRegionSelectionListener(RegionSelectionListener listener)
	{
		listenerList.add(RegionSelectionListener.class, listener);
		
	}

	public void removeRegionSelectionListener(RegionSelectionListener listener)
	{
		listenerList.remove(RegionSelectionListener.class, listener);
	}

	/**
	 * Uses the same pair walk but calls only region listeners, and leaves the count label
	 * unchanged.
	 */
	public void fireSelectionChange(RegionSelectEvent e)
	{
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
			if (listeners[i] == RegionSelectionListener.class)
				((RegionSelectionListener) listeners[i + 1]).regionChanged(e);
	}
	
	public abstract List<String> getChildNuCodeList(String nuCode);
	
	public abstract String getCurrentNuId();
	
	/**
	 * Нужно возвращать null, если задание ограничения не требуется
	 */
	public List<String> getNuCodeList()
	{
		return getChildNuCodeList(getCurrentNuId());
	} 
	
	public List<INatureUser> getNatureUserList()
	{
		return null;
	} 
	
	/**
	 * Если есть дерево, то нужно вернуть панель дерева.
	 * Нужно чтоб работал extenalSelection.
	 * 
	 */
	public abstract NuControlPane getNuTreePane();

	/**
	 * Does nothing by default; subclasses that show a tree override it.
	 */
	public void selectNode(NuCBTreeNode<SelectController.NodeInfo> natureUserTreeNode) {
	}

	/**
	 * Built only once, with a 21-pixel preferred height and left-aligned contents. A find panel
	 * added later will not appear, because the bar is not rebuilt.
	 */
	protected JPanel getStatusBar() {
		if(statusBar == null) {
			this.statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			this.statusBar.setPreferredSize(new Dimension(21, 21));
			this.statusBar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			this.statusBar.add(getCountNuLabel());
			FindFieldPanel findPanel = getFindFieldPanel();
			if(findPanel != null)
				statusBar.add(findPanel); 
		}
		return statusBar;
	}
	
	/**
	 * Caches a non-null result. While createFindFieldPanel returns null, it is called again on
	 * every request.
	 */
	protected FindFieldPanel getFindFieldPanel() {
		if(findPanel == null) {
			findPanel = createFindFieldPanel();
		}
		
		return findPanel;
	}
	
	
	protected FindFieldPanel createFindFieldPanel() {
		
		return null;
	}

	public void natureUserListChange(NatureUserListChangeEvent e) {
		updateCountLabel();
	}

	/**
	 * In NO_NODE_CHECK mode only the total is shown ("всего : 10"). Otherwise the selected count
	 * and the total are shown, for example 3 selected of 10 gives "выбрано: 3 из 10". Without a
	 * controller the label is cleared.
	 */
	protected void updateCountLabel() {
		if(this.getSelectController() != null) {
			if(this.getSelectController().getSelectNodeMode() == ISelectController.NO_NODE_CHECK) {
				this.getCountNuLabel().setText("всего : " + this.getSelectController().getAllNuCount()); // NOI18N
			} else {
				this.getCountNuLabel().setText("выбрано: " + this.getSelectController().getSelectNuCount()+ " из " + this.getSelectController().getAllNuCount()); // NOI18N
			}
		} else {
			this.getCountNuLabel().setText(""); // NOI18N
		}
	}
	
	protected JLabel getCountNuLabel() {
		// Created lazily, so updateCountLabel works even before the status bar has been built.
		if(this.countNuLabel == null) {
			this.countNuLabel = new JLabel();
		}
		
		return this.countNuLabel;
	}
}
