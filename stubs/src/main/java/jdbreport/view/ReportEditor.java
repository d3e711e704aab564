// Stand-in for the jdbreport library's ReportEditor: a window that shows a report book in a ReportEditorPane.
package jdbreport.view;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import and.properties.XMLProperties;

import jdbreport.model.ReportBook;
import jdbreport.util.Utils;

public class ReportEditor extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Settings handed to the pane. */
	protected XMLProperties properties;
	private ReportEditorPane reportPane;

	public ReportEditor() {
		super(Messages.getString("ReportPane.caption"));
		properties = new XMLProperties();
		reportPane = createClientPanel();
		getContentPane().add(reportPane, BorderLayout.CENTER);
		initMenu();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(1000, 700);
		Utils.screenCenter(this);
	}

	public ReportEditor(File file) {
		this();
		open(file);
	}

	public ReportEditor(String fileName) {
		this(new File(fileName));
	}

	/** The pane of the window. */
	protected ReportEditorPane createClientPanel() {
		return new ReportEditorPane(properties);
	}

	protected void initMenu() {
		setJMenuBar(reportPane.createJMenuBar());
	}

	public ReportEditorPane getReportPane() {
		return reportPane;
	}

	public ReportBook getReportBook() {
		return reportPane.getReportBook();
	}

	public void setReportBook(ReportBook book) {
		reportPane.setReportBook(book);
		setTitle(reportPane.getCaption());
	}

	public boolean open(File file) {
		boolean ok = reportPane.open(file);
		setTitle(reportPane.getCaption());
		return ok;
	}
}
