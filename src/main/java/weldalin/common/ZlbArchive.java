/*
 * Reads and builds a single-file archive laid out as entry data blocks from offset 0, then a
 * registry of fixed 532-byte entry records, then a 36-byte trailing record giving the entry count
 * and where the data region ends. Opening parses the trailing record first, then skips to the end
 * of the data region to load the registry into memory. Extraction reopens the source for each
 * entry, skips to its start offset and inflates or copies osize bytes. Adding a file rebuilds the
 * archive in a temporary file (old data, the new entry, the whole registry, a fresh trailing
 * record), replaces the archive with it and reopens it.
 */
package weldalin.common;

import and.util.Utilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ZlbArchive {
    /**
     * Ordinals are stored as one byte at offset 528 of each entry record, so fsCompressed is 0 and
     * fsStored is 1; reordering the constants changes how existing archives are read.
     */
    public static enum FileStatus {
        fsCompressed,
        fsStored,
    }

    /**
     * Stored by ordinal at offset 529; addFile writes only fcNone for raw entries and fcDefault
     * for deflated ones, and extraction does not look at this field.
     */
    public static enum FileCompressionLevel {
        fcNone,
        fcFastest,
        fcDefault,
        fcMaximum,
    }

    /**
     * Two 256-byte string slots (a length byte plus 255 bytes each), four little-endian ints, the
     * status and level bytes and two zero bytes: 512 + 16 + 4 = 532.
     */
    private static final int SIZE_ZLBFileRec = 532;
    /**
     * Five little-endian ints fill bytes 0 to 19, byte 20 flags a deflated registry, and the
     * remaining bytes are padding that open never reads.
     */
    private static final int SIZE_ZLBArchiveRec = 36;

    /**
     * One registry entry: start is the byte offset of the entry's data from the archive's
     * beginning, osize the original length and csize the number of bytes stored there.
     */
    public static class ZLBFileRec {
        String          name;           //char[255]
        String          path;           //char[255]
        int             osize;
        int             csize;
        int             start;
        int             CRC;
        FileStatus      status = FileStatus.fsCompressed;
        FileCompressionLevel compressionLevel = FileCompressionLevel.fcNone;

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public int getOsize() {
            return osize;
        }

        public int getCsize() {
            return csize;
        }

        public int getStart() {
            return start;
        }

        public int getCRC() {
            return CRC;
        }

        public FileStatus getStatus() {
            return status;
        }

        public FileCompressionLevel getCompressionLevel() {
            return compressionLevel;
        }

        /**
         * Must emit exactly SIZE_ZLBFileRec bytes, because open reads the registry as back-to-back
         * 532-byte records and addFile records registrySize as count times 532.
         */
        public void write(OutputStream stream) throws IOException {
            writeString(stream, name);
            writeString(stream, path);

            // integers are written little-endian, low byte first
            int o = osize;
            // OutputStream.write(int) keeps only the low 8 bits, so each write after an unsigned
            // shift emits the next byte; osize 0x00012345 becomes 45 23 01 00.
            stream.write(o);
            o >>>= 8;
            stream.write(o);
            o >>>= 8;
            stream.write(o);
            o >>>= 8;
            stream.write(o);

            int c = csize;
            stream.write(c);
            c >>>= 8;
            stream.write(c);
            c >>>= 8;
            stream.write(c);
            c >>>= 8;
            stream.write(c);

            int s = start;
            stream.write(s);
            s >>>= 8;
            stream.write(s);
            s >>>= 8;
            stream.write(s);
            s >>>= 8;
            stream.write(s);

            int crc = CRC;
            stream.write(crc);
            stream.write(crc >>> 8);
            stream.write(crc >>> 16);
            stream.write(crc >>> 24);

            // The two ordinals land at offsets 528 and 529, and two zero bytes pad the record to
            // 532.
            stream.write(status.ordinal());
            stream.write(compressionLevel.ordinal());
            stream.write(0);
            stream.write(0);
        }

        /**
         * Fills a fixed 256-byte slot: the encoded length as one byte, the bytes, then zeros; a
         * null string gives length 0. More than 255 encoded bytes makes the padding size negative,
         * so new byte[] throws NegativeArraySizeException after the length and bytes were already
         * written.
         */
        private static void writeString(OutputStream stream, String s) throws IOException {
            byte[] b = s != null ? s.getBytes("Cp1251") : new byte[0];
            stream.write(b.length);
            stream.write(b);
            stream.write(new byte[255 - b.length]);
        }
    }

    /**
     * Trailing record that open reads from the last 36 bytes of the source; archiveSize is also
     * the offset where the registry begins.
     */
    public static class ZLBArchiveRec {
        int     CRC;            // Контрольная сумма записи с информацией и реестра файлов
        int     fileCount;      // количество файлов
        int     version;        // версия
        int     registrySize;   // размер регистра с информацией о файлах
        int     archiveSize;    // размер архива
        boolean compressedRegistry; // сжатый ли регистр?

        public int getCRC() {
            return CRC;
        }

        public int getFileCount() {
            return fileCount;
        }

        public int getVersion() {
            return version;
        }

        public int getRegistrySize() {
            return registrySize;
        }

        public int getArchiveSize() {
            return archiveSize;
        }

        public boolean isCompressedRegistry() {
            return compressedRegistry;
        }
    }

    /**
     * Each constructor loads the trailing record and registry immediately, so a missing or
     * too-short source fails here.
     */
    public ZlbArchive(String fileName) throws IOException {
        zlbFile = new File(fileName);
        open();
    }

    public ZlbArchive(byte[] buf) throws IOException {
        this.buf = buf;
        open();
    }

    public ZlbArchive(File file) throws IOException {
        this.zlbFile = file;
        open();
    }

    public boolean isSavePaths() {
        return savePaths;
    }

    public void setSavePaths(boolean savePaths) {
        this.savePaths = savePaths;
    }

    private boolean isNewArchive() {
        return newArchive;
    }

    /**
     * Arguments go most significant first: BigInteger reads them as a big-endian two's-complement
     * number and intValue keeps the 32 bits, so callers pass offsets in reverse to decode
     * little-endian. Bytes 10 00 00 00 at offsets 0 to 3 become getInt(0,0,0,0x10) = 16, and a top
     * byte of 0xFF gives a negative int.
     */
    private int getInt(byte b1, byte b2, byte b3, byte b4) {
        byte[] b = new byte[4];
        b[0] = b1;
        b[1] = b2;
        b[2] = b3;
        b[3] = b4;
        BigInteger bi = new BigInteger(b);
        return bi.intValue();
    }

    /**
     * Decodes a 532-byte record in the layout ZLBFileRec.write produces, taking each string length
     * from the unsigned first byte of its slot. A status or level byte outside the enum's range
     * throws ArrayIndexOutOfBoundsException.
     */
    private ZLBFileRec getFileRec(byte[] b) {
        ZLBFileRec fileRec = new ZLBFileRec();
        fileRec.name = new String(b, 1, b[0] & 0xFF, Charset.forName("Cp1251"));
        fileRec.path = new String(b, 256+1, b[256] & 0xFF, Charset.forName("Cp1251"));
        fileRec.osize = getInt(b[512+3],b[512+2],b[512+1],b[512+0]);
        fileRec.csize = getInt(b[516+3],b[516+2],b[516+1],b[516+0]);
        fileRec.start = getInt(b[520+3],b[520+2],b[520+1],b[520+0]);
        fileRec.CRC = getInt(b[524+3],b[524+2],b[524+1],b[524+0]);
        fileRec.status = FileStatus.values()[b[528]];
        fileRec.compressionLevel = FileCompressionLevel.values()[b[529]];
        return fileRec;
    }

    private boolean savePaths;
    /**
     * Set by createArchive so that the first addFile has no old data to copy; closeArchive resets
     * it.
     */
    private boolean newArchive;
    /**
     * createStream prefers this file and falls back to buf; addFile works only when the file is
     * set.
     */
    private File zlbFile;
    private ZLBArchiveRec archiveRec;
    /**
     * In-memory registry in archive order: findFileRec and extractAll walk it, and addFile appends
     * to it and rewrites it whole.
     */
    private List<ZLBFileRec> archiveRegistry = new ArrayList();
    private byte[] buf;

    public int getFileCount() {
        return archiveRec.fileCount;
    }

    public ZLBFileRec getFileRec(int index) {
        return archiveRegistry.get(index);
    }

    /**
     * Keeps reading until b is full or read returns 0 or -1; on a short source the tail of b keeps
     * its earlier contents and no error is raised.
     */
    private void read(InputStream in, byte[] b) throws IOException {
        int n;
        int l = b.length;
        int pos = 0;

        do {
            n = in.read(b, pos, l);
            if(n > 0) {
                pos += n;
                l -= n;
            }
        } while(n > 0 && l > 0);
    }

    /**
     * open appends to archiveRegistry without clearing it, so a reopen goes through closeArchive
     * first, as addFile does.
     */
    public void open() throws IOException {
        archiveRec = new ZLBArchiveRec();
        InputStream in;
        in = createStream();

        try {
            byte[] b = new byte[SIZE_ZLBArchiveRec];
            // available() counts the bytes left in the fresh stream, so this skip positions the
            // read at the final 36 bytes.
            in.skip(in.available() - b.length);
            read(in, b);
            archiveRec.CRC = getInt(b[3],b[2],b[1],b[0]);
            archiveRec.fileCount = getInt(b[7],b[6],b[5],b[4]);
            archiveRec.version = getInt(b[11],b[10],b[9],b[8]);
            archiveRec.registrySize = getInt(b[15],b[14],b[13],b[12]);
            archiveRec.archiveSize = getInt(b[19],b[18],b[17],b[16]);
            archiveRec.compressedRegistry = b[20] == 1;
        } finally {
            in.close();
        }

        byte[] data = new byte[SIZE_ZLBFileRec];
        ZLBFileRec rec;
        in = createStream();
        // The registry starts right after the data region, whose length the trailing record gives.
        in.skip(archiveRec.archiveSize);

        try {
            if(!archiveRec.compressedRegistry) {
                for(int loop = 0; loop<archiveRec.fileCount; loop++) {
                    read(in, data);
                    rec = getFileRec(data);
                    archiveRegistry.add(rec);
                }
            }
            else {
                // A deflated registry is read as one zlib stream out of which the 532-byte records
                // come in sequence.
                InputStream zStream = new InflaterInputStream(in);

                for(int loop = 0; loop<archiveRec.fileCount; loop++) {
                    read(zStream, data);
                    rec = getFileRec(data);
                    archiveRegistry.add(rec);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * A new stream per call lets open and each extract start at offset 0 and skip forward; with
     * neither source set it returns null.
     */
    private InputStream createStream() throws FileNotFoundException  {
        if (zlbFile != null) {
            return new FileInputStream(zlbFile);
        } else if (buf != null) {
            return new ByteArrayInputStream(buf);
        } else {return null;}
    }

    public void extractAll(String path) throws IOException {
        for(ZLBFileRec fileRec: archiveRegistry) {
            extract(fileRec, path);
        }
    }

    /**
     * Matches on the name field only, and the first match wins; no match gives an IOException.
     */
    public void extract(String fileName, String path) throws IOException {
        ZLBFileRec fileRec;

        fileRec = findFileRec(fileName);

        if(fileRec == null) {
            throw new IOException("Файл " + fileName + " в архиве не найден");
        }

        extract(fileRec, path);
    }

    private ZLBFileRec findFileRec(String fileName) {
        for(ZLBFileRec fileRec: archiveRegistry) {
            if(fileRec.name.equals(fileName))
                return fileRec;
        }
        return null;
    }

    /**
     * Stored entries are copied straight from start; compressed ones are inflated from there, and
     * the copy stops after osize output bytes.
     */
    private void extract(ZLBFileRec fileRec, String path) throws IOException {
        InputStream in;
        in = createStream();

        try {
            in.skip(fileRec.start);
            InputStream stream = in;
            if(fileRec.status == FileStatus.fsCompressed) {
                InflaterInputStream zStream = new InflaterInputStream(in);
                stream = zStream;
            }
            extract(fileRec, path, stream);
        } finally {
            in.close();
        }
    }

    /**
     * Writes to path + name; the entry's stored path is not used. Reads at most 4096 bytes at a
     * time, so osize 5000 asks for 4096 and then 904.
     */
    private void extract(ZLBFileRec fileRec, String path, InputStream stream) throws IOException {
        FileOutputStream out = new FileOutputStream(resolveTarget(path, fileRec.name));

        try {

            int fsize = fileRec.osize;
            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int count;

            while(fsize > 0) {
                if(fsize < 4096) {
                    bufferSize = fsize;
                }

                count = stream.read(buffer, 0, bufferSize);
                out.write(buffer, 0, count);
                fsize -= count;
            }
        } finally {
            out.close();
        }
    }

    /**
     * Rejects names that resolve outside the target directory. path is joined as text, so it is
     * expected to end in a separator. With path "/out/" the base is "/out/": name "a.txt" resolves
     * to "/out/a.txt" and passes, while "../x" resolves to "/x" and throws. With path "" the base
     * is the working directory.
     */
    private static File resolveTarget(String path, String name) throws IOException {
        File target = new File(path + name);
        File base = new File(path + "_").getParentFile();
        if(base == null) {
            base = new File(".");
        }
        String basePath = base.getCanonicalPath();
        if(!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if(!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Недопустимое имя файла в архиве - " + name);
        }
        return target;
    }

    public ZLBArchiveRec getArchiveRec() {
        return archiveRec;
    }

    /**
     * Closes the current archive first and refuses an existing file. A null or empty name leaves
     * no file set, so a later addFile throws; the file itself is only written by the first
     * addFile.
     */
    public void createArchive(String fileName) throws IOException {
        closeArchive();

        if(fileName == null || fileName.length()==0)
            zlbFile = null;
        else {
            zlbFile = new File(fileName);

            if(zlbFile.exists()) {
                throw new IOException("Файл уже существует");
            }
            newArchive = true;
        }
    }

    /**
     * Drops all in-memory state; the archive file on disk is left as it is.
     */
    public void closeArchive() {
        archiveRegistry.clear();
        archiveRec = null;
        newArchive = false;
        zlbFile = null;
        buf = null;
    }

    /**
     * Builds the whole new archive in a temp file and swaps it in, so the registry and trailing
     * record always end the file.
     */
    public void addFile(String fileName) throws IOException {
        initCRC32();

        InputStream archiveFile = null;

        if(zlbFile == null)
            throw new IOException("Архив не открыт");

        // With savePaths the duplicate check uses the extracted path plus the name, while the
        // stored name field is always the bare file name.
        String tmpFileName = "";
        if(savePaths)
            tmpFileName = Utilities.extractFilePath(fileName);

        tmpFileName += Utilities.extractFileName(fileName);

        if(findFileRec(tmpFileName) != null) {
            throw new IOException("Такой файл уже есть  - " + tmpFileName);
        }

        File tmpFile;
        tmpFile = File.createTempFile("zlb", null);

        OutputStream newFile = new BufferedOutputStream(new FileOutputStream(tmpFile));
        int newFileSize = 0;

        try{
            // For an existing archive only the first archiveSize bytes, the data region, are
            // copied; the old registry and trailing record are left behind.
            if(!isNewArchive()) {
                // Открываем существующий файл и точку добавления в него
                try {
                    archiveFile = new FileInputStream(zlbFile);
                    // Только данные файлов: реестр и запись архива пишутся заново после нового файла
                    newFile.write(archiveFile.readNBytes(archiveRec.archiveSize));
                    newFileSize = archiveRec.archiveSize;
                } catch(Exception e) {
                    throw new IOException("Не удается открыть файл - " + zlbFile.getPath());
                } finally {
                    if(archiveFile != null)
                        archiveFile.close();
                }
            }

            // открываем файл для добавления в архив
            OutputStream zStrm;

            InputStream tmpStrm;

            File inputFile = new File(fileName);
            InputStream inFile;
            try {
                inFile = new FileInputStream(inputFile);
            } catch (Exception e) {
                throw new IOException("Не удалось открыть файл - " + fileName);
            }

            ByteArrayOutputStream bStrm = null;
            File tmpOutputFile = null;
            OutputStream outStrm;

            try {
                // Inputs under 16 MiB (2^24 bytes) are deflated into memory; larger ones go to a
                // temp file removed when the JVM exits.
                if(inputFile.length() < 16777216) {
                    bStrm = new ByteArrayOutputStream();
                    outStrm = bStrm;
                }  else {
                    tmpOutputFile = File.createTempFile("zlb", null);
                    tmpOutputFile.deleteOnExit();
                    outStrm = new BufferedOutputStream(new FileOutputStream(tmpOutputFile));
                }

                try {
                    zStrm = new DeflaterOutputStream(outStrm);

                    try{
                        // Пишем файл в поток
                        copyFrom(zStrm, inFile);
                    } finally {
                        // Closing the deflater finishes the zlib stream, so the compressed size is
                        // only known after this.
                        zStrm.close();
                    }

                    ZLBFileRec fileInfo = new ZLBFileRec();
                    InputStream crcStrm = new FileInputStream(inputFile);
                    try {
                        fileInfo.CRC = getCRC32(crcStrm, (int) inputFile.length());
                    } finally {
                        crcStrm.close();
                    }
                    fileInfo.name = Utilities.extractFileName(fileName);

                    if(savePaths) {
                        fileInfo.path = Utilities.extractFilePath(fileName);
                        // When fileName has ':' past its first character, the path is cut after
                        // that index, which drops a drive-style prefix if the path string begins
                        // the same way as fileName.
                        int i = fileName.indexOf(':');
                        if(i>0) {
                            fileInfo.path = fileInfo.path.substring(i+1);
                        }
                    }

                    fileInfo.osize = (int) inputFile.length();
                    // The new entry's data goes right after the copied data region.
                    fileInfo.start = newFileSize;

                    int tmpStrmSize = 0;

                    if(tmpOutputFile != null) {
                        tmpStrmSize = (int) tmpOutputFile.length();
                    }
                    else {
                        tmpStrmSize = bStrm.size();
                    }

                    // Deflating gained nothing, so the raw bytes are stored instead: a 100-byte
                    // input that deflates to 110 bytes is stored with csize 100 and status
                    // fsStored.
                    if(tmpStrmSize >= inputFile.length()) {
                        InputStream rawStrm = new FileInputStream(inputFile);
                        try {
                            fileInfo.csize = copyFrom(newFile, rawStrm);
                        } finally {
                            rawStrm.close();
                        }

                        fileInfo.status = FileStatus.fsStored;
                        fileInfo.compressionLevel = ZlbArchive.FileCompressionLevel.fcNone;
                    } else {
                        if(tmpOutputFile != null) {
                            tmpStrm = new FileInputStream(tmpOutputFile);
                        }
                        else {
                            tmpStrm = new ByteArrayInputStream(bStrm.toByteArray());
                        }

                        try {
                            fileInfo.csize = copyFrom(newFile, tmpStrm);
                        } finally {
                            tmpStrm.close();
                        }
                        fileInfo.status = FileStatus.fsCompressed;
                        fileInfo.compressionLevel = ZlbArchive.FileCompressionLevel.fcDefault;

                    }
                    archiveRegistry.add(fileInfo);

                    // Реестр файлов и запись архива в конце файла
                    for(ZLBFileRec rec: archiveRegistry)
                        rec.write(newFile);
                    // Fields in order: CRC written as 0, file count, version kept from the old
                    // record (0 for a new archive), registry size and data-region size. Old data
                    // of 1000 bytes plus a 200-byte entry gives archiveSize 1200, where the
                    // registry then starts. Byte 20 stays 0, so the registry reads back as
                    // uncompressed, matching the raw records written above.
                    ByteBuffer rec = ByteBuffer.allocate(SIZE_ZLBArchiveRec).order(ByteOrder.LITTLE_ENDIAN);
                    rec.putInt(0).putInt(archiveRegistry.size()).putInt(archiveRec != null ? archiveRec.version : 0)
                        .putInt(archiveRegistry.size() * SIZE_ZLBFileRec).putInt(newFileSize + fileInfo.csize);
                    newFile.write(rec.array());
                } finally {
                    outStrm.close();
                }
            } finally {
                inFile.close();
            }

            newFile.close();
            // The old file is deleted before the rename; clearing state and calling open then
            // reloads the new layout and clears newArchive, so the next add copies existing data.
            zlbFile.delete();

            tmpFile.renameTo(zlbFile);
            File archive = zlbFile;
            closeArchive();
            zlbFile = archive;
            open();
        } catch(Exception e) {
            // On any failure the temp archive is removed and the error is rethrown as an
            // IOException.
            tmpFile.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * Lookup table for getCRC32, rebuilt by initCRC32 at the start of each addFile.
     */
    private int[] fcrc32table;

    /**
     * Each entry is its index shifted right eight times, xoring the polynomial whenever the bit
     * shifted out is 1: the byte table for a reflected CRC.
     */
    private void initCRC32() {
        fcrc32table = new int[256];
        final int poly = 0xedb88320;

        for(int i = 0; i<256; i++) {
            int crc = i;
            for(int j = 8; j > 0; j--) {
                if((crc & 1) == 1)
                    crc = (crc >> 1) ^ poly;
                else crc >>= 1;
            }
            fcrc32table[i] = crc;
        }
    }

    /**
     * Byte-wise table CRC that starts from all ones and is complemented at the end; the mask after
     * the signed shift clears the sign-extended top byte, acting as an unsigned shift. fsize drops
     * by the requested chunk size, so the loop makes ceil(fsize / 10240) reads.
     */
    private int getCRC32(InputStream dataStream, int fsize) throws IOException {
        byte[] bufferArray = new byte[10240];
        int crc = -1;

        while(fsize > 0) {
            int bufferSize;
            if(fsize >= 10240) {
                bufferSize = 10240;
            }  else {
                bufferSize = fsize;
            }
            int count = dataStream.read(bufferArray, 0, bufferSize);
            for (int checked = 0;checked < count; checked++)
                crc = ((crc >> 8) & 0x00FFFFFF) ^ fcrc32table[(crc ^ bufferArray[checked]) & 0xFF];

            fsize -= bufferSize;
        }

        return ~crc;
    }

    /**
     * Returns the byte count from Utilities.copyStream, which addFile stores as the entry's csize.
     */
    private int copyFrom(OutputStream out, InputStream in) throws IOException {
        return Utilities.copyStream(out, in);
    }
}
