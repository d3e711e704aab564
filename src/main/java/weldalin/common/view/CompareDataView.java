package weldalin.common.view;

import weldalin.common.EcoResources;
import and.swing.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

/**
 * Окно с отображением 2х панелей, возможностью переключения вида между
 * расположением: по вертикали, по горизонтали, во вкладках.
 * Данное окно предназначено для просмотра 2-х версий хранимых данных и сравнения различий. 
 */
public class CompareDataView extends JDialog {
	
	private static final long serialVersionUID = 1L;

	public static enum ViewOrientation{
		HORIZONTAL, VERTICAL, TABBED
	}

	private JSplitPane splitPane;
	private JTabbedPane tabbedPane;
	private JPanel newData;
	private JPanel oldData;
	private JToolBar toolBar;
	private ViewOrientation viewOrientation;
	/**
	 * Toggle buttons share one ButtonGroup, so exactly one layout shows as pressed.
	 */
	private JToggleButton hViewButton;
	private JToggleButton vViewButton;
	private JToggleButton tabViewButton;
	private JPanel topPanel;
	private JPanel bottomPanel;

	/**
	 * Конструктор диалога.
	 */
	public CompareDataView(Frame frame) {
		this(frame, null, null);
	}

	/**
	 * Конструктор диалога.
	 */
	public CompareDataView(Frame frame, JPanel oldData, JPanel newData) 
	throws HeadlessException {
		this(frame, oldData, newData, ViewOrientation.TABBED);
	}

	/**
	 * Конструктор диалога.
	 * @param frame владелец.
	 * @param oldData
	 * @param newData
	 * @param viewOrientation расположение.
	 * @throws HeadlessException
	 */
	public CompareDataView(Frame frame, JPanel oldData, JPanel newData, ViewOrientation viewOrientation) 
	throws HeadlessException {
		super(frame, true);
		this.newData = newData;
		this.oldData = oldData;
		this.viewOrientation = viewOrientation;
		initComponents();
		// Runs after initComponents so the tool bar is already in NORTH and the data area goes
		// into CENTER.
		updateOrientation();
	}

	/**
	 * Инициализация компонент.
	 */
	private void initComponents() {
		setContentPane(new JPanel(new BorderLayout()));
		getContentPane().add(getToolBar(), BorderLayout.NORTH);
		setSize(800, 600);
		Utils.screenCenter(this);
	}

	/**
	 * Панель инструментов для изменения вида окна сравнения.		
	 * Позволяет выставлять одно из 3х расположений:
	 * - вертикальное
	 * - горизонтальное
	 * - вкладки (tab pane)
	 * @return
	 */
	private Component getToolBar() {
		if (toolBar == null){
			toolBar = new JToolBar();
			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			hViewButton = new JToggleButton();
			hViewButton.setIcon(EcoResources.getInstance().getIcon("horizontal_view.gif"));
			hViewButton.setToolTipText("Горизонтальное расположение");
			hViewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CompareDataView.this.setViewOrientation(CompareDataView.ViewOrientation.HORIZONTAL);
				}
			});
			toolBar.add(hViewButton);
			vViewButton = new JToggleButton();
			vViewButton.setIcon(EcoResources.getInstance().getIcon("vertical_view.gif"));
			vViewButton.setToolTipText("Вертикальное расположение");
			vViewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CompareDataView.this.setViewOrientation(CompareDataView.ViewOrientation.VERTICAL);
				}
			});
			toolBar.add(vViewButton);
			tabViewButton = new JToggleButton();
			tabViewButton.setIcon(EcoResources.getInstance().getIcon("tab_view.gif"));
			tabViewButton.setToolTipText("Вкладки");
			tabViewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CompareDataView.this.setViewOrientation(CompareDataView.ViewOrientation.TABBED);
				}
			});
			toolBar.add(tabViewButton);
			ButtonGroup group = new ButtonGroup();
			group.add(hViewButton);
			group.add(vViewButton);
			group.add(tabViewButton);
			// The starting toggle matches viewOrientation; a null orientation leaves none
			// selected.
			if (this.viewOrientation == ViewOrientation.HORIZONTAL){
				hViewButton.setSelected(true);
			}
			else if (this.viewOrientation == ViewOrientation.VERTICAL){
				vViewButton.setSelected(true);
			}
			else if (this.viewOrientation == ViewOrientation.TABBED){
				tabViewButton.setSelected(true);
			}
		}
		return toolBar;
	}
	
	/**
	 * Задание расположения дополнительных панелей		
	 * @param viewOrientation
	 */
	protected void setViewOrientation(ViewOrientation viewOrientation){
		this.viewOrientation = viewOrientation;
		updateOrientation();
	}
	
	/**
	 * Панель сплита. Используется при расположении данных
	 * по вертикали либо горизонтали.
	 * @return
	 */
	private JSplitPane getSplitPane() {
		if (splitPane == null){
			splitPane = new JSplitPane();
			// Top and bottom are kept as holders so a change of data or orientation swaps only
			// their contents, not the split's children.
			splitPane.setTopComponent(getTopPanel());
			splitPane.setBottomComponent(getBottomPanel());
			splitPane.setDividerSize(4);
		}
		return splitPane;
	}

	/**
	 * Верхняя панель сплита.
	 * @return
	 */
	private JPanel getTopPanel(){
		if (topPanel == null){
			topPanel = new JPanel(new BorderLayout());
			topPanel.setBorder(new TitledBorder("Старые данные"));
		}
		return topPanel;
	}
	
	/**
	 * Нижняя панель сплита. Используется при расположении данных
	 * по вертикали либо горизонтали.
	 * @return
	 */
	private JPanel getBottomPanel(){
		if (bottomPanel == null){
			bottomPanel = new JPanel(new BorderLayout());
			bottomPanel.setBorder(new TitledBorder("Новые данные"));
		}
		return bottomPanel;
	}
	
	/**
	 * Изменение расположения дополнительных панелей в зависимости от параметра
	 * orientation.
	 */
	private void updateOrientation(){
		// если расположения по вкладкам
		if (this.viewOrientation == ViewOrientation.TABBED){
			// если сплит уже поставлен, убираем его.
			if (splitPane != null){
				// The split is dropped and rebuilt on the next split layout; removeAll frees the
				// holder panels from the old split.
				getContentPane().remove(splitPane);
				splitPane.removeAll();
				// getSplitPane then makes a new split pane around the same holder panels.
				this.splitPane = null;
			}
			// A Swing component has one parent, so adding oldData and newData to tabs takes them
			// out of the holder panels.
			getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
			if (oldData != null){
				getTabbedPane().add("Старые данные", oldData);
			}
			if (newData != null){
				getTabbedPane().add("Новые данные", newData);				
			}
		}
		// если расположение по сплиту (вертикальное либо горизонтальное)
		else {
			// если в таб-контейнере были объекты - убираем их.
			if (tabbedPane != null){
				getContentPane().remove(tabbedPane);
				// Emptying the tabs frees the data panels so they can go back into the holder
				// panels.
				tabbedPane.removeAll();
			}
			// ставим на верхнюю и нижнюю панели сплита
			// 2 заданные панели с данными
			if (oldData != null){
				getTopPanel().add(oldData, BorderLayout.CENTER);
			}
			if (newData != null){
				getBottomPanel().add(newData, BorderLayout.CENTER);				
			}
			// задаём расположение сплита в зависимости от параметра.
			if (this.viewOrientation == ViewOrientation.VERTICAL){
				getSplitPane().setOrientation(JSplitPane.VERTICAL_SPLIT);	
			}
			else {
				getSplitPane().setOrientation(JSplitPane.HORIZONTAL_SPLIT);				
			}
			// добавляем сплит на панель диалога.
			getContentPane().add(getSplitPane(), BorderLayout.CENTER);
			// With both panels present the split gives each half of the extra space.
			if (oldData != null && newData != null){
				getSplitPane().setResizeWeight(0.5);
			}
		}	
		// переобновление.
		((JPanel)getContentPane()).revalidate();
		getContentPane().repaint();
	}

	/**
	 * Таб-контейнер.
	 * @return
	 */
	private JTabbedPane getTabbedPane(){
		if (tabbedPane == null){
			tabbedPane = new JTabbedPane();
		}
		return tabbedPane;
	}
	
	/**
	 * Задание данных для отображения.
	 * @param oldData
	 * @param newData
	 */
	public void setData(JPanel oldData, JPanel newData){
		this.oldData = oldData;
		this.newData = newData;
		// для таб-контейнера пересоздаём табы со старыми и новыми данными.
		if (this.viewOrientation == ViewOrientation.TABBED){
			// Only the current layout is refilled; the other takes the new panels when the
			// orientation changes, since updateOrientation reads the fields.
			getTabbedPane().removeAll();
			if (oldData != null){
				getTabbedPane().add("Старые данные", oldData);
			}
			if (newData != null){
				getTabbedPane().add("Новые данные", newData);				
			}
		}
		// для сплита ставим данные в его компоненты.
		else {
			getTopPanel().removeAll();
			getBottomPanel().removeAll();
			if (oldData != null){
				getTopPanel().add(oldData, BorderLayout.CENTER);
			}
			if (newData != null){
				getBottomPanel().add(newData, BorderLayout.CENTER);				
			}
		}	
		// переобновление.
		((JPanel)getContentPane()).revalidate();
	}
}
