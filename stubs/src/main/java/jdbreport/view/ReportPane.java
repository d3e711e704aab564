// Stand-in for the jdbreport library's ReportPane: shows the sheets of a report book as tabs of grids, prints and saves it.
package jdbreport.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jdbreport.grid.JReportGrid;
import jdbreport.model.JReportModel;
import jdbreport.model.ReportBook;
import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.util.Utils;

public class ReportPane extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The folder last used in a file dialog. */
	public static String CURRENT_DIRECTORY_PATH = System.getProperty("user.home");
	/** The description of the file filter last used for saving. */
	public static String CURRENT_FILTER;

	private ReportBook reportBook;
	private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
	private final List<JReportGrid> grids = new ArrayList<>();

	public ReportPane() {
		super(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
	}

	/** A pane for a report; the settings are not used by the plain pane. */
	public ReportPane(and.properties.XMLProperties properties) {
		this();
	}

	/** Shows the report read from the bytes, written in the format of the extension (e.g. "jrpt"). */
	public boolean open(byte[] data, String format) {
		try {
			ReportBook book = new ReportBook();
			book.open(new java.io.ByteArrayInputStream(data), book.getReaderClass(format));
			setReportBook(book);
			return true;
		} catch (jdbreport.model.io.LoadReportException e) {
			Utils.showError(e);
			return false;
		}
	}

	/** The file type that the class name names, or null. */
	public static FileType getFileTypeClass(String className) {
		return ReportBook.getFileType(className);
	}

	public ReportBook getReportBook() {
		return reportBook;
	}

	public void setReportBook(ReportBook reportBook) {
		this.reportBook = reportBook;
		tabs.removeAll();
		grids.clear();
		if (reportBook != null) {
			for (JReportModel model : reportBook) {
				model.updateSpans();
				JReportGrid grid = new JReportGrid(model);
				grids.add(grid);
				JScrollPane sp = new JScrollPane(grid);
				sp.getViewport().setBackground(Color.white);
				tabs.addTab(model.getReportCaption(), getTabbedIcon(), sp);
			}
		}
		revalidate();
		repaint();
	}

	/** The icon of the sheets' tabs. */
	protected Icon getTabbedIcon() {
		return null;
	}

	public int getSheetCount() {
		return grids.size();
	}

	/** The grid of the shown sheet, or null. */
	public JReportGrid getCurrentGrid() {
		int i = tabs.getSelectedIndex();
		return i >= 0 && i < grids.size() ? grids.get(i) : null;
	}

	public JTabbedPane getTabbedPane() {
		return tabs;
	}

	public boolean isDirty() {
		return reportBook != null && reportBook.isDirty();
	}

	public void resetDirty() {
		if (reportBook != null)
			reportBook.resetDirty();
	}

	/** Writes the book to the file in the format of its extension; false (error shown) on failure. */
	public boolean saveAs(File file) {
		if (reportBook == null)
			return false;
		try {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			ReportWriter writer = reportBook.getWriterClass(dot < 0 ? "jrpt" : name.substring(dot + 1));
			if (writer == null)
				throw new SaveReportException("Неизвестный формат файла: " + name);
			reportBook.save(file, writer);
			return true;
		} catch (SaveReportException e) {
			Utils.showError(e);
			return false;
		}
	}

	// ---- printing

	/** Prints all sheets after the print dialog. */
	public void print() {
		if (reportBook != null)
			print(new ArrayList<>(grids.isEmpty() ? models() : gridModels()));
	}

	/** Prints the shown sheet after the print dialog. */
	public void printSheet() {
		JReportGrid grid = getCurrentGrid();
		if (grid != null) {
			List<JReportModel> list = new ArrayList<>();
			list.add(grid.getReportModel());
			print(list);
		}
	}

	private List<JReportModel> models() {
		List<JReportModel> list = new ArrayList<>();
		for (JReportModel m : reportBook)
			list.add(m);
		return list;
	}

	private List<JReportModel> gridModels() {
		List<JReportModel> list = new ArrayList<>();
		for (JReportGrid g : grids)
			list.add(g.getReportModel());
		return list;
	}

	private void print(List<JReportModel> sheets) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(reportBook.getReportCaption() == null ? "Отчет" : reportBook.getReportCaption());
		job.setPrintable(createPrintable(sheets));
		try {
			if (job.printDialog())
				job.print();
		} catch (PrinterException e) {
			Utils.showError(e);
		}
	}

	/** Pages of the sheets: each sheet scaled to the page's width, split at its page breaks. */
	public Printable createPrintable(final List<JReportModel> sheets) {
		return new Printable() {
			private List<int[]> pages;
			private List<JReportGrid> printGrids;

			public int print(Graphics g0, PageFormat pf, int pageIndex) throws PrinterException {
				if (pages == null)
					layout(pf);
				if (pageIndex >= pages.size())
					return NO_SUCH_PAGE;
				int[] p = pages.get(pageIndex);
				JReportGrid grid = printGrids.get(p[0]);
				double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, grid.getWidth()));
				Rectangle top = grid.getCellRect(p[1], 0, true);
				Rectangle bottom = grid.getCellRect(p[2], 0, true);
				Graphics2D g = (Graphics2D) g0.create();
				g.translate(pf.getImageableX(), pf.getImageableY());
				g.scale(scale, scale);
				g.clipRect(0, 0, grid.getWidth(), bottom.y + bottom.height - top.y);
				g.translate(0, -top.y);
				grid.print(g);
				g.dispose();
				if (reportBook.isShowPageNumber()) {
					g0.setColor(Color.black);
					g0.drawString(String.valueOf(pageIndex + 1),
							(int) (pf.getImageableX() + pf.getImageableWidth() / 2),
							(int) (pf.getImageableY() + pf.getImageableHeight() - 2));
				}
				return PAGE_EXISTS;
			}

			private void layout(PageFormat pf) {
				pages = new ArrayList<>();
				printGrids = new ArrayList<>();
				for (JReportModel m : sheets) {
					JReportGrid grid = new JReportGrid(m);
					grid.setSize(grid.getPreferredSize());
					grid.doLayout();
					int gi = printGrids.size();
					printGrids.add(grid);
					double scale = Math.min(1.0, pf.getImageableWidth() / Math.max(1, grid.getWidth()));
					m.getRowModel().setPageHeight((int) ((pf.getImageableHeight() - 16) / scale));
					m.getRowModel().updatePages();
					int start = 0;
					for (int r = 0; r < m.getRowCount(); r++) {
						if (r == m.getRowCount() - 1 || m.getRowModel().getPageNumber(r + 1, 0) != m.getRowModel().getPageNumber(r, 0)) {
							pages.add(new int[] { gi, start, r });
							start = r + 1;
						}
					}
				}
			}
		};
	}
}
