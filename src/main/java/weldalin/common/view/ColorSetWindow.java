/*
 * Shows a dialog that lets the user pick one colour category of a ColorSet and then switch the set
 * on or off. Each ColorList becomes a bordered panel with a radio button, its category name and
 * one coloured cell per colour. All radio buttons share one ButtonGroup, and each ColorList
 * listens to its own button. The buttons route through actionPerformed, which calls setOn or
 * setOff on the set, records the outcome in ok and hides the dialog. A caller reads isOk
 * afterwards.
 */
package weldalin.common.view;

import weldalin.common.ColorList;
import weldalin.common.ColorSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;

/**
 * Окно выбора наборов цветов.
 */
public class ColorSetWindow extends JDialog implements ActionListener {
	
	/**
	 * Текущий набор цветов.
	 * В конструкторе задаётся набор цветов, параметры коего
	 * отображаются и изменяются окном.
	 */
	private ColorSet colorSet;
	
	/**
	 * Главная панель окна.
	 */
	private JPanel mainPanel;
	
	private JPanel buttonPanel;

	private JButton okButton;

	private AbstractButton offButton;
	
	private AbstractButton cancelButton;

	private AbstractButton helpButton;

	
	/**
	 * Нажата кнопка включения или отключения.
	 */
	private boolean ok;
	
	/**
	 * Создание диалога выбора настроек.
	 */
	public ColorSetWindow(ColorSet colorSet) {
		// The set must be stored before initialize runs, because building the panels reads its
		// colour lists.
		this.colorSet = colorSet;
		initialize();
	}
	
	/**
	 * Инициализация компонентов панели.
	 */
	private void initialize() {
		setTitle("Фильтры");
		
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[] {200};
		mainPanel = new JPanel(layout);

		GridBagConstraints mainConstraints = new GridBagConstraints();
		int rowIndex = 0;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainConstraints.ipady = 2;
		mainConstraints.insets = new Insets(4, 4, 4, 4);
		
		ButtonGroup group = new ButtonGroup();
		// The first category is preselected when any exist, and -1 when the map is empty; in that
		// case no category panels are built and only the buttons appear.
		colorSet.setSelectIndex(colorSet.getColorListMap().size() > 0 ? 0 : -1);

		// бежим по списку категорий-наборов.
		for (ColorList colorList : colorSet.getColorListMap().values()) {
			// компоновочная модель по строкам для каждой категории.
			GridBagLayout colorLayout = new GridBagLayout();
			// These are minimum pixel widths of the four grid columns in each category panel.
			colorLayout.columnWidths = new int[] { 20, 120, 20, 20 };
			Component selector = null;
			JPanel colorPanel = new JPanel(colorLayout);
			colorPanel.setBorder(new LineBorder(Color.BLACK));
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.CENTER;
			// Every button is created selected, but ButtonGroup.add clears later selected buttons.
			// The first category therefore stays chosen, matching index 0 above, and the listener
			// added afterwards is not told of that clearing.
			selector = new JRadioButton("", true);
			group.add((AbstractButton) selector);
			((AbstractButton)selector).addItemListener(colorList);
			colorPanel.add(selector, constraints);
			constraints.gridx = 1;
			
			colorPanel.add(new JLabel(colorList.getCategoryName()), constraints);
			constraints.anchor = GridBagConstraints.WEST;

			// Row 0 holds the selector and category name, so colour cells start at row 1.
			int itemRow = 1;
			// бежим по списку цветов в наборе
			for (ColorList.ColorKey item:colorList.getItemMap().values()){
				constraints.gridy = itemRow++;				
				constraints.gridx = 0;
				JPanel cPanel = new JPanel();
				cPanel.setBorder(new LineBorder(Color.BLACK));
				// The cell's background shows the colour, and its label shows the name.
				cPanel.setBackground(item.getColor());
				cPanel.add(new JLabel("<html>"+item.getName()+"</html>"), constraints);
				// Each colour cell sits in column 1, under the category name.
				constraints.gridx = 1;
				colorPanel.add(cPanel, constraints);
			}
			
			// Category panels stack one per row in the main panel, and the buttons take the row
			// after the last one.
			mainConstraints.gridy = rowIndex++;
			mainPanel.add(colorPanel, mainConstraints);
		}
		mainConstraints.gridy = rowIndex++;
		mainPanel.add(getButtonPanel(), mainConstraints);
		setContentPane(mainPanel);
		// pack sizes the dialog to the preferred sizes of the built panels.
		pack();
	}

	/**
	 * The panel is built once, with the four buttons in columns 0 to 3. Their action commands are
	 * what actionPerformed matches on.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			buttonPanel = new JPanel(layout);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4, 4);
			okButton = new JButton("Включить");
			okButton.setActionCommand("ok");
			okButton.addActionListener(this);
			buttonPanel.add(okButton, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4, 4);
			constraints.gridx = 1;
			offButton = new JButton("Отключить");
			offButton.setActionCommand("off");
			offButton.addActionListener(this);
			buttonPanel.add(offButton, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4, 4);
			constraints.gridx = 2;
			cancelButton = new JButton("Отмена");
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton, constraints);

			constraints = new GridBagConstraints();
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(16, 4, 4, 4);
			constraints.gridx = 3;
			// Only this column has a nonzero weight, so any extra width goes to the help button.
			constraints.weightx = 0.1;
			helpButton = new JButton("Помощь");
			helpButton.setActionCommand("help");
			helpButton.addActionListener(this);
			buttonPanel.add(helpButton, constraints);
		}
		return buttonPanel;
	}

	/**
	 * Both "ok" and "off" close the dialog with ok set to true, and "cancel" closes it with false.
	 * "help" leaves the dialog open and changes nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())){
			colorSet.setOn();
			ok = true;
			setVisible(false);
		}
		if ("off".equals(e.getActionCommand())){
			colorSet.setOff();
			ok = true;
			setVisible(false);
		}
		else if ("cancel".equals(e.getActionCommand())) {
			ok = false;
			setVisible(false);
		}
		else if ("help".equals(e.getActionCommand())) {
		}
	}

	/**
	 * This is false until "ok" or "off" closes the dialog, and false again after "cancel".
	 */
	public boolean isOk() {
		return ok;
	}
}
