/*
 * Charts each pollutant's yearly emission from the inventory's summed pollutant list, as a 3D bar
 * or 3D pie chart. A table lists the same pollutants with a colour swatch. getPollList builds and
 * caches one list of ColorPollutant entries. Each chart build clears that cache, so the entries
 * are regrouped for the current chart type. The build then writes the colour of each series or
 * section into its entry. The table model and the printed report read that same list, so their
 * swatches match the chart currently shown.
 */
package weldalin.ecosafe.air.inventory.view;

import weldalin.common.TaskParams;
import weldalin.common.TaskView;
import weldalin.ecosafe.air.inventory.Inventory;
import weldalin.ecosafe.air.inventory.PollutantES;
import weldalin.ecosafe.air.inventory.PollutantESDetails;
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

/**
 * Диаграма по выбросам для веществ по кодам ЗВ.
 * 
 */
public class DiagramPollPanel extends DiagramPanel{

	private static final long serialVersionUID = 1L;

	private JTable table;
	/**
	 * The cache behind getPollList; null means rebuild on the next call.
	 */
	private List<ColorPollutant> list;
	private TableModel pollutantModel;


	
	public DiagramPollPanel(TaskView parentTaskView, Inventory inventory) {
		super(parentTaskView, inventory);
	}

	/**
	 * Pairs a pollutant with the colour given to it in the chart. As a Paint it can be handed
	 * straight to the table renderer, and it forwards to that colour.
	 */
	public static class ColorPollutant implements Paint{
		public Paint color;
		public PollutantES pollutant;
		
		public ColorPollutant(PollutantES pollutant) {
			this.pollutant = pollutant;
		}
		
		public String toString(){
			// Code 0 marks the aggregated "Прочие" entry that getPollList creates for the pie
			// chart.
			return pollutant.getCode() == 0 ? "Прочие" : pollutant.getCode() + " " + pollutant.getName();
		}

		@Override
		public PaintContext createContext(ColorModel cm,
				Rectangle deviceBounds, Rectangle2D userBounds,
				AffineTransform xform, RenderingHints hints) {
			// color stays null when the plot had no drawing supplier; then a null context and a
			// transparency of 0 are returned.
			return color != null ? color.createContext(cm, deviceBounds, userBounds, xform, hints) : null;
		}

		@Override
		public int getTransparency() {
			return color != null ? color.getTransparency() : 0;
		}
	}
	
	/**
	 * Возвращает список загрязняющих веществ с цветами, соответствующими значениям.
	 * Для круговой диаграммы вещества с выбросом не более 5% от суммы объединяются в «Прочие».
	 * @return список ColorPollutant ненулевых по значению элементов.
	 */
    protected List<ColorPollutant> getPollList() {
		// Example for the pie: emissions 60, 30, 6 and 4 give a sum of 100 and a threshold of 5.
		// The first three become their own entries, and 4 goes into "Прочие".
		if(list == null){
			list = new ArrayList<ColorPollutant>();
			if(isPie()){
				double sum = 0;
				for(PollutantES poll : inventory.getSumPollutantList()) {
					sum += poll.getEmissionY();
				}
				double min = sum/100.0 * 5.0;
				PollutantESDetails other = new PollutantESDetails(0, "Прочие");
				for(PollutantES poll : inventory.getSumPollutantList()){
					if(poll.getEmissionY() > min){
						list.add(new ColorPollutant(poll));
					} else {
						// Merged emissions are added into the single "Прочие" entry, which is
						// rounded with Utilities.round and 9 at each step.
						other.setEmissionY(Utilities.round(other.getEmissionY() + poll.getEmissionY(), 9));
					}
				}
				// "Прочие" is appended last, and only if something was merged into it and the
				// total is positive.
				if(other.getEmissionY() > 0) list.add(new ColorPollutant(other));
			} else {
				for(PollutantES poll : inventory.getSumPollutantList()) {
					// For the bar chart, pollutants with zero or negative emission are dropped and
					// nothing is merged.
					if(poll.getEmissionY() > 0) list.add(new ColorPollutant(poll));
				}
			}
		}
		return list;
	}
	
	@Override
	public String getTitle() {
		return "Выбросы загрязняющих веществ (по кодам ЗВ)";
	}

	@Override
	protected void printReport() {
		try {
			ColorValue.registerValue();
			ImageValue.registerValue();
			URL url = getClass().getResource("/weldalin/ecosafe/air/inventory/template/diagram1.jdbr");
			// Renders whichever chart (bar or pie) is currently shown, at 830x400.
			BufferedImage image = chart.createBufferedImage(830, 400, null);
			TemplateBook templateBook = new TemplateBook();
			templateBook.open(url);
			templateBook.setVarValue("_Предприятие", getNatureUser().getName());
			templateBook.setVarValue("_РегионРайон", getRegionsList().getRegionsName(", "));
			templateBook.setVarValue("diagram", image);
			// Passes the same list the table shows, carrying the colours that the last chart build
			// assigned.
			templateBook.addReportDataSet("polls", getPollList());
			ReportEditor re = new ReportEditor(getTaskView().getTaskShell());
			ReportBook reportBook = templateBook.createReportBook(re);
			re.setReportBook(reportBook);
			re.setVisible(true);
		} catch (LoadReportException ex) {
			showError(ex);
		}
	}
	
	@Override
	protected JTable getTable() {
		if(table == null){
			table = new JSortedTable(getPollutantModel());
			((JSortedTable) table).setColumnWidths(COLUMN_WIDTHS);
			// Draws the ColorPollutant column as a colour swatch, using the base class's
			// ColorRenderer.
			table.setDefaultRenderer(ColorPollutant.class, this.new ColorRenderer());
		}
		return table;
	}
	
	/** индексы колонок таблицы */
	private static final int COLUMN_CODE = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_EY = 2;
	private static final int COLUMN_COLOR = 3;
	//количество столбцов в таблице
	private static final int COLUMN_COUNT = 4;

	/*
	 * Описание колонок таблицы
	 */
	private static final int[] COLUMN_WIDTHS = 
		{80, -1, 120, 40};
	/**
	 * Indexed by the COLUMN_* constants; COLUMN_COUNT must match the length of this array.
	 */
	private static final String[] COLUMN_TITLES = 
		{"Код ЗВ", "Наименование ЗВ", "Выброс, т/г", " "};

	private TableModel getPollutantModel() {
		if(pollutantModel == null) {
			pollutantModel = new PollutantModel();
		}
		return pollutantModel;
	}
	
	private class PollutantModel extends AbstractSortedModel<ColorPollutant> {

	    private static final long serialVersionUID = 1L;
	    
	    public List<ColorPollutant> getList(){
	        // The list is read again on every call, so after a chart rebuild the rows follow the
	        // new list without a new model.
	        return getPollList();
	    }
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		public Object getValueAt(int rowIndex, int columnIndex) {
			ColorPollutant cp = getList().get(rowIndex);
			switch(columnIndex) {
			case COLUMN_CODE:
				// The "Прочие" row, with code 0, shows an empty code cell.
				return cp.pollutant.getCode() > 0 ? cp.pollutant.getCode() : null;
			case COLUMN_NAME:
				return cp.pollutant.getName();
			case COLUMN_EY:
				return cp.pollutant.getEmissionY();
			case COLUMN_COLOR:
				return cp;
			default:
				return null;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_TITLES[column];
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch(columnIndex) {
			case COLUMN_CODE:
				return Integer.class;
			case COLUMN_EY:
				return Double.class;
			case COLUMN_COLOR:
				return ColorPollutant.class;
			default:
				return String.class;
			}
		}

	}

	/**
	 * Создает данные для диаграммы
	 */
    private CategoryDataset createDataset() {
    	// The cache must be cleared, because the grouping depends on isPie and the list from the
    	// other chart type would otherwise be reused.
    	list = null; // насильное обнуление
    	
        // create the dataset...
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        
        // A single category with one series per pollutant puts the bars side by side, and series
        // index i equals list index i. The colour loop in getChartBarPane relies on this.
        String category = " ";

        // add the items
        for (ColorPollutant cp : getPollList()){
           dataset.addValue(cp.pollutant.getEmissionY(), cp.toString(), category);
        }
        
        return dataset;
    }

    /**
     * Создает данные для диаграммы
     */
    private PieDataset createPieDataset() {
        list = null; // насильное обнуление

        // create the dataset...
        DefaultPieDataset dataset = new DefaultPieDataset();
        
        // add the items
        for (ColorPollutant cp : getPollList()){
           // The label from toString is the section key; getChartPiePane looks up the section
           // colours by that same key.
           dataset.setValue(cp.toString(), cp.pollutant.getEmissionY());
        }
        
        return dataset;
    }

    @Override
    protected Component getChartBarPane() {
    	if(chartPanel == null){
	    	// create a dataset...
	        CategoryDataset dataset = createDataset();
	            
	        // create a chart...
	        chart = ChartFactory.createBarChart3D(
	            "Выброс загрязняющих веществ в атмосферу (по кодам ЗВ), т/г",  // chart title
	            "Код ЗВ",                         // domain axis label
	            "Выброс, т/г",                            // range axis label
	            dataset,                            // data
	            PlotOrientation.VERTICAL,           // orientation
	            false,                              // include legend
	            true,                               // tooltips?
	            false                               // URLs?
	        );
	
	        // set the background color for the chart...
	        chart.setBackgroundPaint(Color.white);
	
	        // get a reference to the plot for further customisation...
	        CategoryPlot plot = (CategoryPlot) chart.getPlot();
	        plot.setBackgroundPaint(Color.lightGray);
	        plot.setDomainGridlinePaint(Color.white);
	        plot.setDomainGridlinesVisible(true);
	        plot.setRangeGridlinePaint(Color.white);
	        
	        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
	        // The range axis uses integer tick units.
	        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	        CategoryAxis domainAxis = plot.getDomainAxis();
	
	        rangeAxis.setLabelFont(chartFont);
	        rangeAxis.setTickLabelFont(tickFont);
	        domainAxis.setLabelFont(chartFont);
	        chart.getTitle().setFont(chartFont);
	        
	        BarRenderer renderer = (BarRenderer) plot.getRenderer();
	        DrawingSupplier ds = renderer.getDrawingSupplier();
	        // For each series with no paint set, the next paint from the drawing supplier is fixed
	        // on the renderer and stored in the matching list entry. This makes the table swatch
	        // match its bar.
	        for (int i = 0; i < getPollList().size(); i++) {
	        	Paint p = renderer.getSeriesPaint(i);
	        	if(p == null){
	        		if(ds != null){
	        			p = ds.getNextPaint();
	        			renderer.setSeriesPaint(i, p, false);
	        		}
	        		getPollList().get(i).color = p;
	        	}
	        }
	        
	        // Built with the JFreeChart ChartPanel constructor, with no offscreen buffer.
	        chartPanel = new ChartPanel(chart, false);
    	}
        return chartPanel;
    }

    protected Component getChartPiePane() {
        if(chartPanel == null) {

            PieDataset data = createPieDataset();

            chart = ChartFactory.createPieChart3D(
                    "Выброс загрязняющих веществ в атмосферу (по кодам ЗВ), т/г", data, false, true, false);
            chart.setBackgroundPaint(Color.white);

            PiePlot3D plot = (PiePlot3D) chart.getPlot();
            plot.setBackgroundPaint(Color.lightGray);
            plot.setDarkerSides(true);
            plot.setCircular(false);
            plot.setLabelLinkStyle(PieLabelLinkStyle.STANDARD);
            plot.setStartAngle(0.0);

            DrawingSupplier ds = plot.getDrawingSupplier();
            for (ColorPollutant cp : getPollList()) {
                // The section paint is looked up by label. Where none is set, a supplier paint is
                // fixed for that section and stored in the entry.
                Paint p = plot.getSectionPaint(cp.toString());
                if(p == null) {
	        		if(ds != null){
	        			p = ds.getNextPaint();
                        plot.setSectionPaint(cp.toString(), p);
	        		}
	        		cp.color = p;
	        	}
            }
            
            chart.getTitle().setFont(chartFont);
            plot.setLabelFont(tickFont);
            
            chartPanel = new ChartPanel(chart, false);
        }
        return chartPanel;
    }

    /**
     * Task parameters are ignored; the data comes only from the inventory given to the
     * constructor.
     */
    @Override
    public void setTaskParams(TaskParams params) {
    }

    public boolean isFolder() {
        return false;
    }

    public int getHashId() {
        return 0;
    }

}
