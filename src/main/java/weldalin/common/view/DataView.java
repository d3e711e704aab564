/*
 * Shows a single panel in a modal 800 by 600 dialog centred on screen; setData puts a new panel in
 * place of the current one.
 */
package weldalin.common.view;

import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Модальное окно с отображением панели данных.
 */
public class DataView extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel clientPanel;
	/**
	 * Конструктор диалога.
	 */
	public DataView(Frame aFrame) {
		super(aFrame, true);
		initComponents();
	}

	/**
	 * Задание данных для отображения.
	 */
	public void setData(JPanel aPanel) {
		// The old panel is removed first, so only the latest one is shown.
		getClientPanel().removeAll();
		getClientPanel().add(aPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Инициализация компонент.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		add(getClientPanel(), BorderLayout.CENTER);
		setSize(800, 600);
		Utils.screenCenter(this);
	}

	/**
	 * The client panel is created on first use and shared by initComponents and setData.
	 */
	protected JPanel getClientPanel(){
		if (clientPanel == null){
			clientPanel = new JPanel(new BorderLayout());
		}
		return clientPanel;
	}
}
