/*
 * Builds the NU_PDV report, which counts permissions with a positive sum for each nature user, and
 * returns it either as a ReportBook or as bytes in a requested format. printReport dispatches on
 * the report id. printNuPdv loads the regions and permissions from the PermissionController,
 * resolves each permission's user to the first entry of its owner path, and tallies one NuRow per
 * resolved user. The rows, region names and year then fill the nu_pdv.jdbr template.
 */
package weldalin.ecosafe.air.reports;

import weldalin.common.WeldalinException;
import weldalin.common.INatureUser;
import weldalin.common.NatureUser;
import weldalin.common.RegionsList;
import weldalin.common.ReportController;
import weldalin.common.TaskParams;
import weldalin.ecosafe.air.permission.PermissionController;
import weldalin.ecosafe.air.permission.PermissionShort;
import weldalin.jdbreport.design.model.AiTemplateBook;
import weldalin.jdbreport.view.ReportPane;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbreport.model.ReportBook;
import jdbreport.model.io.ReportWriter;
import jdbreport.model.io.SaveReportException;

/**
 * Печать разрешений
 *
 */
public class PermissionPrinter implements ReportController {

    /**
     * This is the only report id printReport recognises; any other id yields null.
     */
    public final static String NU_PDV = "NU_PDV";

    private PermissionController controller;

    public PermissionPrinter(PermissionController permController) {
        controller = permController;
    }

    /**
     * Returns null when the id is unknown or the book has no writer for the format; otherwise the
     * whole report is written to memory in a buffer that starts at 10240 bytes and grows as
     * needed.
     */
    public byte[] printReport(Object reportId, TaskParams params, String format) throws WeldalinException {
        try {
            ReportBook book = printReport(reportId, params);
            if (book == null)
                return null;
            ReportWriter writer = book.getWriterClass(format);
            if (writer == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream(10240);
            writer.save(out, book);
            return out.toByteArray();
        } catch (SaveReportException e) {
            // Only the message is kept when the save failure is wrapped.
            throw new WeldalinException(e.getMessage());
        }
    }

    @Override
    public ReportBook printReport(Object reportId, TaskParams params) throws WeldalinException {
        if (NU_PDV.equals(reportId)) {
            return printNuPdv(params);
        }
        return null;
    }

    public ReportBook printNuPdv(TaskParams params) throws WeldalinException {
        List<NuRow> dataSet = new ArrayList<>();
        Map<String, NuRow> rowlist = new HashMap<>();
        Map<String, NatureUser> nulist = new HashMap<>();
        try {
            RegionsList regionsList =
                controller.getRegionController().createRegionList(params.getRegionCodes(), params.isIncludeChildReg());
            List<PermissionShort> list = controller.getPermissionList(params);
            for (PermissionShort permission : list) {
                // Pollutants are loaded only when the list entry came without them, and this
                // happens before getSum is read.
                if (permission.getPollutants() == null) {
                    permission.setPollutants(
                        controller.getPollutants(permission.getId(), permission.getVersion()));
                }
                // Permissions whose sum is zero or negative are left out and never create a row.
                if (permission.getSum() > 0.0) {
                    // The cache maps a permission nu code to the nature user whose row counts it.
                    NatureUser nu = nulist.get(permission.getNuCode());
                    if (nu == null) {
                        nu = controller.getNatureUserController().findNatureUser(permission.getNuCode());
                        // A user with an owner is replaced by the first entry of its owner path,
                        // so permissions under several codes can land on one row: two codes whose
                        // path starts with the same user, with three permissions between them,
                        // give that row a count of 3.
                        if (nu.getOwnerId() != null) {
                            List<INatureUser> owners = controller.getNatureUserController().getOwnersPath(nu);
                            if (owners.size() > 0) {
                                nu = controller.getNatureUserController().findNatureUser(owners.get(0).getId());
                            }
                        }
                        nulist.put(permission.getNuCode(), nu);
                    }
                    // Rows are keyed by the resolved user's id, not by the permission code.
                    NuRow row = rowlist.get(nu.getId());
                    if (row == null) {
                        row = new NuRow(nu);
                        rowlist.put(nu.getId(), row);
                    }
                    row.count++;
                }
            }

            // HashMap values have no fixed order, so rows reach the template in no particular
            // order.
            dataSet.addAll(rowlist.values());
            AiTemplateBook tbook = new AiTemplateBook();
            // The template is looked up as a resource relative to this class's package.
            tbook.open(this.getClass().getResource("templates/nu_pdv.jdbr"));
            tbook.addReportDataSet("nu", dataSet);
            tbook.setVarValue("_РегионРайон", regionsList.getRegionsName(","));

            tbook.setVarValue("YEAR_", params.getYear() + "");

            return tbook.createReportBook(new ReportPane(null));
        } catch (Exception e) {
            throw new WeldalinException(e.getMessage());
        }
    }

    /**
     * Holds one output row per resolved nature user; count is the number of permissions counted
     * for it, and the getters pass through the user's name, address and INN.
     */
    public static class NuRow implements Serializable {

        private final static long serialVersionUID = 1;

        private NatureUser nu;

        public int count;

        public NuRow(NatureUser nu) {
            this.nu = nu;
        }

        public String getFullName() {
            return nu.getFullName();
        }

        public String getAddress() {
            return nu.getAddress();
        }

        public String getInn() {
            return nu.getInn();
        }
    }
}
