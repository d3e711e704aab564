/*
 * Swing panel that edits the inputs of a Ftor calculation of fluorinated-compound emissions and
 * shows its results. getCalcMetPanel rebuilds the rows of the form from the process type and the
 * EF mode stored in Ftor. Each editable field writes its value into Ftor on every key release,
 * marks it dirty and calls calc, which then refreshes the result fields through updateOutFields.
 * Combo box choices are written to the model when their popup closes, and updateInFields copies
 * the model back into the widgets. formCalcPage turns the same model values into numbered report
 * rows. Widgets are created lazily and reused, so each rebuild places the same instances again.
 */
package weldalin.ecosafe.air.methodics.png.ftor.view;

import weldalin.ecosafe.air.methodics.png.ftor.Ftor;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 
 * Панель для расчета выбросов фторсодержащих соединений
 * 
 */
public class FtorPanel extends PngTaskPanel
{

	private static final long serialVersionUID = 1L;

	private JPanel topPanel;

	/**
	 * Created once by getCalcMetPanel, then emptied and refilled on each later call, so callers
	 * always get the same container.
	 */
	private JPanel calcPanel;
                   
	private javax.swing.JComboBox<String>	proccessTypeBox;
	private and.swing.NumericField		qField;
	private and.swing.NumericField		massCO2Field;
	private and.swing.NumericField		massCO2EkvField;
	private and.swing.NumericField		massFtorField;
	private javax.swing.JComboBox<String>	productBox;
	private javax.swing.JComboBox<String>			caclEFBox;
	private and.swing.NumericField		cField;
	private and.swing.NumericField		pField;
	private and.swing.NumericField		psField;
	private and.swing.NumericField		efField;
	private javax.swing.JLabel			CO2EkvLabel;
	private javax.swing.JLabel			massLabel;
	private javax.swing.JLabel			efLabel;
	private javax.swing.JComboBox		dimCB;
	private javax.swing.JLabel			cDimLabel;
	private javax.swing.JComboBox		dimCB1;
	private javax.swing.JLabel			c1DimLabel;
	
	
	/**
	 * The view goes to the parent constructor, and the parent's divider is then placed at 300.
	 */
	public FtorPanel(CalcTaskView view) throws DaoException
	{
		super(view);
		setDividerLocation(300);
	}

	protected FtorPanel()
	{
		initialize();
	}

	/**
	 * Casts the parent's methodics object, so it yields null when none is set and fails with
	 * ClassCastException if that object is not a Ftor.
	 */
	public Ftor getFtor()
	{
		return (Ftor) getMethodics();
	}

	@Override
	protected javax.swing.JPanel getCalcMetPanel()
	{

		// On a rebuild the old rows are removed first, otherwise the new rows would be added on
		// top of them. getComponents returns an array, so removing while looping over it does not
		// disturb the loop.
		if (calcPanel != null)

			for (Component comp : calcPanel.getComponents())
			{
				calcPanel.remove(comp);
			}
		else
		{
			GridBagLayout gridBagLayout = new GridBagLayout();
			calcPanel = new JPanel(gridBagLayout);

		}

		// The layout is read back from the panel so that this code works both for a new panel and
		// for a reused one.
		GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();

		// Four columns: label, formula, value field and unit. Only the first two take a share of
		// extra width.
		gridBagLayout.columnWidths = new int[] { 200, 200, 100, 50 };
		gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0, 0 };

		GridBagConstraints c = getNewBag(0, 0);
		c.weightx = 0;
		c.weighty = 0;
		c.gridy = 0;

		addStr(calcPanel,
				"<html>Расчет выбросов фторсодержащих соединений на основе данных </html>",
				"", getProccessTypeBox(), "", c);
		c.gridy++;

		addProduct(c);
		c.gridy++;

		// With no Ftor only the header rows and the bottom filler are added.
		if (getFtor() != null)
		{

			// Measured data: the rows are flow Q, concentration C and the read-only mass. By the
			// formula shown, Q = 1 000 000 m3 and C = 500 mg/m3 give 1e6*500*1e-9 = 0.5 t.
			if (getFtor().getPrType() == 0) // на основе данных
															// измерений
			{
				// * Расход отходящих газов от установки производства
				addStr(calcPanel,
						"Расход отходящих газов от установки производства",
						"Q_{i,y}", getQField(), getQDim(), c);
				c.gridy++;

				// Средняя концентрация парникового газа в отходящих газах
				addStr(calcPanel,
						"Средняя концентрация парникового газа в отходящих газах",
						"C_{j,i,y}", getCField(), getCDimLabel(), c);
				c.gridy++;

				// Масса выбросов фторсодержащих соединений от установки
				// производства, т
				addStr(calcPanel, getMassLabel(),
						"E_{j,i,y} = Q_{i,y}*C_{j,i,y}*10^{-9}",
						getMassFtorField(), "т", c);
				c.gridy++;

			}

			// Emission factor data: EF is either derived from Q, C and the hourly output or typed
			// in, and the shown mass formula E = P*EF*10^-3 then turns P = 2000 t and EF = 0.15
			// kg/t into 0.3 t.
			if (getFtor().getPrType() == 1) // на основе коэфициентов выбросов
			{

				addStr(calcPanel,
						"Определение оэффициента выбросов EF",
						"", getCalcEFBox(), "", c);
				c.gridy++;

				// The displayed formula EF = Q*C*1e-6/P turns Q = 2000 m3/h, C = 300 mg/m3 and P =
				// 4 t/h into 2000*300*1e-6/4 = 0.15 kg/t.
				if (getFtor().getSelectCalcEF() == 0) // расчетный
																		// метод
				{
					// Средний расход отходящих газов от установки производства
					addStr(calcPanel,
							"Средний расход отходящих газов от установки производства",
							"Q_{i,y}", getQField(), getQ1Dim(), c);
					c.gridy++;

					addStr(calcPanel,
							"Средняя концентрация парникового газа в отходящих газах",
							"C_{j,i,y}", getCField(), getC1DimLabel(), c);
					c.gridy++;

					addStr(calcPanel,
							"Среднее производство химической продукции за период",
							"P_{i,y}", getPSField(), "т/час", c);
					c.gridy++;

					addStr(calcPanel,
							getEFLabel(),
							"EF_{j,i,y} = \\frac{Q_{i,y}*C_{j,i,y}*10^{-6}}{P_{i,y}} ",
							getEFField(), "кг/т", c);
					c.gridy++;

				}
				else // мониторинг
				
				{
					addStr(calcPanel,
							getEFLabel(),
							"EF_{i,y}",
							getEFField(), "кг/т", c);
					c.gridy++;
				}

				// Производство химической продукции за период P ,y
				addStr(calcPanel,
						"Производство химической продукции за период",
						"P_{i,y}", getPField(), "т", c);
				c.gridy++;

				// * Масса выбросов фторсодержащих соединений от установки
				// производства, т
				addStr(calcPanel, getMassLabel(),
						"E_{j,i,y} = P_{i,y}*EF{j,i,y}*10^{-3}",
						getMassFtorField(), "т", c);
				c.gridy++;
			}

		}

		// The extra row with weighty 1 takes all spare height, which keeps the real rows packed at
		// the top.
		c.weighty = 1;
		c.gridy++;
		calcPanel.add(new JLabel(" "), c);

		// The children change while the panel may already be on screen, so the layout and painting
		// must be redone by hand.
		calcPanel.revalidate();
		calcPanel.repaint();

		return calcPanel;

	}

	/**
	 * The unit label for C in the measured layout. updateInFields switches its text between per
	 * cubic metre and per kilogram to follow the Kei choice.
	 */
	private JLabel getCDimLabel()
	{
		if (cDimLabel == null)
			cDimLabel = new JLabel("<html>мг/м<sup>3</sup></html>");
		return cDimLabel;
	}

	/**
	 * Same as the C unit label, but it follows Kei1 and is used in the calculated-EF layout.
	 */
	private JLabel getC1DimLabel()
	{
		if (c1DimLabel == null)
			c1DimLabel = new JLabel("<html>мг/м<sup>3</sup></html>");
		return c1DimLabel;
	}

	/**
	 * The unit choice for Q in the measured layout. Its index is stored as Kei: 0 means cubic
	 * metres and 1 means kilograms.
	 */
	private Component getQDim()
	{
		if (dimCB == null)
		{
			dimCB = new javax.swing.JComboBox<String>();
			dimCB.addItem("<html>м<sup>3</sup></html>");
			dimCB.addItem("<html>кг</html>");
			dimCB.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
                    // Only the newly selected item is handled, since a selection change fires a
                    // DESELECTED event as well. The check against the stored value means that
                    // updateInFields setting the same index again writes nothing back.
                    if (e.getStateChange() == ItemEvent.SELECTED &&
                        getFtor() != null)
                    {
                        Integer dim = dimCB.getSelectedIndex();
                        if (getFtor().getKei() != dim)
                        {
                            getFtor().setKei(dim);
                            getFtor().setDirty();
				            // Refreshes the widgets so the C unit label matches the new Q unit.
				            updateFields();
 		                }
                    }
 				}
			});
		}

		return dimCB;
	}

	/**
	 * The hourly counterpart of the Q unit choice, stored as Kei1 and used only in the
	 * calculated-EF layout.
	 */
	private Component getQ1Dim()
	{
		if (dimCB1 == null)
		{
			dimCB1 = new javax.swing.JComboBox<String>();
			dimCB1.addItem("<html>м<sup>3</sup>/час</html>");
			dimCB1.addItem("<html>кг/час</html>");
			dimCB1.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
                    if (e.getStateChange() == ItemEvent.SELECTED &&
                        getFtor() != null)
                    {
    			        Integer dim = dimCB1.getSelectedIndex();
                        if (getFtor().getKei1() != dim)
                        {
                            getFtor().setKei1(dim);
                            getFtor().setDirty();
				            updateFields();
 		                }
                    }
				}
			});
		}

		return dimCB1;
	}

	private JLabel getEFLabel() {
		if (efLabel == null)
			efLabel = new JLabel("");
		return efLabel;
	}

	/**
	 * Shared by both EF modes. updateInFields enables it only in monitoring mode, and in
	 * calculated mode updateOutFields overwrites it with the computed EF.
	 */
	private NumericField getEFField() {
		if (efField == null)
		{
			efField = new NumericField();
			efField.setHorizontalAlignment(SwingConstants.RIGHT);


			// Each key release stores the value read by getDouble in the model, marks the model
			// dirty and recalculates, so the results follow the typing with no separate button.
			efField.addKeyListener(new NumericFieldListener(
					efField.getBorder(), new LineBorder(Color.RED))
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					getFtor().setEF(getDouble(e));
					getFtor().setDirty();
					calc();
				}
			});
		}

		return efField;
	}

	/**
	 * Lays out a fixed label across the first two columns and the P field in the third.
	 */
	private void addP(GridBagConstraints c)
	{
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(new JLabel(
				"<html>Производство химической продукции, т </html>"), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getPField(), c);
	}

	private NumericField getPField()
	{
		if (pField == null)
		{
			pField = new NumericField();
			pField.setHorizontalAlignment(SwingConstants.RIGHT);

			// The total production for the period, used by the mass formula in the emission-factor
			// layout.
			pField.addKeyListener(new NumericFieldListener(
					pField.getBorder(), new LineBorder(Color.RED))
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					getFtor().setP(getDouble(e));
					getFtor().setDirty();
					calc();
				}
			});
		}

		return pField;
	}

	private NumericField getPSField()
	{
		if (psField == null)
		{
			psField = new NumericField();
			psField.setHorizontalAlignment(SwingConstants.RIGHT);

			// The hourly production rate, used only as the divisor of the calculated EF.
			psField.addKeyListener(new NumericFieldListener(
					psField.getBorder(), new LineBorder(Color.RED))
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					getFtor().setPS(getDouble(e));
					getFtor().setDirty();
					calc();
				}
			});
		}

		return psField;
	}

	private NumericField getCField()
	{
		if (cField == null)
		{
			cField = new NumericField();
			cField.setHorizontalAlignment(SwingConstants.RIGHT);

			cField.addKeyListener(new NumericFieldListener(
					cField.getBorder(), new LineBorder(Color.RED))
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					getFtor().setC(getDouble(e));
					getFtor().setDirty();
					calc();
				}
			});
		}

		return cField;
	}

	private NumericField getQField()
	{
		if (qField == null)
		{
			qField = new NumericField();
			qField.setHorizontalAlignment(SwingConstants.RIGHT);

			qField.addKeyListener(new NumericFieldListener(
					qField.getBorder(), new LineBorder(Color.RED))
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					getFtor().setQ(getDouble(e));
					getFtor().setDirty();
					calc();
				}
			});
		}

		return qField;
	}

	private JLabel getMassLabel()
	{
		if (massLabel == null)
			massLabel = new JLabel("");

		return massLabel;
	}

	/**
	 * Read-only output. Its text is set only by updateOutFields.
	 */
	private NumericField getMassFtorField() {
		if (massFtorField == null)
		{
			massFtorField = new NumericField();
			massFtorField.setEditable(false);
			massFtorField.setHorizontalAlignment(SwingConstants.RIGHT);
			massFtorField.setEditable(false);
		}

		return massFtorField;
	}

	/**
	 * Same layout as addP: the label spans two columns and the read-only field sits in the third.
	 */
	private void addMassCO2Ekv(GridBagConstraints c) 
	{
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(getCO2EkvLabel(), c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getMassCO2EkvField(), c);
	}

	private JLabel getCO2EkvLabel()
	{
		if (CO2EkvLabel == null)
			CO2EkvLabel = new JLabel("");
		return CO2EkvLabel;
	}

	private NumericField getMassCO2EkvField()
	{
		if (massCO2EkvField == null) {
			massCO2EkvField = new NumericField();
			massCO2EkvField.setEditable(false);
			massCO2EkvField.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2EkvField.setEditable(false);
		}
		return massCO2EkvField;
	}

	/**
	 * Places the CO2-equivalent label and its read-only field the same way as the other two-column
	 * rows.
	 */
	private void addMassCO2(GridBagConstraints c) {
		c.gridx = 0;
		c.gridwidth = 2;
		calcPanel.add(
				new JLabel(
						"<html>Выбросы парниковых газов в CO<sub>2</sub>-эквиваленте, т CO<sub>2</sub>-эквивалент</html>"),
				c);

		c.gridx = 2;
		c.gridwidth = 1;
		calcPanel.add(getMassCO2Field(), c);
	}

	private NumericField getMassCO2Field()
	{
		if (massCO2Field == null) {
			massCO2Field = new NumericField();
			massCO2Field.setHorizontalAlignment(SwingConstants.RIGHT);
			massCO2Field.setEditable(false);
		}
		return massCO2Field;
	}

	/**
	 * Index 0 is the calculated method and index 1 is monitoring data, matching the values of
	 * selectCalcEF.
	 */
	private javax.swing.JComboBox<String> getCalcEFBox()
	{
		if (caclEFBox == null)
		{
			caclEFBox = new javax.swing.JComboBox<String>();
			caclEFBox.addItem("<html>расчетым методом</html>");
			caclEFBox.addItem("<html>по данным мониторинга</html>"); 
			caclEFBox.addPopupMenuListener(new PopupMenuListener() 
			{
				@Override
				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}
	
				// This runs whenever the popup closes, even with no new choice. The rows are
				// rebuilt before the fields are refreshed because the set of rows depends on this
				// choice.
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					getFtor().setSelectCalcEF(caclEFBox.getSelectedIndex());
					getFtor().setDirty();
					getCalcMetPanel();
					updateFields();
					calc();
				}
	
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
				}
			});
		}

		return caclEFBox;

	}

	private void addProduct(GridBagConstraints c) 
	{
		c.gridx = 0;
		c.gridwidth = 1;
		calcPanel.add(new JLabel("<html>Производимая продукция</html>"), c);

		c.gridx = 1;
		c.gridwidth = 2;
		calcPanel.add(getProductBox(), c);
	}

	/**
	 * Index 0 selects CHF3 from HCFC-22 production and index 1 selects SF6. The index is stored as
	 * the Ftor product.
	 */
	private javax.swing.JComboBox<String> getProductBox()
	{
		if (productBox == null)
		{
			productBox = new javax.swing.JComboBox<String>();
			productBox.addItem(
					"<html>CHClF<sub>2</sub> (хлордифторметана, ГХФУ-22, хладон-22)  расчет выброса CHF<sub>3</sub></html>");
			productBox.addItem(
					"<html>Элегаза  расчет выброса SF<sub>6</sub></html>");

			productBox.addPopupMenuListener(new PopupMenuListener()
			{
				@Override
				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					// The product changes only labels and which mass is shown, not the set of
					// rows, so no rebuild is needed here.
					getFtor().setProduct(productBox.getSelectedIndex());
					getFtor().setDirty();
					updateInFields();
					calc();
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
				}
			});

		}

		return productBox;
	}

	private javax.swing.JComboBox<String> getProccessTypeBox()
	{
		if (proccessTypeBox == null)
		{
			proccessTypeBox = new javax.swing.JComboBox<String>();
			proccessTypeBox
					.addItem("основе данных измерений их концентраций и расхода отходящих газов ");
			proccessTypeBox
					.addItem("основе данных о производстве химической продукции и коэффициентах выбросов");

			// Besides the listener, the helper also receives a supplier of the stored process
			// type.
			addChoiceListener(proccessTypeBox, new PopupMenuListener()
			{

				@Override
				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
					// The process type decides which rows exist, so the panel is rebuilt before
					// the fields are refreshed.
					getFtor().setPrType(proccessTypeBox.getSelectedIndex());
					getCalcMetPanel();
					updateFields();
					getFtor().setDirty();
					calc();
				}

				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
				}
			}, () -> getFtor().getPrType());

		}

		return proccessTypeBox;
	}

	@Override
	public void calc()
	{
		// Runs the inherited calculation first so that the result fields show the new values.
		super.calc();
		updateOutFields();
	}

	protected URL getHelpUrl()
	{
		// Resolved relative to this class's package. Class.getResource returns null if the file is
		// not there.
		return this.getClass().getResource("ftor.htm");

	}

	protected void updateInFields()
	{

		// Labels follow the product. Any other value leaves the previous texts in place.
		switch (getFtor().getProduct())
		{
		case 0:

			getMassLabel().setText(
					"<html>Выбросы CHF<sub>3</sub>, т</html>");

			getEFLabel().setText(
					"<html>Коэффициент выбросов CHF<sub>3</sub> от производства, кг/т</html>");
			break;

		case 1:
			getMassLabel().setText("<html>Выбросы SF<sub>6</sub>, т</html>");
			getEFLabel().setText(
					"<html>Коэффициент выбросов SF<sub>6</sub> от производства, кг/т</html>");

			break;

		default:
		}
		
		((javax.swing.JComboBox) getQDim()).setSelectedIndex(getFtor().getKei());
		// Setting the combo index can fire the item listener, but the value already matches Kei,
		// so nothing is written back.
		if (getFtor().getKei() == 0)
			getCDimLabel().setText("<html>мг/м<sup>3</sup></html>");
		else
			getCDimLabel().setText("<html>мг/кг</html>");
		
		((javax.swing.JComboBox) getQ1Dim()).setSelectedIndex(getFtor().getKei1());
		if (getFtor().getKei1() == 0)
			getC1DimLabel().setText("<html>мг/м<sup>3</sup></html>");
		else
			getC1DimLabel().setText("<html>мг/кг</html>");
		
		// EF is typed in only with monitoring data. In calculated mode it is output only.
		getEFField().setEnabled(
				getFtor().getSelectCalcEF() == 1);

		// setSelectedIndex does not open a popup, so these calls do not trigger the popup
		// listeners that write to the model.
		getProccessTypeBox().setSelectedIndex(getFtor().getPrType());

		getProductBox().setSelectedIndex(getFtor().getProduct());

		getCalcEFBox().setSelectedIndex(getFtor().getSelectCalcEF());

		getPField().setText(getFtor().getP().toString());
		getPSField().setText(getFtor().getPS().toString());
		getQField().setText(getFtor().getQ().toString());
		getCField().setText(getFtor().getC().toString());
		getEFField().setText(getFtor().getEF().toString());

	}

	/**
	 * The mass shown depends on the product. Any product other than 0 or 1 leaves the field
	 * unchanged.
	 */
	protected void updateOutFields()
	{
		if (getFtor().getProduct() == 0)
			getMassFtorField().setText(getFtor().getECHF3().toString());

		if (getFtor().getProduct() == 1)
			getMassFtorField().setText(getFtor().getESF6().toString());
	
		// In calculated mode the computed EF replaces whatever the field held.
		if (getFtor().getSelectCalcEF() == 0)
			getEFField().setText(getFtor().getEF().toString());
	}

	@Override
	protected void updateFields()
	{
		updateInFields();
	}

	@Override
	protected List<PrintStr> formCalcPage()
	{

		List<PrintStr> result = new ArrayList<PrintStr>();

		// The row counter is incremented after each row, so rows are numbered from 1 in the order
		// they are added.
		int nStr = 1;

		String prodName;
		String pgName;
		
		// Every product other than 0 is reported as SF6.
		if (getFtor().getProduct() == 0)
		{
			prodName = "CHClF<sub>2</sub> (хлордифторметана, ГХФУ-22, хладон-22)  расчет выброса CHF<sub>3</sub>";
			pgName = "CHF<sub>3</sub>";
		}
		else
		{
			prodName = "Элегаза  расчет выброса SF<sub>6</sub>";
			pgName = "SF<sub>6</sub>";
		}
		
		// The title is assigned anew before the suffixes are appended, so repeated calls do not
		// stack suffixes.
		reportTitle = "Расчет выбросов парниковых газов от производства "
				+ prodName;

		if (getFtor().getPrType() == 0)
		{
			reportTitle += " на основе данных измерений концентраций и расходов";
			
			result.add(new PrintStr(nStr++,
					"Расход отходящих газов от установки производства",
					"Q<sub>i,y</sub>", getFtor().getKeiName(), String.valueOf(getFtor()
							.getQ())));

			// This unit is taken from the label text, so it carries that label's HTML wrapper.
			result.add(new PrintStr(nStr++,
					"Средняя концентрация парникового газа в отходящих газах",
					"C<sub>j,i,y</sub>", getCDimLabel().getText(), String.valueOf(getFtor()
							.getC())));
			
		}
		
		if (getFtor().getPrType() == 1)
		{
			reportTitle += " на основе данных о производстве и коэффицентах выбросов ";
			
			if (getFtor().getSelectCalcEF() == 0)
			{
				result.add(new PrintStr(nStr++,
					"Средний расход отходящих газов от установки производства",
					"Q<sub>i,y</sub>", getFtor().getKei1Name(), 
					String.valueOf(getFtor().getQ())));
				
				// The unit is computed inline from Kei1, giving the same choice as the C1 unit
				// label but without the html tags.
				result.add(new PrintStr(nStr++,
						"Средняя концентрация "+pgName+" в отходящих газах",
						"C<sub>j,i,y</sub>", getFtor().getKei1() == 0 ? "мг/м<sup>3</sup>" : "мг/кг", 
						String.valueOf(getFtor().getC())));
				
				result.add(new PrintStr(nStr++,
						"Среднее производство химической продукции за период",
						"P<sub>i,y</sub>", "т/час", String.valueOf(getFtor()
								.getPS())));
				
			}
			
			// Added in both EF modes. In calculated mode it holds the value computed by the model.
			result.add(new PrintStr(nStr++,
					"Коэффициент выбросов "+pgName, "EF<sub>"+pgName+",y</sub>", "кг/т", String.valueOf(getFtor()
							.getEF())));

			
			result.add(new PrintStr(nStr++,
					"Производство химической продукции за период",
					"P<sub>i,y</sub>", "т", String.valueOf(getFtor().getP())));
			
		}

		
		// The mass row always comes last. For measured data it becomes row 3, after Q and C.
		result.add(new PrintStr(nStr++, "Масса выбросов "+pgName,
				"E<sub>"+pgName+",y</sub>", "т "+pgName, String.valueOf(getFtor().getProduct() == 0 ? getFtor()
						.getECHF3() : getFtor().getESF6())));
		
		
		return result;
	}

	/**
	 * The mode is ignored. The layout depends only on the process type and the EF mode stored in
	 * Ftor.
	 */
	@Override
	public void setCalcMode(int calcMode)
	{
	}

}
