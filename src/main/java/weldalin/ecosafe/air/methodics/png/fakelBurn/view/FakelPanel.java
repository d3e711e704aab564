/*
 * Swing editor for a flare-burning calculation of associated petroleum gas, kept in a FakelBurn
 * obtained from getMethodics. It shows a gas composition table, gas flow and moist-air inputs, a
 * calculation-mode selector and command buttons. getTopPanel builds the nested panels lazily and
 * then calls updateFields, which copies the model's values into the fields. Edits flow back
 * through one shared key listener and the table model: each writes the new value into FakelBurn,
 * marks it dirty and recomputes dependent values such as volumetric flow, speed and density.
 * Button clicks are dispatched by action command in actionPerformed, and anything not handled here
 * goes to the superclass.
 */
package weldalin.ecosafe.air.methodics.png.fakelBurn.view;

import weldalin.common.GasItem;
import weldalin.common.PngItem;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.methodics.MethodicsResources;
import weldalin.ecosafe.air.methodics.png.fakelBurn.FakelBurn;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;
import weldalin.ecosafe.air.methodics.view.MethodicsTaskPanel;
import weldalin.ecosafe.flambeau.dao.SprGasDAO;

import and.dbcomp.dao.DaoException;
import and.swing.AbstractSortedModel;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.IterableDataSet;
import jdbreport.source.ReportDataSet;

public class FakelPanel extends MethodicsTaskPanel
{
	/**
	 * Gates createVolumePanel: the volume panel is built only while this is true and the panel
	 * does not exist yet.
	 */
	private static final boolean	useVolumePanel	= true;

	private static final String		monitLibName	= "monit";

	private static final double		M_H2O			= 18.016;

	private static final double		M_NO			= 30.008;
	private static final double		M_CO			= 28.011;
	private static final double		M_CO2			= 44.011;
	private static final double		M_CH4			= 16.043;
	private static final double		M_SO2			= 64.066;

	// доп таблица
	private static final double		M_C1H4			= 16.043;
	private static final double		M_C2H6			= 30.070;
	private static final double		M_C3H8			= 44.097;
	private static final double		M_C4H10			= 58.124;
	private static final double		M_C5H12			= 72.151;

	private static final long		serialVersionUID = 1L;

	static final String				POLLUTANTS		= "pollutants";

	// режимы расчета

	// через метан
	static final int				BY_METAN		= 0;

	// по группам углеводородов
	static final int				BY_GROUP		= 1;

	// по всем углеводородам
	static final int				BY_ALLCH		= 2;

	// номера компонентов для внутренней реализации
	private static final int		Q_CO2			= 0;
	private static final int		Q_H2O			= 1;
	private static final int		Q_CO			= 2;
	private static final int		Q_NOX			= 3;
	private static final int		Q_N2			= 4;
	private static final int		Q_O2			= 5;
	private static final int		Q_METAN			= 6;
	private static final int		Q_C1_5			= 8;
	private static final int		Q_C6_10			= 9;

	private static final int		Q_C1H4			= 10;
	private static final int		Q_C2H6			= 11;
	private static final int		Q_C3H8			= 12;
	private static final int		Q_C4H10			= 13;
	private static final int		Q_C5H12			= 14;

	private static final int		COUNT_ZV		= 15;

	private static final int[]		TK				=
	{ 1100, 1500, 1900, 2300 };

	private static final double[][]	CpT				=
	{

	{ 0.263, 0.5, 0.266, 0.254, 0.263, 0.244, 0.844, 0.28 },

	{ 0.279, 0.543, 0.276, 0.263, 0.273, 0.252, 0.967, 0.302 },

	{ 0.289, 0.563, 0.283, 0.269, 0.28, 0.258, 1.06, 0.323 },

	{ 0.297, 0.589, 0.288, 0.274, 0.285, 0.263, 1.132, 0.345 }

	};

	private JPanel					topPanel;

	private JPanel					calcParamPanel;

	private JTableExt				pngTable;
	private PngTableModel			pngTableModel;
	private JTextField				cField;
	private JPanel					gasParamsPanel;
	private NumericField			densiteField;
	private KeyListener				keyFieldListener;
	private JPanel					calcModePanel;
	private JComboBox<String>		calcModeSelector;

	private JPanel					airParamsPanel;
	private NumericField			airTempField;
	private NumericField			airPressField;
	private NumericField			airHumRelField;
	private NumericField			airHumField;
	private NumericField			airParcPressField;
	private JPanel					buttonPanel;

	private NumericField			yieldField;
	private JPanel					yieldPanel;
	private NumericField			extractField;
	private NumericField			amountField;

	private NumericField			amountSecField;
	private NumericField			rateField;

	private JPanel					volumePanel;

	private NumericField			burnField;

	private NumericField			lgotaField;

	/**
	 * The layout is not built here; getTopPanel builds it on its first call.
	 */
	public FakelPanel(CalcTaskView calcView) throws DaoException
	{
		super(calcView);
	}

	public FakelPanel()
	{
		initialize();
	}

	/**
	 * Every read and write in this panel goes through this cast, so the methodics held by the
	 * superclass must be a FakelBurn.
	 */
	public FakelBurn getFakelBurn()
	{
		return (FakelBurn) getMethodics();
	}

	private EmissionSource getSource()
	{
		return null;
	}

	/**
	 * Built once and then reused. updateFields must run after both child panels exist, because it
	 * writes straight into fields those panels create.
	 */
	protected JPanel getTopPanel()
	{
		if (topPanel == null)
		{
			topPanel = new JPanel(new BorderLayout());
			topPanel.add(createPngPanel(), BorderLayout.WEST);
			topPanel.add(getCalcParamPanel(), BorderLayout.CENTER);
			updateFields();
		}
		return topPanel;
	}

	/**
	 * The gas-parameter block is created before the volume panel, so fields shared by both, such
	 * as extractField, already exist when the volume panel asks for them.
	 */
	private JPanel getCalcParamPanel()
	{
		if (calcParamPanel == null)
		{
			calcParamPanel = new JPanel(new BorderLayout());
			calcParamPanel.add(createGasParamsPanel(), BorderLayout.NORTH);
			calcParamPanel.add(createVolumePanel(), BorderLayout.CENTER);
		}

		return calcParamPanel;
	}

	/**
	 * Grid layout: gas flow at (0,0) and calc mode at (0,1), with the air panel and buttons in
	 * columns 1 and 2, each spanning both rows. This local panel is a different object from the
	 * gasParamsPanel field, which sits inside it.
	 */
	private Component createGasParamsPanel()
	{
		GridBagConstraints constr;

		JPanel gasParamsPanel = new JPanel(new GridBagLayout());

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		gasParamsPanel.add(getGasParamsPanel(), constr);
		constr.gridy = 1;
		gasParamsPanel.add(getCalcModePanel(), constr);

		constr.gridy = 0;
		constr.gridheight = 2;
		constr.gridx = 1;
		gasParamsPanel.add(getAirParamsPanel(), constr);

		constr.gridx = 2;
		gasParamsPanel.add(getButtonPanel(), constr);
		constr.gridheight = 1;

		// The last cell carries weight 0.2, so it takes up spare space and the other blocks stay
		// pinned to the top-left. When getYieldPanel yields null, an empty label fills that cell
		// instead.
		if (getYieldPanel() != null)
		{
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 1;
			constr.gridwidth = 3;
			constr.weightx = 0.2;
			constr.weighty = 0.2;
			gasParamsPanel.add(getYieldPanel(), constr);
		}
		else
		{
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.gridy = 1;
			constr.gridwidth = 3;
			constr.weightx = 0.2;
			constr.weighty = 0.2;
			gasParamsPanel.add(new JLabel(""), constr);
		}

		return gasParamsPanel;
	}

	/**
	 * Created lazily on the first call, and the same instance is returned afterwards.
	 */
	protected JPanel getYieldPanel()
	{
		if (yieldPanel == null)
		{
			yieldPanel = createYieldPanel();
		}

		return yieldPanel;
	}

	private JPanel createYieldPanel()
	{
		GridBagConstraints constr;

		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]
		{ 150, 80 };

		JPanel panel = new JPanel(layout);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.WEST;
		constr.insets = new Insets(4, 4, 2, 4);
		panel.add(new JLabel("Добыто ПНГ по участку, тыс.м3"), constr);

		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.insets = new Insets(4, 4, 2, 4);
		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.gridx = 1;

		yieldField = new NumericField(15, 3);
		yieldField.setToolTipText("Добыто ПНГ по участку, тыс.м3");
		yieldField.addKeyListener(getKeyFieldListener());
		panel.add(yieldField, constr);

		// Weighted empty label that soaks up extra space, so the label and field above stay in the
		// top-left corner.
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridy = 1;
		constr.gridwidth = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);
		return panel;
	}

	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			buttonPanel = new JPanel(new GridBagLayout());

			GridBagConstraints cst = new GridBagConstraints();
			cst.anchor = GridBagConstraints.NORTHWEST;
			cst.fill = GridBagConstraints.HORIZONTAL;
			cst.insets = new Insets(8, 8, 0, 8);

			JButton monButton = new JButton("Мониторинг");
			// No branch in actionPerformed handles this command, so the "monit" action falls
			// through to the superclass.
			monButton.setActionCommand(monitLibName);
			monButton.addActionListener(this);
			buttonPanel.add(monButton, cst);

			cst.gridy = 1;

			JButton button = new JButton("Рассчитать");
			button.setToolTipText("Расчет выбросов загрязняющих веществ");
			button.setActionCommand("calcPolls");
			button.addActionListener(this);
			buttonPanel.add(button, cst);

			cst.gridy = 2;
			JButton helpButton = new JButton("Методика");
			helpButton.setToolTipText("Методика расчета");
			helpButton.setActionCommand("showMethodics");
			helpButton.addActionListener(this);
			buttonPanel.add(helpButton, cst);

			// Print and detailed-report buttons appear only when TaskParams.KIND_PROG is not 2.
			// Both buttons lead to the same print action.
			if (TaskParams.KIND_PROG != 2)
			{

				cst.gridy = 3;
				JButton printButton = new JButton("Печать");
				printButton.setToolTipText("Печать расчета");
				printButton.setActionCommand("printCalc");
				printButton.addActionListener(this);
				buttonPanel.add(printButton, cst);

				cst.gridy = 4;
				cst.weightx = 0.2;
				cst.weighty = 0.2;

				JButton detailButton = new JButton("Подробно");
				detailButton.setToolTipText("Подробный отчет");
				detailButton.setActionCommand("detailCalc");
				detailButton.addActionListener(this);
				buttonPanel.add(detailButton, cst);
			}
		}
		return buttonPanel;
	}

	private JPanel getAirParamsPanel()
	{
		if (airParamsPanel == null)
		{
			GridBagLayout airLayout = new GridBagLayout();
			airLayout.columnWidths = new int[]
			{ 150, 60, 25 };

			airParamsPanel = new JPanel(airLayout);
			airParamsPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(),
					"Характеристики влажного воздуха"));

			GridBagConstraints constr;

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			airParamsPanel.add(new JLabel("Температура воздуха, \u00b0C"),
					constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			airTempField = new NumericField(5, 1);
			airTempField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airTempField, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = 1;
			airParamsPanel.add(new JLabel(
					"Атмосферное давление, мм.рт.ст."), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			// No decimal places are allowed, because the model stores pressure as an int; the
			// listener reads it with getIntValue.
			airPressField = new NumericField(3, 0);
			airPressField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airPressField, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = 2;
			airParamsPanel.add(new JLabel(
					"Относительная влажность, %"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			constr.gridx = 1;
			airHumRelField = new NumericField(6, 4);
			airHumRelField.addKeyListener(getKeyFieldListener());

			airParamsPanel.add(airHumRelField, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			constr.gridx = 2;
			JButton nomoButton = new JButton(MethodicsResources.getInstance()
					.getIcon("nomo.png"));
			nomoButton.setToolTipText("Методика расчета");
			// The "showNomo" command is not handled here and is passed on to the superclass by
			// actionPerformed.
			nomoButton.setActionCommand("showNomo");
			nomoButton.addActionListener(this);
			airHumRelField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(nomoButton, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = 3;
			airParamsPanel.add(new JLabel("Влагосодержание, кг/кг"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 3;
			constr.gridx = 1;

			airHumField = new NumericField(6, 4);
			airHumField.addKeyListener(getKeyFieldListener());
			airParamsPanel.add(airHumField, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 4, 4);
			constr.gridy = 4;
			airParamsPanel.add(new JLabel(
					"<html>Парциальное давление водяного<br>пара, мм.рт.ст.</html>"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 4, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 4;
			constr.gridx = 1;
			// Weighted last cell that keeps the rows packed toward the top-left of the titled
			// border.
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			airParcPressField = new NumericField(6, 2);
			airParcPressField.addKeyListener(getKeyFieldListener());

			airParamsPanel.add(airParcPressField, constr);

		}
		return airParamsPanel;
	}

	private JPanel getCalcModePanel()
	{
		if (calcModePanel == null)
		{
			calcModePanel = new JPanel(new GridBagLayout());

			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(6, 12, 2, 4);
			calcModePanel.add(new JLabel("Режим расчета"), constr);
			constr.insets = new Insets(2, 12, 2, 4);

			constr.gridy = 1;
			calcModePanel.add(getCalcModeSelector(), constr);
		}

		return calcModePanel;
	}

	private JComboBox<String> getCalcModeSelector()
	{
		if (calcModeSelector == null)
		{
			calcModeSelector = new JComboBox<>();
			calcModeSelector.addItem("по метану");
			calcModeSelector.addItem("по группам углеводородов");
			calcModeSelector.addItem("по всем углеводородам");
			// Maps the selected index onto two model flags. BY_METAN sets byMetan, BY_ALLCH sets
			// byAllCH, and BY_GROUP (index 1) leaves both false. The item order above must match
			// these constants.
			calcModeSelector.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					getFakelBurn().setByAllCH(
							calcModeSelector.getSelectedIndex() == BY_ALLCH);
					getFakelBurn().setByMetan(
							calcModeSelector.getSelectedIndex() == BY_METAN);
					getFakelBurn().setDirty();
				}
			});
		}
		return calcModeSelector;
	}

	private JPanel getGasParamsPanel()
	{
		if (gasParamsPanel == null)
		{
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]
			{ 150, 60 };
			gasParamsPanel = new JPanel(layout);
			gasParamsPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Расход газа"));
			// Row counter, advanced before each label/field pair.
			int y = 0;

			GridBagConstraints constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			gasParamsPanel.add(new JLabel("Плотность газа, кг/м3"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			constr.gridy = y;

			densiteField = new NumericField(6, 3);
			densiteField.addKeyListener(getKeyFieldListener());

			gasParamsPanel.add(densiteField, constr);

			y++;
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = y;
			gasParamsPanel.add(new JLabel("<html>Объем добытого ПНГ, тыс.м3</html>"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = y;
			constr.gridx = 1;
			// This is the instance that getExtractField later returns, because it is no longer
			// null at that point.
			extractField = new NumericField(12, 3);
			extractField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(extractField, constr);

			y++;
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = y;
			gasParamsPanel.add(new JLabel(
					"<html>Объем сожженного ПНГ<br>(объемный расход газа), тыс.м3</html>"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = y;
			constr.gridx = 1;
			amountField = new NumericField(12, 3);
			amountField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(amountField, constr);

			y++;
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = y;
			gasParamsPanel.add(new JLabel(
					"Объемный расход газа, м3/c"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = y;
			constr.gridx = 1;
			// Six decimal places match the rounding used when volumetric flow is derived from
			// speed or hours.
			amountSecField = new NumericField(12, 6);
			amountSecField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(amountSecField, constr);
			
			y++;
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.gridy = y;
			gasParamsPanel.add(new JLabel(
					"Скорость, м/c"), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 4);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = y;
			constr.gridx = 1;
			rateField = new NumericField(9, 5);
			rateField.addKeyListener(getKeyFieldListener());
			gasParamsPanel.add(rateField, constr);
		}
		return gasParamsPanel;
	}

	protected JPanel createVolumePanel()
	{
		// The columns alternate label and field, ending in a weighted filler column (gridx 6) and
		// a weighted filler row (gridy 1) that keep the controls in the top-left.
		if (useVolumePanel && volumePanel == null)
		{
			GridBagLayout newlayout = new GridBagLayout();
			volumePanel = new JPanel(newlayout);

			newlayout.columnWidths = new int[]
			{ 100, 80, 100, 80, 100, 80, 1 };

			GridBagConstraints constr;
			JLabel label;

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			label = new JLabel("<html>Добыто ПНГ, тыс.м<sup>3</sup></html>");
			label.setFont(getFont());
			volumePanel.add(label, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 8);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			// Reuses extractField from getGasParamsPanel, since getCalcParamPanel builds that
			// panel first. burnField, by contrast, is created on demand here.
			volumePanel.add(getExtractField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			constr.gridx = 2;
			label = new JLabel(
					"<html>Сожжено ПНГ, тыс.м<sup>3</sup></html>");
			label.setFont(getFont());
			volumePanel.add(label, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 8);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 3;
			volumePanel.add(getBurnField(), constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(4, 4, 2, 4);
			constr.gridx = 4;
			label = new JLabel(
					"<html>Льготный объем ПНГ, тыс.м<sup>3</sup></html>");
			label.setFont(getFont());
			volumePanel.add(label, constr);

			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 4, 2, 8);
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 5;
			volumePanel.add(getLgotaField(), constr);

			constr = new GridBagConstraints();
			constr.gridx = 6;
			constr.weightx = 1.0;
			volumePanel.add(new JLabel(""), constr);

			constr = new GridBagConstraints();
			constr.gridy = 1;
			constr.weighty = 1.0;
			volumePanel.add(new JLabel(""), constr);

		}

		return volumePanel;
	}

	protected JTextField getExtractField()
	{
		if (extractField == null)
		{
			extractField = new NumericField(10, 3);
			extractField.addKeyListener(getKeyFieldListener());
			extractField.setToolTipText("Добыто попутного нефтяного газа за период");
		}
		return extractField;
	}

	protected JTextField getBurnField()
	{
		if (burnField == null)
		{
			burnField = new NumericField(10, 3);
			burnField.addKeyListener(getKeyFieldListener());
			burnField.setToolTipText("Сожжено попутного нефтяного газа за период");
		}
		return burnField;
	}

	protected JTextField getLgotaField()
	{
		if (lgotaField == null)
		{
			lgotaField = new NumericField(10, 3);
			lgotaField.addKeyListener(getKeyFieldListener());
			lgotaField.setToolTipText("Льготный объем газа за период");
		}
		return lgotaField;
	}

	/**
	 * One listener instance is shared by every numeric field and picks its branch by comparing the
	 * event source by identity. It runs on key release, so the field already holds the typed text.
	 * Each branch writes to the model and marks it dirty only when the value actually changed.
	 */
	protected KeyListener getKeyFieldListener()
	{
		if (keyFieldListener == null)
		{
			keyFieldListener = new KeyListener()
			{
				@Override
				public void keyTyped(KeyEvent e)
				{
				}

				@Override
				public void keyReleased(KeyEvent e)
				{
					// Only JTextField components are registered with this listener, so the cast
					// holds.
					JTextField field = (JTextField) e.getSource();
					if (field == airHumField)
					{
						double old = getFakelBurn().getAirHum();
						double value = airHumField.getValue();
						if (old != value)
						{
							getFakelBurn().setAirHum(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == airHumRelField)
					{
						double old = getFakelBurn().getAirRelHum();
						double value = airHumRelField.getValue();
						if (old != value)
						{
							getFakelBurn().setAirRelHum(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == airParcPressField)
					{
						double old = getFakelBurn().getAirParcPress();
						double value = airParcPressField.getValue();
						if (old != value)
						{
							getFakelBurn().setAirParcPress(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == airPressField)
					{
						// Pressure is an integer in the model, so it is compared and stored as an
						// int.
						int old = getFakelBurn().getAirPress();
						int value = airPressField.getIntValue();
						if (old != value)
						{
							getFakelBurn().setAirPress(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == airTempField)
					{
						double old = getFakelBurn().getAirTemp();
						double value = airTempField.getValue();
						if (old != value)
						{
							getFakelBurn().setAirTemp(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == densiteField)
					{
						double old = getFakelBurn().getDensity();
						double value = densiteField.getValue();
						if (old != value)
						{
							getFakelBurn().setDensity(value);
							getFakelBurn().setDirty();
						}
					}
					else if (field == rateField)
					{
						// Speed drives flow. Volumetric flow = 0.785·v·d², rounded to 6 places;
						// for example, v = 2 m/s and d = 0.5 m give 0.785·2·0.25 = 0.3925 m3/s.
						// Only the flow field is refreshed here, not the speed field, so the speed
						// the user is typing is left alone.
						double old = getFakelBurn().getRate();
						double value = rateField.getValue();
						if (old != value)
						{
							getFakelBurn().setRate(value);
							getFakelBurn().setDirty();
							// расход через сечение: 0.785 = pi / 4
							double amountSec = Utilities.round(0.785 * value
									* getFakelBurn().getDiameter()
									* getFakelBurn().getDiameter(), 6);
							getFakelBurn().setAmountSec(amountSec);
							setAmountSecField();
						}
					}
					else if (field == amountField)
					{
						// amountField and burnField both edit the same model amount. Flow is
						// recomputed before speed because calcRate reads the amountSec that
						// calcAmountSec has just stored.
						double old = getFakelBurn().getAmount();
						double value = amountField.getValue();
						if (old != value)
						{
							getFakelBurn().setAmount(value);
							getFakelBurn().setDirty();
							calcAmountSec();
							calcRate();
						}
					}
					else if (field == amountSecField)
					{
						// A typed flow overrides the derived one, and then only the speed is
						// recomputed from it.
						double old = getFakelBurn().getAmountSec();
						double value = amountSecField.getValue();
						if (old != value)
						{
							getFakelBurn().setAmountSec(value);
							getFakelBurn().setDirty();
							calcRate();
						}
					}
					else if (field == extractField)
					{
						double old = getFakelBurn().getExtract();
						double value = extractField.getValue();
						if (old != value)
						{
							getFakelBurn().setExtract(value);
							getFakelBurn().setDirty();
							calcRate();
						}
					}
					else if (field == burnField)
					{
						double old = getFakelBurn().getAmount();
						double value = burnField.getValue();
						if (old != value)
						{
							getFakelBurn().setAmount(value);
							getFakelBurn().setDirty();
							calcAmountSec();
							calcRate();
						}
					}
					else if (field == lgotaField)
					{
						double old = getFakelBurn().getLgota();
						double value = lgotaField.getValue();
						if (old != value)
						{
							getFakelBurn().setLgota(value);
							getFakelBurn().setDirty();
							calcRate();
						}
					}
				}
				
				@Override
				public void keyPressed(KeyEvent e)
				{
				}
			};
		}
		return keyFieldListener;
	}

	/**
	 * Sets the flare diameter and then recomputes flow and speed in that order, because speed
	 * depends on flow.
	 */
	void calcRate(Double diameter)
	{
		getFakelBurn().setDiameter(diameter);
		calcAmountSec();
		calcRate();
	}

	/**
	 * Converts a volume in thousand m3 over a number of hours into m3/s: amount·1000/(hours·3600)
	 * = amount/(hours·3.6). For example, 36 thousand m3 over 10 hours gives 36/36 = 1 m3/s. When
	 * there is no source, or its hours are not positive, the flow is set to 0 instead of dividing.
	 */
	protected void calcAmountSec()
	{
		double amountSec = 0;
		if (getSource() != null && getSource().getHours() > 0)
		{
			amountSec = Utilities.round(getSourceAmount()
					/ (getSource().getHours() * 3.6), 6);
		}
		getFakelBurn().setAmountSec(amountSec);
		setAmountSecField();
	}

	private void setAmountSecField()
	{
		amountSecField.setValue(getFakelBurn().getAmountSec());
	}

	/**
	 * The amount used for the flow conversion; it is the burned volume held in the model.
	 */
	protected double getSourceAmount()
	{
		return getFakelBurn().getAmount();
	}

	/**
	 * Speed = 4·Q/(π·d²), rounded to 5 places. For example, Q = 0.785 m3/s and d = 1 m give
	 * 3.14/3.14159 ≈ 0.99949 m/s. If the diameter is 0 or less, the speed is set to 0, which
	 * avoids division by zero.
	 */
	void calcRate()
	{
		double rate = 0;
		if (getFakelBurn().getDiameter() > 0)
		{
			rate = Utilities
					.round(4
							* getFakelBurn().getAmountSec()
							/ (Math.PI * getFakelBurn().getDiameter() * getFakelBurn()
									.getDiameter()), 5);
		}
		getFakelBurn().setRate(rate);
		setRateField();
	}

	private void setRateField()
	{
		rateField.setValue(getFakelBurn().getRate());
	}

	/**
	 * The table edits per-gas volume percentages. The read-only field below shows the hydrocarbon
	 * percentage reported by the model, and the table model refreshes it after each edit.
	 */
	private Component createPngPanel()
	{
		JPanel pngPanel = new JPanel(new BorderLayout());
		pngPanel.setPreferredSize(new Dimension(300, 100));
		pngPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				"Состав сжигаемого ПНГ, % об."));
		pngPanel.add(new JScrollPane(getPngTable()), BorderLayout.CENTER);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("Процентный объем углеводородов"));
		panel.add(getCField());

		pngPanel.add(panel, BorderLayout.SOUTH);
		return pngPanel;
	}

	private JTextField getCField()
	{
		if (cField == null)
		{
			cField = new JTextField(6);
			cField.setEditable(false);
		}
		return cField;
	}

	/**
	 * Column selection is enabled so that single cells of the percentage column can be picked.
	 */
	public JTable getPngTable()
	{
		if (pngTable == null)

		{
			pngTable = new JTableExt(getPngTableModel());
			pngTable.setColumnWidths(new int[]
			{ 120, -1 });
			pngTable.setColumnSelectionAllowed(true);
		}
		return pngTable;
	}

	private TableModel getPngTableModel()
	{
		if (pngTableModel == null)
		{
			pngTableModel = new PngTableModel();
		}
		return pngTableModel;
	}

	protected URL getHelpUrl()
	{
		return getClass().getResource("fakel.htm");
	}

	/**
	 * Shows the stored calculation; a new one takes its gas list (all shares 0) from the book of
	 * flare gases.
	 */
	@Override
	protected void updateFields()
	{
		// Nothing is shown until a calculation is attached. A failed gas-list load is reported but
		// does not stop the remaining fields from being filled.
		if (getFakelBurn() == null)
			return;
		try
		{
			if (getFakelBurn().getPngList() == null)
				getFakelBurn().setPngList(new SprGasDAO().getList());
		}
		catch (DaoException e)
		{
			showError(e);
		}
		densiteField.setValue(getFakelBurn().getDensity());
		extractField.setValue(getFakelBurn().getExtract());
		amountField.setValue(getFakelBurn().getAmount());
		// Both the flow block and the volume block show the same model amount.
		burnField.setValue(getFakelBurn().getAmount());
		lgotaField.setValue(getFakelBurn().getLgota());
		amountSecField.setValue(getFakelBurn().getAmountSec());
		rateField.setValue(getFakelBurn().getRate());
		airTempField.setValue(getFakelBurn().getAirTemp());
		airPressField.setValue(getFakelBurn().getAirPress());
		airHumRelField.setValue(getFakelBurn().getAirRelHum());
		airHumField.setValue(getFakelBurn().getAirHum());
		airParcPressField.setValue(getFakelBurn().getAirParcPress());
		// This reverses the mapping in the selector's listener. byMetan takes priority, and when
		// neither flag is set the mode is BY_GROUP.
		getCalcModeSelector().setSelectedIndex(getFakelBurn().isByMetan() ? BY_METAN
				: getFakelBurn().isByAllCH() ? BY_ALLCH : BY_GROUP);
		getCField().setText(String.valueOf(getFakelBurn().getCPercent()));
		// The table model reads the list straight from FakelBurn and fires no change events, so
		// the table is revalidated and repainted by hand.
		getPngTable().revalidate();
		getPngTable().repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the action command. The print and detail buttons share one print action,
		// and any other command goes to the superclass.
		if ("calcPolls".equals(e.getActionCommand()))
			calc();
		else if ("printCalc".equals(e.getActionCommand()) || "detailCalc".equals(e.getActionCommand()))
			getPrintAction().actionPerformed(e);
		else if ("showMethodics".equals(e.getActionCommand()))
			showHelp();
		else
			super.actionPerformed(e);
	}

	protected void print()
	{
		try
		{
			// Runs the calculation first so the report shows current figures, then adds the
			// composition list as the "png" data set next to the common data sets.
			calc();
			Collection<ReportDataSet> dataSetList = createDataSetList();
			dataSetList.add(new IterableDataSet("png", getFakelBurn().getPngList()));
			showReport(getClass().getResource("/weldalin/ecosafe/air/methodics/png/fakelBurn/fakelBurn.jdbr"),
					dataSetList, vars, true);
		}
		catch (LoadReportException e)
		{
			showError(e);
		}
	}

	/**
	 * A three-column view (name, formula, volume %) over the FakelBurn gas list. Only the volume
	 * column can be edited, and only while the panel is editable.
	 */
	private class PngTableModel extends AbstractSortedModel<GasItem>
	{
		private static final long	serialVersionUID	= 1L;
		private static final int	COLUMN_AMOUNT		= 2;

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// With no list, every cell reads as empty instead of failing.
			GasItem item = getList() != null ? getList().get(rowIndex) : null;
			if (item == null)
				return null;
			switch (columnIndex)
			{
				case 0:
				{
					return item.getName();
				}

				case 1:
				{
					return item.getFormul();
				}

				case COLUMN_AMOUNT:
				{
					// Zero or negative shares are shown as a blank cell, not 0.
					return item.getAmount() > 0 ? item.getAmount() : null;
				}
			}
			return null;
		}

		public List<GasItem> getList()
		{
			return getFakelBurn().getPngList();
		}

		@Override
		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0:
				{
					return "Вещество";
				}

				case 1:
				{
					return "Формула";
				}

				case COLUMN_AMOUNT:
				{
					return "Объем, %";
				}
			}
			return null;
		}

		@Override
		public Class< ? > getColumnClass(int columnIndex)
		{
			if (columnIndex == COLUMN_AMOUNT)
			{
				return Double.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			if (FakelPanel.this.isEditable() && columnIndex == COLUMN_AMOUNT)
				return true;
			return false;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			// Rows must be PngItem instances, because that is the type that accepts a new amount
			// here.
			PngItem item = (PngItem) getList().get(rowIndex);
			if (columnIndex == COLUMN_AMOUNT)
			{
				// A cleared cell stores 0. The column class is Double, so the editor supplies a
				// Double.
				item.setAmount(aValue != null ? (Double) aValue : 0);
				double all = getFakelBurn().getGasPercent();
				// суммарный объем не может превышать 100%: урезаем введенное значение
				if (all > 100)
				{
					double amount = Math.max(0, item.getAmount()
							- (all - 100));
					item.setAmount(amount);
					
					showError("Общий объем не может превышать 100%");
				}
				getCField().setText(String.valueOf(getFakelBurn().getCPercent()));
				getFakelBurn().setDirty();

				// Density follows from the new composition. It is rounded to the model's precision
				// and written back to the density field, so that field matches the model without a
				// key event.
				getFakelBurn().setDensity(
						Utilities.round(getFakelBurn().getPngDensity(),
								getFakelBurn().getPrecision()));
				densiteField.setText(String.valueOf(getFakelBurn().getDensity()));
			}
		}

	}
}
