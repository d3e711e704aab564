// Stand-in for the and library's EntryInputStream: reads one entry of a zip/jar stream; closing it ends the entry but leaves the archive stream open.
package and.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class EntryInputStream extends FilterInputStream {

	public EntryInputStream(InputStream in) {
		super(in);
	}

	@Override
	public void close() throws IOException {
		if (in instanceof ZipInputStream) {
			((ZipInputStream) in).closeEntry();
		}
	}
}
