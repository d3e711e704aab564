package weldalin.map.gui;

import com.bbn.openmap.PropertyConsumer;
import com.bbn.openmap.gui.WindowSupport;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Инспектор свойств с русскими надписями.
 */
public class Inspector extends com.bbn.openmap.util.propertyEditor.Inspector {

	public Inspector() {
		super();
	}

	public Inspector(ActionListener al) {
		super(al);
	}
	
	/**
	 * We make a window for the GUI, set it up with WindowSupport,
	 * and plaster the GUI into there.  
	 * @param propertyConsumer PropertyConsumer to inspect
	 */
	@Override
	public void inspectPropertyConsumer(PropertyConsumer propertyConsumer) {
		// Read the prefix before building the GUI; it is used in the window title.
		String prefix = propertyConsumer.getPropertyPrefix();
		// Only one property window is kept open; the previous one is closed before the new one is
		// shown.
		if (windowSupport != null) {
			windowSupport.killWindow(); // kill the last one opened
			windowSupport = null;
		}
		JComponent comp = createPropertyGUI(propertyConsumer);
		windowSupport = new WindowSupport(comp, "Свойства - " + prefix);
		// The height is capped at 600 pixels, and -1 leaves the width unconstrained.
		windowSupport.setMaxSize(-1, 600);
		windowSupport.displayInWindow();
	}



	/**
	 * Создаем встроенный интерфейс свойств и добавляем кнопки
	 * OK/Отмена (либо печати) на нижнюю часть формы.
	 */
	public JComponent createPropertyGUI(String prefix, Properties props,
			Properties info) {

		JComponent component = createEmbeddedPropertyGUI(prefix, props,
				info);

		JButton doneButton = null;
		JButton cancelButton = null;
		JPanel buttons = new JPanel();

		// In print mode the same two buttons become Print and Exit, but they send the same action
		// commands as OK and Cancel.
		if (print) {
			doneButton = new JButton("Печать");
			cancelButton = new JButton("Выход");
		} else {
			doneButton = new JButton("OK");
			cancelButton = new JButton("Отмена");
		}

		doneButton.addActionListener(this);
		doneButton.setActionCommand("doneCommand");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancelCommand");
		buttons.add(doneButton);
		buttons.add(cancelButton);

		// The embedded component is expected to use BorderLayout, since the buttons are placed in
		// its SOUTH area.
		component.add(buttons, BorderLayout.SOUTH);

		component.validate();

		return component;
	}

}
