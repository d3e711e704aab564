/*
 * Shows the inventory's yearly emissions grouped by emission source name, as a 3D bar or pie
 * chart, a sortable table and a printable report. getPollList builds and caches one
 * ColorSourcePollutant per distinct source name. Each chart builder clears that cache first, so
 * the list follows the current isPie choice, and then stores the chart's paints in the list
 * entries. The table model and the report read the same cached list, so table rows carry chart
 * colors only after a chart pane has been built.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.EmissionSource;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.jdbreport.view.ReportEditor;

import and.swing.AbstractSortedModel;
import and.swing.JSortedTable;
import and.util.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import jdbreport.design.model.TemplateBook;
import jdbreport.helper.ColorValue;
import jdbreport.helper.ImageValue;
import jdbreport.model.ReportBook;
import jdbreport.model.io.LoadReportException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PieLabelLinkStyle;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class DiagramSourcePanel extends DiagramPanel {
	private static final String CHART_TITLE = "Выброс загрязняющих веществ в атмосферу (по источникам выброса), т/г";

	private static final long serialVersionUID = 1L;

	/**
	 * Cached rows; null means the next getPollList call rebuilds them, which both dataset builders
	 * force.
	 */
	private List<ColorSourcePollutant> list;
	private JTable table;
	private TableModel tableModel;

	public DiagramSourcePanel(TaskView taskView, Inventory inventory) {
		super(taskView, inventory);
	}

	/**
	 * Builds the rows once and returns the cached list until something sets the field back to
	 * null.
	 */
	protected List<ColorSourcePollutant> getPollList() {
		if (list == null) {
			list = new ArrayList<ColorSourcePollutant>();
			// Keyed by source name, so sources sharing a name merge into one row and rows come out
			// sorted by name.
			Map<String, ColorSourcePollutant> map = new TreeMap<String, ColorSourcePollutant>();
			for (EmissionSource es : inventory.getSources()) {
				ColorSourcePollutant csp = map.get(es.getName());
				if (csp == null) {
					csp = new ColorSourcePollutant(es.getName());
					map.put(es.getName(), csp);
				}
				// A source's yearly emission is the sum of getEmissionY over its pollutants; only
				// sources with a positive sum add to the row and to its count.
				double sum = 0;
				for (PollutantES poll : es.getPollutants()) {
					sum += poll.getEmissionY();
				}
				if (sum > 0) {
					csp.setEmission(csp.getEmission() + sum);
					csp.count++;
				}
			}

			// Names whose total stayed at zero get no row.
			for (ColorSourcePollutant csp : map.values()) {
				if (csp.getEmission() > 0)
					list.add(csp);
			}

			if (isPie()) {
				double sum = 0;
				for (ColorSourcePollutant csp : list) {
					sum += csp.getEmission();
				}
				// sources with no more than 5% of the total are grouped together
				double min = sum / 100 * 5;
				ColorSourcePollutant other = new ColorSourcePollutant("Прочие");
				// Walking from the end keeps the remaining indices valid while removing. The
				// threshold uses the total taken before grouping. Example: rows of 60, 35, 3 and 2
				// give a sum of 100 and a min of 5, so the rows with 3 and 2 move into one row
				// with emission 5, and their counts are added together.
				for (int i = list.size() - 1; i >= 0; i--) {
					ColorSourcePollutant csp = list.get(i);
					if (csp.getEmission() <= min) {
						list.remove(i);
						other.setEmission(other.getEmission() + csp.getEmission());
						other.count += csp.count;
					}
				}
				// The grouped row is appended last, and only if at least one row was moved into
				// it.
				if (other.emission > 0)
					list.add(other);
			}
		}
		return list;
	}

	@Override
	public String getTitle() {
		return "Выбросы загрязняющих веществ (по источникам выбросов)";
	}

	protected Component getChartBarPane() {
		if (chartPanel == null) {
			// Legend off, tooltips on, URLs off.
			CategoryDataset dataset = createDataset();
			chart = ChartFactory.createBarChart3D(CHART_TITLE, "Источники выброса", "Выброс, т/г", dataset,
					PlotOrientation.VERTICAL, false, true, false);
			chart.setBackgroundPaint(Color.white);

			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDomainGridlinePaint(Color.white);
			plot.setDomainGridlinesVisible(true);
			plot.setRangeGridlinePaint(Color.white);

			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			CategoryAxis domainAxis = plot.getDomainAxis();
			rangeAxis.setLabelFont(chartFont);
			rangeAxis.setTickLabelFont(tickFont);
			domainAxis.setLabelFont(chartFont);
			chart.getTitle().setFont(chartFont);

			BarRenderer renderer = (BarRenderer) plot.getRenderer();
			DrawingSupplier supplier = renderer.getDrawingSupplier();
			// Series index i matches list position because createDataset adds each row as its own
			// series, in list order, under one category. A paint is copied into the row only when
			// the renderer had none for that series; with no supplier, color stays null.
			for (int i = 0; i < getPollList().size(); i++) {
				Paint seriesPaint = renderer.getSeriesPaint(i);
				if (seriesPaint == null) {
					if (supplier != null) {
						seriesPaint = supplier.getNextPaint();
						renderer.setSeriesPaint(i, seriesPaint, false);
					}
					getPollList().get(i).color = seriesPaint;
				}
			}

			chartPanel = new ChartPanel(chart, false);
		}
		return chartPanel;
	}

	private CategoryDataset createDataset() {
		// Forces a rebuild so the bar chart uses the ungrouped list when isPie is false.
		list = null;
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// A single blank category puts every source into one bar group, one series per source.
		String category = " ";
		for (ColorSourcePollutant cp : getPollList()) {
			dataset.addValue(cp.getEmission(), cp.toString(), category);
		}
		return dataset;
	}

	protected Component getChartPiePane() {
		if (chartPanel == null) {
			PieDataset pieDataset = createPieDataset();
			chart = ChartFactory.createPieChart3D(CHART_TITLE, pieDataset, false, true, false);
			chart.setBackgroundPaint(Color.white);
			PiePlot3D plot = (PiePlot3D) chart.getPlot();
			plot.setBackgroundPaint(Color.lightGray);
			plot.setDarkerSides(true);
			plot.setCircular(false);
			plot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);

			DrawingSupplier supplier = plot.getDrawingSupplier();
			// Sections are keyed by row name, the same key createPieDataset uses.
			for (ColorSourcePollutant cp : getPollList()) {
				Paint seriesPaint = plot.getSectionPaint(cp.toString());
				if (seriesPaint == null) {
					if (supplier != null) {
						seriesPaint = supplier.getNextPaint();
						plot.setSectionPaint(cp.toString(), seriesPaint);
					}
					cp.color = seriesPaint;
				}
			}

			chart.getTitle().setFont(chartFont);
			plot.setLabelFont(tickFont);
			chartPanel = new ChartPanel(chart, false);
		}
		return chartPanel;
	}

	private PieDataset createPieDataset() {
		// Forces a rebuild so the pie uses the list with small sources grouped when isPie is true.
		list = null;
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (ColorSourcePollutant cp : getPollList()) {
			dataset.setValue(cp.toString(), cp.getEmission());
		}
		return dataset;
	}

	protected JTable getTable() {
		if (table == null) {
			table = new JSortedTable(getTableModel());
			((JSortedTable) table).setColumnWidths(COLUMN_WIDTHS);
			// The color column is typed as ColorSourcePollutant, so cells in that column go to
			// ColorRenderer.
			table.setDefaultRenderer(ColorSourcePollutant.class, new ColorRenderer());
		}
		return table;
	}

	private TableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new PollutantSourceModel();
		}
		return tableModel;
	}

	private static final int[] COLUMN_WIDTHS = { -1, 80, 120, 40 };
	private static final String[] COLUMN_TITLES = { "Источник выброса", "Кол-во", "Выброс, т/г", " " };

	/**
	 * Reads rows straight from getPollList on every call, so it follows whatever list the panel
	 * currently caches.
	 */
	private class PollutantSourceModel extends AbstractSortedModel<ColorSourcePollutant> {
		private static final long serialVersionUID = 1L;

		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_SOUURCE_COUNT = 1;
		private static final int COLUMN_EY = 2;
		private static final int COLUMN_COLOR = 3;

		private static final int COLUMN_COUNT = 4;

		public List<ColorSourcePollutant> getList() {
			return getPollList();
		}

		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// rowIndex must be within the current list; an out-of-range index throws.
			ColorSourcePollutant cp = getList().get(rowIndex);
			switch (columnIndex) {
			case COLUMN_NAME:
				return cp.name;
			case COLUMN_EY:
				return cp.emission;
			case COLUMN_COLOR:
				// The color cell is the row object itself, which is a Paint delegating to its
				// chart color.
				return cp;
			case COLUMN_SOUURCE_COUNT:
				return cp.count;
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_SOUURCE_COUNT:
				return Integer.class;
			case COLUMN_EY:
				return Double.class;
			case COLUMN_COLOR:
				return ColorSourcePollutant.class;
			}
			return String.class;
		}
	}

	/**
	 * One chart or table row. It holds the name, the number of contributing sources, the yearly
	 * total and the chart paint, and it implements Paint by delegating to that paint.
	 */
	public static class ColorSourcePollutant implements Paint {
		public Paint color;
		public String name;
		public int count;
		private double emission;

		public ColorSourcePollutant(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
				AffineTransform xform, RenderingHints hints) {
			// With no color assigned, no context is created and null is returned.
			return color != null ? color.createContext(cm, deviceBounds, userBounds, xform, hints) : null;
		}

		public int getTransparency() {
			return color != null ? color.getTransparency() : 0;
		}

		public double getEmission() {
			return emission;
		}

		public void setEmission(double emission) {
			// Each stored value goes through Utilities.round with 9 as the second argument.
			this.emission = Utilities.round(emission, 9);
		}
	}

	public void setTaskParams(TaskParams params) {
	}

	public boolean isFolder() {
		return false;
	}

	public int getHashId() {
		return 0;
	}

	@Override
	protected void printReport() {
		try {
			ColorValue.registerValue();
			ImageValue.registerValue();
			URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/diagram2.jdbr");
			// Renders the chart built by whichever chart pane was created last, at 830 by 400
			// pixels.
			BufferedImage image = chart.createBufferedImage(830, 400, null);

			TemplateBook tbook = new TemplateBook();
			tbook.open(url);
			tbook.setVarValue("_Предприятие", getNatureUser().getName());
			tbook.setVarValue("_РегионРайон", getRegionsList().getRegionsName(", "));
			tbook.setVarValue("diagram", image);
			// The report's polls dataset is the same cached list shown in the table.
			tbook.addReportDataSet("polls", getPollList());
			ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
			ReportBook book = tbook.createReportBook(re);
			re.setReportBook(book);
			re.setVisible(true);

		} catch (LoadReportException e) {
			showError(e);
		}
	}

}
