/*
 * Lets the user pick the current calculation variant from a combo box and reports each change as a
 * "variant" property change. The constructor picks the initial variant and builds the combo box.
 * setVariants refills the box with its listener detached, so reloading fires no event.
 * setHoldVariant locks the box and any toolbar built by addAction.
 */
package weldalin.map.view;

import weldalin.common.view.ToolBar;
import weldalin.map.CalcVariant;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Панель выбора варианта расчета.
 */
@SuppressWarnings("serial")
public class VariantPanel extends JPanel implements ActionListener {
	
	/** Имя свойства выбранного варианта расчета. */
    public static final String VARIANT_PROPERTY = "variant";
    
	/** Уникальный идентификатор версии. */
	private static final long serialVersionUID = 1L;
	/** Combo-бокс выбора варианта. */
	private JComboBox variantBox;
	/** Список вариантов расчета. */
	private List<CalcVariant> variants;
	/** Выбранный вариант расчета. */
	private CalcVariant currentVariant;
	/** Панель инструментов. */
	private ToolBar toolBar;
	/** Флаг блокировки выбора расчета. */
	private boolean holdVariant;

	/**
	 * Конструктор.
	 */
	public VariantPanel(List<CalcVariant> variants,	CalcVariant current) {
		this.variants = variants;
		currentVariant = current;
		// With no current variant given, an empty list gets a "Вариант №1" entry with version 1
		// added to the caller's list. Then the highest version wins, and ties keep the earlier
		// entry: versions 1, 3, 3 pick the first 3.
		if (currentVariant == null) {
			if (variants.size() == 0) {
				variants.add(new CalcVariant(1, "Вариант №1"));
			}
			currentVariant = variants.get(0);
			for (CalcVariant v : variants) {
				if (v.getVersion() > currentVariant.getVersion()) {
					currentVariant = v;
				}
			}
		}
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel("Вариант расчета"));
		add(getVariantBox());
	}
	
	public boolean isHoldVariant() {
		return holdVariant;
	}

	public void setHoldVariant(boolean holdVariant) {
		this.holdVariant = holdVariant;
		getVariantBox().setEnabled(!holdVariant);
		// The toolbar stays null until the first addAction call.
		if (toolBar != null) {
			toolBar.setEnabled(!holdVariant);
		}
	}

	public void addAction(Action action) {
		if (toolBar == null) {
			toolBar = new ToolBar();
			add(toolBar);
		}
		toolBar.add(action);
	}
	
	public CalcVariant getCurrentVariant() {
		return currentVariant;
	}

	private JComboBox getVariantBox() {
		if (variantBox == null) {
			CalcVariant cv[] = new CalcVariant[variants.size()];
			variantBox = new JComboBox<>(variants.toArray(cv));
			if (currentVariant == null) {
				currentVariant = variants.get(0);
			}
			variantBox.setSelectedItem(currentVariant);
			// The listener is attached after setSelectedItem, so the initial selection fires no
			// event.
			variantBox.addActionListener(this);
		}
		return variantBox;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == variantBox) {
			CalcVariant cv = (CalcVariant)variantBox.getSelectedItem();
			// Only a real change by equals fires the event; choosing the current variant again
			// does nothing.
			if (cv != null && !cv.equals(currentVariant)) {
				CalcVariant old = currentVariant;
				currentVariant = cv;
				firePropertyChange(VARIANT_PROPERTY, old, currentVariant);
			}
		}
	}

	public void setVariants(List<CalcVariant> variants, CalcVariant current) {
		// Detaching the listener keeps removeAllItems and addItem from firing actionPerformed.
		variantBox.removeActionListener(this);
		this.variants = variants;
		variantBox.removeAllItems();
		for (CalcVariant cv : variants) {
			variantBox.addItem(cv);
		}
		// An unknown current falls back to the first variant, so the list must not be empty. No
		// property change is fired here.
		if (variants.indexOf(current) >= 0) {
			currentVariant = current; 
		} else {
			currentVariant = variants.get(0);
		}
		variantBox.setSelectedItem(currentVariant);
		variantBox.addActionListener(this);
	}
}
