/*
 * Swing editor for the biological waste treatment task. It edits the waste rows held in the
 * BiorecycleTO model's comp list and shows the CH4 and N2O emissions computed from them. Table
 * edits and keystrokes in the recovered-CH4 field write into that model, mark it dirty and call
 * calc(), which runs the base calculation and copies ECH4 and EN2O into read-only fields.
 * Treatment type and weight basis are stored per row as indexes into BiorecycleTO.RECYCLETYPE_NAME
 * and WEIGHT_NAME, shown as names and mapped back on edit. formCalcPage turns the same rows into
 * report lines.
 */
package weldalin.ecosafe.air.methodics.png.biorecycleto.view;

import weldalin.ecosafe.air.methodics.MethodicsBaseAction;
import weldalin.ecosafe.air.methodics.png.biorecycleto.BiorecycleTO;
import weldalin.ecosafe.air.methodics.png.item.DopInfo;
import weldalin.ecosafe.air.methodics.png.view.PngTaskPanel;
import weldalin.ecosafe.air.methodics.view.CalcTaskView;

import and.dbcomp.dao.DaoException;
import and.numeric.ScaleDouble;
import and.swing.JTableExt;
import and.swing.NumericField;
import and.swing.NumericFieldListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class BiorecycleTOPanel extends PngTaskPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * reCh4Field is the only numeric input; the two mass fields only display results written by
     * calc().
     */
    private NumericField reCh4Field, massCH4Field, massN2OField;
    private JScrollPane compScroll;
    private JComboBox<String> recycleTypeBox;
    private JPanel compPanel, toPanel;
    private JTableExt compTable;
    private CompTableModel compTableModel;

    /**
     * Built once and then cleared and refilled on each getCalcMetPanel call, so the same instance
     * stays in the layout.
     */
    private JPanel calcPanel;

    public BiorecycleTOPanel(CalcTaskView calcTaskView_in) throws DaoException
    {
	super(calcTaskView_in);
	setDividerLocation(300);
    }

    /**
     * Unlike the public constructor, this one calls initialize() itself after the base no-argument
     * constructor.
     */
    protected BiorecycleTOPanel()
    {
	super();
	initialize();
    }

    /**
     * Every model read and write in this panel goes through this cast, so it throws
     * ClassCastException if the base holds a different methodics type.
     */
    public BiorecycleTO getBiorecycleTO()
    {
	return (BiorecycleTO) this.getMethodics();
    }

    /**
     * Lays out the row table across all four columns on row 0, then the R input and the CH4 and
     * N2O results on the next three rows, each with a formula string passed to addStr.
     */
    protected JPanel getCalcMetPanel()
    {
	// Removes the children left from the previous build so that repeated calls do not stack
	// duplicate rows.
	if (this.calcPanel != null)
	    for (Component comp : this.calcPanel.getComponents())
		this.calcPanel.remove(comp);
	else
	{
	    GridBagLayout gridBagLayout = new GridBagLayout();
	    this.calcPanel = new JPanel(gridBagLayout);
	}

	GridBagLayout gridBagLayout = (GridBagLayout) calcPanel.getLayout();
	gridBagLayout.columnWidths = new int[] { 100, 100, 100, 50 };
	gridBagLayout.columnWeights = new double[] { 0.1, 0.1, 0.0, 0.0 };
	GridBagConstraints c = getNewBag(0, 0);

	c.gridy = 0;
	addTOPanel(calcPanel, c);

	c.gridy++;
	addStr(calcPanel, "<html>Общее количество рекуперированного CH4</html>", "R", getReCH4Field(), "Гг CH4", c);

	c.gridy++;
	addStr(calcPanel, "<html>Выбросы CH4</html>", "Выбросы\\text{ }CH_4 = \\sum_j(BW_j*EF_j)*10^{-3}-R",
		getMassCH4Field(), "ГГ CH4", c);
	c.gridy++;
	addStr(calcPanel, "<html>Выбросы N2O</html>", "Выбросы\\text{ }N_2O = \\sum_j(BW_j*EF_j)*10^{-3}",
		getMassN2OField(), "ГГ N2O", c);

	// A blank label with weighty 1.0 takes all spare vertical space, keeping the rows above pinned
	// to the top.
	c.gridy++;
	c.weighty = 1.0;
	calcPanel.add(new JLabel(" "), c);

	calcPanel.validate();
	calcPanel.repaint();
	return calcPanel;
    }

    private NumericField getReCH4Field()
    {
	if (reCh4Field == null)
	{
	    reCh4Field = new NumericField();
	    reCh4Field.setHorizontalAlignment(SwingConstants.RIGHT);
	    reCh4Field.addKeyListener(new NumericFieldListener(reCh4Field.getBorder(), new LineBorder(Color.RED))
	    {
		// Runs on every released key, so R is stored, the model marked dirty and results
		// recomputed while the user is still typing.
		public void keyReleased(KeyEvent e)
		{
		    getBiorecycleTO().setRCH4(getDouble(e));
		    getBiorecycleTO().setDirty();
		    calc();
		}
	    });
	}
	return reCh4Field;
    }

    /**
     * Not editable: its text is only set by calc().
     */
    private NumericField getMassCH4Field()
    {
	if (massCH4Field == null)
	{
	    massCH4Field = new NumericField();
	    massCH4Field.setHorizontalAlignment(SwingConstants.RIGHT);
	    massCH4Field.setEditable(false);
	}
	return massCH4Field;
    }

    private NumericField getMassN2OField()
    {
	if (massN2OField == null)
	{
	    massN2OField = new NumericField();
	    massN2OField.setHorizontalAlignment(SwingConstants.RIGHT);
	    massN2OField.setEditable(false);
	}
	return massN2OField;
    }

    private void addTOPanel(JPanel calcPanel, GridBagConstraints c)

    {
	c.fill = GridBagConstraints.BOTH;
	c.gridx = 0;
	c.gridwidth = 4;

	calcPanel.add(getTOPanel(), c);
    }

    private JPanel getTOPanel()

    {
	if (toPanel == null)
	{
	    toPanel = new JPanel(new BorderLayout());

	    JToolBar dopInfoToolBar = new JToolBar();
	    dopInfoToolBar.add(getToolButton(getAddAction(), "Ввод"));
	    dopInfoToolBar.add(getToolButton(getDelAction(), "Удаление"));

	    toPanel.add(createTablePanel("Отходы подвергающиеся биологической переработке", 400, dopInfoToolBar,
		    new JScrollPane(getCompTable())), BorderLayout.CENTER);
	}
	return toPanel;
    }

    /**
     * Created once. Both combo columns edit through the name arrays, so the values reaching
     * setValueAt are display strings, not indexes.
     */
    private JTableExt getCompTable()

    {
	if (compTable == null)
	{
	    compTable = createTable(getCompTableModel(), 40);

	    // тип биологической переработки
	    JComboBox<String> combo = new JComboBox<>(BiorecycleTO.RECYCLETYPE_NAME);
	    DefaultCellEditor editor = new DefaultCellEditor(combo);
	    compTable.getColumnModel().getColumn(CompTableModel.COLUMN_RECYCLETYPE).setCellEditor(editor);

	    // учет веса отхода
	    combo = new JComboBox<>(BiorecycleTO.WEIGHT_NAME);
	    editor = new DefaultCellEditor(combo);
	    compTable.getColumnModel().getColumn(CompTableModel.COLUMN_WEIGHT).setCellEditor(editor);
	}
	return compTable;
    }

    /**
     * The base calculation runs first, so the fields show the values it has just produced.
     */
    public void calc()

    {
	super.calc();
	getMassCH4Field().setText(getBiorecycleTO().getECH4() + "");
	getMassN2OField().setText(getBiorecycleTO().getEN2O() + "");
    }

    /**
     * Only pushes R from the model into its field; the result fields are refreshed by calc().
     */
    public void UpdateInFields()
    {
	getReCH4Field().setText(getBiorecycleTO().getRCH4() + "");
    }

    /**
     * Table model reading and writing the model's comp list directly. It owns no rows and shows
     * whatever list BiorecycleTO returns at the time of each call.
     */
    private class CompTableModel extends AbstractPGTableModel implements JTableExt.CheckValueModel
    {
	private static final int COLUMN_NUM = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_M = 2;
	private static final int COLUMN_RECYCLETYPE = 3;// тип переработки отходов
	private static final int COLUMN_WEIGHT = 4;
	private static final int COLUMN_EF_CH4 = 5;
	private static final int COLUMN_EF_N2O = 6;

	private static final int COLUMNS_COUNT = 7;

	public int getColumnCount()
	{
	    return COLUMNS_COUNT;
	}

	/**
	 * One width per column in COLUMN order; the name column gets -1 instead of a fixed width.
	 */
	private final int[] COLUMN_WIDTHS = new int[] { 40, -1, 150, 150, 100, 150, 150 };

	public int[] getColumnWidths()
	{
	    return COLUMN_WIDTHS;
	}

	private final String[] COLUMN_TIPS = new String[] { "<html>Номер записи</html>",
		"<html>Наименование органических отходов</html>", "<html>Масса органических отходов</html>",
		"<html>Тип биологическое переработки</html>",
		"<html>Выбор коэффициентов на основе сухого/сырого веса</html>",
		"<html>Коэффициент выбросов CH<sub>4</sub></html>",
		"<html>Коэффициент выбросов N<sub>2</sub>O</html>", };

	public String[] getColumnTips()
	{
	    return COLUMN_TIPS;
	}

	public final String[] COLUMN_TITLES = new String[] { "<html>№</html>", "<html>Наименование</html>",
		"<html>Масса, Гг (BW<sub>j</sub>)</html>", "<html>Тип биологическое переработки (j)</html>",
		"<html>Учет веса отхода</html>", "<html>Коэффициент выбросов CH<sub>4</sub>, г CH4/кг (EF<sub>CH4</sub>)</html>",
		"<html>Коэффициент выбросов N<sub>2</sub>O, г N2O/кг (EF<sub>N2O</sub>)</html>", };

	public String[] getColumnTitles()
	{
	    return COLUMN_TITLES;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Reports zero rows while no BiorecycleTO is attached, so the table can be painted before a
	 * model exists.
	 */
	public int getRowCount()
	{
	    if (getList() == null)
		return 0;
	    return getList().size();
	}

	public List<DopInfo> getList()
	{
	    if (getBiorecycleTO() != null)
		return getBiorecycleTO().getCompList();
	    else
		return null;
	}

	/**
	 * Returns null for a row beyond the list or a null entry instead of throwing.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
	    List<DopInfo> list = getList();
	    if ((list == null) || (list.size() <= rowIndex))
		return null;
	    DopInfo dopInfo = getList().get(rowIndex);
	    if (dopInfo == null)
		return null;

	    switch (columnIndex)
	    {
	    case COLUMN_NUM:
		return dopInfo.getNum();
	    case COLUMN_NAME:
		return dopInfo.getName();
	    case COLUMN_M:
		return dopInfo.getM();
	    case COLUMN_RECYCLETYPE:
		// Ind1 and Ind2 must be valid indexes into the name arrays, or this throws
		// ArrayIndexOutOfBoundsException.
		return BiorecycleTO.RECYCLETYPE_NAME[dopInfo.getInd1()];
	    case COLUMN_WEIGHT:
		return BiorecycleTO.WEIGHT_NAME[dopInfo.getInd2()];
	    case COLUMN_EF_CH4:
		return dopInfo.getEF();
	    case COLUMN_EF_N2O:
		// The N2O coefficient is kept in the row's W field; EF holds the CH4 coefficient.
		return dopInfo.getW();
	    default:
		return null;
	    }
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
	    switch (columnIndex)
	    {
	    case COLUMN_NUM:
		return Integer.class;
	    case COLUMN_NAME:
		return String.class;
	    case COLUMN_M:
		return Double.class;
	    case COLUMN_RECYCLETYPE:
		return String.class;
	    case COLUMN_WEIGHT:
		return String.class;
	    case COLUMN_EF_CH4:
		return Double.class;
	    case COLUMN_EF_N2O:
		return Double.class;
	    default:
		return Object.class;
	    }
	}

	@Override
	public String getColumnName(int column)
	{
	    return getColumnTitles()[column];
	}

	/**
	 * Every column, including the record number and the coefficients, can be edited.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
	    return true;
	}

	/**
	 * Unlike getValueAt, this does not check for a missing list or an out-of-range row.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	    DopInfo dopInfo = getList().get(rowIndex);
	    if (dopInfo != null)
	    {
		switch (columnIndex)
		{
		case COLUMN_NUM:
		    dopInfo.setNum((Integer) aValue);
		    break;
		case COLUMN_NAME:
		    dopInfo.setName((String) aValue);
		    break;
		case COLUMN_M:
		    dopInfo.setM((Double) aValue);
		    break;
		case COLUMN_RECYCLETYPE:
		    // Finds the index of the chosen name, stores it in Ind1 and then hands the row to
		    // getKEF. If no name matches, the row is left unchanged.
		    for (int i = 0; i < BiorecycleTO.RECYCLETYPE_NAME.length; i++)
			if (BiorecycleTO.RECYCLETYPE_NAME[i].equals((String) aValue))
			{
			    dopInfo.setInd1(i);
			    getBiorecycleTO().getKEF(dopInfo);
			    break;
			}
		    break;
		case COLUMN_WEIGHT:
		    for (int i = 0; i < BiorecycleTO.WEIGHT_NAME.length; i++)
			if (BiorecycleTO.WEIGHT_NAME[i].equals((String) aValue))
			{
			    dopInfo.setInd2(i);
			    getBiorecycleTO().getKEF(dopInfo);
			    break;
			}
		    break;
		case COLUMN_EF_CH4:
		    dopInfo.setEF((Double) aValue);
		    break;
		case COLUMN_EF_N2O:
		    dopInfo.setW((Double) aValue);
		    break;
		}
	    }
	    // Runs for every column, even when the lookup found no match, so any edit marks the model
	    // dirty and recalculates.
	    getBiorecycleTO().setDirty();
	    calc();
	}

	/**
	 * Accepts every value, so the table never rejects an entry here.
	 */
	@Override
	public boolean checkValue(int row, int column, Object value)
	{
	    return true;
	}
    }

    private CompTableModel getCompTableModel()

    {
	if (this.compTableModel == null)
	    this.compTableModel = new CompTableModel();
	return this.compTableModel;
    }

    public void setCalcMode(int calcMode)

    {
    }

    private MethodicsBaseAction addAction, delAction;

    /**
     * Appends a new row whose type and weight indexes are both 0 and whose number is one above the
     * largest existing number.
     */
    protected Action getAddAction()
    {
	if (this.addAction == null)
	{
	    this.addAction = new MethodicsBaseAction("add_item")
	    {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    DopInfo dopInfo = new DopInfo();
		    // Example: numbers 1, 4, 2 give num 4 and a new number of 5; an empty list gives 1.
		    // Gaps left by deletions are not reused.
		    int num = 0;
		    for (DopInfo item : getBiorecycleTO().getCompList())
			if (item.getNum() > num)
			    num = item.getNum();
		    dopInfo.setNum(num + 1);
		    dopInfo.setInd1(0);
		    dopInfo.setInd2(0);
		    // getKEF is called with the indexes already set and before the row is added to the
		    // list.
		    getBiorecycleTO().getKEF(dopInfo);
		    getBiorecycleTO().getCompList().add(dopInfo);
		    // Only the table is refreshed here. calc() is not called, so the result fields keep
		    // their values until the next edit.
		    getCompTable().revalidate();
		    getCompTable().repaint();
		    getBiorecycleTO().setDirty();
		}
	    };
	    this.addAction.setCaption("Ввод");
	}
	return this.addAction;
    }

    /**
     * Deletes the selected row after a yes/no confirmation.
     */
    private Action getDelAction()
    {
	if (this.delAction == null)
	{
	    this.delAction = new MethodicsBaseAction("del_item")
	    {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e)
		{
		    // The selected table row is used directly as the list index.
		    int index = getCompTable().getSelectedRow();
		    if (index >= 0)
		    {
			DopInfo dopInfo = getBiorecycleTO().getCompList().get(index);
			if (JOptionPane.showConfirmDialog(BiorecycleTOPanel.this, "Удалить запись ?",
				"Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
			    getBiorecycleTO().getCompList().remove(dopInfo);
			    calc();
			    getCompTable().revalidate();
			    // Example: with 3 rows, deleting index 2 leaves 2 rows, so row 1 gets selected.
			    // Deleting index 0 leaves index 0 in range, so the selection is cleared, as it is
			    // when the list becomes empty.
			    if ((index >= getBiorecycleTO().getCompList().size())
				    && (getBiorecycleTO().getCompList().size() > 0))
			    {
				index--;
				getCompTable().getSelectionModel().setSelectionInterval(index, index);
			    } else
				getCompTable().clearSelection();
			    getCompTable().revalidate();
			}
		    }
		}
	    };
	}
	return this.delAction;
    }

    /**
     * Asks the base for its calc panel, then recalculates so the result fields match the model.
     */
    @Override
    protected void updateFields()
    {
	getCalcPanel();
	calc();
    }

    // отчет
    private final String[][] gasCodes = new String[][] { { "I", "CH<sub>4</sub>" }, { "II", "N<sub>2</sub>O" } };

    /**
     * Builds the report in two sections from gasCodes: index 0 for CH4 using each row's EF and
     * index 1 for N2O using W. Within a section, rows are grouped by treatment type, and rows
     * whose coefficient for that gas is 0 are left out.
     */
    @Override
    protected List<PrintStr> formCalcPage()
    {
	List<PrintStr> result = new ArrayList<>();
	int n, addStr, nStr = 1;
	// reportTitle is given the same text on both passes.
	for (int zvIndex = 0; zvIndex <= 1; zvIndex++)
	{
	    n = 0;
	    reportTitle = "Расчет выбросов при биологической переработке отходов";
	    result.add(new PrintStr(gasCodes[zvIndex][0], "Расчет выбросов " + gasCodes[zvIndex][1], "\\~", "\\~", "\\~"));

	    // Only type indexes 0 and 1 are printed; a row with any other Ind1 never appears in the
	    // report.
	    for (int br = 0; br <= 1; br++)
	    {
		addStr = 1;
		for (DopInfo item : getBiorecycleTO().getCompList())
		    if (item.getInd1() == br)
		    {
			ScaleDouble ef = zvIndex == 0 ? item.getEF() : item.getW();
			if (ef.doubleValue() != 0)
			{
			    // The type heading is added once, just before the first printed row of that type,
			    // because addStr is still 1 only at that point.
			    if (addStr == 1)
				result.add(new PrintStr(gasCodes[zvIndex][0] + "." + nStr, "Тип биологической переработки отходов",
					"\\~", "\\~", getBiorecycleTO().RECYCLETYPE_NAME[br]));
			    // Weight index 0 gives the dry-weight wording and any other index gives the
			    // wet-weight wording.
			    String w = (item.getInd2() == 0 ? "сухого" : " сырого") + " веса";
			    // Example: in the first section with nStr 1, the second printed row of a type is
			    // numbered I.1.2. addStr restarts at 1 for the next type.
			    result.add(new PrintStr(gasCodes[zvIndex][0] + "." + nStr + "." + addStr, "Масса отхода " + item.getName() + " " + w, "BW<sub>j</sub>",
				    "ГГ", item.getM() + ""));
			    result.add(new PrintStr(gasCodes[zvIndex][0] + "." + nStr + "." + addStr, "Коэффициент выбросов " + gasCodes[zvIndex][1] + "на основе " + w,
				    "BW<sub>j</sub>", "г CH<sub>4</sub>/кг", (zvIndex == 0 ? item.getEF() : item.getW()) + ""));
			    addStr++;
			    n++;
			}
		    }
	    }
	    // Totals are added only if at least one row was printed for this gas. The recovered CH4
	    // line appears only in the CH4 section.
	    if (n > 0)
	    {
		if (zvIndex == 0)
		    result.add(new PrintStr(gasCodes[zvIndex][0], "Общее количество рекуперированного СН<sub>4</sub> ", "R", "Гг CH<sub>4</sub>",
			    getBiorecycleTO().getRCH4() + ""));
		result.add(new PrintStr(gasCodes[zvIndex][0], "Суммарный выброс " + gasCodes[zvIndex][1], "Выбросы " + gasCodes[zvIndex][1], "Гг " + gasCodes[zvIndex][1],
			(zvIndex == 0 ? getBiorecycleTO().getECH4() : getBiorecycleTO().getEN2O()) + ""));
		// nStr grows only after a section that printed rows, so if the CH4 section is empty, the
		// N2O section still uses 1.
		nStr++;
	    }
	}
	return result;
    }
}
