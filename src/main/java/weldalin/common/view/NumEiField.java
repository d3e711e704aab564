package weldalin.common.view;

import weldalin.common.EI;
import weldalin.common.EIValue;
import weldalin.common.EI_KL;

import and.swing.NumericField;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Поле с указанием единицы измерения 
 */

public class NumEiField extends JPanel {
	private static final long serialVersionUID = 8513568858199679122L;
	
	private NumericField field;		
	private JComboBox<EI> eiBox;
	private Map<Integer,EI> eiMap; 
	private KeyListener keyFieldListener;
	private ItemListener itemListener;
	private int decimal;
	private int length;
	private Color warningColor = Color.YELLOW;
	private Color errorColor = Color.RED;
	private Color defaultColor;

	/** Основной конструктор
	 * 
	 * @param kod - Код ед. изм. по умолчанию
	 * @param length - ограничение на длинну ввода
	 * @param decimal - кол-во знаков после запятой
	 */
	public NumEiField(int kod, int length, int decimal) {
		super(new GridBagLayout());
		this.length = length;
		this.decimal = decimal;
 
		EI ei = EI_KL.getEI(kod);
		// Only units that share the default unit's base code are offered, so a switch between them
		// is a pure rescale. The code must be known, since ei is dereferenced.
		eiMap = EI_KL.getBaseMap(ei.getBaseKod());
 
		GridBagConstraints constr = new GridBagConstraints();
		constr.fill = GridBagConstraints.BOTH;
		constr.insets = new Insets(0, 0, 0, 2);
		constr.weightx = 0.1;
		add(getValueField(), constr);
		constr.weightx = 0.0;
		constr.gridx = 1;
		add(getEiBox(), constr);
		eiBox.setEditable(false);
		getEiBox().setSelectedItem(ei);
		
		// Whatever background the field has at construction becomes the "no problem" colour used
		// by setColor.
		setDefaultColor(field.getBackground());
	}
	/**
	 * @param kod - Код ед. изм. по умолчанию
	 */
	public NumEiField(int kod) {
		this(kod, 0, 0);
	}
	
	private NumericField getValueField() {
		if (field == null) {
			if (length != 0) {
				field = new NumericField(length, decimal); 
			} else {
				field = new NumericField(); 
			}
			field.addKeyListener(getKeyFiledListener());
		}
		return field;
	}
	
	/**
	 * Returns -1 for error, 0 for warning, any other value for normal; this base version always
	 * reports normal. Subclasses override it.
	 */
	protected int checkValue(double value) {
		return 1;
	}
	
	private JComboBox<EI> getEiBox() {
		if (eiBox == null) {
			eiBox = new JComboBox<EI>();
			eiBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
			for (EI ei : eiMap.values()) {
				eiBox.addItem(ei);
			}

			eiBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {

					// Runs on the DESELECTED event of a unit change and converts the shown value
					// into the newly selected unit. Example: 2 with old scale 1000 and new scale 1
					// gives 2*1/1000 = 0.002.
					if (event.getStateChange() == ItemEvent.DESELECTED) {
						EI sel;
						double value = field.getValue();
						EI old = (EI) event.getItem();
						sel = (EI) eiBox.getSelectedItem();
						// Both items must be present: a null on either side throws even though the
						// test is ||.
						if (sel != null || old != null) {
							value = value * sel.getScale() / old.getScale();
						}
						field.setValue(value);
					}
				}
			});
			// Added after the rescaling listener, so outside listeners are notified again after
			// the value has been converted.
			eiBox.addItemListener(getItemBoxListener());
		}
		return eiBox;
	}
	
	public void addKeyListener(KeyListener l){
		// Listeners go into this panel's own list, so they get keyReleased events from the inner
		// field, not keys typed on the panel itself.
		listenerList.add(KeyListener.class, l);
	}
	
	public void removeKeyListener(KeyListener l){
		listenerList.remove(KeyListener.class, l);
	}
	
	public void addItemListener(ItemListener l){
		listenerList.add(ItemListener.class, l);
	}
	
	public void removeItemListener(ItemListener l){
		listenerList.remove(ItemListener.class, l);
	}
	
	protected void fireSelectionChange(KeyEvent e){
		Object[] listeners = listenerList.getListenerList();
		e.setSource(this);
		// Walks the listener list pairs backwards, so the listener added last is called first.
		// Every registered KeyListener gets keyReleased.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==KeyListener.class) {
				((KeyListener)listeners[i+1]).keyReleased(e);
			}
		}
	}
	
	protected void fireSelectionChange(ItemEvent e){
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ItemListener.class) {
				((ItemListener)listeners[i+1]).itemStateChanged(e);
			}
		}
	}
	
	protected ItemListener getItemBoxListener(){
		if (itemListener == null){
			Component source = this; 
			itemListener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// A unit change is sent to key listeners as a synthetic Enter press with this
					// panel as source, so one listener covers both edits and unit changes.
					KeyEvent keyEvent = new KeyEvent(source,KeyEvent.KEY_PRESSED,0, 0, KeyEvent.VK_ENTER,KeyEvent.CHAR_UNDEFINED);
					fireSelectionChange(keyEvent);
					fireSelectionChange(e);
				}
			};
		}
		return itemListener;
	}
	
	protected KeyListener getKeyFiledListener(){
		if (keyFieldListener == null){
			keyFieldListener = new KeyListener() {
				public void keyTyped(KeyEvent e) {}
				public void keyReleased(KeyEvent e) {
					fireSelectionChange(e);					
				}
				public void keyPressed(KeyEvent e) {}
			};
		}
		return keyFieldListener;
	}
	
	/** возвращает код выбранной единицы измерения 
	 * */
	public int getEI() {
		return ((EI) eiBox.getSelectedItem()).getKod();
	}

	/** Установка кода ед. изм. 
	 * @param kod - Код ед. изм.
	 */
	public void setEI(int kod) {
		EI ei = EI_KL.getEI(kod);
		if (ei != null)
			eiBox.setSelectedItem(ei);
	}
	/** Возвращает значение, проворованное в указанную ед. изм.
	 * @param kod - Код ед. изм. которую устанавливаем
	 * @return - значение, преобразованное для ед.изм. kod
	 */
	public double getValue(int kod) {
		double value = field.getValue();
		// The value is multiplied by the factor for (kod, current unit); setValue divides by the
		// same factor, so the two are inverses.
		return value * EI_KL.getScale(kod, getEI());
	} 
	
	/** Возвращает значение в текущей ед.изм.
	 * @return - значение в текущей ед.изм.
	 */
	public double getValue() {
		return field.getValue();
	} 

	/** Установить числовое значение.
	 * Обновляет цвет фона
	 * @param value - Числовое значение
	 */
	public void setValue(double value) {
		field.setValue(value);
		setColor(value);
	}
	
	/** Установить значение в единицах измерения kod
	 * @param kod - Код ед. изм. которую устанавливаем
	 */
	public void setValue(int kod, double value) {
		value = value / EI_KL.getScale(kod, getEI());
		field.setValue(value);
		setColor(value);
	}

	/** Обновляет цвет фона в зависимости от уровня ошибки в checkValue
	 */
	private void setColor(double value) {
		Color c;
		switch (checkValue(value)) {
			case -1:
				c = errorColor;
				break;
			case 0:
				c = warningColor;
				break;
			default:
				c = defaultColor;
		}
	
		field.setBackground(c);
		repaint();
	}

	private EI getSelectedEI() {
		return (EI) eiBox.getSelectedItem();
	}
	
	/** Установить значение в единицах измерения kod
	 * @param kod - Код ед. изм. которую устанавливаем
	 */
	public void setValue(int kod, long value) {
		// Division by the factor then truncation toward zero, not rounding. The background colour
		// is not updated here, unlike the double overload.
		value = (long) (value / EI_KL.getScale(kod, getEI()));
		field.setText(value + "");
	} 
	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param kod - Код ед.изм. которую устанавливаем
	 * @param value - числовое значение
	 */
	public void setValueEI(int kod,double value) {
		EI ei = EI_KL.getEI(kod);
		// The value is converted into the current unit before the unit is switched; the DESELECTED
		// listener then rescales it into kod.
		setValue(kod, value);
		if (ei != null)
			eiBox.setSelectedItem(ei);
	}

	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param kod - Код ед.изм. которую устанавливаем
	 * @param value - числовое значение
	 */
	public void setEIValue(int kod,double value) {
		setValueEI(kod, value);
	}
	
	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param kod - Код ед.изм. которую устанавливаем
	 * @param value - числовое значение
	 */
	public void setValueEI(int kod, long value) {
		EI ei = EI_KL.getEI(kod);
		setValue(kod, value);
		if (ei != null)
			eiBox.setSelectedItem(ei);
	}	
	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param kod - Код ед.изм. которую устанавливаем
	 * @param value - числовое значение
	 */
	public void setEIValue(int kod, long value) {
		setValueEI(kod, value);
	}
	
	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param value - Значение + ЕИ
	 */
	public void setValueEI(EIValue value) {
		EI ei = EI_KL.getEI(value.getEI());
		if (ei != null)
			eiBox.setSelectedItem(ei);
		// Written as raw text with no rescaling or colour update, after the unit is selected, so
		// the value stays in the EIValue's own unit.
		field.setText(value.getValue() + "");
	}

	/**
	 * Устанавливает значение и ею в соотвествии с EIValue
	 * @param value - Значение + ЕИ
	 */
	public void setEIValue(EIValue value) {
		setValueEI(value);
	}
	
	/**
	 * Возвращает целочисленое значение в указанной ЕИ
	 * @param kod - ЕИ в которой возвращаем
	 * @return числовоез значение
	 */
	public int getIntValue(int kod) {
		// Narrowing from long to int: values outside the int range wrap around.
		return (int) getLongValue(kod);
	}
	
	/**
	 * Возвращает целочисленое значение в указанной ЕИ
	 * @param kod - ЕИ в которой возвращаем
	 * @return числовоез значение
	 */
	public long getLongValue(int kod) {
		// Uses the field's long value, so any fraction is dropped before scaling.
		long value = (long) (field.getLongValue() * EI_KL.getScale(kod, getEI()));
		return value;
	}
	
	public EIValue getEIValue() {
		return new EIValue(getEI(), getValue());
	}
	
	public void setText(String text) {
		field.setText(text);
	}
	
	public void setText(Double val) {
		field.setText(val + "");
	}

	public void setText(Long val) {
		field.setText(val + "");
	}
	
	public void setText(Integer val) {
		field.setText(val + "");
	}
	
	public String getText() {
		return field.getText();
	}
	
	public void setColumns(int val) {
		field.setColumns(val);
	}

	public int getColumns() {
		return field.getColumns();
	}
	
	public void setEditable(boolean val) {
		field.setEditable(val);
	}

	/**
	 * Only the inner field is disabled; the unit box stays active.
	 */
	public void setEnabled(boolean val) {
		field.setEnabled(val);
	}
	
	/** Цвет, которым рисуется поле если результат проработки checkValue - WARNING */
	public Color getWarningColor() {
		return warningColor;
	}
	public void setWarningColor(Color warningColor) {
		this.warningColor = warningColor;
	}

	/** Цвет фона поля, если checkValue не вернул ни ошибку, ни предупреждение */
	public Color getDefaultColor() {
		return defaultColor;
	}
	public void setDefaultColor(Color defaultColor) {
		this.defaultColor = defaultColor;
	}

	private static final Logger log = LoggerFactory.getLogger(NumEiField.class);
}
