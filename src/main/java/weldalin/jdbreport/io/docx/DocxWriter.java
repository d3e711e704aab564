/*
 * Produces a docx file by first saving the book as ODT with OdtWriter into a temporary file and
 * then running an external converter executable on it. On first use, the converter is unpacked
 * from odfconverter.zip in the working directory into an odfconverter folder under the system temp
 * directory, and it is reused afterwards. Only saving to a File is supported; the OutputStream and
 * Writer overloads throw.
 */
package weldalin.jdbreport.io.docx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;
import jdbreport.model.io.xml.odf.Messages;
import jdbreport.model.io.xml.odf.OdtWriter;

public class DocxWriter  implements ReportWriter {

	@Override
	public void save(OutputStream out, ReportBook reportBook) throws SaveReportException {
		// The external program needs real input and output file paths, so stream targets are
		// refused with a SaveReportException.
		throw new SaveReportException (Messages.getString("OdsWriter.24")); //$NON-NLS-1$
	}

	@Override
	public void save(Writer writer, ReportBook reportBook) throws SaveReportException {
		throw new SaveReportException (Messages.getString("OdsWriter.24")); //$NON-NLS-1$
	}

	@Override
	public void save(File file, ReportBook reportBook) throws SaveReportException {
		final OdtWriter odtWriter=new OdtWriter();
		try{
			// The temporary ODT is deleted in the finally block, and deleteOnExit covers the case
			// where that delete does not succeed.
			File tmpFile=File.createTempFile("dbr",".odt"); //$NON-NLS-1$ //$NON-NLS-2$
			try{
				tmpFile.deleteOnExit();
				odtWriter.save(tmpFile, reportBook);						
				
				final String converterPath=installConverter();
				// Each array element is passed to exec as a separate argument, so paths containing
				// spaces stay whole. The input path follows /I and the output path follows /O.
				String[] params={converterPath,"/ODT2DOCX","/F","/I",tmpFile.getPath(),"/O",file.getPath()};
				
				final char[] buf=new char[1024];
				Process process=Runtime.getRuntime().exec(params);
				InputStreamReader reader=new InputStreamReader(process.getInputStream());
				// At most 1024 characters of the converter's standard output are read after it
				// exits, then printed to the console.
				final int exitCode=process.waitFor();
				reader.read(buf);
				System.out.println(new String(buf));
				reader.close();
				// A nonzero exit status becomes an IOException, which the outer catch wraps in a
				// SaveReportException.
				if (exitCode!=0) throw new IOException("Converter exited with code "+exitCode); //$NON-NLS-1$
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				tmpFile.delete();
			}
		} catch (IOException e) {
			throw new SaveReportException (e);
		}
	}
	
	private String installConverter() throws IOException{
		// A throwaway temp file is created and deleted only to find the temp directory, which is
		// its parent.
		final File tmp=File.createTempFile("dbr", null);
		tmp.delete();
		final String path=tmp.getParent()+"/odfconverter/";
		final String fileName=path+"OdfConverter.exe";
		final File file=new File(fileName);
		// Extraction runs only when the executable is missing. If it exists, the folder is used as
		// is.
		if (!file.exists()) {
			final File pathFile=new File(path);
			if (!pathFile.exists()) pathFile.mkdir();
			final File zipFile=new File(System.getProperties().getProperty("user.dir")+File.separator+"odfconverter.zip");
			// Without the archive in the working directory, saving fails with an IOException.
			if (!zipFile.exists()) throw new IOException("Не найден конвертор");
			ZipInputStream zipStream=new ZipInputStream(new FileInputStream(zipFile));
			try{
				ZipEntry entry=zipStream.getNextEntry();
				while (entry!=null){
					if (!entry.isDirectory()) {
						// Each file entry is buffered fully in memory, then written under the same
						// name in the converter folder, replacing any file already there.
						final ByteArrayOutputStream stream=new ByteArrayOutputStream();
						int length=65536;
						final byte[] buf=new byte[length];
						// read returns -1 at the end of the current entry, which ends the loop.
						do{
							length=zipStream.read(buf);
							if (length>0) stream.write(buf, 0, length);
						} while(length>0);
						FileOutputStream out=new FileOutputStream(path+entry.getName());
						try{
							out.write(stream.toByteArray());
						} finally {
							out.close();
						}
					}
					entry=zipStream.getNextEntry();
				}
			} finally {
				zipStream.close();
			}
		}
		return fileName;
	}
	
	@Override
	public String write(String fileName, Object resource) throws SaveReportException {
		// Resources are not stored, and an empty string is always returned.
		return "";
	}

}
