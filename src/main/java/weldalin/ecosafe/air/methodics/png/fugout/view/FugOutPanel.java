/*
 * Swing panel for calculating fugitive CO2 and CH4 emissions of a hydrocarbon mixture, backed by
 * the FugOut object from getMethodics(). getCalcMetPanel lays out rows in a GridBagLayout, each
 * built by an addX method from a lazily created field. Input fields push typed values into FugOut
 * and call calc(), which runs the inherited calculation and then refreshes the output fields.
 * updateInFields copies model values into the inputs and sets which are editable by calc mode: in
 * mode 1 the mix comes from a classifier, and in mode 2 the user types the name and contents.
 * setCalcMode rebuilds the rows, because the layout depends on the mode.
 */
package weldalin.ecosafe.air.methodics.png.fugout.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.Classifiers;
import weldalin.ecosafe.air.methodics.png.add.Mix;
import weldalin.ecosafe.air.methodics.png.fugout.FugOut;
import weldalin.ecosafe.air.methodics.png.item.Fuel;
import weldalin.ecosafe.air.methodics.png.item.GazComp;
import weldalin.ecosafe.air.methodics.png.item.dao.GazCompDAO;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/** Панель расчета фугитивных выбросов CO2 и CH4
 */
public class FugOutPanel extends PngTaskPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Список компонентов
	 */
	private List<GazComp> fuelComp;
	private JPanel topPanel;
	/** 
	 * 
	 * Расчет мет.
	 */
	private JPanel calcPanel;
	/**
	 * 
	 * Расход смеси
	 */
	private JTextField mixVolField;
	/**
	 * 
	 * Плотность, содержание и выброс двуокиси углерода и метана
	 */
	private JTextField densCO2Field, wCO2Field, eCO2Field, densCH4Field, wCH4Field, eCH4Field;
	
	/**
	 * 
	 * Условия измерения
	 */
	private JComboBox<String> mcBox;
	
	/**
	 * 
	 * Поле имени выбираемой смеси
	 */
	private JTextField mixNameBox;
	/**
	 * 
	 * Кнопка выбора смеси
	 */
	private JButton mixNameButton;
	/**
	 * 
	 * Действие отображения классификатора.
	 */
	private MethodicsBaseAction selectAction;
	
	/**
	 * Builds the panel for a task view; a DaoException from the inherited constructor goes to the
	 * caller.
	 */
	public FugOutPanel(CalcTaskView taskView) throws DaoException {
		super(taskView);
		setDividerLocation(300);
	}
	
	/**
	 * Protected no-argument constructor that skips the task view and runs initialize() directly.
	 */
	protected FugOutPanel() {
		initialize();
	}
	
	private List<GazComp> getFuelCompList() {
		if (fuelComp == null) {
			fuelComp = new ArrayList<GazComp>();
			GazCompDAO gazCompDAO = new GazCompDAO();
			try {
				fuelComp = gazCompDAO.list(65, 0);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}
		return fuelComp;
	}

	/**
	 * Casts the inherited methodics object; a null result stays null, which is why callers check
	 * getFugOut() != null first.
	 */
	private FugOut getFugOut() {
		return (FugOut) getMethodics();
	}
	

	
	protected URL getHelpUrl() {
		return getClass().getResource("fugout.htm");
	}
	
	@Override
	protected JPanel getCalcMetPanel() {
		
		// On a rebuild the existing panel and its layout are reused and only emptied;
		// getComponents returns an array, so removing while looping over it skips nothing.
		if (calcPanel != null) {
			for (Component comp : calcPanel.getComponents())
				calcPanel.remove(comp);
		} else {
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);
			
		}
		
		// Without a FugOut model the panel is returned empty.
		if (getFugOut() != null) {
			//Выбор исходных данных
			GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
			// Only the first two columns take extra width when the panel grows; the last two keep
			// their set widths.
			gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
			gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };

			GridBagConstraints c = getNewBag(0, 0);
			c.weighty = 0.0;
			// Each addX call places its row at the current gridy, so the increments below fix the
			// row order.
			c.gridy = 0;
			addDataSource(calcPanel, c);
			
			c.gridy++;
			addMixName(c);
			c.gridy++;
			addMixVol(c);
			
			c.gridy++;
			addMeasCond(c);
			
			c.gridy++;
			addDensCO2(c);
			c.gridy++;
			addVolCO2(c);
			c.gridy++;
			addECO2(c);
			c.gridy++;
			addDensCH4(c);
			c.gridy++;
			addVolCH4(c);
			c.gridy++;
			addECH4(c);

			c.gridy++;
			//Заполнитель
			c.weighty = 1;
			calcPanel.add(new JLabel(" "), c);
			// validate and repaint are needed because components were replaced on a panel that may
			// already be shown.
			calcPanel.validate();
			calcPanel.repaint();
		}

		return calcPanel;
	}
	/**
	 * 
	 * Имя выбираемой смеси
	 * @param c
	 */
	private void addMixName(GridBagConstraints c) {
		// The classifier button is added only in calc mode 1; in other modes null is passed in its
		// place.
		addStr(calcPanel, "<html>Наименование углеводородной смеси</html>", "", getMixNameBox(),
				(getFugOut().getCalcMode() == 1) ? getMixNamedButton() : null, c);
	}
	
	private JButton getMixNamedButton() {
		if (mixNameButton == null) {
			// The button takes its behaviour from the shared action, then its text is cleared so
			// only the icon shows.
			mixNameButton = new JButton(getSelectAction());
			mixNameButton.setIcon(MethodicsResources.getInstance().getIcon("menu_reference.gif"));
			mixNameButton.setText("");
		}
		return mixNameButton;
	}
	
	private Action getSelectAction() {
		if (selectAction == null) {
			// Created once and reused, so every press runs select().
			selectAction = new MethodicsBaseAction("select_item") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					select();
				}
			};
		}
		return selectAction;
	}
	
	private void select() {
		// The classifier returns the chosen item as a string holding a 1-based mix number; null or
		// empty means nothing was chosen and the model is left as it is. For example, "3" picks
		// Mix.getMixList().get(2).
		String item = selectClassifier(Classifiers.getConsFugOutClassifierView());
		if (item == null || "".equals(item)) return;
		int mixIndex = Integer.parseInt(item);
		Mix mix = Mix.getMixList().get(mixIndex-1);
		if (mix != null)
			getFugOut().setMix(mix);
		
		// The new mix changes the results, so the calculation reruns before the fields are
		// refreshed.
		calc();
		updateFields();	
		
		
	}
	
	private JTextField getMixNameBox() {
		if (mixNameBox == null) {
			mixNameBox = new JTextField();
		}
		return mixNameBox;
	}
	
	/** 
	 * Условия измерения
	 * @param c
	 */
	private void addMeasCond(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(new JLabel("<html>Условия измерения</html>"), c);
		c.gridx = 1;
		c.gridwidth = 2;
		calcPanel.add(getMeasCondBox(), c);		
	}

	private JComboBox<String> getMeasCondBox() {
		if (mcBox == null) {
			mcBox = new JComboBox<String>();
			// Entries follow the order of Fuel.MeansureConditions, so the selected index is the
			// index stored in FugOut.
			for (String val : Fuel.MeansureConditions)
				mcBox.addItem(val);
			mcBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Reacts only to the SELECTED event and only when the index differs from the
					// model, so updateInFields setting the box from the model does not start
					// another calculation.
					if (ItemEvent.SELECTED == e.getStateChange() && 
							getFugOut() != null &&
							getFugOut().getMeansCondInd() != mcBox.getSelectedIndex()) {
						getFugOut().setMeansCondInd(mcBox.getSelectedIndex());
						getFugOut().setDirty();
						calc();
						updateFields();
						
					}
				}
			});
		}
		return mcBox;
	}	
	
	/**
	 * Выброс метана
	 * @param c
	 */	
	private void addECH4(GridBagConstraints c) {
		// The second argument is the formula text. By it, FC=50, W=80 and rho=0.7 give
		// 50*80*0.7*10^-2 = 28 t.
		addStr(calcPanel,
				"<html>Фугитивный выброс CH<sub>4</sub></html>",
				"E_{CH_4,y} = FC_j,y*W_{CH_4,j,y}*\\rho_{CH_4}*10^{-2}", getECH4Field(),
				"<html>т CH<sub>4</sub></html>", c);
	}
	
	private JTextField getECH4Field() {
		if (eCH4Field == null) {
			eCH4Field = new JTextField();
			eCH4Field.setHorizontalAlignment(JTextField.RIGHT);
			// Read-only with the panel background: a computed value written by updateOutFields.
			eCH4Field.setEditable(false);
			eCH4Field.setBackground(getBackground());
		}
		return eCH4Field;
	}
	/**
	 * Содержание метана в смеси
	 * @param c
	 */
	private void addVolCH4(GridBagConstraints c) {
		addStr(calcPanel, "<html>Содержание CH<sub>4</sub> в углеводородной смеси</html>", "W_{CH_4,j,y} ",
				getWCH4Field(), "<html>% об.</html>", c);		
	}	

	private JTextField getWCH4Field() {
		if (wCH4Field == null) {
			wCH4Field = new JTextField();
			wCH4Field.setHorizontalAlignment(JTextField.RIGHT);
			// Editable only in calc mode 2 (see updateInFields).
			wCH4Field.addFocusListener(getTextFocusListener());
			// The listener is built with the field's own border and a red LineBorder; on each key
			// release the parsed value goes to FugOut and the results are recalculated.
			wCH4Field.addKeyListener(new NumericFieldListener(wCH4Field
					.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					getFugOut().setWCH4(getDouble(e));
					calc();
					updateOutFields();
				}
			});
		}
		return wCH4Field;
	}
	/**
	 * Объемная плотность метана
	 * @param c
	 */
	private void addDensCH4(GridBagConstraints c) {
		addStr(calcPanel, "<html>Плотность CH<sub>4</sub></html>", "\\rho_{CH_4}", getDensCH4Field(),
				"<html>кг/м<sup>3</sup></html>", c);
		
	}	

	private JTextField getDensCH4Field() {
		if (densCH4Field == null) {
			densCH4Field = new JTextField();
			densCH4Field.setHorizontalAlignment(JTextField.RIGHT);
			// Read-only; its value comes from FugOut in updateInFields.
			densCH4Field.setEditable(false);
		}
		return densCH4Field;
	}
	/**
	 * Выброс CO2
	 * @param c
	 */
	private void addECO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Фугитивный выброс CO<sub>2</sub></html>", "E_{CO_2,y} = FC_j,y*W_{CO_2,j,y}*\\rho_{CO_2}*10^{-2}",
				getECO2Field(), "<html>т CO<sub>2</sub></html>", c);
		
	}	

	private JTextField getECO2Field() {
		if (eCO2Field == null) {
			eCO2Field = new JTextField();
			eCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			eCO2Field.setEditable(false);
			eCO2Field.setBackground(getBackground());
		}
		return eCO2Field;
	}
	
	/**
	 * Содержание углекислого газа СО2
	 * @param c
	 */
	private void addVolCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Содержание CO<sub>2</sub> в углеводородной смеси</html>", "W_{CO_2,j,y} ",
				getWCO2Field(), "<html>% об.</html>", c);		
	}	

	private JTextField getWCO2Field() {
		if (wCO2Field == null) {
			wCO2Field = new JTextField();
			wCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			wCO2Field.addFocusListener(getTextFocusListener());
			// Same flow as the CH4 content field, but writing through setWCO2.
			wCO2Field.addKeyListener(new NumericFieldListener(wCO2Field
					.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					getFugOut().setWCO2(getDouble(e));
					calc();
					updateOutFields();
				}
			});
		}
		return wCO2Field;
	}
	/**
	 * Объемная плотность двуокиси углерода
	 * @param c
	 */
	private void addDensCO2(GridBagConstraints c) {
		addStr(calcPanel, "<html>Плотность CO<sub>2</sub></html>", "\\rho_{CO_2}", getDensCO2Field(),
				"<html>кг/м<sup>3</sup></html>", c);
		
	}	

	private JTextField getDensCO2Field() {
		if (densCO2Field == null) {
			densCO2Field = new JTextField();
			densCO2Field.setHorizontalAlignment(JTextField.RIGHT);
			densCO2Field.setEditable(false);
		}
		return densCO2Field;
	}
	
	/**
	 * Расход углеводородной смеси за отчетный период
	 * @param c
	 */

	private void addMixVol(GridBagConstraints c) {
		addStr(calcPanel,
				"<html>Расход углеводородной смеси за отчетный период</html>",
				"FC_{j,y}",
				getMixVolField(), "<html>тыс.м<sup>3</sup></html>",
				c);
	}
	
	private JTextField getMixVolField() {
		if (mixVolField == null) {
			mixVolField = new JTextField();
			mixVolField.setHorizontalAlignment(JTextField.RIGHT);
			mixVolField.addFocusListener(getTextFocusListener());
			// Stores the volume, marks the model dirty and recalculates; calc() itself refreshes
			// the output fields.
			mixVolField.addKeyListener(new NumericFieldListener(mixVolField
					.getBorder(), new LineBorder(Color.RED)) {
				public void keyReleased(KeyEvent e) {
					getFugOut().setMixVol(getDouble(e));
					getFugOut().setDirty();
					calc();
				}
			});
		}
		return mixVolField;
	}	
	
	@Override
	protected void updateFields() {
		// Only inputs are refreshed here; outputs are refreshed by calc().
		updateInFields();
		
	}

	protected void updateInFields() {
		if (getFugOut() != null) {
			// Calc mode 2 makes the contents and mix name editable, while in mode 1 they come from
			// the chosen mix. The data source box index is the mode minus one, so mode 2 selects
			// entry 1.
			getWCO2Field().setEditable(getFugOut().getCalcMode() == 2);
			getWCH4Field().setEditable(getFugOut().getCalcMode() == 2);
			getMixNameBox().setEditable(getFugOut().getCalcMode() == 2);
			
			//Режим данных
			getDataSourceBox().setSelectedIndex(
					getFugOut().getCalcMode() - 1);
			//Условия измерения
			getMeasCondBox().setSelectedIndex(getFugOut().getMeansCondInd());
			// The name is copied here only when the user can edit it; otherwise updateOutFields
			// copies it, so each mode has one writer.
			if (getMixNameBox().isEditable()) {
				getMixNameBox().setText(getFugOut().getMixName() != null ? getFugOut()
						.getMixName().toString() : "");
			}

			// Null model values are shown as empty text.
			getMixVolField().setText(getFugOut().getMixVol() != null ? getFugOut().getMixVol().toString() : "");
			getWCO2Field().setText(getFugOut().getWCO2() != null ? getFugOut().getWCO2().toString() : "");
			getDensCO2Field().setText(getFugOut().getDensCO2() != null ? getFugOut().getDensCO2().toString() : "");
			getWCH4Field().setText(getFugOut().getWCH4() != null ? getFugOut().getWCH4().toString() : "");
			getDensCH4Field().setText(getFugOut().getDensCH4() != null ? getFugOut().getDensCH4().toString() : "");
		}
	}
	
	protected void updateOutFields() {
		if (getFugOut() != null) {

			// In mode 1 the name follows the selected mix, so it is refreshed after each
			// calculation.
			if (!getMixNameBox().isEditable())
				getMixNameBox().setText(
						getFugOut().getMixName() != null ? getFugOut()
								.getMixName().toString() : "");
			
			// Results are taken from FugOut as ready-made strings.
			getECO2Field().setText(getFugOut().getECO2S());
			getECH4Field().setText(getFugOut().getECH4S());
		}
	}

	@Override
	protected List<PngTaskPanel.PrintStr> formCalcPage() {
		// Rows are numbered from 1 in the order they are added; reportTitle is an inherited field
		// set here as a side effect.
		List<PngTaskPanel.PrintStr> result = new ArrayList<PngTaskPanel.PrintStr>();
		String fuelName = getFugOut().getName();
		int nStr = 1;
		reportTitle = "Расчет выбросов \u0421H<sub>4</sub> в результате технологических операций";
		
		result.add(new PrintStr(nStr++,
				"Расход "+fuelName+" за отчетный период",
				"FC<sub>j,y</sub>","тыс.м<sup>3</sup>", 
				getFugOut().getMixVol() + ""));
		result.add(new PrintStr(nStr++,
				"Условия измерения",
				" "," ", 
				getFugOut().getMeansCondName() +""));
		result.add(new PrintStr(nStr++,
				"Плотность диоксида углерода CO<sub>2</sub>",
				"&rho;<sub>CO2</sub>","кг/м<sup>3</sup>", 
				getFugOut().getDensCO2() + ""));
		result.add(new PrintStr(nStr++,
				"Содержание CO<sub>2</sub> в углеводородной смеси",
				"W<sub>CO2,j,y</sub>","% об.", 
				getFugOut().getWCO2() + ""));
		result.add(new PrintStr(nStr++,
				"Фугитивный выброс CO<sub>2</sub>",
				"E<sub>CO2,y</sub>",
				"т CO<sub>2</sub>.",
				getFugOut().getECO2S() + ""));
		result.add(new PrintStr(nStr++,
				"Плотность метана CH<sub>4</sub>",
				"&rho;<sub>CH4</sub>","кг/м<sup>3</sup>", 
				getFugOut().getDensCH4() + ""));
		
		result.add(new PrintStr(nStr++,
				"Содержание метана CH<sub>4</sub> в углеводородной смеси",
				"W<sub>CH4,j,y</sub>","% об.", 
				getFugOut().getWCH4() + ""));

		result.add(new PrintStr(nStr++,
				"Фугитивный выброс CH<sub>4</sub>",
				"E<sub>CH4,y</sub>",
				"т CH<sub>4</sub>.",
				getFugOut().getECH4S() + ""));

		
		return result;
	}
	
	
	@Override
	protected void calc() {
		// Runs the inherited calculation first, then shows its results; the input handlers depend
		// on this order.
		super.calc(); 
		updateOutFields();
	}
	
	@Override
	public void setCalcMode(int calcMode) { 
		// The mode is read from the data source box, not from the argument: index 0 gives mode 1.
		getFugOut().setCalcMode(getDataSourceBox().getSelectedIndex() + 1);
		// A model without a mix gets the first entry of Mix.getMixList(), so mode 1 starts with a
		// mix.
		if (getFugOut().getMix() == null) {
			getFugOut().setMix(Mix.getMixList().get(0));
		}
		getFugOut().setDirty();
		// Rebuilds the rows because the mix name row's button depends on the mode, then refreshes
		// inputs before recalculating.
		getCalcMetPanel(); 
		updateInFields(); 
		calc();
		
		
	}

		
}
