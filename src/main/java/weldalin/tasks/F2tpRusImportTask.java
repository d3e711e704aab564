/*
 * Imports a 2-TP form data file and then makes sure the matching form is stored on the server.
 * showView first reads the key=value metadata from TableList.inf, which comes from a .rus archive,
 * a .zip archive or the given file itself, and then runs the item import. It then tells the task
 * shell to refresh the menu tree and loads the form by the year, region and participant code from
 * that metadata. Every failure after the Windows check is wrapped in WeldalinException.
 */
package weldalin.tasks;

import weldalin.common.WeldalinException;
import weldalin.common.TaskParams;
import weldalin.common.UserException;
import weldalin.common.ZlbArchive;
import weldalin.common.view.ImportTaskView;
import weldalin.ecosafe.air.f2tp.F2tpAirImporter;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;

import and.util.Utilities;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class F2tpRusImportTask extends ImportTaskView
{
	static final Logger logger = LoggerFactory.getLogger(F2tpRusImportTask.class);
	
    private String fileName;
	/**
	 * Passed unchanged to ImportItemTask.showImport; nothing in this class reassigns kind or
	 * typeImp.
	 */
	private int kind = TaskParams.KIND_PROG;
	private int typeImp = 0;
	
	@Override
	protected Icon createIcon()
	{
		return null;
	}

	@Override
	protected Object createPanel()
	{
		return null;
	}

	/**
	 * Задаёт файл для загрузки.
	 * 
	 * @param fileName			полное имя файла для загрузки (с путём).
	 */
	@Override
	public void setFile(String fileName) 
	{
		this.fileName = fileName;
	}

	public String getFile() 
	{
		return fileName;
	}

	/**
	 * Запуск системы импорта данных из файлов
	 */
	public void showView()
		throws WeldalinException
	{
		// This check sits before the try block, so its UserException is thrown as is rather than
		// wrapped.
		if (!TaskParams.isWindows)
		{
			throw new UserException("Не загружена библиотека j2d.dll");
		}
		
		try
		{
			// определим данные файла
			Map<String, String> tableList = loadTableList(new File(getFile()));
			
			// The metadata was read before this call, so an archive without TableList.inf fails
			// before anything is imported.
			ImportItemTask.showImport(getFile(), kind, typeImp);
			
			//Обновление дерева меню(передача во внешний класс)
			this.getTaskShell().propertyChange(new PropertyChangeEvent(this, "importData", null, 1));

			String nuCode = tableList.get("KODP");			// Номер участника выборки
			// If YEAR_ is missing or not numeric, parseInt throws; the exception is caught below
			// and rethrown as WeldalinException.
			int year = Integer.parseInt(tableList.get("YEAR_"));	// Год заполнения
			String region = tableList.get("REG");			// Код региона

			F2tpController controller = 
				((F2tpAirImporter) getController()).getF2tpController();
			
			F2tpDetails form = 
				controller.getForm2tp(year, region, nuCode);

			// The form is saved only when it has number 0 and row 101 has a positive C7.
			if (form.getNumber() == 0 && form.getR1Details(101).getC7() > 0)		// если до импорта не сохранена на сервере форма с актуальным C7 - то сохраняем и её
				controller.update(form);
		}
		catch (Throwable e)
		{
			throw new WeldalinException(e);
		}
	}

	/**
	 * The position is ignored and the call behaves like showView().
	 */
	public void showView(int position)
		throws WeldalinException
	{
		showView(); 
	}

	/**
	 * Returns the key=value pairs of TableList.inf; archives are unpacked into a temporary folder
	 * first.
	 */
	private Map<String, String> loadTableList(File file)
		throws IOException
	{
		Map<String, String> tableList = new HashMap<String, String>();
		boolean isUnpack = false;
		File infFile;
		if (file.getName().toLowerCase().endsWith(".rus"))
		{
			// createTempFile reserves a unique name, which is then deleted and recreated as a
			// folder to hold the extracted file.
			File filePath = File.createTempFile("zlb", "rus");
			String path = filePath.getAbsolutePath() + File.separator;
			filePath.delete();
			filePath.mkdir();				// на месте временного файла создаём временную папку
			ZlbArchive zlb = new ZlbArchive(file);
			zlb.extract("TableList.inf", path);
			infFile = new File(path + "TableList.inf");
			isUnpack = true;
		}
		else if (file.getName().toLowerCase().endsWith(".zip"))
		{
			File filePath = File.createTempFile("zip", "rus");
			String path = filePath.getAbsolutePath() + File.separator;
			filePath.delete();
			filePath.mkdir();				// на месте временного файла создаём временную папку
			
			ZipFile zip = new ZipFile(file);
			// If the archive has no TableList.inf entry, entry is null and getInputStream fails,
			// which showView wraps in WeldalinException.
			ZipEntry entry = zip.getEntry("TableList.inf");
			InputStream is = zip.getInputStream(entry);
			infFile = new File(path + "TableList.inf");
			FileOutputStream os = new FileOutputStream(infFile);
			try
			{
				Utilities.copyStream(os, is);
			}
			finally
			{
				os.close();
			}
			
			zip.close();
			isUnpack = true;
		}
		else
		{
			infFile = file;
		}
		
		// Each line is split at its first '='; for example, "KODP=15" gives key "KODP" and value
		// "15". Lines with no '=' or starting with '=' are skipped, and a repeated key keeps its
		// last value.
		LineNumberReader reader = new LineNumberReader(new FileReader(infFile));
		try
		{
			String line = null;
			do
			{
				line = reader.readLine();
				if (line != null)
				{
					int i = line.indexOf('=');
					if (i > 0)
					{
						String key = line.substring(0, i);
						String value = line.substring(i + 1);
						
						tableList.put(key, value);
					}
				}
			} 
			while (line != null);
		}
		finally
		{
			reader.close();
		}
		
		// Only extracted copies are removed; the file is deleted before its folder because the
		// folder must be empty.
		if (isUnpack)
		{
			infFile.delete();
			infFile.getParentFile().delete();
		}
		
		return tableList;
	}
}
