/*
 * Shows a modal dialog for editing a FilterSet: one collapsible panel per Filter, stacked by a
 * custom layout, plus buttons that switch the whole set on or off or cancel. Each panel has an
 * enable checkbox that expands or collapses it, a button that cycles through set-all, clear-all
 * and restore, and a scrolling list of item buttons whose selection is read from and written to
 * each FilterKey. The Filter and its keys are registered as item listeners, so clicks reach the
 * model directly. Callers construct the window, may position it with setViewPosControl, show it,
 * then read isOk.
 */
package weldalin.common.view;

import weldalin.common.EcoResources;
import weldalin.common.Filter;
import weldalin.common.Filter.FilterKey;
import weldalin.common.FilterSet;
import weldalin.common.JFilterKeyToggleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;

public class FilterSetWindow extends JDialog implements ActionListener  {
	private FilterSet filterSet;
	private JPanel mainPanel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Set to true by the "ok" and "off" commands and to false by "cancel"; it stays false until
	 * one of them runs.
	 */
	private boolean ok;
	private JButton helpButton;
	private JButton offButton;
	/**
	 * One filter's panel: a top row with the enable checkbox, the toggle button, an add button for
	 * type 2 filters and the category label, and below it a scroll pane of item buttons.
	 */
	private class FilterPanel extends JPanel {
		private Filter filter;
		private JCheckBox useFilterBox;
		private JButton toggleButton;
		private JPanel topPanel;
		private JPanel btnPanel;
		private JScrollPane scroll;
		/**
		 * Holds only the most recently built item button.
		 */
		private JToggleButton sel;
		private JPanel itemPanel;
		private Filter storeFilter;
		/**
		 * Remembered expanded height; it stays 0 until the panel is first expanded, and is then
		 * taken from the preferred height on each collapse.
		 */
		private int size;
		private JButton addButton;
		public FilterPanel(final Filter filter) {
			this.filter = filter;
			initialize();
		}
		
		public Filter getFilter() {
			return filter;
		}
		
		public int getMinSize() {
			return 0;
		} 
		
		@Override
		protected void finalize() {
			scroll = null;
		}
		
		private void initialize() {
			setLayout(new BorderLayout());
			setBorder(new LineBorder(Color.BLACK));
			topPanel = new JPanel(new BorderLayout());
			btnPanel = new JPanel(new FlowLayout());
			useFilterBox = new JCheckBox("", false);
			useFilterBox.setSelected(filter.isOn());
			// Enabling the filter enables the toggle button, the add button for type 2, and every
			// item button, then expands the panel; disabling does the reverse and collapses it.
			useFilterBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					JComponent item = (JComponent)e.getSource();
					boolean enable = ((AbstractButton)item).isSelected();
					getToggleButton().setEnabled(enable);
					if (filter.getType() == 2) {
						getAddButton().setEnabled(enable);
					}
					setVSize(((AbstractButton)item).isSelected());
					for(Component elem: itemPanel.getComponents()) {
						elem.setEnabled(enable);
					}
					itemPanel.invalidate();
					itemPanel.repaint();
				}
				
			});
			// The Filter also listens to this checkbox, so turning the filter on or off reaches
			// the model as well as the view.
			useFilterBox.addItemListener(filter);
			btnPanel.add(useFilterBox);
			btnPanel.add(getToggleButton());
			if (filter.getType() == 2) {
				btnPanel.add(getAddButton());
			}	
			topPanel.add(btnPanel, BorderLayout.WEST);
			topPanel.add(new JLabel(filter.getCategoryName()), BorderLayout.CENTER);
			add(topPanel, BorderLayout.NORTH);
			add(getItemScroll(), BorderLayout.CENTER);	
			// Starts collapsed when the filter is off. No parent exists yet, so setVSize skips the
			// revalidate here.
			setVSize(useFilterBox.isSelected());
		}	
		private JScrollPane getItemScroll() {
			if (scroll == null) {
				scroll = new JScrollPane(getItemPanel());
				scroll.setPreferredSize(getItemPanel().getPreferredSize());
			}
			return scroll;
		}

		/**
		 * Rebuilds the item panel from the filter's current item map and swaps it into the
		 * viewport, so added items or changed values appear.
		 */
		private void updateItemScroll() {
			getItemScroll().setViewportView(getItemPanel());
		}
		
		/**
		 * Builds a new panel on every call, one row per FilterKey in map iteration order: radio
		 * buttons for type 0 and checkboxes for any other type. It also replaces the itemPanel
		 * field.
		 */
		private JPanel getItemPanel() {
			itemPanel = new JPanel(new GridBagLayout());
			GridBagConstraints sc = new GridBagConstraints();
			sc.anchor=GridBagConstraints.WEST;
			sc.fill = GridBagConstraints.HORIZONTAL;
			sc.weightx = 1.0;
			int y =0;
			for(FilterKey item: filter.getItemMap().values() ) {
					sc.gridy = y++;
					if (filter.getType() == 0) {
						sel = new JFilterRadioButton(item);
					} else {
						sel = new JFilterCheckBox(item);
					}
					itemPanel.add(sel, sc);
			}
			return itemPanel;
		}

		private Component getAddButton() {
			if (addButton == null) {
				addButton = new JButton("");
				addButton.setIcon(EcoResources.getAddItemIcon());
				addButton.setPreferredSize(new Dimension(20,20));
				addButton.setToolTipText("Заполнить список из объектов инвентаризации");
				addButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The add controller fills in new list items, and the rebuilt panel then
						// shows them.
						filter.getAddController().addListItems();
						updateItemScroll();
					}
					
				});
				addButton.addItemListener(filter);
				addButton.setEnabled(useFilterBox.isSelected());
			}
			return addButton;
		}
		
		/**
		 * Expanding restores the remembered height, or 200 on first use; collapsing saves the
		 * current height and shrinks to the top row. For example, expand gives 200, collapse
		 * stores 200, and expanding again gives 200. Revalidating the parent then makes
		 * FilterLayout restack the panels.
		 */
		private void setVSize(boolean value) {
			if (value) {
				if (size == 0) {
					size = 200;
				}	
				setPreferredSize(new Dimension(0, size));
			} else {
				size = (int) getPreferredSize().getHeight();
				setPreferredSize(topPanel.getPreferredSize());
			}	
			getItemScroll().setPreferredSize(new Dimension(getWidth(), getHeight() - topPanel.getHeight()));
			if (getParent() != null) {
				getParent().revalidate();
				getParent().repaint();
			}
		}	
		private Component getToggleButton() {
			if (toggleButton == null) {
				toggleButton = new JButton("");
				toggleButton.setIcon(EcoResources.getAllOnIcon());
				toggleButton.setPreferredSize(new Dimension(20,20));
				toggleButton.setToolTipText("Установить все отметки");
				// Cycles through three states, marked by the icon. For example, with A on and B
				// off, the first click stores {A on, B off} and sets all on; the second click
				// stores nothing because all are on, then sets all off; the third click restores A
				// on and B off. Values are stored only when the selection is mixed, so the restore
				// step returns the last mixed selection.
				toggleButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						int mode = 0;
						if (toggleButton.getIcon().equals(EcoResources.getAllOnIcon())) {
							mode = 0;
							if (!(filter.isAllOn() || filter.isAllOff())) {
								filter.storeValue();
							}	
							filter.setAllOn();
							toggleButton.setIcon(EcoResources.getAllOffIcon());
							toggleButton.setToolTipText("Снять все отметки");
						} else if (toggleButton.getIcon().equals(EcoResources.getAllOffIcon())) {
								mode = 1;
								if (!(filter.isAllOff() || filter.isAllOn())) {
									filter.storeValue();
								}	
								filter.setAllOff();	
								toggleButton.setIcon(EcoResources.getSetIcon());
								toggleButton.setToolTipText("Вернуть последний набор отметок");
						} else if (toggleButton.getIcon().equals(EcoResources.getSetIcon())) {
							mode = 2;
							filter.restoreValue();
							toggleButton.setIcon(EcoResources.getAllOnIcon());
							toggleButton.setToolTipText("Установить все отметки");
						} 
						// Sends a synthetic mouse-moved event at the current pointer so the
						// ToolTipManager shows the new tooltip text without the mouse moving.
						ToolTipManager ttm = ToolTipManager.sharedInstance();
						Point p = MouseInfo.getPointerInfo().getLocation();
						SwingUtilities.convertPointFromScreen(p, toggleButton);
						ttm.mouseMoved(new MouseEvent(toggleButton, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, 0, true));
						itemPanel.revalidate();
						itemPanel.repaint();
						// The item panel is rebuilt so each button shows the values the filter now
						// holds.
						updateItemScroll();
						FilterSetWindow.this.revalidate();
						FilterSetWindow.this.repaint();
					}
				});
				toggleButton.addItemListener(filter);
				toggleButton.setEnabled(useFilterBox.isSelected());
			}
			return toggleButton;
		}	
	}
	
	public FilterSetWindow(FilterSet filterSet){
	    super();
	    this.filterSet = filterSet;
	    initialize();
	    // Being modal, setVisible(true) blocks the caller until a button hides the dialog, after
	    // which isOk can be read.
	    setModal(true);
	    setAlwaysOnTop(true);
	} 
	
	private void initialize() {
		setTitle("Фильтры");
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		mainPanel = new JPanel(new BorderLayout());
		// FilterLayout stacks the panels in the order they are added here.
		JPanel filtersPanel = new JPanel(new FilterLayout());
		for(Filter filter:filterSet.getFilterMap().values()) {
			FilterPanel fp = new FilterPanel(filter);
			filtersPanel.add(fp);
		}
		mainPanel.add(filtersPanel, BorderLayout.CENTER);
		mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		// Width is the button row's preferred width plus 20 and height is half the screen; for
		// example, on a 1920x1080 screen with a 400-wide button row, the dialog is 420x540.
		size.width = (int)getButtonPanel().getPreferredSize().getWidth()+20;
		size.height /= 2;
		setPreferredSize(size);
		setContentPane(mainPanel);
		pack();
	}
	
	/**
	 * Places the dialog just below the control. The x position is clamped so the dialog's right
	 * edge stays 10 px inside the enclosing Window. For example, with a window width of 800, a
	 * dialog width of 420 and control x 500, 920 exceeds 790, so x becomes 370. The point is then
	 * converted from the control's parent to screen coordinates.
	 */
	public void setViewPosControl(Component control) {
		Point p = new Point(control.getX(), control.getY());
		p.y += control.getHeight();
		Component parent = control.getParent(); 
		// Walks up the parent chain until it reaches a Window, whose width is the bound for the
		// clamp.
		while(!(parent instanceof Window)) {
			parent = parent.getParent();
		}
		if (p.x+getWidth() >parent.getWidth()-10) {
			 p.x = parent.getWidth() - getWidth() - 10;
		}
		SwingUtilities.convertPointToScreen(p, control.getParent());
		setLocation(p);
	}

	/**
	 * Built once and then reused. The four buttons sit in one row at columns 0 to 3, and only the
	 * help button has weightx, so it takes any extra width.
	 */
	public JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			buttonPanel = new JPanel(layout);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4,4);
			okButton = new JButton("Включить");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
			buttonPanel.add(okButton, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4,4);
			constraints.gridx=1;
			offButton = new JButton("Отключить");
			offButton.setActionCommand("off");
			offButton.addActionListener(this);
			buttonPanel.add(offButton, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4,4);
			constraints.gridx=2;
			cancelButton = new JButton("Отмена");
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton, constraints);
			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4,4);
			constraints.gridx=3;
			constraints.weightx=0.1;
			helpButton = new JButton("Помощь");
			helpButton.setActionCommand("help");
			helpButton.addActionListener(this);
			buttonPanel.add(helpButton, constraints);
		}
		return buttonPanel;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			  filterSet.setOn();
			  ok = true;
			  setVisible(false);
		  } 
		// An "ok" command also reaches this chain but matches none of its branches.
		if ("off".equals(e.getActionCommand())) {
			  filterSet.setOff();	
			  ok = true;
			  setVisible(false);
		  } else 
			  if ("cancel".equals(e.getActionCommand())) {
				  ok = false;
				  setVisible(false);
			  } else if ("help".equals(e.getActionCommand())) {
				// справка не реализована
			} 
		
	}
	
	public boolean isOk() {
		return ok;
	}

		/**
		 * Positions are computed in invalidateLayout, and each component's order comes from the
		 * compMap entry created when it was added.
		 */
		public class FilterLayout implements LayoutManager2, Serializable {
			private class FilterConstraint {
				/**
				 * One-based order of addition, used as the slot index when placing components,
				 * because HashMap iteration order is not insertion order.
				 */
				public int ind ;
				public int x;
				public int y;
				public double width;
				public double height;
			}
			private Map<Component, FilterConstraint> compMap = new HashMap<Component, FilterConstraint>(); 
			@Override
			public void addLayoutComponent(String name, Component comp) {
			}

			@Override
			public void addLayoutComponent(Component comp, Object constraints) {
				FilterConstraint fc = new FilterConstraint();
				// Container.add on a LayoutManager2 calls this method, so each panel gets the next
				// index.
				fc.ind = compMap.size()+1;
				compMap.put(comp, fc);
			}
			/**
			 * Creates an empty constraint when the component has none, leaving its ind at 0.
			 */
			private FilterConstraint getFilterConstraint(Component comp) {
				FilterConstraint c = compMap.get(comp);
				if (c == null) {
					c = new FilterConstraint();
					compMap.put(comp, c);
				}
				return c;
			}
			@Override
			public void removeLayoutComponent(Component comp) {
				
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				// Preferred, minimum and maximum sizes all report the container's current size,
				// which invalidateLayout sets.
				return parent.getSize();
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return parent.getSize();
			}

			@Override
			public void layoutContainer(Container parent) {
				
			}

			@Override
			public Dimension maximumLayoutSize(Container target) {
				return target.getSize();
			}

			@Override
			public float getLayoutAlignmentX(Container target) {
				return 2.0F;
			}

			@Override
			public float getLayoutAlignmentY(Container target) {
				return 2.0F;
			}

			// раскладка выполняется здесь: панели ставятся одна под другой в порядке добавления
			@Override
			public void invalidateLayout(Container target) {
					// Layout is done here, not in layoutContainer (which is empty): every
					// invalidate recomputes each panel's height and places it. If compMap is
					// empty, minHeight is the whole height.
					int parentHeight = target.getHeight();
					double height = 0;
					int compCount = compMap.size();
					// Integer share per panel. Panels shorter than this are treated as small and
					// keep their preferred height when space runs out.
					double minHeight = compCount == 0 ? parentHeight : parentHeight/compCount;
					double minHeightS = 0;
					int cMinCount = 0; 
					for(Component comp: compMap.keySet()) {
						if (comp.isVisible()) {
							height += comp.getPreferredSize().getHeight();
							if (minHeight > comp.getPreferredSize().getHeight()) {
								minHeightS+=comp.getPreferredSize().getHeight();
								cMinCount++;
							}
						}	
					}
					int sizeMode = 0;
					int y = 0;
					Component[] cArray = new Component[compMap.size()];
					for(Component comp: compMap.keySet()) {
						FilterConstraint fc = getFilterConstraint(comp);
						// Only when the total preferred height overflows are the large panels
						// given equal shares of the space left by the small ones. For example,
						// with a parent of 600 and panels of 30, 200 and 500, the share is 200,
						// the total of 730 overflows, and only 30 counts as small, so the heights
						// become 30, 285 and 285.
						if (height > parentHeight) {
							double cHeight = parentHeight-minHeightS;
							int cCount = compCount-cMinCount; 
							if (comp.getPreferredSize().getHeight() <minHeight) {
								fc.height = comp.getPreferredSize().getHeight();
							} else {
								fc.height= cHeight/cCount;
							}
						} else {
							fc.height= comp.getPreferredSize().getHeight();
						}
						cArray[fc.ind-1] = comp;
					}
					// Stacks the panels top to bottom at full width in their order of addition.
					for(Component comp: cArray ) {
						FilterConstraint fc = getFilterConstraint(comp);
						fc.y = y;
						y+=fc.height;
						comp.setBounds(0, fc.y,
								target.getWidth(),
								(int)fc.height);
					}
					// Resizes the container to the total stacked height; in the example above that
					// is 600.
					target.setBounds(target.getBounds().x, target.getBounds().y, target.getBounds().width, y);
				}

		}
	/**
	 * Radio button whose selection comes from its FilterKey rather than from the button model, so
	 * the drawn state always follows the key.
	 */
	private class JFilterRadioButton extends JRadioButton implements JFilterKeyToggleButton {
		private static final long serialVersionUID = -1711286318530254884L;
		FilterKey key;
		public JFilterRadioButton(FilterKey item) {
			super(item.getName(), item.isSet());
			key = item;
			addItemListener(item);
		}	
		public FilterKey getFilterKey() {
			return key;
		}
		
		@Override
		public boolean isSelected() {
			return  key.getValue();
		}
		
		/**
		 * Updates the button model and then the key, keeping both in step.
		 */
		public void setSelected(boolean value) {
			super.setSelected(value);;
			key.setValue(value);
		}
	}	
	/**
	 * Checkbox backed by its FilterKey in the same way. It also registers itself with the key, so
	 * the key can reach its button.
	 */
	private class JFilterCheckBox extends JCheckBox implements JFilterKeyToggleButton {
		private static final long serialVersionUID = -4506478707036824944L;
		FilterKey key;
		public JFilterCheckBox(FilterKey item) {
			super(item.getName(), item.isSet());
			key = item;
			addItemListener(item);
			item.setButton(this);
		}	
		@Override
		protected void finalize() {
			key.setButton(null);
			removeItemListener(key);
		}
		public FilterKey getFilterKey() {
			return key;
		}
		
		@Override
		public boolean isSelected() {
			return  key.getValue();
		}
		
		public void setSelected(boolean value) {
			super.setSelected(value);
			key.setValue(value);
		}
	}
}
