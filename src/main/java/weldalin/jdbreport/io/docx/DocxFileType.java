/*
 * Describes the docx file type for saving only. getReader returns null, and the writer is created
 * on first request and reused by this instance afterwards.
 */
package weldalin.jdbreport.io.docx;

import jdbreport.model.io.FileType;
import jdbreport.model.io.ReportReader;
import jdbreport.model.io.ReportWriter;

public class DocxFileType  implements FileType  {

	private static final String[] extensions = {"docx"};
    
    
	public String[] getExtensions() {
		return extensions;
	}
	public String getDescription() {
        return "Microsoft Word 2007"; //$NON-NLS-1$
    }

    public ReportReader getReader() {
        return null;
    }
    
    
    
    /**
     * Created lazily by getWriter and kept for later calls.
     */
    private ReportWriter writer;

    public ReportWriter getWriter() {
        if (writer == null) writer = new DocxWriter();
        return writer;
    }

    public String getContentType() {
        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; //$NON-NLS-1$
    }
    
    public int getOrder(){
    	return 50;
    }
    
    

    /**
     * Sorts by ascending order value. For example, a type with order 10 compared with this one
     * gives 10 - 50 = -40, so it sorts first.
     */
    public int compareTo(FileType obj) {
        return getOrder() - obj.getOrder();
    }


	

}
