// Stand-in for the jdbreport library's DbrWriter: writes a template file (.jdbr); pictures go beside it.
package jdbreport.design.model.xml;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.imageio.ImageIO;

import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.ResourceWriter;
import jdbreport.model.io.SaveReportException;

public class DbrWriter implements ReportWriter, ResourceWriter {

	private File dir;

	/** The writer of the template's XML. */
	protected ReportWriter createReportWriter() {
		return TemplateBookParser.createReportWriter(this);
	}

	public void save(OutputStream out, ReportBook reportBook) throws SaveReportException {
		createReportWriter().save(out, reportBook);
	}

	public void save(Writer writer, ReportBook reportBook) throws SaveReportException {
		createReportWriter().save(writer, reportBook);
	}

	public void save(File file, ReportBook reportBook) throws SaveReportException {
		dir = file.getAbsoluteFile().getParentFile();
		createReportWriter().save(file, reportBook);
	}

	/** Writes a picture as PNG beside the template and returns its name. */
	public String write(String fileName, Object resource) throws SaveReportException {
		if (dir == null || !(resource instanceof Image))
			return fileName;
		Image image = (Image) resource;
		BufferedImage bi;
		if (image instanceof BufferedImage)
			bi = (BufferedImage) image;
		else {
			bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
					BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
		}
		try {
			ImageIO.write(bi, "png", new File(dir, fileName));
		} catch (IOException e) {
			throw new SaveReportException(e);
		}
		return fileName;
	}
}
