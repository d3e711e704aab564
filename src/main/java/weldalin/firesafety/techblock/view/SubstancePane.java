/*
 * Shows a read-only reference of substances: a column of class radio buttons on top, a sortable
 * one-column table of names on the left and a form of that substance's properties on the right.
 * The radio buttons set currentClass, and setSelectedList then rebuilds the shared list from
 * fullList. The table model reads that same list directly, so each view is a filter over fullList.
 * A row selection calls updateFields, which copies the selected ToxicCombmat's values into the
 * form. Adding is allowed only for a concrete class: a substance chosen in PollutantsDlg becomes a
 * ToxicCombmat of that class, is inserted through the controller and is appended to list.
 */
package weldalin.firesafety.techblock.view;

import weldalin.common.WeldalinException;
import weldalin.common.ISubstance;
import weldalin.common.ServiceLocatorException;
import weldalin.common.view.PollutantsDlg;
import weldalin.common.view.ReferencePanel;
import weldalin.ecosafe.air.qualifiers.Substance;
import weldalin.ecosafe.air.qualifiers.SubstanceController;
import weldalin.ecosafe.qualifiers.SubstanceDetails;
import weldalin.ecosafe.qualifiers.ToxicCombmat;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.swing.NumericField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Таблица справочника веществ, находящихся в аппаратах и соответствующие вспомогательных расчетах.
 */
public class SubstancePane extends ReferencePanel<ISubstance> {
	private static final long serialVersionUID = 1L;
	/**
	 * Поле молярной массы "$m$".
	 */
	private JTextField molMassField;
	/**
	 * Поле температуры кипения "$T_K$" (град. К).
	 */
	private JTextField tempBoilingField;
	/**
	 * Поле удельной теплоты парообразования "$Q$" (кДж/кг).
	 */
	private JTextField warmthField;
	/**
	 * Поле удельной теплоемкости жидкой фазы "$С_p$" (кДж/(кг*град. С)).
	 */
	private JTextField thermalField;
	/**
	 * Поле плотности паров (г/см3).
	 */
	private JTextField gasDensityField;
	/**
	 * Поле плотности жидкости (г/см3).
	 */
	private JTextField fluidDensityField;
	/**
	 * Поле удельной теплоты сгорания паров (Дж/м3).
	 */
	private JTextField gasFireField;
	/**
	 * Поле удельной теплоты сгорания жидкости (Дж/м3).
	 */
	private JTextField fluidFireField;
	/**
	 * Поле показателя адиабаты.
	 */
	private JTextField adiabatField;
	private PollutantTableModel tableModel;
	private static final String[] COLUMN_TITLES = { "Наименование" };
	/**
	 * One entry per table column, returned unchanged by getColumnWidths.
	 */
	public static final int[] COLUMN_WIDTHS = { -1 };
	/**
	 * Rows currently shown. setSelectedList clears and refills it, addActionPerformed appends to
	 * it, and PollutantTableModel returns it as its backing list.
	 */
	List<ISubstance> list = new ArrayList<ISubstance>();
	/**
	 * Source that every filter pass iterates. When a class filter is active each element is cast
	 * to ToxicCombmat, so a filtered view needs every element to be one. selectSubstance also
	 * copies it into the dialog's exclusion list.
	 */
	Collection<? extends ISubstance> fullList;
	private JTextField namePgfField;
	private SubstanceController controller;
	private FocusListener focusListener;
	private KeyListener keyListener;
	private JRadioButton class1Button;
	private JRadioButton class2Button;
	private JRadioButton class3Button;
	private JRadioButton class4Button;
	/**
	 * Радиокнопка с выбором всех веществ.
	 */
	private JRadioButton classAllButton;
	private ActionListener buttonActionListener;
	/**
	 * 0 stands for the "Все" button (no class filter) and 1 to 4 for a single class. It drives
	 * both the row filter in setSelectedList and whether adding is enabled.
	 */
	private int currentClass = 0;
	private JLabel formulaLabel;
	
	/**
	 * Таблица с полями справочника веществ
	 * @param fullList полный список
	 * @param controller контроллер
	 */
	public SubstancePane(Collection<? extends ISubstance> fullList, SubstanceController controller) {
		// Both fields are stored before initialize so that the components and callbacks built
		// there already find them set.
		this.fullList = fullList;
		this.controller = controller;
		initialize();
	}
	
	protected void initialize() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(getToolBar(), BorderLayout.NORTH);
		topPanel.add(createClassPanel(), BorderLayout.CENTER);
		add(topPanel, BorderLayout.NORTH);
		JSplitPane splitPane = new JSplitPane();
		splitPane.setLeftComponent(new JScrollPane(getTable()));
		splitPane.setDividerSize(4);
		splitPane.setDividerLocation(200);
		splitPane.setRightComponent(createSubstancePanel());
		add(splitPane, BorderLayout.CENTER);
		// The first row is selected only when a row exists. changeSelection fires the selection
		// listener, which fills the form through updateFields.
		if(getTableModel().getList().size() > 0) {
			getTable().changeSelection(0, 0, false, false);
		}
		updateActions();
	}
	
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected void updateActions() {
		super.updateActions();
		// The new record takes getCurrentClass() as its class, so this keeps a ToxicCombmat from
		// being created with 0, the "all classes" value.
		getAddAction().setEnabled(getCurrentClass() > 0); // Только, если выбран отдельный класс веществ (1_4)
	}
	
	/**
	 * Обработчик нажатия на кнопку классификации.
	 * @return
	 */
	private ActionListener getButtonActionListener() {
		if(buttonActionListener == null) {
			// A single listener is shared by all five buttons. It checks which button is selected
			// instead of the event source, and falls through to 0 when "Все" is chosen.
			// setCurrentClass refilters the table at once.
			buttonActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(class1Button.isSelected()) {
						setCurrentClass(1);
					} else if(class2Button.isSelected()) {
						setCurrentClass(2);
					} else if(class3Button.isSelected()) {
						setCurrentClass(3);
					} else if(class4Button.isSelected()) {
						setCurrentClass(4);
					} else {
						setCurrentClass(0);
					}
				}
			};
		}
		return buttonActionListener;
	}
	
	/**
	 * Таблица выбора классификации.
	 * @return
	 */
	private JPanel createClassPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		classAllButton = new JRadioButton("Все");
		classAllButton.setSelected(true);
		classAllButton.addActionListener(getButtonActionListener());
		panel.add(classAllButton, constr);
		
		// The buttons are stacked in one column by raising gridy from 0 to 4. The constraints
		// object is reused, so every earlier setting carries over to the next button.
		constr.gridy = 1;
		class1Button = new JRadioButton("1 класс");
		class1Button.addActionListener(getButtonActionListener());
		panel.add(class1Button, constr);
		constr.gridy = 2;
		
		class2Button = new JRadioButton("2 класс");
		class2Button.addActionListener(getButtonActionListener());
		panel.add(class2Button, constr);
		
		constr.gridy = 3;
		class3Button = new JRadioButton("3 класс");
		class3Button.addActionListener(getButtonActionListener());
		panel.add(class3Button, constr);
		
		constr.gridy = 4;
		// Giving weights only to the last button makes it take the spare space, which keeps the
		// whole column packed at the top left.
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		class4Button = new JRadioButton("4 класс");
		class4Button.addActionListener(getButtonActionListener());
		panel.add(class4Button, constr);
		
		// The group keeps exactly one button selected. "Все" starts selected, which matches the
		// initial currentClass of 0.
		ButtonGroup group = new ButtonGroup();
		group.add(classAllButton);
		group.add(class1Button);
		group.add(class2Button);
		group.add(class3Button);
		group.add(class4Button);
		return panel;
	}
	
	protected void addActionPerformed() {
		try {
			// Returns null when the dialog is cancelled or nothing is picked, and then nothing
			// changes.
			Substance s = selectSubstance();
			if(s != null) {
				// Дополнительные поля ToxicCombmat
				ToxicCombmat tc = new ToxicCombmat(s.getCode(), s.getName(), getCurrentClass());
				// The cast requires the looked-up Substance to be a SubstanceDetails; otherwise a
				// ClassCastException is thrown.
				tc.assign((SubstanceDetails)s); // Заполняются общие поля
				getSubstanceController().insert(tc);
				// list.add comes after insert, so when insert throws, the table is left unchanged
				// and the error is shown.
				list.add(tc);
				getTable().revalidate();
				// Selecting the last row fires the selection listener and refreshes the form.
				getTable().changeSelection(getTable().getRowCount() - 1, 0, false, false);
				updateActions();
			}
		} catch (DaoException e) {
			showError(e);
		} catch (WeldalinException e) {
			showError(e);
		} catch (ServiceLocatorException e) {
			showError(e);
		}
	}
	
	/**
	 * Удаляет вещество.
	 */
	protected void delete(int row) throws DaoException {
		// Every row must hold a ToxicCombmat for this cast to succeed. The removal goes through
		// the controller only; this method does not touch list.
		ToxicCombmat tc = (ToxicCombmat) getTableModel().getList().get(row);
		if(tc != null) {
			try {
				getSubstanceController().remove(tc);
			} catch (ServiceLocatorException e) {
				// Wrapping the exception lets delete report every failure as the single
				// DaoException it declares.
				throw new DaoException(e);
			}
		}
	}
	
	private int getCurrentClass() {
		return currentClass;
	}
	
	private void setCurrentClass(int i) {
		this.currentClass = i;
		// Passing null means nothing is excluded, so the rows become every element of fullList in
		// the new class.
		setSelectedList(null);
	}
	
	private Substance selectSubstance() throws WeldalinException {
		try {
			Window frame = SwingUtilities.getWindowAncestor(this);
			PollutantsDlg selectPollutantsDlg; 
			// Every substance already in fullList goes into the exclusion list, so the dialog
			// offers only ones not yet present.
			List<ISubstance> excludeList = new ArrayList<ISubstance>();
			for(ISubstance s : fullList) {
				excludeList.add(s);
			}
			// PollutantsDlg has separate constructors for a Frame owner and a Dialog owner, so the
			// enclosing window's type picks the one to call.
			if(frame instanceof Frame) {
				selectPollutantsDlg = new PollutantsDlg((Frame)frame,
					getSubstanceController().getSubstanceList(), excludeList);
			} else {
				selectPollutantsDlg = new PollutantsDlg((Dialog)frame,
					getSubstanceController().getSubstanceList(), excludeList);
			}
			selectPollutantsDlg.setVisible(true);
			if(selectPollutantsDlg.isOk()) {
				ISubstance s = selectPollutantsDlg.getSelected();
				if(s != null) {
					// The dialog's choice is used only for its code. The full Substance is fetched
					// again by that code, so addActionPerformed gets the detailed record.
					return getSubstanceController().find(s.getCode()); 
				}
			}
			return null;
		} catch (DaoException e) {
			// Both failure kinds are turned into WeldalinException, which addActionPerformed
			// catches and shows.
			throw new WeldalinException(e);
		} catch (ServiceLocatorException e) {
			throw new WeldalinException(e);
		}
	}
	
	private SubstanceController getSubstanceController() throws ServiceLocatorException { 
		// Returns the controller given to the constructor; the method throws nothing itself
		// despite its throws clause.
		return controller;
	}
	
	private JPanel createSubstancePanel() {
		GridBagLayout layout = new GridBagLayout();
		// These are minimum widths for the three grid columns. Labels go in column 0 and values in
		// column 1, and the name field spans columns 1 and 2.
		layout.columnWidths = new int[] { 200, 80, 100 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		panel.add(new JLabel("Наименование вещества"), constr);
		// A fresh constraints object is made for each component, so insets, fill and span never
		// leak from one cell to the next.
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridwidth = 2;
		panel.add(getNamePgfField(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 1;
		panel.add(new JLabel("Формула"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 1;
		panel.add(getFormulaLabel(), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 2;
		panel.add(new JLabel("Молекулярная масса"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 2;
		panel.add(getMolMassField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 3;
		panel.add(new JLabel("Температура кипения, \u00b0К"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 3;
		panel.add(getTempBoilingField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 4;
		panel.add(new JLabel("Удельная теплота парообразования, кДж/кг"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 4;
		panel.add(getWarmthField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 5;
		panel.add(new JLabel("Удельная теплоемкость ЖФ, кДж/кг* \u00b0С"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 5;
		panel.add(getThermalField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 6;
		panel.add(new JLabel("Плотность ПГФ, г/см3"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 6;
		panel.add(getGasDensityField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 7;
		panel.add(new JLabel("Плотность ЖФ, г/см3"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 7;
		panel.add(getFluidDensityField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 8;
		panel.add(new JLabel("Удельная теплота сгорания ПГФ, Дж/м3"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 8;
		panel.add(getGasFireField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 9;
		panel.add(new JLabel("Удельная теплота сгорания ЖФ, Дж/м3"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 9;
		panel.add(getFluidFireField(), constr);
		
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 4, 2, 2);
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 10;
		panel.add(new JLabel("Показатель адиабаты"), constr);
		constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 4);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;
		constr.gridy = 10;
		panel.add(getAdiabatField(), constr);
		
		// This empty, weighted label spans the row below the last field and takes all spare space,
		// which keeps the form rows packed at the top.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.gridx = 0;
		constr.gridy = 11;
		constr.gridwidth = 4;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		return panel;
	}
	
	private JLabel getFormulaLabel() {
		if(formulaLabel == null) {
			formulaLabel = new JLabel();
		}
		return formulaLabel;
	}
	
	private NumericField createNumericField() {
		// Every numeric field is read-only. Its Enter key and focus loss still go to changeField,
		// which has an empty body in this class, so here they have no effect.
		NumericField field = new NumericField();
		field.setEditable(false);
		field.addKeyListener(getKeyListener());
		field.addFocusListener(getFocusListener());
		return field;
	}
	
	protected FocusListener getFocusListener() {
		if(focusListener == null) {
			focusListener = new FocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
					// Do nothing
				}
				@Override
				public void focusLost(FocusEvent e) {
					// The cast holds because this listener is attached only to fields made by
					// createNumericField.
					changeField((JTextComponent)e.getSource());
				}
			};
		}
		return focusListener;
	}
	
	protected KeyListener getKeyListener() {
		if(keyListener == null) {
			keyListener = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Pressing Enter does the same as leaving the field: the field is passed to
					// changeField.
					if(e.getKeyCode() == KeyEvent.VK_ENTER) {
						changeField((JTextComponent)e.getSource());
					}
				}
			};
		}
		return keyListener;
	}
	
	protected void changeField(JTextComponent source) {
	}
	
	private JTextField getNamePgfField() {
		if(namePgfField == null) {
			namePgfField = new JTextField();
			namePgfField.setEditable(false);
		}
		return namePgfField;
	}
	
	private JTextField getMolMassField() {
		if(molMassField == null) {
			molMassField = createNumericField();
		}
		return molMassField;
	}
	
	private JTextField getTempBoilingField() {
		if(tempBoilingField == null) {
			tempBoilingField = createNumericField();
		}
		return tempBoilingField;
	}
	
	private JTextField getWarmthField() {
		if(warmthField == null) {
			warmthField = createNumericField();
		}
		return warmthField;
	}
	
	private JTextField getThermalField() {
		if(thermalField == null) {
			thermalField = createNumericField();
		}
		return thermalField;
	}

	private JTextField getGasDensityField() {
		if(gasDensityField == null) {
			gasDensityField = createNumericField();
		}
		return gasDensityField;
	}
	
	private JTextField getFluidDensityField() {
		if(fluidDensityField == null) {
			fluidDensityField = createNumericField();
		}
		return fluidDensityField;
	}
	
	private JTextField getGasFireField() {
		if(gasFireField == null) {
			gasFireField = createNumericField();
		}
		return gasFireField;
	}
	
	private JTextField getFluidFireField() {
		if(fluidFireField == null) {
			fluidFireField = createNumericField();
		}
		return fluidFireField;
	}
	
	private JTextField getAdiabatField() {
		if(adiabatField == null) {
			adiabatField = createNumericField();
		}
		return adiabatField;
	}
	
	@Override
	public void showFindPanel() {
		super.showFindPanel();
		// The inherited find panel gets focus and its text is cleared after super shows it, so
		// each search starts empty.
		findPanel.requestFocusInWindow();
		findPanel.getFindField().setText("");
	}
	
	/**
	 * Отображает список веществ выбранного класса.
	 * @param selectedList - вещества, исключаемые из отображения; null - без исключений
	 */
	public void setSelectedList(List<? extends ISubstance> selectedList) {
		// The selection is cleared before list is rebuilt so that no selected index points into a
		// list that is changing. The listener sees no selection and blanks the form.
		getTable().clearSelection();
		getTable().changeSelection(-1, -1, false, false);
		list.clear();
		for(ISubstance poll : fullList) {
			// An item is kept when it is not excluded (indexOf compares with equals) and its class
			// matches. The cast runs only when a class filter is active, because of short-circuit
			// evaluation. Example: with currentClass 2 and fullList classes 1, 2, 2, two rows are
			// kept.
			if((selectedList == null || selectedList.indexOf(poll) < 0)
				&& (getCurrentClass() == 0 || getCurrentClass() == ((ToxicCombmat)poll).getCl())) {
				list.add(poll);
			}
		}
		getTable().revalidate();
		// The first row is selected again only when the filter left at least one, so an empty
		// class shows a blank form.
		if(getTableModel().getList().size() > 0) {
			getTable().changeSelection(0, 0, false, false);
		}
		getTable().repaint();
		updateActions();
	}
	
	@Override
	protected JSortedTable createTable() {
		JSortedTable table = super.createTable();
		// The listener fires on every selection change, including a cleared selection, so the form
		// always follows the table.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateFields();
			}
		});
		return table;
	}
	
	private void updateFields() {
		// getSelected returns null when no row is selected, and that case blanks every field.
		ToxicCombmat component = (ToxicCombmat) getSelected();
		if(component != null) {
			if(component.getName() != null) {
				getNamePgfField().setText(component.getName());
			} else {
				getNamePgfField().setText("");
			}
			// Wrapping in html lets the JLabel render the markup that getHTMLFormula returns.
			getFormulaLabel().setText("<html>" + component.getHTMLFormula()
					+ "</html>");
			// Each value is turned into text by concatenation with an empty string.
			getAdiabatField().setText(component.getAdiabat()+"");
			getGasDensityField().setText(component.getGasDensity()+"");
			getGasFireField().setText(component.getGasFire()+"");
			getFluidDensityField().setText(component.getFluidDensity()+"");
			getFluidFireField().setText(component.getFluidFire()+"");
			getTempBoilingField().setText(component.getTempBoiling()+"");
			getThermalField().setText(component.getThermal()+"");
			getWarmthField().setText(component.getWarmth()+"");
			getMolMassField().setText(component.getMolmass()+"");
		} else {
			getNamePgfField().setText("");
			getFormulaLabel().setText("");
			getAdiabatField().setText("");
			getGasDensityField().setText("");
			getGasFireField().setText("");
			getFluidDensityField().setText("");
			getFluidFireField().setText("");
			getTempBoilingField().setText("");
			getThermalField().setText("");
			getWarmthField().setText("");
			getMolMassField().setText("");
		}
	}
	
	protected int[] getColumnWidths() {
		return COLUMN_WIDTHS;
	}
	
	protected AbstractSortedModel<ISubstance> getTableModel() {
		if(tableModel == null) {
			tableModel = new PollutantTableModel();
		}
		return tableModel;
	}

	/**
	 * This is an inner, non-static class, so getList returns the outer list itself rather than a
	 * copy. Changes to list show after revalidate or repaint.
	 */
	public class PollutantTableModel extends AbstractSortedModel<ISubstance> {
		private static final long serialVersionUID = 1L;
		private static final int COLUMN_NAME = 0;
		@SuppressWarnings("hiding")
		private static final int COLUMN_COUNT = 1;

		@Override
		public List<ISubstance> getList() {
			return list;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ISubstance item = getList().get(rowIndex);
			switch (columnIndex) {
				// Only column 0 exists, so any other index falls through to null.
				case COLUMN_NAME:
					return item.getName();
			}
			return null;
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}
		
		@Override
		public String getColumnName(int column) {
			// The column index must be 0, because COLUMN_TITLES has one entry.
			return COLUMN_TITLES[column];
		}
	}
}
