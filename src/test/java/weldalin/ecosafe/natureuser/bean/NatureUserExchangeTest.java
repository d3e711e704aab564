/*
 * Sends a nature user through the export task and back through the import task, both taken from
 * the registry. Two users are stored in region 4501, one of them without an activity code. The
 * exporter writes a package whose manifest and NatureUser.xml entry are inspected. The valid user
 * is then deleted, and the importer chosen by the package kind must bring it back with its name,
 * boss and region. start must run first to bring up the database and the shared controller.
 */
package weldalin.ecosafe.natureuser.bean;

import static org.junit.jupiter.api.Assertions.*;

import weldalin.TestDb;
import weldalin.TestShell;
import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.ServiceLocatorFactory;
import weldalin.common.TaskController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.imports.ImportFromFileController;
import weldalin.ecosafe.natureuser.NatureUserController;
import weldalin.ecosafe.natureuser.NatureUserExporter;
import weldalin.ecosafe.natureuser.NatureUserImporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NatureUserExportTask writes the nature users of a region to a package file, and ImportNuTask
 * reads such a file back into the list (found by its kind, as the shell's import does): both
 * through the task controllers of the registry.
 */
class NatureUserExchangeTest {

	static NatureUserController nuController;

	@BeforeAll
	static void start() throws Exception {
		TestDb.startup();
		nuController = (NatureUserController) ServiceLocatorFactory.getLocator()
				.getService(NatureUserController.class.getName());
	}

	@Test
	void exportedNatureUserComesBackByImport(@TempDir File dir) throws Exception {
		// Code 45010077 is the one searched for in the XML and looked up again after the import.
		BaseNatureUser nu = new BaseNatureUser("45010077");
		nu.setName("Сосновка");
		nu.setFullName("СПК \"Сосновка\"");
		nu.setInn("4501007700");
		// The activity code that lets this user be exported.
		nu.setOk29("01.11");
		nu.getRegionCodes().add("4501");
		Official boss = new Official(Official.OfficialCode.Boss);
		boss.setName("Петров П.П.");
		// A Boss official, checked after the round trip to show that officials travel in the
		// package.
		nu.getOfficials().add(boss);
		nuController.update(nu);
		// a nature user without an activity code (ОКВЭД/ОК-29) is not valid and is not exported
		BaseNatureUser noCode = new BaseNatureUser("45010078");
		noCode.setName("Без кода");
		noCode.setInn("4501007800");
		noCode.getRegionCodes().add("4501");
		nuController.update(noCode);

		TaskController exportTask = (TaskController) ServiceLocatorFactory.getLocator()
				.getService("weldalin.ecosafe.exports.context/NatureUserExport");
		NatureUserExporter exporter = (NatureUserExporter) exportTask.getController();
		// Loads the users for 4501, the region both users were added to; TestShell.QUIET is passed
		// where feedback would go.
		exporter.load(new TaskParams("4501", 2020, 0, null), TestShell.QUIET);
		// Written as a zip in the temporary folder and reopened with JarFile so that the manifest
		// can be read.
		File file = new File(dir, "nu.zip");
		try (OutputStream out = new FileOutputStream(file)) {
			exporter.save(out);
		}
		try (JarFile jar = new JarFile(file)) {
			// Package-Kind is the key the import side uses below to pick its importer.
			assertEquals("NatureUser", jar.getManifest().getMainAttributes().getValue("Package-Kind"));
			ZipEntry entry = jar.getEntry("NatureUser.xml");
			String xml = new String(jar.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml.contains("45010077"), xml);
			// The user without an activity code must be absent from the exported XML.
			assertFalse(xml.contains("45010078"), xml);
		}

		// The user is deleted first, so finding it after the import proves the import recreated
		// it.
		nuController.removeNatureUser("45010077");
		assertFalse(nuController.existsNatureUser("45010077"));

		// the shell's "Импорт" finds the importer of the package kind as ImportFromFileView does
		ImportFromFileController fromFile = (ImportFromFileController) ServiceLocatorFactory.getLocator()
				.getService("weldalin.ecosafe.imports.context/ImportFromFileController");
		// Chosen by the package kind, as the shell's import does, not by a registry name.
		TaskController importTask = fromFile.findTaskController("NatureUser");
		assertEquals("ImportNuTask", importTask.getTaskName());
		NatureUserImporter importer = (NatureUserImporter) importTask.getController();
		importer.setPath(file.getPath());
		importer.loadData();
		// The package holds only the one valid user.
		assertEquals(1, importer.size());
		importer.saveData(TestShell.QUIET);

		NatureUser back = nuController.findNatureUser("45010077");
		assertNotNull(back);
		assertEquals("Сосновка", back.getName());
		assertEquals("Петров П.П.", back.getOfficial(Official.OfficialCode.Boss).getName());
		assertTrue(back.getRegionCodes().contains("4501"));
	}
}
