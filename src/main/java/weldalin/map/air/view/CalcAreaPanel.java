/*
 * A Swing panel for editing a set of calculation areas kept in a collection that the caller
 * supplies. A combo box picks the current area, and text fields show and edit its two side
 * midpoints, length, width, cell step, height, number and name. Field edits are committed on Enter
 * or on focus loss through fieldChange, which writes the parsed value into the selected CalcArea,
 * rereads the fields and notifies AiGraphicListener subscribers registered in the panel's listener
 * list. The panel is itself an AiGraphicListener, so another view can add, select or drop areas
 * through graphicChange, graphicSelected and graphicRemoved, and the combo box and collection are
 * changed together. Buttons add and delete areas and pick the line color and label font, which
 * reach listeners as graphicChange events carrying a Color or a Font.
 */
package weldalin.map.air.view;

import weldalin.air.ond86.CalcArea;
import weldalin.map.view.AiGraphicEvent;
import weldalin.map.view.AiGraphicListener;

import and.swing.DefaultErrorHandler;
import and.swing.JFontChooser;

import com.bbn.openmap.omGraphics.OMColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Настройка размеров расчетной площадки в метрах
 * @category GUI
 */
public class CalcAreaPanel
    extends JPanel
    implements AiGraphicListener, ActionListener
{
    private static final long serialVersionUID = 1L;
    private JComboBox areaBox;
    private JCheckBox autoCalcAreaBox;
    private JTextField x1Field;
    private JTextField x2Field;
    private JTextField y1Field;
    private JTextField y2Field;
    private JTextField lengthField;
    private JTextField widthField;
    private JTextField cellSizeField;
    /**
     * One instance serves every text field; fieldChange tells the fields apart by comparing the
     * event source with the field references.
     */
    private KeyListener keyListener;
    /**
     * Shared with the caller and changed in place by the add and delete buttons, graphicChange and
     * graphicRemoved, so the caller sees the same set of areas.
     */
    private Collection<CalcArea> calcAreaList;
    private JTextField numberField;
    private FocusListener focusListener;
    private JButton addButton;
    private JButton delButton;
    private JTextField heightField;
    private JTextField nameField;
    /**
     * Used only as the starting color of the chooser dialog and as the object of the color-change
     * event; the panel does not draw with it.
     */
    private Color calcAreaColor;
    private JButton labelButton;
    /**
     * Shown on the font button and sent in the font-change event; the panel does not draw labels
     * with it.
     */
    private Font labelFont;

    /**
     * Ctor
     * @param calcAreaList
     * @param calcAreaColor цвет расчетной площадки
     * @param labelFont шрифт подписи
     */
    public CalcAreaPanel(Collection<CalcArea> calcAreaList, Color calcAreaColor, Font labelFont)
    {
	this.calcAreaList = calcAreaList;
	this.calcAreaColor = calcAreaColor;
	this.labelFont = labelFont;
	// initialize needs the three fields above already set, because it builds the font button from
	// labelFont and fills the combo box from calcAreaList.
	initialize();
    }

    public void addAiGraphicChangeListener(AiGraphicListener x)
    {
	// listenerList is the EventListenerList inherited from JComponent; keying by
	// AiGraphicListener.class lets the fire methods pick out these entries.
	listenerList.add(AiGraphicListener.class, x);
    }

    public void removeAiGraphicChangeListener(AiGraphicListener x)
    {
	listenerList.remove(AiGraphicListener.class, x);
    }

    protected void fireSelectionChanged()
    {
	// Carries the currently selected area, which is the area added only to the combo box when the
	// collection is empty.
	AiGraphicEvent e = new AiGraphicEvent(this, getCalcArea());
	Object[] listeners = listenerList.getListenerList();
	// getListenerList returns class and listener pairs in one flat array, so i steps by two over
	// the class slots, and walking backward notifies the most recently added listener first. With
	// two listeners the array has four slots and i takes 2, then 0.
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == AiGraphicListener.class)
	    {
		((AiGraphicListener) listeners[i + 1]).graphicSelected(e);
	    }
	}
    }
    
    /**
     * оповестить слушателей, об изменении расчетной площадки
     */
    public void fireCalcAreaChanged()
    {
	AiGraphicEvent e = new AiGraphicEvent(this, getCalcArea());
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == AiGraphicListener.class)
	    {
		((AiGraphicListener) listeners[i + 1]).graphicChange(e);
	    }
	}
    }

    /**
     * оповестить слушателей, об изменении цвета   
     */
    public void fireCalcAreaColorChanged()
    {
	// Uses the same graphicChange callback as an area change, but the event object is a Color, so
	// a receiver has to check the object's type.
	AiGraphicEvent e = new AiGraphicEvent(this, calcAreaColor);
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == AiGraphicListener.class)
	    {
		((AiGraphicListener) listeners[i + 1]).graphicChange(e);
	    }
	}
    }

    /**
     * оповестить слушателей, об изменении шрифта   
     */
    public void fireCalcAreaFontChanged()
    {
	// As with the color event, the object is a Font rather than a CalcArea.
	AiGraphicEvent e = new AiGraphicEvent(this, labelFont);
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == AiGraphicListener.class)
	    {
		((AiGraphicListener) listeners[i + 1]).graphicChange(e);
	    }
	}
    }

    /**
     * оповестить слушателей, об удалении расчетной площадки   
     * @param ca
     */
    protected void fireCalcAreaRemoved(CalcArea ca)
    {
	// ca is passed in because it has already left the combo box by the time this runs, so
	// getCalcArea would return a different area.
	AiGraphicEvent e = new AiGraphicEvent(this, ca);
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2)
	{
	    if (listeners[i] == AiGraphicListener.class)
	    {
		((AiGraphicListener) listeners[i + 1]).graphicRemoved(e);
	    }
	}
    }

    private void initialize()
    {
	GridBagLayout layout = new GridBagLayout();
	// Four columns: narrow label columns 0 and 2 and wider field columns 1 and 3; most rows span
	// them with gridwidth.
	layout.columnWidths = new int[]{20,100,20,100};
	setLayout(layout);
	setBorder(BorderFactory.createTitledBorder("Размеры площадки в метрах"));

	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridwidth = 2;
	JLabel l = new JLabel("Площадка №");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 2;
	c.gridwidth = 2;
	add(getAreaBox(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 1;
	c.gridwidth = 2;
	add(new JLabel("Номер"), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 2;
	c.gridy = 1;
	add(getNumberField(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 2;
	c.gridwidth = 2;
	add(new JLabel("Наименование"), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 2;
	c.gridy = 2;
	c.gridwidth = 2;
	add(getNameField(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 3;
	c.gridwidth = 4;
	add(getAutoCalcAreaBox(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 4;
	c.gridwidth = 4;
	l = new JLabel("Координаты середины 1 стороны, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 5;
	l = new JLabel("X, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 5;
	c.gridx = 1;
	add(getX1Field(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridy = 5;
	c.gridx = 2;
	l = new JLabel("Y, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 3;
	c.gridy = 5;
	add(getY1Field(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 6;
	c.gridwidth = 4;
	l = new JLabel("Координаты середины 2 стороны, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 7;
	l = new JLabel("X, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 1;
	c.gridy = 7;
	add(getX2Field(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 2;
	c.gridy = 7;
	l = new JLabel("Y, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHEAST;
	c.gridx = 3;
	c.gridy = 7;
	// A nonzero weightx on column 3 lets that column take the spare width when the panel is
	// widened.
	c.weightx = .1;
	add(getY2Field(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 8;
	c.gridwidth = 3;
	l = new JLabel("Длина, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 3;
	c.gridy = 8;
	c.gridwidth = 1;
	c.weightx = .1;
	add(getLengthField(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 9;
	c.gridwidth = 3;
	l = new JLabel("Ширина, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 3;
	c.gridy = 9;
	c.gridwidth = 1;
	c.weightx = .1;
	add(getWidthField(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 10;
	c.gridwidth = 3;
	l = new JLabel("Шаг ячейки, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 3;
	c.gridy = 10;
	c.gridwidth = 1;
	add(getCellSizeField(), c);
	
	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridy = 11;
	c.gridwidth = 3;
	l = new JLabel("Высота, м");
	add(l, c);

	c = new GridBagConstraints();
	c.insets = new Insets(2, 4, 2, 4);
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.gridx = 3;
	c.gridy = 11;
	c.gridwidth = 1;
	add(getHeightField(), c);
	
	c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridy = 12;
	c.gridwidth = 3;
	// Not kept in a field; actionPerformed knows this button only by its lineColor command.
	JButton button = new JButton("Цвет линии");
	button.setActionCommand("lineColor");
	button.addActionListener(this);
	add(button, c);

	c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridy = 13;
	c.gridwidth = 3;
	add(getAddButton(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridy = 13;
	c.gridx = 3;
	c.gridwidth = 1;
	add(getDelButton(), c);

	c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridy = 14;
	c.gridwidth = 4;
	c.weightx = .1;
	c.weighty = .1;
	add(createFontPanel(), c);	

	// Must come last: updateFields and changeAutoBox touch every field and read the checkbox field
	// directly, and these exist only after the getters above have run.
	updateAreaBox();
    }

    private Component createFontPanel()
    {
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(BorderFactory.createTitledBorder("Шрифт для надписей:"));
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(4, 4, 4, 4);
	c.anchor = GridBagConstraints.NORTHWEST;
	c.weightx = .1;
	c.weighty = .1;
	// Needs a non-null labelFont; the caption shows the font name and point size.
	labelButton = new JButton(labelFont.getFontName() + " ,   "
		+ labelFont.getSize());
	labelButton.setToolTipText("Шрифт для надписей");
	labelButton.setFont(labelFont);
	labelButton.setActionCommand("font");
	labelButton.addActionListener(this);
	panel.add(labelButton, c);

	return panel;
    }

    private JButton getAddButton()
    {
	if (addButton == null)
	{
	    addButton = new JButton("Добавить");
	    addButton.setActionCommand("addCalcArea");
	    addButton.addActionListener(this);
	}
	return addButton;
    }

    private JButton getDelButton()
    {
	if (delButton == null)
	{
	    delButton = new JButton("Удалить");
	    delButton.setActionCommand("delCalcArea");
	    delButton.addActionListener(this);
	}
	return delButton;
    }

    private JComboBox getAreaBox()
    {
	if (areaBox == null)
	{
	    areaBox = new JComboBox();
	    // Runs on every selection, including those made in code by setSelectedItem and by addItem
	    // into an empty box, so fields are refreshed and listeners told for programmatic changes
	    // too.
	    areaBox.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    updateFields();
		    fireSelectionChanged();
		}
	    });
	}
	return areaBox;
    }

    /**
     * возвращает коллекцию расчетных площадок
     * @return
     */
    public Collection<CalcArea> getCalcAreaList()
    {
	return calcAreaList;
    }

    private void updateAreaBox()
    {
	// Clears only the combo box; calcAreaList is left as it is.
	areaBox.removeAllItems();
	Collection<CalcArea> caList = getCalcAreaList();
	if (caList != null)
	{
	    for (CalcArea ca : caList)
	    {
		areaBox.addItem(ca);
	    }
	}
	// With no areas the combo box gets a fresh CalcArea that is not added to calcAreaList, so
	// there is always an item to select and edit.
	if (areaBox.getItemCount() == 0)
	    areaBox.addItem(new CalcArea());
	areaBox.setSelectedIndex(0);
	updateFields();
	// Sent here as well, so listeners learn the starting selection even when the combo box's own
	// event ran before all fields were filled.
	fireSelectionChanged();
    }

    /**
     * возвращает расчетную площадку, которая выбрана в этой панели
     * @return
     */
    public CalcArea getCalcArea()
    {
	// Cast from the combo box's selection; this is null only if the box is empty, which the rest
	// of the class avoids by keeping at least one item.
	return (CalcArea) getAreaBox().getSelectedItem();
    }

    /**
     * обновить поля, отображающие параметры, выбранной площадки
     */
    public void updateFields()
    {
	CalcArea calcArea = getCalcArea();
	getNumberField().setText(calcArea.getNumber() + "");
	// setSelected fires no ActionEvent, so changeAutoBox is called explicitly below to set
	// editability and store the flag.
	getAutoCalcAreaBox().setSelected(calcArea.isAuto());
	// Coordinates, length and width are cut to int for display, so 12.7 shows as 12; cell size and
	// height are shown in their own string form.
	getX1Field().setText((int) (calcArea.getP1().getX()) + "");
	getX2Field().setText((int) (calcArea.getP2().getX()) + "");
	getY1Field().setText((int) (calcArea.getP1().getY()) + "");
	getY2Field().setText((int) (calcArea.getP2().getY()) + "");
	getLengthField().setText((int) (calcArea.getLength()) + "");
	getWidthField().setText((int) (calcArea.getWidth()) + "");
	getCellSizeField().setText(calcArea.getCellSize() + "");
	getHeightField().setText(calcArea.getHeight() + "");	
	getNameField().setText(calcArea.getName() != null ? calcArea.getName() : "");
	changeAutoBox();
	// Deleting is offered only while another area would remain, matching the guard in
	// graphicRemoved.
	getDelButton().setEnabled(getAreaBox().getItemCount() > 1);
    }

    private JCheckBox getAutoCalcAreaBox()
    {
	if (autoCalcAreaBox == null)
	{
	    autoCalcAreaBox = new JCheckBox("Автоматический расчет");
	    autoCalcAreaBox.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // A user click stores the new auto flag on the selected area and locks or unlocks the
		    // geometry fields.
		    changeAutoBox();
		}
	    });
	}
	return autoCalcAreaBox;
    }

    private JTextField getNumberField()
    {
	if (numberField == null)
	{
	    numberField = new JTextField();
	    numberField.addKeyListener(getKeyListener());
	    numberField.addFocusListener(getFocusListener());
	}
	return numberField;
    }

    private JTextField getNameField()
    {
	if (nameField == null)
	{
	    nameField = new JTextField();
	    nameField.addKeyListener(getKeyListener());
	    nameField.addFocusListener(getFocusListener());
	}
	return nameField;
    }

    private JTextField getX1Field()
    {
	if (x1Field == null)
	{
	    x1Field = new JTextField();
	    x1Field.addKeyListener(getKeyListener());
	    x1Field.addFocusListener(getFocusListener());
	}
	return x1Field;
    }

    private JTextField getX2Field()
    {
	if (x2Field == null)
	{
	    x2Field = new JTextField();
	    x2Field.addKeyListener(getKeyListener());
	    x2Field.addFocusListener(getFocusListener());
	}
	return x2Field;
    }

    private JTextField getY1Field()
    {
	if (y1Field == null)
	{
	    y1Field = new JTextField();
	    y1Field.addKeyListener(getKeyListener());
	    y1Field.addFocusListener(getFocusListener());
	}
	return y1Field;
    }

    private JTextField getY2Field()
    {
	if (y2Field == null)
	{
	    y2Field = new JTextField();
	    y2Field.addKeyListener(getKeyListener());
	    y2Field.addFocusListener(getFocusListener());
	}
	return y2Field;
    }

    private JTextField getLengthField()
    {
	if (lengthField == null)
	{
	    lengthField = new JTextField();
	    lengthField.addKeyListener(getKeyListener());
	    lengthField.addFocusListener(getFocusListener());
	    lengthField.setToolTipText("Длина расчетной плошадки, м");
	}
	return lengthField;
    }

    private JTextField getWidthField()
    {
	if (widthField == null)
	{
	    widthField = new JTextField();
	    widthField.addKeyListener(getKeyListener());
	    widthField.addFocusListener(getFocusListener());
	    widthField.setToolTipText("Ширина расчетной плошадки, м");
	}
	return widthField;
    }

    private JTextField getCellSizeField()
    {
	if (cellSizeField == null)
	{
	    cellSizeField = new JTextField();
	    cellSizeField.addKeyListener(getKeyListener());
	    cellSizeField.addFocusListener(getFocusListener());
	    cellSizeField.setToolTipText("Расстояние между узлами сетки расчетной площадки по осям X и Y, м");
	}
	return cellSizeField;
    }
    
    private JTextField getHeightField()
    {
	if (heightField == null)
	{
	    heightField = new JTextField();
	    heightField.addKeyListener(getKeyListener());
	    heightField.addFocusListener(getFocusListener());
	    heightField.setToolTipText("Высота площадки над уровнем земли, м");
	}
	return heightField;
    }

    private FocusListener getFocusListener()
    {
	if (focusListener == null)
	{
	    focusListener = new FocusAdapter()
	    {
		public void focusLost(FocusEvent e)
		{
		    // Leaving a field commits it the same way Enter does; the unchanged-value checks in
		    // fieldChange stop the second commit from firing again.
		    fieldChange(e.getSource());
		}
	    };
	}
	return focusListener;
    }

    private KeyListener getKeyListener()
    {
	if (keyListener == null)
	{
	    keyListener = new KeyAdapter()
	    {
		public void keyPressed(KeyEvent e)
		{
		    // Only Enter commits; other keys just edit the text.
		    if (e.getKeyCode() == KeyEvent.VK_ENTER)
			fieldChange(e.getSource());
		}

	    };
	}
	return keyListener;
    }

    /**
     * изменить параметры площадки из заданных полей
     * @param source
     */
    public void fieldChange(Object source)
    {
	// Dispatches on which field fired. Any parse error is swallowed by the catch at the end,
	// leaving the area unchanged and the bad text in the field. A name edit, last in the chain, is
	// stored without refreshing the fields or notifying listeners.
	try
	{
	    // The two coordinates form one point, so editing either field reparses both, and
	    // non-numeric text in the other field makes the parse throw and leaves the point
	    // unchanged. Example: X 100 and Y 50 give Point(100, 50).
	    if (source == x1Field || source == y1Field)
	    {
		Point p = new Point(Integer.parseInt(getX1Field().getText()),
			Integer.parseInt(getY1Field().getText()));
		// Checked first so that committing the same text twice, by Enter and then by focus loss,
		// fires only once.
		if (!getCalcArea().getP1().equals(p))
		{
		    getCalcArea().setP1(p);
		    // The fields are reread after each setter so they show whatever the area now holds.
		    updateFields();
		    fireCalcAreaChanged();
		}
	    }
	    else
	    {
		if (source == x2Field || source == y2Field)
		{
		    Point p = new Point(Integer.parseInt(getX2Field().getText()),
			    Integer.parseInt(getY2Field().getText()));
		    if (!getCalcArea().getP2().equals(p))
		    {
			getCalcArea().setP2(p);
			updateFields();
			fireCalcAreaChanged();
		    }
		}
		else
		{
		    if (source == lengthField)
		    {
			int l = Integer.parseInt(lengthField.getText());
			if (getCalcArea().getLength() != l)
			{
			    getCalcArea().setLength(l);
			    updateFields();
			    fireCalcAreaChanged();
			}
		    }
		    else
		    {
			if (source == widthField)
			{
			    int w = Integer.parseInt(widthField.getText());
			    if (getCalcArea().getWidth() != w)
			    {
				getCalcArea().setWidth(w);
				updateFields();
				fireCalcAreaChanged();
			    }
			}
			else
			{
			    if (source == cellSizeField)
			    {
				int c = Integer.parseInt(cellSizeField.getText());
				if (getCalcArea().getCellSize() != c)
				{
				    getCalcArea().setCellSize(c);
				    updateFields();
				    fireCalcAreaChanged();
				}
			    }
			    else
			    {
				if (source == heightField)
				{
				    // Height is the only value parsed as a float, so 2.5 is accepted; unlike the
				    // other branches, the fields are not reread afterwards.
				    float h = Float.parseFloat(heightField.getText());
				    if (getCalcArea().getHeight() != h)
				    {
					getCalcArea().setHeight(h);
					fireCalcAreaChanged();
				    }
				}
				else
				{
				    if (source == numberField)
				    {
					int n = Integer.parseInt(numberField.getText());
					if (getCalcArea().getNumber() != n)
					{
					    // Numbers must be unique across the collection. On a clash the error is
					    // shown, the area keeps its old number and the field keeps the rejected
					    // text. Example: with areas 1 and 2, changing area 2 to 1 is refused.
					    for (CalcArea ca : getCalcAreaList())
						if (ca != getCalcArea() && ca.getNumber() == n)
						{
						    DefaultErrorHandler.getInstance()
							    .showError("Не уникальный номер площадки");
						    return;
						}
					    getCalcArea().setNumber(n);
					    // Redraws the combo box so its items are shown again after the number
					    // changes.
					    getAreaBox().revalidate();
					    getAreaBox().repaint();
					    fireCalcAreaChanged();
					}
				    }
				    else if (source == nameField)
					getCalcArea().setName(nameField.getText());
				}
			    }
			}
		    }
		}
	    }
	}
	catch (NumberFormatException e)
	{}
    }

    private void changeAutoBox()
    {
	// Writes the checkbox state into the selected area, so a call from updateFields stores back
	// the flag it just read. In auto mode only the coordinate, length and width fields are locked;
	// cell size, height, number and name stay editable.
	getCalcArea().setAuto(autoCalcAreaBox.isSelected());
	getX1Field().setEditable(!autoCalcAreaBox.isSelected());
	getX2Field().setEditable(!autoCalcAreaBox.isSelected());
	getY1Field().setEditable(!autoCalcAreaBox.isSelected());
	getY2Field().setEditable(!autoCalcAreaBox.isSelected());
	getLengthField().setEditable(!autoCalcAreaBox.isSelected());
	getWidthField().setEditable(!autoCalcAreaBox.isSelected());
    }

    public void graphicChange(AiGraphicEvent e)
    {
	CalcArea calcArea = null;
	// Matches the event object against the collection by equals. An unknown object is taken as a
	// new CalcArea (the cast throws for any other type), is numbered after the highest existing
	// area and is added to both the collection and the combo box.
	for (CalcArea ca : getCalcAreaList())
	{
	    if (ca.equals(e.getObject()))
	    {
		calcArea = ca;
		break;
	    }
	}
	if (calcArea == null)
	{
	    calcArea = (CalcArea) e.getObject();
	    calcArea.setNumber(nextNumber());
	    getCalcAreaList().add(calcArea);
	    getAreaBox().addItem(calcArea);
	}
	// setSelectedItem fires the combo box's action listener, which also refreshes the fields and
	// sends graphicSelected to this panel's own listeners.
	getAreaBox().setSelectedItem(calcArea);
	updateFields();
    }

    public void graphicRemoved(AiGraphicEvent e)
    {
	// Ignored when only one item is left, so the combo box never empties. The object is removed
	// from the combo box and the collection, and no listener is notified.
	if (getAreaBox().getItemCount() > 1)
	{
	    getAreaBox().removeItem(e.getObject());
	    getCalcAreaList().remove(e.getObject());
	}
    }

    public void graphicSelected(AiGraphicEvent e)
    {
	// Through the combo box's listener, a selection received here is also passed on to this
	// panel's listeners as graphicSelected.
	getAreaBox().setSelectedItem(e.getObject());
	updateFields();
    }

    private int nextNumber()
    {
	// Highest number plus one, so an empty collection gives 1 and numbers 1, 4, 2 give 5; gaps are
	// not reused.
	int n = 0;
	for (CalcArea ca : getCalcAreaList())
	{
	    if (ca.getNumber() > n)
		n = ca.getNumber();
	}
	return n + 1;
    }

    public void actionPerformed(ActionEvent e)
    {
	if ("lineColor".equals(e.getActionCommand()))
	{
	    // The chooser returns null on cancel; nothing is fired then, or when the same color is
	    // picked.
	    Color newPaint = OMColorChooser.showDialog(this, "Цвет линий", calcAreaColor);
	    if (newPaint != null && !newPaint.equals(calcAreaColor))
	    {
		calcAreaColor = newPaint;
		fireCalcAreaColorChanged();
	    }
	}
	else if ("addCalcArea".equals(e.getActionCommand()))
	{
	    // The new area goes into both the collection and the combo box. Selecting it makes the
	    // combo box send graphicSelected, but no graphicChange is fired for the addition.
	    int n = nextNumber();
	    CalcArea ca = new CalcArea();
	    ca.setNumber(n);	
	    getCalcAreaList().add(ca);
	    getAreaBox().addItem(ca);	
	    getAreaBox().setSelectedItem(ca);
	    updateFields();
	}
	else if ("delCalcArea".equals(e.getActionCommand()))
	{
	    // Removing the selected item from the combo box moves the selection to another item, so ca
	    // is captured first; it is then the one removed from the collection and reported.
	    CalcArea ca = getCalcArea();
	    getAreaBox().removeItem(ca);
	    getCalcAreaList().remove(ca);	    
	    updateFields();
	    fireCalcAreaRemoved(ca);
	}
	else if ("font".equals(e.getActionCommand()))
	{
	    // Showing the chosen font on the button gives a preview; listeners are told only when the
	    // font differs from the current one.
	    Font newFont = JFontChooser.showDialog(this, "Шрифт для изолиний", labelFont);
	    if (!newFont.equals(labelFont))
	    {
		labelFont = newFont;
		labelButton.setFont(labelFont);
		labelButton.setText(labelFont.getFontName() + " ,  " + labelFont.getSize());
		fireCalcAreaFontChanged();
	    }
	}	
    }
}
