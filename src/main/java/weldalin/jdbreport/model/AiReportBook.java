/*
 * Registers docx as a writable book format only on Windows, and only when odfconverter.zip is in
 * the working directory, which is the same archive DocxWriter unpacks its converter from.
 */
package weldalin.jdbreport.model;

import weldalin.common.TaskParams;

import java.io.File;

import jdbreport.model.ReportBook;

public class AiReportBook extends ReportBook {

	public static void addDocxFormat() {
		if (TaskParams.isWindows){
			final File zipFile=new File(System.getProperties().getProperty("user.dir")+File.separator+"odfconverter.zip");
			// The map value is the fully qualified DocxFileType class name, given as a string.
			if (zipFile.exists()) WRITERS_MAP.put("docx", "weldalin.jdbreport.io.docx.DocxFileType");
		}
		
		
	}
	
}
