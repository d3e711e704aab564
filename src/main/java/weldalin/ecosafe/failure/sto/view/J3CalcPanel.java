/*
 * Builds the Swing panel for a J3Calc. The top grid edits the inputs: adiabatic index, pipe
 * pressure, gas density, inner radius, ruptured length and ground type. The centre shows a
 * JFreeChart of overpressure against distance, beside read-only fields for gas mass, energy and
 * TNT equivalent. An accepted input change goes into the J3Calc, then recalc runs calc(), redraws
 * the chart, rewrites the result fields and calls setDirty. printReport hands the same calc object
 * and an image of the current chart to a JDBReport template.
 */
package weldalin.ecosafe.failure.sto.view;

import weldalin.common.DirtyEvent;
import weldalin.common.DirtyListener;
import weldalin.common.INatureUser;
import weldalin.common.TaskShell;
import weldalin.ecosafe.failure.sto.Ground;
import weldalin.ecosafe.failure.sto.J3Calc;
import weldalin.ecosafe.failure.view.CalcPanel;
import weldalin.jdbreport.JDBReport;

import and.swing.NumericField;
import and.swing.TextField;
import and.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jdbreport.model.io.LoadReportException;
import jdbreport.source.ObjectDataSet;
import jdbreport.source.ReportDataSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class J3CalcPanel extends CalcPanel implements ActionListener, DirtyListener {

	private static final long serialVersionUID = 1L;

	private JPanel dataPanel;

	private NumericField p0Field;

	private NumericField r0Field;

	private NumericField kField;

	private NumericField lengthField;

	private JPanel resultPanel;

	private JFreeChart chart;

	private JTextField weightField;

	private JTextField eField;

	private JTextField tntField;

	private TaskShell taskShell;

	private Font chartFont = new java.awt.Font("Times New Roman", Font.BOLD, 14);

	private Font tickFont = new java.awt.Font("Times New Roman", Font.PLAIN, 12);

	private NumericField densField;

	private JComboBox groundField;

	public J3CalcPanel(J3Calc calc, INatureUser nu, boolean editable,
			TaskShell taskShell) {
		super(calc, editable);
		setNatureUser(nu);
		this.taskShell = taskShell;
		initialize();
	}

	/**
	 * Order matters. getResultPanel creates chart, weightField, eField and tntField, which
	 * updateFields reaches through updateCalcFields, so the result panel must exist before
	 * updateFields runs. calc() runs first so the fields and chart show results for the current
	 * inputs.
	 */
	private void initialize() {
		this.setSize(800, 600);
		this.setLayout(new BorderLayout());
		this.add(getDataPanel(), BorderLayout.NORTH);
		this.add(getResultPanel(), BorderLayout.CENTER);
		getCalc().calc();
		updateFields();
	}

	private JPanel getResultPanel() {
		if (resultPanel == null) {
			resultPanel = new JPanel(new BorderLayout());
			resultPanel.add(createTChartPanel(), BorderLayout.CENTER);
			JScrollPane scrollPane = new JScrollPane(createResultDataPanel());
			// With the horizontal bar removed, the result labels scroll only vertically.
			scrollPane.setHorizontalScrollBar(null);
			resultPanel.add(scrollPane, BorderLayout.EAST);
		}
		return resultPanel;
	}

	private JPanel createResultDataPanel() {
		GridBagLayout layout = new GridBagLayout();
		// Column 0 holds the wrapped HTML labels at 300 pixels and column 1 the read-only values
		// at 80 pixels.
		layout.columnWidths = new int[] { 300, 80 };
		JPanel panel = new JPanel(layout);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 20));

		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(2, 2, 2, 2);
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.fill = GridBagConstraints.HORIZONTAL;

		panel
				.add(
						new JLabel(
								"<html>Масса газа МГ, кг,<br>участвующего в образовании первичной ударной волны</html>"),
						constr);
		constr.gridx = 1;
		weightField = createCalcField();
		panel.add(weightField, constr);

		constr.gridy = 1;
		constr.gridx = 0;
		panel
				.add(
						new JLabel(
								"<html>Энергия газа Ег, МДж,<br>заключенного в участке трубопровода длиной Lразр</html>"),
						constr);
		constr.gridx = 1;
		eField = createCalcField();
		panel.add(eField, constr);

		constr.gridy = 2;
		constr.gridx = 0;
		panel
				.add(
						new JLabel(
								"<html>Тротиловый эквивалент, кг,<br>газа, участвующего в образовании волны сжатия</html>"),
						constr);
		constr.gridx = 1;
		tntField = createCalcField();
		panel.add(tntField, constr);

		// growable
		constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		// The empty label in row 3 takes all spare weight, so the three result rows stay packed at
		// the top-left instead of spreading over the panel.
		constr.gridy = 3;
		constr.gridwidth = 3;
		constr.weightx = 0.1;
		constr.weighty = 0.1;
		panel.add(new JLabel(), constr);

		return panel;
	}

	private JPanel getDataPanel() {
		if (dataPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[] { 300, 80 };
			dataPanel = new JPanel(layout);

			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;

			dataPanel.add(new JLabel("Показатель адиабаты"), constr);
			// Each cell gets a fresh GridBagConstraints, so gridx, gridy or gridwidth set for one
			// cell never carries into the next. Labels sit in column 0 anchored WEST, and inputs
			// sit in column 1.
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridx = 1;
			dataPanel.add(getKField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			dataPanel
					.add(
							new JLabel(
									"Давление газа в трубе МГ, Па"),
							constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 1;
			constr.gridx = 1;
			dataPanel.add(getP0Field(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			dataPanel
					.add(
							new JLabel(
									"Плотность газа в трубе перед аварией кг/м3"),
							constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 2;
			constr.gridx = 1;
			dataPanel.add(getDensField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 3;
			dataPanel.add(new JLabel("Внутренний радиус трубы, м"),
					constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 3;
			constr.gridx = 1;
			dataPanel.add(getR0Field(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 4;
			dataPanel
					.add(
							new JLabel(
									"Длина разрушенной части газопровода, м"),
							constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 4;
			constr.gridx = 1;
			dataPanel.add(getLengthField(), constr);

			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 5;
			dataPanel.add(new JLabel("Грунт"), constr);
			constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.gridy = 5;
			constr.gridx = 1;
			// A width of two columns lets the combo extend past the 80-pixel input column.
			constr.gridwidth = 2;
			dataPanel.add(getGroundField(), constr);

			// Top aligned
			constr = new GridBagConstraints();
			constr.anchor = GridBagConstraints.NORTHWEST;
			constr.insets = new Insets(2, 2, 2, 2);
			constr.gridy = 6;
			constr.gridwidth = 4;
			constr.weightx = 0.1;
			constr.weighty = 0.1;
			dataPanel.add(new JLabel(), constr);
		}
		return dataPanel;
	}

	private JComboBox getGroundField() {
		if (groundField == null) {
			// The items are the Ground enum constants. The "ground" action command lets
			// actionPerformed recognise this combo's events.
			groundField = new JComboBox<>(Ground.values());
			groundField.setActionCommand("ground");
			groundField.addActionListener(this);
		}
		return groundField;
	}

	/**
	 * These fields are display-only and are filled by updateCalcFields after each recalc.
	 */
	private JTextField createCalcField() {
		JTextField field = new TextField();
		field.setEditable(false);
		return field;
	}

	/**
	 * Finds the edited component by identity among the five input fields and writes the parsed
	 * number through the matching J3Calc setter. Text that Double.parseDouble rejects, including
	 * an empty field, counts as 0.0. A recalc runs only when the value differs from the stored
	 * one. With a stored length of 12.0, typing "12" changes nothing, while clearing the field
	 * sets the length to 0.0 and recalculates. Any other component is ignored.
	 */
	protected void changeField(JTextComponent source) {
		String s = source.getText();
		J3Calc calc = getCalc();
		if (source == p0Field) {
			double old = calc.getP0();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {
			}
			if (old != newValue) {
				calc.setP0(newValue);
				recalc();
			}
		} else if (source == r0Field) {
			double old = calc.getR0();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {
			}
			if (old != newValue) {
				calc.setR0(newValue);
				recalc();
			}
		} else if (source == kField) {
			double old = calc.getK();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {
			}
			if (old != newValue) {
				calc.setK(newValue);
				recalc();
			}
		} else if (source == lengthField) {
			double old = calc.getLength();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {
			}
			if (old != newValue) {
				calc.setLength(newValue);
				recalc();
			}
		} else if (source == densField) {
			double old = calc.getDens();
			double newValue = 0.0;
			try {
				newValue = Double.parseDouble(s);
			} catch (Exception e) {
			}
			if (old != newValue) {
				calc.setDens(newValue);
				recalc();
			}
		}
	}

	/**
	 * This is the common step for edited fields, the ground combo and dirty events: recompute,
	 * refresh the chart and result fields, then flag the panel as modified.
	 */
	private void recalc() {
		getCalc().calc();
		updateCalcFields();
		setDirty();
	}

	private NumericField getP0Field() {
		if (p0Field == null) {
			p0Field = createNumericField(10, 0);
		}
		return p0Field;
	}

	private NumericField getDensField() {
		if (densField == null) {
			densField = createNumericField(5, 1);
		}
		return densField;
	}

	private NumericField getR0Field() {
		if (r0Field == null) {
			r0Field = createNumericField(6, 3);
		}
		return r0Field;
	}

	private NumericField getKField() {
		if (kField == null) {
			kField = createNumericField(4, 2);
		}
		return kField;
	}

	private NumericField getLengthField() {
		if (lengthField == null) {
			lengthField = createNumericField(5, 1);
		}
		return lengthField;
	}

	@Override
	public J3Calc getCalc() {
		return (J3Calc) super.getCalc();
	}

	/**
	 * Copies every input from the calc into its editor, then refreshes the results. Only the
	 * pressure goes through Utilities.round, with 1 as the second argument.
	 */
	protected void updateFields() {
		getP0Field().setValue(Utilities.round(getCalc().getP0(), 1));
		getR0Field().setValue(getCalc().getR0());
		getKField().setValue(getCalc().getK());
		getLengthField().setValue(getCalc().getLength());
		getDensField().setValue(getCalc().getDens());
		// Setting a JComboBox selection fires its action event. So this line also runs
		// actionPerformed, which stores the ground back into the calc and calls recalc.
		getGroundField().setSelectedItem(getCalc().getGround());
		updateCalcFields();
	}

	protected void updateCalcFields() {
		J3Calc calc = getCalc();
		updateChart();
		// The energy is divided by 1e6 to show it in the МДж unit named by its label. The gas mass
		// uses the one-argument round, and the TNT mass is rounded with argument 2.
		eField.setText(String.valueOf(Utilities.round(getCalc().getEr() / 1e6, 3)));
		weightField.setText(String.valueOf(Utilities.round(getCalc().getGasWeight())));
		tntField.setText(String.valueOf(Utilities.round(calc.getMtnt(), 2)));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the ground combo sends the "ground" command. Its selected Ground is stored in the
		// calc before the results are recomputed.
		if ("ground".equals(e.getActionCommand())) {
			getCalc().setGround((Ground)groundField.getSelectedItem());
			recalc();
		}
	}

	/**
	 * A new dataset is swapped in instead of editing the old series, so the plot redraws from the
	 * calc's current points. The chart object itself is kept, and printReport renders its image
	 * from it.
	 */
	private void updateChart() {
		chart.getXYPlot().setDataset(createDataset());
	}

	private JPanel createTChartPanel() {
		XYSeriesCollection dataset;
		dataset = createDataset();
		chart = createLineChart(dataset);
		ChartPanel chartPanel = new ChartPanel(chart, false);
		// The preferred size sets the chart's starting area inside the centre of the result panel.
		chartPanel.setPreferredSize(new Dimension(500, 270));
		return chartPanel;
	}

	/**
	 * Legend and tooltips are on and URLs are off. Because a legend is created, getLegend below
	 * does not return null. Both axes use chartFont for their labels and tickFont for tick
	 * numbers.
	 */
	private JFreeChart createLineChart(XYSeriesCollection dataset) {
		JFreeChart chart = ChartFactory.createXYLineChart(
				"Изменение избыточного давления ВУВ от "
						+ "расстояния от места аварии", "Расстояние от места аварии, м",
				"Избыточное давление, МПа", dataset, PlotOrientation.VERTICAL,
				true, true, false);
		chart.setBackgroundPaint(Color.white);

		XYPlot xyPlot = chart.getXYPlot();
		xyPlot.setBackgroundPaint(Color.lightGray);
		xyPlot.setDomainGridlinePaint(Color.white);
		xyPlot.setDomainGridlinesVisible(true);
		xyPlot.setRangeGridlinePaint(Color.white);

		NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
		// Despite its name, rangeAxis2 is the domain axis, the distance in metres. Integer tick
		// units keep its ticks on whole numbers.
		NumberAxis rangeAxis2 = (NumberAxis) xyPlot.getDomainAxis();

		rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		chart.getTitle().setFont(chartFont);
		rangeAxis.setLabelFont(chartFont);
		rangeAxis.setTickLabelFont(tickFont);
		rangeAxis2.setLabelFont(chartFont);
		rangeAxis2.setTickLabelFont(tickFont);
		chart.getLegend().setItemFont(tickFont);
		return chart;
	}

	/**
	 * Builds a single series keyed by the pressure converted from Pa to MPa: 7500000 / 1e6 = 7.5,
	 * giving a key like "7.5 МПа". Each calc point is added as x = distance and y = overpressure.
	 * The one-argument XYSeries constructor keeps points sorted by x.
	 */
	@SuppressWarnings("deprecation")
	private XYSeriesCollection createDataset() {
		J3Calc calc = getCalc();
		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries s1 = new XYSeries(Utilities.round(calc.getP0() / 1e6, 1) + " МПа");
		for (Point2D d : calc.getPoints()) {
			s1.add(d.getX(), d.getY());
		}
		dataset.addSeries(s1);
		return dataset;
	}

	/**
	 * The wait cursor is reset in finally, so it returns to normal even when loading the report
	 * throws LoadReportException. The report receives the calc as data set "calc" plus two
	 * variables: userName and chart1, a 580 by 300 image of the current chart.
	 */
	public void printReport() throws LoadReportException {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			J3Calc calc = getCalc();
			Collection<ReportDataSet> dataSetList = new ArrayList<>();

			URL url = getClass().getResource(
					"/weldalin/ecosafe/failure/sto/templates/sto_j3.jdbr");
			dataSetList.add(new ObjectDataSet("calc", calc));

			HashMap<Object, Object> vars = new HashMap<>();
			vars.put("userName", getNatureUser().getName());
			BufferedImage image1 = chart.createBufferedImage(580, 300);
			vars.put("chart1", image1);
			
			// A Frame ancestor gets a non-modal report. Any other window, or no window at all
			// since null fails instanceof, gets a modal report with w as owner.
			Window w = SwingUtilities.getWindowAncestor(this);
			if (w instanceof Frame) {
				JDBReport.showReport(taskShell, url, dataSetList, vars, true);
			} else {
				JDBReport.showModalReport(taskShell, w, url, dataSetList, vars, true);
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Any dirty notification triggers a full recalc, the same as an edited input.
	 */
	public void changeDirty(DirtyEvent e) {
		recalc();
	}

}
