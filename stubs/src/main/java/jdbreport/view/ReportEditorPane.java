// Stand-in for the jdbreport library's ReportEditorPane: the report pane with tool bars, menu and the open/save/print/export commands.
package jdbreport.view;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import and.properties.XMLProperties;

import jdbreport.design.model.TemplateBook;
import jdbreport.grid.JReportGrid;
import jdbreport.grid.ReportAction;
import jdbreport.model.Cell;
import jdbreport.model.CellStyle;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.io.FileType;
import jdbreport.model.io.LoadReportException;
import jdbreport.util.Utils;

public class ReportEditorPane extends ReportPane implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected XMLProperties properties;

	protected Action openAction;
	protected Action saveAction;
	protected Action saveAsAction;
	protected Action printAction;
	protected Action printSheetAction;
	protected Action exportAction;

	private JToolBar standartBar;
	private JToolBar formatBar;

	public ReportEditorPane(XMLProperties properties) {
		this.properties = properties;
		add(createCoolBar(), BorderLayout.NORTH);
	}

	/** The panel above the sheets that holds the tool bars. */
	protected JPanel createCoolBar() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		panel.add(getStandartBar());
		panel.add(getFormatBar());
		return panel;
	}

	public JToolBar getStandartBar() {
		if (standartBar == null) {
			standartBar = new JToolBar();
			standartBar.setFloatable(false);
			standartBar.setRollover(true);
			standartBar.add(getOpenAction());
			standartBar.add(getSaveAction());
			standartBar.add(getPrintAction());
			standartBar.addSeparator();
			standartBar.add(getExportAction());
		}
		return standartBar;
	}

	public JToolBar getFormatBar() {
		if (formatBar == null) {
			formatBar = new JToolBar();
			formatBar.setFloatable(false);
			formatBar.setRollover(true);
			formatBar.add(new ReportAction.BasedAction("bold", this));
			formatBar.add(new ReportAction.BasedAction("italic", this));
			formatBar.addSeparator();
			formatBar.add(new ReportAction.BasedAction("align_left", this));
			formatBar.add(new ReportAction.BasedAction("align_center", this));
			formatBar.add(new ReportAction.BasedAction("align_right", this));
		}
		return formatBar;
	}

	public Action getOpenAction() {
		if (openAction == null)
			openAction = new ReportAction.BasedAction("open", this);
		return openAction;
	}

	protected Action getSaveAction() {
		if (saveAction == null)
			saveAction = new ReportAction.BasedAction("save", this);
		return saveAction;
	}

	public Action getSaveAsAction() {
		if (saveAsAction == null)
			saveAsAction = new ReportAction.BasedAction("saveas", this);
		return saveAsAction;
	}

	public Action getPrintAction() {
		if (printAction == null)
			printAction = new ReportAction.BasedAction("print", this);
		return printAction;
	}

	public Action getPrintSheetAction() {
		if (printSheetAction == null)
			printSheetAction = new ReportAction.BasedAction("printsheet", this);
		return printSheetAction;
	}

	public Action getExportAction() {
		if (exportAction == null)
			exportAction = new ReportAction.BasedAction("export_calc", this);
		return exportAction;
	}

	public JMenuBar createJMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu(jdbreport.grid.ReportResources.getInstance().getString("file"));
		file.add(getOpenAction());
		file.add(getSaveAction());
		file.add(getSaveAsAction());
		file.addSeparator();
		file.add(getPrintAction());
		file.add(getPrintSheetAction());
		file.add(getExportAction());
		bar.add(file);
		return bar;
	}

	/** An edit of a sheet enables saving. */
	public void setReportBook(ReportBook reportBook) {
		super.setReportBook(reportBook);
		if (reportBook != null)
			for (JReportModel m : reportBook)
				m.addTableModelListener(e -> getSaveAction().setEnabled(true));
	}

	public String getCaption() {
		ReportBook book = getReportBook();
		return book != null && book.getReportCaption() != null ? book.getReportCaption() : Messages.getString("ReportPane.caption");
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd == null)
			return;
		switch (cmd) {
		case "open":
			open();
			break;
		case "save":
			save();
			break;
		case "saveas":
			saveAs();
			break;
		case "print":
			print();
			break;
		case "printsheet":
			printSheet();
			break;
		case "export_calc":
			exportToCalc();
			break;
		case "about":
			showAbout();
			break;
		case "bold":
			changeStyle(s -> s.setFontStyle(s.getFontStyle() ^ Font.BOLD));
			break;
		case "italic":
			changeStyle(s -> s.setFontStyle(s.getFontStyle() ^ Font.ITALIC));
			break;
		case "align_left":
			changeStyle(s -> s.setHorizontalAlignment(CellStyle.LEFT));
			break;
		case "align_center":
			changeStyle(s -> s.setHorizontalAlignment(CellStyle.CENTER));
			break;
		case "align_right":
			changeStyle(s -> s.setHorizontalAlignment(CellStyle.RIGHT));
			break;
		default:
		}
	}

	/** Gives the selected cells a changed copy of their style. */
	private void changeStyle(java.util.function.Consumer<CellStyle> change) {
		JReportGrid grid = getCurrentGrid();
		if (grid == null || getReportBook() == null)
			return;
		JReportModel m = grid.getReportModel();
		for (int r : grid.getSelectedRows())
			for (int c : grid.getSelectedColumns()) {
				Cell cell = m.getReportCell(r, c).getOwner();
				CellStyle style = m.getStyle(cell.getStyleId()).copy();
				change.accept(style);
				cell.setStyleId(getReportBook().addStyle(style));
			}
		grid.repaint();
	}

	protected void showAbout() {
		JOptionPane.showMessageDialog(this, "JDBReport");
	}

	// ---- files

	/** Asks for a report file and shows it. */
	public void open() {
		JFileChooser fc = new JFileChooser(CURRENT_DIRECTORY_PATH);
		fc.setDialogTitle(Messages.getString("ReportPane.open"));
		for (String className : new String[] { ReportBook.READERS_MAP.get("jrpt"), "jdbreport.design.model.xml.DbrFileType" }) {
			FileType ft = getFileTypeClass(className);
			if (ft != null)
				fc.addChoosableFileFilter(new ReportFileFilter(ft));
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			CURRENT_DIRECTORY_PATH = fc.getSelectedFile().getParent();
			open(fc.getSelectedFile());
		}
	}

	/** Shows the report file (a template is shown filled with its own variables and data). */
	public boolean open(File file) {
		try {
			ReportBook book;
			if (file.getName().toLowerCase().endsWith(".jdbr")) {
				TemplateBook tb = new TemplateBook();
				tb.open(file);
				book = tb.createReportBook(this);
			} else {
				book = new ReportBook();
				book.open(file);
			}
			if (book != null) {
				if (book.getReportCaption() == null || book.getReportCaption().isEmpty())
					book.setReportCaption(file.getName());
				setReportBook(book);
			}
			return book != null;
		} catch (LoadReportException e) {
			Utils.showError(e);
			return false;
		}
	}

	/** Writes the book back to its file, or asks where when it has none of its own format. */
	public boolean save() {
		ReportBook book = getReportBook();
		if (book == null)
			return false;
		File file = book.getFile();
		if (file != null && file.getName().toLowerCase().endsWith(".jrpt"))
			return saveAs(file);
		return saveAs();
	}

	/** Asks for a file and a format and writes the book. */
	public boolean saveAs() {
		ReportBook book = getReportBook();
		if (book == null)
			return false;
		JFileChooser fc = new JFileChooser(CURRENT_DIRECTORY_PATH);
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
		List<FileType> types = new ArrayList<>();
		for (String className : book.getWriterNames()) {
			FileType ft = getFileTypeClass(className);
			if (ft != null && ft.getExtensions() != null)
				types.add(ft);
		}
		Collections.sort(types);
		FileFilter current = null;
		for (FileType ft : types) {
			ReportFileFilter f = new ReportFileFilter(ft);
			fc.addChoosableFileFilter(f);
			if (f.getDescription().equals(CURRENT_FILTER) || current == null)
				current = f;
		}
		if (current != null)
			fc.setFileFilter(current);
		String caption = book.getReportCaption() == null ? "report" : book.getReportCaption();
		fc.setSelectedFile(new File(caption.length() > 250 ? caption.substring(0, 250) : caption));
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;
		File file = fc.getSelectedFile();
		CURRENT_DIRECTORY_PATH = file.getParent();
		if (fc.getFileFilter() instanceof ReportFileFilter) {
			ReportFileFilter f = (ReportFileFilter) fc.getFileFilter();
			CURRENT_FILTER = f.getDescription();
			String ext = f.getFileType().getExtensions()[0];
			if (!f.accept(file))
				file = new File(file.getPath() + "." + ext);
		}
		if (file.exists() && JOptionPane.showConfirmDialog(this, Messages.getString("ReportPane.file_exists"),
				Messages.getString("ReportPane.save"), JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
			return false;
		return saveAs(file);
	}

	/** Opens the report as a spreadsheet (.ods) in the program the system has for it. */
	protected void exportToCalc() {
		if (getReportBook() == null)
			return;
		try {
			File file = File.createTempFile("report", ".ods");
			file.deleteOnExit();
			if (!saveAs(file))
				return;
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				Desktop.getDesktop().open(file);
			else
				Utils.showError(Messages.getString("ReportPane.no_calc") + ": " + file);
		} catch (IOException e) {
			Utils.showError(e);
		}
	}
}
