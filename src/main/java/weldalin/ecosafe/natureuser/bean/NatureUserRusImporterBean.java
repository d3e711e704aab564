/*
 * Imports nature-user records from an exchange package, either a compressed archive extracted into
 * a fresh temporary directory or the directory holding the named file. A key=value descriptor,
 * TableList.inf, is read first: its Code entry must yield the kind "rus199", and its Caption
 * becomes the title. The main XML file, b0002.xml, fills a shared item list, and two optional XML
 * files are then parsed against that same list. Each item is wrapped in an import package marked
 * insert or update and stored by package id in the inherited map. An extraction directory, when
 * one was created, is deleted in a finally block on success or failure.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.ZlbArchive;
import weldalin.common.exchange.ImportException;
import weldalin.common.exchange.ImportKind;
import weldalin.common.exchange.ImportPackage;
import weldalin.ecosafe.natureuser.NatureUserImporter;
import weldalin.ecosafe.natureuser.NatureUserRusImporter;
import weldalin.ecosafe.natureuser.xml.NatureUserDoljRusParser;
import weldalin.ecosafe.natureuser.xml.NatureUserRegRusParser;
import weldalin.ecosafe.natureuser.xml.NatureUserRusParser;

import and.util.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;
import javax.ejb.Stateful;

@Remote(NatureUserImporter.class)
@Stateful
public class NatureUserRusImporterBean extends NatureUserImporterBean implements NatureUserRusImporter {

    /**
     * Pairs read from TableList.inf. The map is rebuilt on each loadTableList call, and only Code
     * and Caption are read from it.
     */
    private Map<String, String> tableList;

    public void loadFile() throws ImportException {
        // Reset on every call so packages from an earlier load do not survive.
        list = new HashMap();
        List<NatureUser> itemList = new ArrayList<NatureUser>();
        String path = null;
        try {
            boolean isUnpack = false;
            // Either an in-memory buffer or a ".rus" name (in any letter case) means an archive
            // that must be extracted first.
            if (buf != null || (fileName.toLowerCase().endsWith(".rus"))) {
                path = unPack();
                isUnpack = true;
            } else
                path = Utilities.extractFilePath(fileName);
            try {
                loadTableList(path + "TableList.inf");
                // A Code of 199 gives "rus199". A missing Code gives "rusnull", which is rejected.
                final String kind = "rus" + tableList.get("Code");
                if (!kind.equals("rus199"))
                    throw new ImportException("Неверный тип данных");
                setTitle(tableList.get("Caption"));

                File file = new File(path + "b0002.xml");
                // Formats the last-modified time of b0002.xml as day.month.two-digit-year followed
                // by HH:MM:SS.
                String timeStamp = String.format("%1$td.%1$tm.%1$ty %1$tT", file.lastModified());
                setExportDate(timeStamp);
                FileInputStream stream = new FileInputStream(file);
                try {
                    // Only this parser also receives the bean itself. A parse failure is rethrown
                    // as an ImportException that names the package file.
                    parseFile(stream, new NatureUserRusParser(itemList, this));
                } catch (WeldalinException e) {
                    e.printStackTrace();
                    throw new ImportException("Неверный формат файла - " + fileName);
                } finally {
                    stream.close();
                }

                // The optional files get the same itemList, so they are parsed only after the main
                // file has filled it.
                file = new File(path + "spisokkr.xml");
                if (file.exists()) {
                    stream = new FileInputStream(file);
                    try {
                        parseFile(stream, new NatureUserRegRusParser(itemList));
                    } catch (WeldalinException e) {
                        e.printStackTrace();
                        throw new ImportException("Неверный формат файла - " + fileName);
                    } finally {
                        stream.close();
                    }
                }

                file = new File(path + "sprdolj.xml");
                if (file.exists()) {
                    stream = new FileInputStream(file);
                    try {
                        parseFile(stream, new NatureUserDoljRusParser(itemList));
                    } catch (WeldalinException e) {
                        e.printStackTrace();
                        // Unlike the two messages above, this one names the XML file rather than
                        // the package.
                        throw new ImportException("Неверный формат файла - " + file.getName());
                    } finally {
                        stream.close();
                    }
                }

                for (NatureUser natureUser : itemList) {
                    ImportKind impKind;
                    // An item with no matching stored object becomes an insert, otherwise an
                    // update.
                    if (findOldObject(natureUser) == null)
                        impKind = ImportKind.INSERT;
                    else
                        impKind = ImportKind.UPDATE;
                    final ImportPackage<?> pkg = createImportPackage(natureUser, impKind);
                    // If two packages share an id, the later one replaces the earlier in the map.
                    list.put(pkg.getId(), pkg);
                }
            } finally {
                // Only a directory this method created is removed, never the caller's own
                // directory.
                if (isUnpack)
                    deleteAll(path);
            }
        } catch (final FileNotFoundException e) {
            throw new ImportException("Файл " + fileName + " не найден");
        } catch (final IOException e) {
            throw new ImportException(e);
        }
    }

    private void deleteAll(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        // Entries are removed before the directory, since File.delete cannot remove a non-empty
        // directory.
        for(int i = files.length - 1; i >= 0; i--)
            files[i].delete();
        file.delete();
    }

    private String unPack() throws IOException {
        // The temp file is replaced by a directory of the same name to extract into
        File file = File.createTempFile("zlb", "rus");
        file.delete();
        file.mkdir();
        // The path ends with a separator so callers can append file names directly.
        String path = file.getAbsolutePath() + File.separator;
        ZlbArchive archive;
        // A buffer takes priority over fileName when both are present.
        if (buf != null)
            archive = new ZlbArchive(buf);
        else
            archive = new ZlbArchive(fileName);
        archive.extractAll(path);
        return path;
    }

    private void loadTableList(String fileName) throws IOException {
        tableList = new HashMap<String, String>();
        final LineNumberReader reader = new LineNumberReader(new FileReader(new File(fileName)));
        try {
            String line = null;
            do {
                line = reader.readLine();
                if (line != null) {
                    // Splits at the first '=', so "Caption=A=B" gives the key Caption and the
                    // value "A=B". Lines without '=' are skipped, and for a repeated key the last
                    // value wins.
                    final int i = line.indexOf('=');
                    if (i >= 0) {
                        final String key = line.substring(0, i);
                        final String value = line.substring(i + 1);
                        tableList.put(key, value);
                    }
                }
            } while (line != null);
        } finally {
            reader.close();
        }
    }

    /**
     * The same kind string that loadFile requires from the descriptor.
     */
    protected String getKind() {
        return "rus199";
    }

    public String getTaskName() {
        return "ImportRusNuTask";
    }

}
