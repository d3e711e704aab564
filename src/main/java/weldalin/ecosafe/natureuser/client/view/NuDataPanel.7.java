package weldalin.ecosafe.natureuser.client.view;

import weldalin.common.Address;
import weldalin.common.WeldalinException;
import weldalin.common.BaseNatureUser;
import weldalin.common.IOfficial;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.Region;
import weldalin.common.UserException;
import weldalin.common.qualifiers.Ok29;
import weldalin.common.qualifiers.Okfs;
import weldalin.common.qualifiers.Okopf;
import weldalin.common.qualifiers.Okved;
import weldalin.ecosafe.natureuser.GeoData;
import weldalin.ecosafe.natureuser.Legend;
import weldalin.ecosafe.natureuser.NuAttr;

import and.dbcomp.dao.DaoException;
import and.swing.JTableExt;
import and.swing.LimitLengthField;
import and.swing.NumericField;
import and.swing.TextField;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class NuDataPanel extends JPanel implements ActionListener {

    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private JTableExt officialTable;
    private NatureUser natureUser; // редактируемая модель данных
    private boolean isnew; // добавление нового nu
    protected String ok29;
    protected String okved;
    private String okfs;
    private String okopf;
    private ArrayList<Official> officialsList;
    private Address[] address = new Address[3];
    private String ownerId;
    private Map<Integer, java.util.List<NuAttr>> attrList;
    private int attrSize = 0;
    private JTextField seriesRegField;
    private JTextField numberRegField;
    private JTextField numberAirField;
    private JTextField numberGUIVField;
    private JTextField numberLimitField;
    private JTextField numberReg867Field;
    private JTextField numberReg545Field;
    private JTextField numberReg553Field1;
    private JTextField numberReg553Field2;
    private JTextField numberReg553Field3;
    private JTextField numberReg553Field4;
    private JTextField dateReg867Field;
    private JTextField dateReg545Field;
    private JTextField dateReg553Field;
    private JTextField documIPField;
    private JTextField seriesIPField;
    private JTextField numberIPField;
    private JTextField registrIPField;
    private JTextComponent descrField;
    private LimitLengthField okoguField;
    private NumericField numberField;
    private TextField closingDateField;
    private TextField createDateField;
    private TextField innRegField;
    private TextField seriesInnRegField;
    private TextField numberInnRegField;
    private TextField dateInnRegField;

    private NuAttrPanel nuAttrPanel;
    private int dolGos;
    private LimitLengthField licAccountField;
    private JTextField accountField;
    private JTextField bankField;
    private JTextField bikField;
    private JTextField corAccField;
    private JTextField kppField;
    private JTextField nameField;
    private JTextField ogrnField;
    private JTextField okatoField;
    private JTextField okatoField3;
    private JTextField oktmoField;
    private JTextField oktmoField2;
    private JTextField oktmoField3;
    private JTextField okpoField;
    private List<Region> regionsList;
    private JTextField emplCountField;
    private JTextField emplCountFField;
    private JButton editCodeButton;
    private JTableExt attrTable;
    private int[] attributes;
    private JTextField dateRegField;

    /**
     * Binds the panel to a record, or prepares a new one when nu is null or has no id. A record
     * counts as new only when a controller is present; without one the panel is read-only, and
     * neither the code field nor the edit-code button is offered.
     */
    public void setNatureUser(NatureUser nu) {
        // Computed before natureUser is replaced, so it reflects the incoming record, not the
        // previous one.
        isnew = (nu == null || nu.getId() == null) && getController() != null; // добавление нового nu
        natureUser = nu;
        if (natureUser != null) {
            if (natureUser.getId() != null) {
                getCodeField().setText(natureUser.getId());
            }
            updateFields(natureUser);
        }
        // The code can be typed only for a new record; an existing code is changed through
        // editCodeButton instead.
        getCodeField().setEditable(isnew); // редактирование кода только при добавлении
        editCodeButton.setVisible(getController() != null && !isnew);
        if (isnew) {
            // A new record starts with today's date as its creation date and its VE date, in
            // dd.MM.yyyy form, for example 05.03.2021.
            createDateField.setText(String.format("%1$td.%1$tm.%1$tY", new Date()));
            getDateVEField().setText(String.format("%1$td.%1$tm.%1$tY", new Date()));
        }

        initRegionList();
        updateRegionsTable();

        initOfficialList();
        officialTable.revalidate();

        // Attributes are arranged only after attrList has been loaded; until then the attributes
        // array keeps its earlier contents.
        if (attrList != null) {
            arrangeAttributes();
            if (attrTable != null) {
                attrTable.revalidate();
            }
        }

        if (natureUser != null && nuAttrPanel != null) {
            nuAttrPanel.setOwnerNu(natureUser);
        }
    }

    /**
     * Builds the attributes array, holding one slot per group. The length is the larger of the
     * record's attribute count and attrSize, so every group index has room. The record's ids are
     * copied in first. Then, for each group list in attrList, the first record id that belongs to
     * that list with group > 0 is written to slot group - 1. For example, id 17 in group 2 ends up
     * in attributes[1], overwriting whatever the copy put there.
     */
    private void arrangeAttributes() {
        int s = natureUser != null && natureUser.getAttributes() != null ? natureUser.getAttributes().length : 0;
        attributes = new int[Math.max(s, attrSize)];
        if (s > 0) {
            System.arraycopy(natureUser.getAttributes(), 0, attributes, 0, s);

            for (java.util.List<NuAttr> list : attrList.values()) {
                boolean exists = false;
                for (int id : natureUser.getAttributes()) {
                    for (NuAttr attr : list) {
                        // Group 0 means the attribute has no slot, so it is skipped.
                        if (id == attr.getId() && attr.getGroup() > 0) {
                            addAttribute(attr.getGroup() - 1, id);
                            exists = true;
                            break;
                        }
                    }
                    // Only one id per group list is placed; later matches in the same list are
                    // ignored.
                    if (exists) {
                        break;
                    }
                }
            }
        }
    }

    private void addAttribute(int group, int id) {
        attributes[group] = id;
    }


    /**
     * Fills every field from the record and also keeps the okopf, okfs, okved, ok29 and dolGos
     * codes in fields for later lookups.
     */
    protected void updateFields(NatureUser natureUser) {
        getNameField().setText(natureUser.getName());
        getFullNameField().setText(natureUser.getFullName());
        getInnField().setText(natureUser.getInn());
        getOgrnField().setText(natureUser.getOgrn());
        getOkpoField().setText(natureUser.getOkpo());
        okopf = natureUser.getOkopf();
        getOkopfField().setText(natureUser.getOkopf());
        getOkopfNameField().setText(getOkopfName(natureUser.getOkopf()));
        // Moving the caret to 0 makes a long name show its beginning rather than its end.
        getOkopfNameField().setSelectionStart(0);
        getOkopfNameField().setSelectionEnd(0);
        dolGos = natureUser.getDolGos();
        getDolGosField().setText(dolGos + "");
        okfs = natureUser.getOkfs();
        getOkfsField().setText(natureUser.getOkfs());
        getOkfsNameField().setText(getOkfsName(natureUser.getOkfs()));
        getOkfsNameField().setSelectionStart(0);
        getOkfsNameField().setSelectionEnd(0);
        okved = natureUser.getOkved();
        getOkvedField().setText(natureUser.getOkved());
        getOkvedNameField().setText(getOkvedName(natureUser.getOkved()));
        getOkvedNameField().setSelectionStart(0);
        getOkvedNameField().setSelectionEnd(0);
        ok29 = natureUser.getOkved();
        getOk29Field().setText(natureUser.getOk29());
        getOk29NameField().setText(getOk29Name(natureUser.getOk29()));
        getOk29NameField().setSelectionStart(0);
        getOk29NameField().setSelectionEnd(0);
        accountField.setText(natureUser.getAccount());
        licAccountField.setText(natureUser.getLicAccount());
        bankField.setText(natureUser.getBank());
        bikField.setText(natureUser.getBik());
        corAccField.setText(natureUser.getCorAccount());
        kppField.setText(natureUser.getKpp());
        okoguField.setText(natureUser.getOkogu());

        getTerrField().setText(natureUser.getTerritory());

        // Three address slots are used: 0 for the main address, 1 for the postal address, 2 for
        // the actual address. Each slot has its own OKATO and OKTMO fields.
        for (int i = 0; i <= 2; i++) {
            address[i] = natureUser.getAddress(i);
        }
        updateAddressFields(0, getAddressField(), okatoField, oktmoField);
        updateAddressFields(1, getPostAddressField(), getOkatoField2(), oktmoField2);
        updateAddressFields(2, getFactAddressField(), okatoField3, oktmoField3);
        // A count of 0 or less is shown as an empty field, not as "0".
        emplCountField.setText(natureUser.getEmplCount() > 0 ? natureUser.getEmplCount() + "" : "");
        emplCountFField.setText(natureUser.getEmplCountF() > 0 ? natureUser.getEmplCountF() + "" : "");
        // A null date, or the epoch (time 0), is shown as empty. Any other date is written as
        // dd.MM.yyyy.
        dateRegField.setText(natureUser.getRegDate() != null && natureUser.getRegDate().getTime() > 0?
                String.format("%1$td.%1$tm.%1$tY", natureUser.getRegDate()): "");
        closingDateField.setText(natureUser.getClosingDate() != null && natureUser.getClosingDate().getTime() > 0?
                String.format("%1$td.%1$tm.%1$tY", natureUser.getClosingDate()) : "");
		// When the record has no creation date, the field keeps its current text, such as today's
		// date set for a new record.
		if (natureUser.getCreateDate() != null) {
			createDateField.setText(natureUser.getCreateDate().getTime() > 0?
                    String.format("%1$td.%1$tm.%1$tY", natureUser.getCreateDate()) : "");
        }
		if (natureUser.getDateVE() != null) {
			getDateVEField().setText(natureUser.getDateVE().getTime() > 0?
                    String.format("%1$td.%1$tm.%1$tY", natureUser.getDateVE()) : "");
        }
		// A number of 0 or less leaves the field blank.
		if (natureUser.getNumber() > 0) {
			numberField.setValue(natureUser.getNumber());
        } else {
            numberField.setText("");
        }
        seriesRegField.setText(natureUser.getRegSeries() != null? natureUser.getRegSeries(): "");
        numberRegField.setText(natureUser.getRegNumber() != null? natureUser.getRegNumber(): "");
        numberAirField.setText(natureUser.getNumberAir() != null? natureUser.getNumberAir(): "");
        numberLimitField.setText(natureUser.getNumberLimit() != null? natureUser.getNumberLimit(): "");
        numberGUIVField.setText(natureUser.getNumberGUIV() != null? natureUser.getNumberGUIV(): "");
		documIPField.setText(natureUser.getIPDocName() != null? natureUser.getIPDocName(): "");
		seriesIPField.setText(natureUser.getIPDocSeries() != null? natureUser.getIPDocSeries(): "");
        numberIPField.setText(natureUser.getIPDocNumber() != null? natureUser.getIPDocNumber(): "");
        registrIPField.setText(natureUser.getIPDocRegistrar() != null? natureUser.getIPDocRegistrar(): "");

        innRegField.setText(natureUser.getInn());
        seriesInnRegField.setText(natureUser.getSeriesInnReg());
        numberInnRegField.setText(natureUser.getNumberInnReg());
        if (natureUser.getDateInnReg() != null)
            dateInnRegField.setText(natureUser.getDateInnReg().getTime() > 0? String.format("%1$td.%1$tm.%1$tY", natureUser.getDateInnReg()) : "");

        descrField.setText(natureUser.getDescription() != null? natureUser.getDescription(): "");
        try {
            updateRegFields();
        } catch (DaoException e) {
            e.printStackTrace();  //TODO обработать исключение
        }

        getLegendAttrField().setText(getEduAttrName(natureUser.getGeoData()));
    }

    /**
     * Shows address slot aId in the given fields. An empty slot clears all three fields, so
     * nothing is left over from a previously shown record.
     */
    private void updateAddressFields(int aId, JTextField addressField, JTextField okatoField, JTextField oktmoField) {
        if (address[aId] != null) {
            addressField.setText(address[aId].getAddress());
            addressField.setSelectionStart(0);
            addressField.setSelectionEnd(0);
            okatoField.setText(address[aId].getOkato());
            oktmoField.setText(address[aId].getOktmo());
        } else {
            addressField.setText("");
            okatoField.setText("");
            oktmoField.setText("");
        }
    }

    /**
     * Returns "" when there is no controller, when the code is blank, or when no entry is found.
     * The code must be numeric; any other text makes new Short throw NumberFormatException.
     */
    private String getOkfsName(String okfs) { // таблица okfs
        if (getController() != null && okfs != null && okfs.trim().length() > 0) {
            Okfs o = getController().getOkfs(new Short(okfs.trim()));
            return o != null ? o.getName() : "";
        }
        return "";
    }

    /**
     * Same rules as getOkfsName, except that the code is parsed as an Integer.
     */
    private String getOkopfName(String okopf) { // таблица okopf
        if (getController() != null && okopf != null && okopf.trim().length() > 0) {
            Okopf o = getController().getOkopf(new Integer(okopf.trim()));
            return o != null ? o.getName() : "";
        }
        return "";
    }

    private String getOkvedName(String okved) { // таблица okved
        if (getController() != null && okved != null && okved.trim().length() > 0) {
            Okved o = getController().getOkved(okved.trim());
            return o != null ? o.getName() : "";
        }
        return "";
    }

    private String getOk29Name(String ok29) { // таблица ok29
        if (getController() != null && ok29 != null && ok29.trim().length() > 0) {
            Ok29 o = getController().getOk29(ok29.trim());
            return o != null ? o.getName() : "";
        }
        return "";
    }

    /**
     * A legend of 0 or less means none is set, and "". A data-access error is printed and also
     * gives "".
     */
    private String getEduAttrName(GeoData geoData) { // наименование легенды
        if (getController() != null && geoData != null && geoData.getLegend() > 0) {
            try {
                Legend l = getController().getLegendController().getLegend(geoData.getLegend());
                return l != null ? l.getName() : "";
            } catch (DaoException e) {
                e.printStackTrace();  //TODO обработать ошибку доступа к данным
            }
        }
        return "";
    }


    /**
     * Parses a date in the locale's short format. If that fails, commas and slashes are turned
     * into dots. A string of more than 5 characters with no dot is split after its 2nd and 4th
     * characters, so "010285" becomes "01.02.85" and "01021985" becomes "01.02.1985". The result
     * must fall in the years 1980 to 2050; otherwise, or if the date still cannot be parsed, a
     * UserException is thrown.
     */
    private Date formatDate(String v) throws WeldalinException {
        Date d;
        try {
            d = dateFormat.parse(v);
        } catch (ParseException e) {
            v = v.replaceAll(",", ".");
            v = v.replaceAll("/", ".");
            if (v.indexOf('.') < 0 && v.length() > 5) {
                v = v.substring(0, 2) + "." + v.substring(2, 4) + "." + v.substring(4);
            }
            try {
                d = dateFormat.parse(v);
            } catch (ParseException e1) {
                throw new UserException("Неверный формат даты");
            }
        }
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            if (c.get(Calendar.YEAR) < 1980 || c.get(Calendar.YEAR) > 2050) {
                throw new UserException("Неверный формат даты");
            }
        }
        return d;
    }

    /**
     * Same parsing as formatDate, but with no year range. It is used for the VE date.
     */
    private Date formatDateNoCheckInterval(String v) throws WeldalinException {
        Date d;
        try {
            d = dateFormat.parse(v);
        } catch (ParseException e) {
            v = v.replaceAll(",", ".");
            v = v.replaceAll("/", ".");
            if (v.indexOf('.') < 0 && v.length() > 5) {
                v = v.substring(0, 2) + "." + v.substring(2, 4) + "." + v.substring(4);
            }
            try {
                d = dateFormat.parse(v);
            } catch (ParseException e1) {
                throw new UserException("Неверный формат даты");
            }
        }
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
        }
        return d;
    }


    /**
     * Copies the fields into the record, validates it, and inserts or updates it through the
     * controller. The code must be non-blank, not zero and at least 8 characters long, and the
     * short name must be filled in. These checks come first, so nothing is changed on failure.
     */
    void apply() throws WeldalinException {
        if (this.getCodeField().getText().trim().length() == 0 || isZero(this.getCodeField().getText())) {
            throw new UserException("Неверный код предприятия- " + this.getCodeField().getText());
        } else if (this.getCodeField().getText().trim().length() < 8) {
            throw new UserException("Код предприятия должен быть не менее 8 символов");
        } else if (this.getNameField().getText().trim().equals("")) {
            throw new UserException("Краткое наименование предприятия должно быть введено");
        }

        // The wait cursor is restored in the finally block even when validation or saving throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (this.isNew()) {
                // A new record is created from the typed code and attached to ownerId when one is
                // set.
                natureUser = new BaseNatureUser(this.getCodeField().getText()); // добавление nature user'а
                if (ownerId != null) {
                    natureUser.setOwnerId(ownerId);
                }
                natureUser.setChilds(null);
            } else {
                // An existing record whose code was edited has the code changed before the other
                // fields are copied.
                if (getController() != null && !this.getCodeField().getText().trim().equals(natureUser.getId())) // при редактировании кода
                {
                    changeCode();
                }
            }
            natureUser.setName(nameField.getText());
            natureUser.setFullName(this.getFullNameField().getText());
            natureUser.setInn(this.getInnField().getText().trim());
            natureUser.setOkpo(okpoField.getText());
            natureUser.setOkopf(this.getOkopfField().getText());
            natureUser.setDolGos(this.getDolGosField().getText());
            natureUser.setOkfs(this.getOkfsField().getText());
            natureUser.setOgrn(ogrnField.getText());
            natureUser.setOkved(this.getOkvedField().getText());
            natureUser.setOk29(this.getOk29Field().getText());
            natureUser.setAccount(accountField.getText());
            natureUser.setLicAccount(licAccountField.getText());
            natureUser.setBank(bankField.getText());
            natureUser.setBik(bikField.getText());
            natureUser.setCorAccount(corAccField.getText());
            natureUser.setKpp(kppField.getText());
            // An employee count that is empty or not an integer is stored as 0.
            int v = 0;
            if (emplCountField.getText().length() > 0) {
                try {
                    v = Integer.parseInt(emplCountField.getText());
                } catch (NumberFormatException e) {
                }
            }
            natureUser.setEmplCount(v);
            v = 0;
            if (emplCountFField.getText().length() > 0) {
                try {
                    v = Integer.parseInt(emplCountFField.getText());
                } catch (NumberFormatException e) {
                }
            }
            natureUser.setEmplCountF(v);

            Date d = null;
            if (dateRegField.getText().length() > 0) {
                try {
                    // Any parse failure moves focus to the faulty field, so the user sees which
                    // date was rejected. The record may already hold the fields copied before it.
                    d = formatDate(dateRegField.getText());
                } catch (Exception e) {
                    dateRegField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setRegDate(d);

            d = null;
            if (closingDateField.getText().length() > 0) {
                try {
                    d = formatDate(closingDateField.getText());
                } catch (Exception e) {
                    closingDateField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setClosingDate(d);

            d = null;
            if (createDateField.getText().length() > 0) {
                try {
                    d = formatDate(createDateField.getText());
                } catch (Exception e) {
                    createDateField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setCreateDate(d);

            d = null;
            if (getDateVEField().getText().length() > 0) {
                try {
                    // The VE date is not limited to the 1980 to 2050 range.
                    d = formatDateNoCheckInterval(getDateVEField().getText());
                } catch (Exception e) {
                    getDateVEField().requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setDateVE(d);

            natureUser.setNumber(numberField.getValue());
            natureUser.setRegSeries(seriesRegField.getText());
            natureUser.setRegNumber(numberRegField.getText());
            natureUser.setNumberAir(numberAirField.getText());
            natureUser.setNumberLimit(numberLimitField.getText());
            natureUser.setNumberGUIV(numberGUIVField.getText());
            natureUser.setIPDocName(documIPField.getText());
            natureUser.setIPDocSeries(seriesIPField.getText());
            natureUser.setSeriesInnReg(seriesInnRegField.getText());
            natureUser.setNumberInnReg(numberInnRegField.getText());

            d = null;
            if (dateInnRegField.getText().length() > 0) {
                try {
                    d = formatDate(dateInnRegField.getText());
                } catch (Exception e) {
                    dateInnRegField.requestFocus();
                    throw new UserException("Неверный формат даты");
                }
            }
            natureUser.setDateInnReg(d);

            natureUser.setOkogu(okoguField.getText());
            natureUser.setTerritory(getTerrField().getText());
            natureUser.setIPDocNumber(numberIPField.getText());
            natureUser.setIPDocRegistrar(registrIPField.getText());

            natureUser.setNumberReg867(numberReg867Field.getText());
            d = null;
            if (dateReg867Field.getText().length() > 0) {
                // An error here reaches the caller straight from formatDate, without moving focus.
                d = formatDate(dateReg867Field.getText());
            }
            natureUser.setDateReg867(d);

            natureUser.setNumberReg545(numberReg545Field.getText());
            d = null;
            if (dateReg545Field.getText().length() > 0) {
                d = formatDate(dateReg545Field.getText());
            }
            natureUser.setDateReg545(d);

            natureUser.setNumberReg553(numberReg553Field1.getText(), numberReg553Field2.getText(), numberReg553Field3.getText(), numberReg553Field4.getText());
            d = null;
            if (dateReg553Field.getText().length() > 0) {
                d = formatDate(dateReg553Field.getText());
            }
            natureUser.setDateReg553(d);
            // The address slots edited in the panel replace the record's addresses.
            for (int i = 0; i <= 2; i++) {
                natureUser.setAddress(i, address[i]);
            }
            // установить регионы
            natureUser.getRegionCodes().clear();
            for (Region r : regionsList) {
                natureUser.getRegionCodes().add(r.getCode());
            }
            natureUser.getOfficials().clear();
			for(IOfficial o: officialsList)
			{
				natureUser.getOfficials().add(o.clone());
			}

            natureUser.setAttributes(nuAttrPanel.getAttributes());

            String s = descrField.getText();
            // An empty description is stored only when the record already had one. Otherwise it
            // stays null.
            if (s.length() > 0 || natureUser.getDescription() != null) {
                natureUser.setDescription(s);
            }

            if (getController() != null) {
                getController().validate(natureUser);
                if (this.isNew()) {
                    getController().insert(natureUser); // добавление nu
                } else {
                    getController().update(natureUser); // обновление nu
                }
                // After a successful save the record is no longer new, so the next apply updates
                // it instead of inserting it again.
                isnew = false;
            }

            updateActions();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
