/*
 * Converts F2tp report data between the application's F2tpDetails model and an XML file through
 * JAXB, in both directions. On import, getResponseData unmarshals a file into the tree of nested
 * static classes rooted at Response. Response.toF2tp then turns each service_request into an
 * F2tpDetails, looking up Oktmo, RPN organ and pollutant references through the shared controller.
 * On export, saveResponseData has Response.fromF2tp fill a fresh tree from one F2tpDetails and its
 * nature user, collecting one message line per missing required value, and writes the file only
 * when no message was collected. The nested classes mirror the XML elements one to one, each
 * carrying fixed type and ref attributes, and the adapter classes turn wrapped values into text
 * and back.
 */
package weldalin.ecosafe.air.f2tp.xml;

import weldalin.common.WeldalinException;
import weldalin.common.NatureUser;
import weldalin.common.Official;
import weldalin.common.RPNOrgan;
import weldalin.common.air.Pollutant;
import weldalin.common.qualifiers.Oktmo;
import weldalin.ecosafe.air.f2tp.F2tpController;
import weldalin.ecosafe.air.f2tp.F2tpDetails;
import weldalin.ecosafe.air.f2tp.F2tpR1Details;
import weldalin.ecosafe.air.f2tp.F2tpR2Details;
import weldalin.ecosafe.air.f2tp.F2tpR3Details;
import weldalin.ecosafe.air.f2tp.F2tpR4Details;
import weldalin.ecosafe.air.f2tp.F2tpR5Details;

import static weldalin.ecosafe.air.f2tp.RPNF2tpXML.ROW_NAMES;
import static weldalin.ecosafe.air.f2tp.RPNF2tpXML.ROW_NAMES5;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Holds the two file operations. The controller lives in a static field, so creating a second
 * instance with another controller changes what every instance and every Response conversion uses
 * from then on.
 */
public class F2tpRpnXMLParse {

    /**
     * Static so that the static nested Response class, which has no reference to an outer
     * instance, can reach it. toF2tp reads it for every Oktmo, RPN organ and pollutant lookup, so
     * it must be set before an import starts.
     */
    private static F2tpController controller;

    /**
     * Passes strings through unchanged in both directions, so a field bound to it keeps its text
     * exactly as written in the file.
     */
    public static class AdapterDATA extends XmlAdapter<String, String> {

        @Override
        public String marshal(String arg0) throws Exception {
            return arg0;
        }

        @Override
        public String unmarshal(String arg0) throws Exception {
            return arg0;
        }
    }

    /**
     * Element text to Boolean and back. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so "yes", "1" or empty text all read as false instead of failing.
     */
    public static class BoolAdapterDATA extends XmlAdapter<String, Boolean> {

        @Override
        public String marshal(Boolean arg0) throws Exception {
            return arg0.toString();
        }

        @Override
        public Boolean unmarshal(String arg0) throws Exception {
            return Boolean.parseBoolean(arg0);
        }
    }

    /**
     * Element text to Double and back. Double.parseDouble accepts forms such as "12.5" or "1e3",
     * but text with a decimal comma such as "12,5" throws NumberFormatException.
     */
    public static class DoubleAdapterDATA extends XmlAdapter<String, Double> {

        @Override
        public String marshal(Double arg0) throws Exception {
            return arg0.toString();
        }

        @Override
        public Double unmarshal(String arg0) throws Exception {
            return Double.parseDouble(arg0);
        }
    }

    /**
     * Element text to Integer and back. Integer.parseInt turns "42" into 42, while "42.0" or text
     * with surrounding spaces throws NumberFormatException.
     */
    public static class IntAdapterDATA extends XmlAdapter<String, Integer> {

        @Override
        public String marshal(Integer arg0) throws Exception {
            return arg0.toString();
        }

        @Override
        public Integer unmarshal(String arg0) throws Exception {
            return Integer.parseInt(arg0);
        }
    }

    /**
     * Stores the controller in the shared static field, replacing any controller set earlier for
     * all instances.
     */
    public F2tpRpnXMLParse(F2tpController c) {
        F2tpRpnXMLParse.controller = c;
    }

    /**
     * Reads fName as XML whose root binds to Response and converts every service_request in it to
     * an F2tpDetails owned by nu. Returns null when the file cannot be opened or the XML does not
     * bind; only a stack trace is printed and nothing is shown to the user, so callers must check
     * for null. nu must be non-null, because toF2tp reads its id for each request.
     */
    public List<F2tpDetails> getResponseData(String fName, NatureUser nu) {
        try {
            // A new JAXBContext is built on every call. It covers every nested class reachable
            // from Response's fields, so a new section class is picked up once a Response
            // descendant holds a field of that type.
            JAXBContext jc = JAXBContext.newInstance(Response.class);
            Unmarshaller u = jc.createUnmarshaller();
            FileReader reader = new FileReader(fName);
            Response n2tp = (Response) u.unmarshal(reader);
            // A file whose data element holds no service_request returns an empty list, not null.
            return n2tp.toF2tp(nu);
        } catch (JAXBException | FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a Response from f2tp and writes it to fName as indented XML. Returns true only after
     * the file is written. Returns false either when validation collected messages, which are
     * shown in one dialog, or when marshalling or writing failed, in which case only a stack trace
     * is printed.
     */
    public boolean saveResponseData(String fName, F2tpDetails f2tp) {
        try {
            JAXBContext jc = JAXBContext.newInstance(Response.class);
            Marshaller m = jc.createMarshaller();
            Response n2tp = new Response();
            // Passing null as mainNu makes fromF2tp take the organization data from f2tp's own
            // nature user. The tree is filled even when messages are collected; only the message
            // buffer decides whether anything is written.
            StringBuilder mess = n2tp.fromF2tp(null, f2tp);
            // An empty buffer means every required check passed. Any message means no file is
            // created or overwritten.
            if (mess.length() == 0) {
                // Opened only after validation, so a failed check leaves any existing file at
                // fName untouched.
                FileOutputStream os = new FileOutputStream(fName);
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                m.marshal(n2tp, os);
                os.close();
                return true;
            } else {
                // All collected lines are shown together, one per missing value, so the user sees
                // every problem at once instead of only the first.
                JOptionPane.showMessageDialog(null, mess.toString());
            }
        } catch (JAXBException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the shared controller for every instance and for every conversion that starts
     * afterwards.
     */
    public void setController(F2tpController c) {
        F2tpRpnXMLParse.controller = c;
    }

    /**
     * Root of the XML tree. With no name given, JAXB derives the root element name "response" from
     * the class name. Field access binds every field of this class and ignores the getters, so
     * renaming a getter does not change the XML but renaming a field without an explicit name
     * would.
     */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Response {

        /**
         * Written as a constant on output. On input it is overwritten by whatever the file holds,
         * and the conversion code never checks it.
         */
        @XmlAttribute(name = "type", required = true)
        private String type = "collection";

        public String getType() {
            return type;
        }

        public void setType(String val) {
            this.type = val;
        }

        @XmlAttribute(required = true)
        private String version = "1.0";

        public String getVersion() {
            return version;
        }

        public void setVersion(String val) {
            this.version = val;
        }

        @XmlAttribute(required = true)
        private String program = "Rus";

        public String getProgram() {
            return program;
        }

        public void setProgram(String val) {
            this.program = val;
        }

        /**
         * Starts as Date.toString() of the construction time. fromF2tp replaces it with the
         * "yyyy-MM-dd HH:mm:ss" form, so only a Response that went through fromF2tp carries that
         * form.
         */
        @XmlAttribute(required = true)
        private String expDate = (new Date()).toString();

        public String getExpDate() {
            return expDate;
        }

        public void setExpDate(String val) {
            this.expDate = val;
        }

        /**
         * Created up front so that setUuid can write into it without a null check; unmarshalling
         * replaces it with the instance read from the file.
         */
        @XmlElement(name = "uuid", required = true)
        private Uuid uuid = new Uuid();

        /**
         * Left null until first use; getData creates it on demand, so neither toF2tp nor fromF2tp
         * ever sees null.
         */
        @XmlElement(name = "data", required = true)
        private Data data;

        /**
         * Returns the text content of the wrapped Uuid element, not the element itself.
         */
        public String getUuid() {
            return uuid.getValue();
        }

        public void setUuid(String uuid) {
            this.uuid.setValue(uuid);
        }

        /**
         * Because of the lazy creation, a file without a data element converts to an empty list
         * instead of failing, and fromF2tp can add to a brand-new Response.
         */
        public Data getData() {
            if (data == null) {
                data = new Data();
            }
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        /**
         * Makes one F2tpDetails per service_request, in document order. Each one starts dirty, is
         * marked as keyed by Oktmo, gets source 1 and owner nu, and receives empty section lists
         * from the F2tp*Details factories. It is then filled section by section from the request.
         * A failed Oktmo lookup is printed and leaves the Oktmo unset instead of stopping the
         * import of the remaining requests.
         */
        public List<F2tpDetails> toF2tp(NatureUser nu) {
            List<F2tpDetails> result = new ArrayList<>();
            for (Iterator<TwotpRequestAir> it = getData().getList().iterator(); it.hasNext();) {
                TwotpRequestAir item = it.next();
                // Unboxes the wrapped year into an int, so every request in the file needs a
                // report_year element with a value.
                int year = item.getReport_year().getValue();
                // The Oktmo code is taken from the applicant_onv municipality, not from the region
                // element that fromF2tp writes.
                String oktmoCode = item.getApplicant_onv().getOnvos_municipality().getOktmo();
                F2tpDetails f2tp = new F2tpDetails(year, oktmoCode, nu.getId());
                f2tp.setDirty();
                f2tp.setByOktmo(true);
                f2tp.setF2tpSource(1);
                f2tp.setNatureUser(nu);
                try {
                    // The WeldalinException is caught per request, so one unknown code does not
                    // stop the import of the other requests.
                    Oktmo oktmo = controller.getOktmoController().find(oktmoCode);
                    f2tp.setOktmo(oktmo);
                } catch (WeldalinException e) {
                    e.printStackTrace();
                }
                // Fresh section lists, so every request starts empty; rows found in the file are
                // then written into these lists or added to them.
                f2tp.setR1List(F2tpR1Details.createF2tpR1List());
                f2tp.setR2List(F2tpR2Details.createF2tpR2List());
                f2tp.setR3List(F2tpR3Details.createF2tpR3List());
                f2tp.setR5List(F2tpR5Details.createF2tpR5List());

                // Added to the result before its fields are filled. The same object is then
                // updated in place, so the list entry ends up complete.
                result.add(f2tp);

                if (controller != null) {
                    // territory_org code is an int, and concatenating "" turns it into the string
                    // key the RPN organ lookup takes: code 77 becomes "77".
                    RPNOrgan rpn = controller.getRPNOrganController().getRpnOrgan(item.getTerritory_org().getCode() + "");
                    f2tp.setRpn(rpn);
                }
                f2tp.setResponsible_I(item.getApplicant_information().getName());
                f2tp.setResponsible_F(item.getApplicant_information().getSurname());
                f2tp.setResponsible_O(item.getApplicant_information().getPatronymic());
                f2tp.setResponsible_post(item.getApplicant_information().getWork_position());
                // isIs_ceo unboxes the wrapped Boolean, so the is_ceo element must carry a value.
                f2tp.setBoss(item.getApplicant_information().isIs_ceo());
                f2tp.setPhone(item.getApplicant_information().getPhone());
                f2tp.setEMail(item.getApplicant_information().getEmail());
                f2tp.setAttorneyDetails(item.getApplicant_information().getAttorney_details());
                // The report counts as an ONV-object report when the applicant's short
                // organization name equals onvos_name or is empty. For example, the names "A" and
                // "A" set the flag, as does an empty short name, while "A" and "B" leave the flag
                // at whatever F2tpDetails starts with.
                if (item.getApplicant_information().getShort_name_organization().equals(item.getApplicant_onv().getOnvos_name())
                        || "".equals(item.getApplicant_information().getShort_name_organization())) {
                    f2tp.setObjectONVreport(true);
                }

                // Section 1: each pollutant_emission is matched to a fixed row by its
                // unique_row_key. A row's position in ROW_NAMES equals its position in the R1
                // array. Keys not found in ROW_NAMES are skipped without a message.
                for (Iterator<PollutantEmission> pIt = item.getPollutant_emissions().getList().iterator(); pIt.hasNext();) {
                    PollutantEmission row = pIt.next();
                    // find the section 1 row by its unique key
                    int i = 0;
                    // Linear scan: i stops at the first row whose column 1 equals the key, or at
                    // ROW_NAMES.length when none does. For example, a key equal to ROW_NAMES[2][1]
                    // leaves i at 2, so R1 row 2 receives the values.
                    for (; i < ROW_NAMES.length
                            && !ROW_NAMES[i][1].equals(row.getUnique_row_key());) {
                        i++;
                    }
                    // When no key matched, i equals the length; this test keeps that value from
                    // being used as an index.
                    if (i < ROW_NAMES.length && ROW_NAMES[i][1].equals(row.getUnique_row_key())) {
                        F2tpR1Details r1row = f2tp.getR1List()[i];
                        // The XML columns map to R1 columns C2 to C6. sum_of_period_of_year is
                        // bound from the file but not copied.
                        r1row.setC2(row.getThrown_out_total());
                        r1row.setC3(row.getThrown_out_organized_sources());
                        r1row.setC4(row.getReceived_total());
                        r1row.setC5(row.getCaptured_neutralized_total());
                        r1row.setC6(row.getCaptured_neutralized_disposed());
                    }
                }

                // Section 2: one R2 row per specific_pollutant_emission, added in file order. Rows
                // are appended, never matched against rows already in the list.
                for (Iterator<SpecificPollutantEmission> pIt = item.getSpecific_pollutant_emissions().getList().iterator(); pIt.hasNext();) {
                    SpecificPollutantEmission row = pIt.next();
                    F2tpR2Details r2row = null;
                    try {
                        // The nsi_pollutant code is element text and is parsed to the int id the
                        // lookup takes. A known pollutant yields a row built from the Pollutant,
                        // whose name is then replaced with the name from the file.
                        Pollutant poll = controller.getPollutantsController().getPollutant(Integer.parseInt(row.getNsi_pollutant().getCode()));
                        if(poll != null) {
                            r2row = new F2tpR2Details(poll);
                            r2row.setPollName(row.getNsi_pollutant().getName());
                        }
                    } catch (NumberFormatException | WeldalinException e) {
                        e.printStackTrace();
                    }
                    // Used when the pollutant is unknown or the lookup failed: the row carries
                    // only the parsed code and the name from the file.
                    if(r2row == null) {
                        r2row = new F2tpR2Details(Integer.parseInt(row.getNsi_pollutant().getCode()), row.getNsi_pollutant().getName());
                    }
                    r2row.setC2(row.getEmission_specific_pollutant_year());
                    f2tp.addRowSection2(r2row);
                }

                // Section 3 has three fixed rows, built fresh here and installed below in place of
                // the list set earlier. Row 0 gets the total_* values, row 1 the pdv_* values and
                // row 2 the vsv_* values, the same positions fromF2tp reads.
                List<F2tpR3Details> rows = F2tpR3Details.createF2tpR3List();
                // C1 and C2 take ints, so the cast truncates toward zero: 12.9 becomes 12 and -0.5
                // becomes 0. C3 and C4 keep the double. Every getter unboxes its wrapper, so all
                // twelve pollutant_sources elements must carry a value.
                rows.get(0).setC1((int) item.getPollutant_sources().getTotal_thrown_out_total());
                rows.get(0).setC2((int) item.getPollutant_sources().getTotal_thrown_out_organized_sources());
                rows.get(0).setC3(item.getPollutant_sources().getTotal_allowed_pollutant_emissions());
                rows.get(0).setC4(item.getPollutant_sources().getTotal_actual_pollutant_emissions());
                rows.get(1).setC1((int) item.getPollutant_sources().getPdv_thrown_out_total());
                rows.get(1).setC2((int) item.getPollutant_sources().getPdv_thrown_out_organized_sources());
                rows.get(1).setC3(item.getPollutant_sources().getPdv_allowed_pollutant_emissions());
                rows.get(1).setC4(item.getPollutant_sources().getPdv_actual_pollutant_emissions());
                rows.get(2).setC1((int) item.getPollutant_sources().getVsv_thrown_out_total());
                rows.get(2).setC2((int) item.getPollutant_sources().getVsv_thrown_out_organized_sources());
                rows.get(2).setC3(item.getPollutant_sources().getVsv_allowed_pollutant_emissions());
                rows.get(2).setC4(item.getPollutant_sources().getVsv_actual_pollutant_emissions());
                f2tp.setR3List(rows);

                // Section 4: one R4 row per performance_activity, in file order. finish_event true
                // becomes 1 and false becomes 0, the inverse of the C2 == 1 test in fromF2tp.
                for (Iterator<PerformanceActivitie> pIt = item.getPerformance_activities().getList().iterator(); pIt.hasNext();) {
                    PerformanceActivitie row = pIt.next();
                    F2tpR4Details r4row = new F2tpR4Details(null, row.getName(), row.getName_event(), row.getGroup_event(), row.isFinish_event() ? 1 : 0, row.getEvent_cost_current_year(), row.getEvent_cost_last_year(), row.getEmission_reduction_calculated(), row.getEmission_reduction_actual());
                    f2tp.addRowSection4(r4row);
                }

                // Section 5: keys are matched against ROW_NAMES5 the same way section 1 matches
                // ROW_NAMES. Here, however, each match adds a new row instead of filling a
                // prefilled one.
                for (Iterator<PollutantEmissionsGroup> pIt = item.getPollutant_emissions_groups().getList().iterator(); pIt.hasNext();) {
                    PollutantEmissionsGroup row = pIt.next();
                    int i = 0;
                    String code = row.getUnique_row_key();
                    for (; i < ROW_NAMES5.length && !ROW_NAMES5[i][1].equals(code);) {
                        i++;
                    }
                    if (i < ROW_NAMES5.length && ROW_NAMES5[i][1].equals(code)) {
                        // Row codes count up from 501 in ROW_NAMES5 order: index 0 gives 501 and
                        // index 3 gives 504. fromF2tp subtracts 501 to recover the index.
                        F2tpR5Details r5row = new F2tpR5Details(501 + i);
                        r5row.setC3(row.getCombustion_emissions());
                        r5row.setC4(row.getProcess_emissions());
                        f2tp.addRowSection5(r5row);
                    }
                }
            }
            return result;
        }

        /**
         * Adds one new service_request built from f2tp to this Response and returns the messages
         * for missing required values, one line each; an empty builder means nothing required was
         * missing. Organization data comes from mainNu, or from f2tp's nature user when mainNu is
         * null. applicant_onv data and the registration dates always come from f2tp's nature user.
         * Every check runs regardless of earlier ones. Each call appends another request and
         * replaces the UUID and export date.
         */
        public StringBuilder fromF2tp(NatureUser mainNu, F2tpDetails f2tp) {
            if (mainNu == null) {
                mainNu = f2tp.getNatureUser();
            }
            StringBuilder errorMess = new StringBuilder();
            // A new random UUID on every call, so exporting the same report twice gives two
            // different identifiers.
            UUID uuid = UUID.randomUUID();
            setUuid(uuid.toString());

            // c starts at the current time and is later re-pointed with setTime at the
            // registration dates, so the export date has to be formatted before those calls.
            Calendar c = Calendar.getInstance();
            // The timestamp is written as a plain date-time value. The registration dates below
            // use the same pattern.
            String date = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.AM_PM) == Calendar.AM ? c.get(Calendar.HOUR) : c.get(Calendar.HOUR) + 12,
                    c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND));
            // Calendar.HOUR runs from 0 to 11, so the 24-hour value is rebuilt from AM_PM. For
            // example, 3:05:09 PM gives HOUR 3 plus 12, written 15:05:09, and 12:30 AM gives HOUR
            // 0, written 00:30. MONTH is zero-based, hence the +1.
            setExpDate(date);

            // The request joins the tree before it is filled, so it stays part of the Response
            // even when later checks add messages.
            TwotpRequestAir item = new TwotpRequestAir();
            getData().add(item);

            // A missing RPN organ adds a message and leaves territory_org code at its int default
            // of 0. When the organ is present, its code must be numeric text for parseInt.
            if (f2tp.getRpn() == null) {
                errorMess.append("Не выбран код РПН для организации сдающей отчет 2ТП(воздух)\n");
            } else {
                item.getTerritory_org().setCode(Integer.parseInt(f2tp.getRpn().getCode()));
            }
            // The region takes the report's own Oktmo, while the applicant_onv municipality below
            // takes the nature user's Oktmo, so the two can differ.
            if (f2tp.getOktmo() == null) {
                errorMess.append("Не выбран код ОКТМО для сдачи отчета 2ТП(воздух)\n");
            } else {
                item.getRegion().setOktmo(f2tp.getOktmo().getCode());
            }
            item.getReport_year().setValue(f2tp.getYear());
            item.getApplicant_information().setFull_name_organization(mainNu.getFullName());
            item.getApplicant_information().setShort_name_organization(mainNu.getName());
            // Address 0 is optional: when it is absent, the legal address elements stay null and
            // no message is added. Address 1 is required and adds a message when absent.
            if (mainNu.getAddress(0) != null) {
                item.getApplicant_information().setLegal_address_street(mainNu.getAddress(0).getAddress());
                item.getApplicant_information().setLegal_address_post(mainNu.getAddress(0).getPostCode());
                item.getApplicant_information().getLegal_address_municipality().setOktmo(mainNu.getAddress(0).getOktmo());
            }
            if (mainNu.getAddress(1) == null) {
                errorMess.append("Не задан почтовый адрес организации\n");
            } else {
                item.getApplicant_information().setPost_address_street(mainNu.getAddress(1).getAddress());
                item.getApplicant_information().setPost_address_post(mainNu.getAddress(1).getPostCode());
                item.getApplicant_information().getPost_address_municipality().setOktmo(mainNu.getAddress(1).getOktmo());
            }
            if (mainNu.getInn() == null) {
                errorMess.append("Не задан ИНН организации\n");
            } else {
                item.getApplicant_information().setInn(mainNu.getInn());
            }
            if (mainNu.getOgrn() == null) {
                errorMess.append("Не задан ОГРН организации\n");
            } else {
                item.getApplicant_information().setOgrn(mainNu.getOgrn());
            }
            // Copied as is, null included, with no message; JAXB leaves a null element out of the
            // output.
            item.getApplicant_information().setKpp(mainNu.getKpp());
            if (mainNu.getOkpo() == null) {
                errorMess.append("Не задан ОКПО организации\n");
            } else {
                item.getApplicant_information().setCode_okpo(mainNu.getOkpo());
            }
            if (mainNu.getOk29() == null) {
                errorMess.append("Не задан ОКВЭД организации\n");
            } else {
                item.getApplicant_information().setOkved(mainNu.getOk29());
            }
            // The Boss entry is fetched once for the check and again for each of the name and
            // office values.
            if (mainNu.getOfficial(Official.OfficialCode.Boss) == null) {
                errorMess.append("Нет данных о руководителе предприятия\n");
            } else {
                item.getApplicant_information().setCeo_full_name(mainNu.getOfficial(Official.OfficialCode.Boss).getName());
                item.getApplicant_information().setCeo_position(mainNu.getOfficial(Official.OfficialCode.Boss).getOffice());
            }
            // The signer's name parts and position must be non-null and non-empty. Phone and
            // e-mail below are checked only for null, so an empty string passes those checks.
            if (f2tp.getResponsible_I() != null && !"".equals(f2tp.getResponsible_I())) {
                item.getApplicant_information().setName(f2tp.getResponsible_I());
            } else {
                errorMess.append("Не указано имя подписанта\n");
            }
            if (f2tp.getResponsible_F() != null && !"".equals(f2tp.getResponsible_F())) {
                item.getApplicant_information().setSurname(f2tp.getResponsible_F());
            } else {
                errorMess.append("Не указана фамилия подписанта\n");
            }
            if (f2tp.getResponsible_O() != null && !"".equals(f2tp.getResponsible_O())) {
                item.getApplicant_information().setPatronymic(f2tp.getResponsible_O());
            } else {
                errorMess.append("Не указано отчество подписанта\n");
            }
            if (f2tp.getResponsible_post() != null && !"".equals(f2tp.getResponsible_post())) {
                item.getApplicant_information().setWork_position(f2tp.getResponsible_post());
            } else {
                errorMess.append("Не указана должность подписанта\n");
            }
            // isBoss is copied straight into the boxed is_ceo value, so is_ceo always carries a
            // value on output.
            item.getApplicant_information().setIs_ceo(f2tp.isBoss());
            if (f2tp.getPhone() == null) {
                errorMess.append("Не указан контактный телефон\n");
            } else {
                item.getApplicant_information().setPhone(f2tp.getPhone());
            }
            if (f2tp.getEMail() == null) {
                errorMess.append("Не указан адрес электронной почты\n");
            } else {
                item.getApplicant_information().setEmail(f2tp.getEMail());
            }
            // The flag is true exactly when the nature user has attribute 61.
            item.getApplicant_information().setIs_non_resident(f2tp.getNatureUser().hasAttribute(61));
            // Both registration dates are optional and use the export-date format. For example, a
            // date at 9:00 PM is written with hour 21. c is re-pointed at each date in turn, which
            // is why the export date was formatted first.
            if (f2tp.getNatureUser().getDateInnReg() != null) {
                c.setTime(f2tp.getNatureUser().getDateInnReg());
                date = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.AM_PM) == Calendar.AM ? c.get(Calendar.HOUR) : c.get(Calendar.HOUR) + 12,
                        c.get(Calendar.MINUTE),
                        c.get(Calendar.SECOND));
                item.getApplicant_information().setRegister_date(date);
            }
            if (f2tp.getNatureUser().getDateReg553() != null) {
                c.setTime(f2tp.getNatureUser().getDateReg553());
                date = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH) + 1,
                        c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.AM_PM) == Calendar.AM ? c.get(Calendar.HOUR) : c.get(Calendar.HOUR) + 12,
                        c.get(Calendar.MINUTE),
                        c.get(Calendar.SECOND));
                item.getApplicant_information().setReg(date);
            }
            item.getApplicant_information().setAttorney_details(f2tp.getAttorneyDetails());

            // These fields come from f2tp's nature user even when a different mainNu was passed,
            // so a caller can combine one organization's data with another nature user's object
            // data.
            item.getApplicant_onv().setOnvos_code(f2tp.getNatureUser().getNumberReg553());
            item.getApplicant_onv().setOnvos_name(f2tp.getNatureUser().getName());
            item.getApplicant_onv().getOnvos_municipality().setOktmo(f2tp.getNatureUser().getOktmo());
            item.getApplicant_onv().setOkved(f2tp.getNatureUser().getOkved());
            // Whatever getONV_Kat returns is turned into its text form by concatenating "".
            item.getApplicant_onv().setDeclared_object_category(f2tp.getNatureUser().getONV_Kat() + "");

            // Every R1 row is exported, including rows holding only zeros. Subtracting 101 maps
            // the row code to its ROW_NAMES index: code 101 is index 0 and code 105 is index 4.
            // The row code must stay within 101 to 100 plus ROW_NAMES.length, or the array index
            // goes out of bounds.
            for (F2tpR1Details row : f2tp.getR1List()) {
                PollutantEmission r1row = new PollutantEmission();
                int nrow = row.getRowCode() - 101;
                r1row.setUnique_row_key(ROW_NAMES[nrow][1]);
                r1row.setName(ROW_NAMES[nrow][0]);
                r1row.setThrown_out_total(row.getC2());
                r1row.setThrown_out_organized_sources(row.getC3());
                r1row.setReceived_total(row.getC4());
                r1row.setCaptured_neutralized_total(row.getC5());
                r1row.setCaptured_neutralized_disposed(row.getC6());

                item.getPollutant_emissions().add(r1row);
            }

            // Every R2 row is exported, with its numeric code turned into text; toF2tp parses that
            // text back to an int.
            for (F2tpR2Details row : f2tp.getR2List()) {
                SpecificPollutantEmission r2row = new SpecificPollutantEmission();
                r2row.getNsi_pollutant().setCode(row.getCode() + "");
                r2row.getNsi_pollutant().setName(row.getName());
                r2row.setEmission_specific_pollutant_year(row.getC2());

                item.getSpecific_pollutant_emissions().add(r2row);
            }

            // Section 3 is read by fixed position: index 0 goes to total_*, 1 to pdv_* and 2 to
            // vsv_*, the order toF2tp fills them in. The list must therefore hold at least three
            // rows.
            item.getPollutant_sources().setTotal_thrown_out_total(f2tp.getR3List()[0].getC1());
            item.getPollutant_sources().setTotal_thrown_out_organized_sources(f2tp.getR3List()[0].getC2());
            item.getPollutant_sources().setTotal_allowed_pollutant_emissions(f2tp.getR3List()[0].getC3());
            item.getPollutant_sources().setTotal_actual_pollutant_emissions(f2tp.getR3List()[0].getC4());
            item.getPollutant_sources().setPdv_thrown_out_total(f2tp.getR3List()[1].getC1());
            item.getPollutant_sources().setPdv_thrown_out_organized_sources(f2tp.getR3List()[1].getC2());
            item.getPollutant_sources().setPdv_allowed_pollutant_emissions(f2tp.getR3List()[1].getC3());
            item.getPollutant_sources().setPdv_actual_pollutant_emissions(f2tp.getR3List()[1].getC4());
            item.getPollutant_sources().setVsv_thrown_out_total(f2tp.getR3List()[2].getC1());
            item.getPollutant_sources().setVsv_thrown_out_organized_sources(f2tp.getR3List()[2].getC2());
            item.getPollutant_sources().setVsv_allowed_pollutant_emissions(f2tp.getR3List()[2].getC3());
            item.getPollutant_sources().setVsv_actual_pollutant_emissions(f2tp.getR3List()[2].getC4());

            // Only R4 rows with a non-empty Cb are exported, and Cb becomes the activity name. C2
            // equal to 1 marks the activity finished; any other value, 0 or 2 alike, writes false.
            for (F2tpR4Details row : f2tp.getR4List()) {
                if (row.getCb() != null && !"".equals(row.getCb())) {
                    PerformanceActivitie r4row = new PerformanceActivitie();
                    r4row.setName(row.getCb());
                    r4row.setName_event(row.getCc());
                    r4row.setGroup_event(row.getC1());
                    r4row.setFinish_event(row.getC2() == 1);
                    r4row.setEvent_cost_current_year(row.getC3());
                    r4row.setEvent_cost_last_year(row.getC4());
                    r4row.setEmission_reduction_calculated(row.getC5());
                    r4row.setEmission_reduction_actual(row.getC6());

                    item.getPerformance_activities().add(r4row);
                }
            }

            // Section 5 rows map to their ROW_NAMES5 entry by subtracting 501, mirroring toF2tp:
            // code 501 is index 0, and the row's name comes from column 0 of that entry.
            for (F2tpR5Details row : f2tp.getR5List()) {
                PollutantEmissionsGroup r5row = new PollutantEmissionsGroup();
                int nrow = row.getRowCode() - 501;
                r5row.setUnique_row_key(ROW_NAMES5[nrow][1]);
                r5row.setCombustion_emissions(row.getC3());
                r5row.setProcess_emissions(row.getC4());
                r5row.setName(ROW_NAMES5[nrow][0]);
                item.getPollutant_emissions_groups().add(r5row);
            }
            // The same builder whose length saveResponseData tests to decide whether to write.
            return errorMess;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Uuid {

        @XmlValue
        protected String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @XmlAttribute(name = "type")
        private String type = "object";

        @XmlAttribute(name = "ref")
        private String ref = "Uuid";
    }

    /**
     * Integer element with a fixed type attribute of "integer"; the adapter does the text
     * conversion. The value stays null until it is set or unmarshalled.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class IntValue {

        @XmlValue
        @XmlJavaTypeAdapter(IntAdapterDATA.class)
        protected Integer value;

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }

        @XmlAttribute(name = "type")
        private String type = "integer";
    }

    /**
     * Double element with a fixed type attribute of "double". PollutantSources unboxes this value
     * in its getters, so it must be set before it is read.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DoubleValue {

        @XmlValue
        @XmlJavaTypeAdapter(DoubleAdapterDATA.class)
        protected Double value;

        public Double getValue() {
            return value;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        @XmlAttribute(name = "type")
        private String type = "double";
    }

    /**
     * Boolean element with a fixed type attribute of "boolean". Text other than "true" in any case
     * reads as false through the adapter.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class BoolValue {

        @XmlValue
        @XmlJavaTypeAdapter(BoolAdapterDATA.class)
        protected Boolean value;

        public Boolean getValue() {
            return value;
        }

        public void setValue(Boolean value) {
            this.value = value;
        }

        @XmlAttribute(name = "type")
        private String type = "boolean";
    }

    public static class Data {

        @XmlAttribute(name = "type")
        private String type = "collection";

        private ArrayList<TwotpRequestAir> list = new ArrayList<>();

        public void setList(ArrayList<TwotpRequestAir> list) {
            this.list = list;
        }

        @XmlElement(name = "service_request")
        public ArrayList<TwotpRequestAir> getList() {
            return this.list;
        }

        /**
         * Appends without any duplicate check, so each fromF2tp call on the same Response adds one
         * more request.
         */
        public boolean add(TwotpRequestAir gr) {
            return list.add(gr);
        }
    }

    /**
     * One report request. Apart from report_year, each child object is created lazily by its
     * getter. A request read from a file that lacks a section therefore yields an empty section
     * instead of null, and fromF2tp can fill a fresh request without setting it up first.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class TwotpRequestAir {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String val) {
            this.type = val;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.TwotpRequestAir";

        public String getRef() {
            return ref;
        }

        public void setRef(String val) {
            this.ref = val;
        }

        /**
         * A fixed value written as an attribute. On input the file's value replaces it, and
         * nothing in this conversion reads it.
         */
        @XmlAttribute(name = "state_service_id", required = true)
        private String state_service_id = "32";
        @XmlElement(name = "territory_org", required = true)
        private Territory_org territory_org;
        @XmlElement(name = "region", required = true)
        private Region region;

        public String getState_service_id() {
            return state_service_id;
        }

        public void setState_service_id(String val) {
            this.state_service_id = val;
        }

        public Territory_org getTerritory_org() {
            if (territory_org == null) {
                territory_org = new Territory_org();
            }
            return territory_org;
        }

        public void setTerritory_org(Territory_org territory_org) {
            this.territory_org = territory_org;
        }

        public Region getRegion() {
            if (region == null) {
                region = new Region();
            }
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        /**
         * Created eagerly, unlike the other children, so setValue can be called without a null
         * check. A file without report_year keeps this instance with a null value.
         */
        @XmlElement(required = true)
        private IntValue report_year = new IntValue();
        @XmlElement(name = "applicant_information", required = true)
        private ApplicantInformation applicant_information;
        @XmlElement(name = "applicant_onv", required = true)
        private ApplicantOnv applicant_onv;
        @XmlElement(name = "pollutant_emissions", required = true)
        private PollutantEmissions pollutant_emissions;
        @XmlElement(name = "specific_pollutant_emissions", required = true)
        private SpecificPollutantEmissions specific_pollutant_emissions;
        @XmlElement(name = "pollutant_sources", required = true)
        private PollutantSources pollutant_sources;
        @XmlElement(name = "performance_activities", required = true)
        private PerformanceActivities performance_activities;
        @XmlElement(name = "pollutant_emissions_groups", required = true)
        private PollutantEmissionsGroups pollutant_emissions_groups;

        public IntValue getReport_year() {
            return report_year;
        }

        public void setReport_year(IntValue report_year) {
            this.report_year = report_year;
        }

        public ApplicantInformation getApplicant_information() {
            if (applicant_information == null) {
                applicant_information = new ApplicantInformation();
            }
            return applicant_information;
        }

        public void setApplicant_information(ApplicantInformation applicant_information) {
            this.applicant_information = applicant_information;
        }

        public ApplicantOnv getApplicant_onv() {
            if (applicant_onv == null) {
                applicant_onv = new ApplicantOnv();
            }
            return applicant_onv;
        }

        public void setApplicant_onv(ApplicantOnv applicant_onv) {
            this.applicant_onv = applicant_onv;
        }

        public PollutantEmissions getPollutant_emissions() {
            if (pollutant_emissions == null) {
                pollutant_emissions = new PollutantEmissions();
            }
            return pollutant_emissions;
        }

        public void setPollutant_emissions(PollutantEmissions pollutant_emissions) {
            this.pollutant_emissions = pollutant_emissions;
        }

        public SpecificPollutantEmissions getSpecific_pollutant_emissions() {
            if (specific_pollutant_emissions == null) {
                specific_pollutant_emissions = new SpecificPollutantEmissions();
            }
            return specific_pollutant_emissions;
        }

        public void setSpecific_pollutant_emissions(SpecificPollutantEmissions specific_pollutant_emissions) {
            this.specific_pollutant_emissions = specific_pollutant_emissions;
        }

        public PollutantSources getPollutant_sources() {
            if (pollutant_sources == null) {
                pollutant_sources = new PollutantSources();
            }
            return pollutant_sources;
        }

        public void setPollutant_sources(PollutantSources pollutant_sources) {
            this.pollutant_sources = pollutant_sources;
        }

        public PerformanceActivities getPerformance_activities() {
            if (performance_activities == null) {
                performance_activities = new PerformanceActivities();
            }
            return performance_activities;
        }

        public void setPerformance_activities(PerformanceActivities performance_activities) {
            this.performance_activities = performance_activities;
        }

        public PollutantEmissionsGroups getPollutant_emissions_groups() {
            if (pollutant_emissions_groups == null) {
                pollutant_emissions_groups = new PollutantEmissionsGroups();
            }
            return pollutant_emissions_groups;
        }

        public void setPollutant_emissions_groups(PollutantEmissionsGroups pollutant_emissions_groups) {
            this.pollutant_emissions_groups = pollutant_emissions_groups;
        }
    }

    /**
     * Territorial organ reference. code is a primitive int, so an unset code is written as 0. name
     * is optional and fromF2tp leaves it null.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Territory_org {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.TerritoryOrg";

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        @XmlAttribute(name = "readonly", required = true)
        private String readonly = "true";
        @XmlElement(name = "code", required = true)
        private int code;
        @XmlElement(name = "name", required = false)
        private String name;

        public String getReadonly() {
            return readonly;
        }

        public void setReadonly(String readonly) {
            this.readonly = readonly;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Region reference carrying the report's Oktmo code as text. name is optional and left null by
     * fromF2tp.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Region {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.Region";

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        @XmlAttribute(name = "readonly", required = true)
        private String readonly = "true";
        @XmlElement(name = "oktmo", required = true)
        private String oktmo;
        @XmlElement(name = "name", required = false)
        private String name;

        public String getReadonly() {
            return readonly;
        }

        public void setReadonly(String readonly) {
            this.readonly = readonly;
        }

        public String getOktmo() {
            return oktmo;
        }

        public void setOktmo(String oktmo) {
            this.oktmo = oktmo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Applicant organization and signer data, with one field per XML element. The two wrapped
     * booleans, is_ceo and is_non_resident, are created eagerly. Their getters unbox, so reading
     * them needs a value from the file or from a setter.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ApplicantInformation {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "App.Models.ApplicantInformation";
        @XmlElement(name = "full_name_organization", required = true)
        private String full_name_organization;
        @XmlElement(name = "short_name_organization", required = true)
        private String short_name_organization;
        @XmlElement(name = "legal_address_street", required = false)
        private String legal_address_street;
        @XmlElement(name = "legal_address_post", required = false)
        private String legal_address_post;
        /**
         * Lazily created by its getter, so fromF2tp can set the Oktmo only when address 0 exists.
         * Otherwise the field stays null and no element is written.
         */
        @XmlElement(name = "legal_address_municipality", required = false)
        private Municipality legal_address_municipality;
        @XmlElement(name = "post_address_street", required = true)
        private String post_address_street;
        @XmlElement(name = "post_address_post", required = true)
        private String post_address_post;
        @XmlElement(name = "post_address_municipality", required = true)
        private Municipality post_address_municipality;
        @XmlElement(name = "inn", required = true)
        private String inn;
        @XmlElement(name = "ogrn", required = true)
        private String ogrn;
        @XmlElement(name = "kpp", required = false)
        private String kpp;
        @XmlElement(name = "code_okpo", required = true)
        private String code_okpo;
        @XmlElement(name = "okved", required = true)
        private String okved;
        @XmlElement(name = "ceo_full_name", required = true)
        private String ceo_full_name;
        @XmlElement(name = "ceo_position", required = true)
        private String ceo_position;
        @XmlElement(name = "name", required = true)
        private String name;
        @XmlElement(name = "surname", required = true)
        private String surname;
        @XmlElement(name = "patronymic", required = true)
        private String patronymic;
        @XmlElement(name = "work_position", required = true)
        private String work_position;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getFull_name_organization() {
            return full_name_organization;
        }

        public void setFull_name_organization(String full_name_organization) {
            this.full_name_organization = full_name_organization;
        }

        public String getShort_name_organization() {
            return short_name_organization;
        }

        public void setShort_name_organization(String short_name_organization) {
            this.short_name_organization = short_name_organization;
        }

        public String getLegal_address_street() {
            return legal_address_street;
        }

        public void setLegal_address_street(String legal_address_street) {
            this.legal_address_street = legal_address_street;
        }

        public String getLegal_address_post() {
            return legal_address_post;
        }

        public void setLegal_address_post(String legal_address_post) {
            this.legal_address_post = legal_address_post;
        }

        /**
         * Creates the municipality on first access, so callers can chain setOktmo without a null
         * check.
         */
        public Municipality getLegal_address_municipality() {
            if (legal_address_municipality == null) {
                legal_address_municipality = new Municipality();
            }
            return legal_address_municipality;
        }

        public void setLegal_address_municipality(Municipality legal_address_municipality) {
            this.legal_address_municipality = legal_address_municipality;
        }

        public String getPost_address_street() {
            return post_address_street;
        }

        public void setPost_address_street(String post_address_street) {
            this.post_address_street = post_address_street;
        }

        public String getPost_address_post() {
            return post_address_post;
        }

        public void setPost_address_post(String post_address_post) {
            this.post_address_post = post_address_post;
        }

        /**
         * Same on-demand creation as the legal address municipality. fromF2tp calls it only when
         * address 1 exists.
         */
        public Municipality getPost_address_municipality() {
            if (post_address_municipality == null) {
                post_address_municipality = new Municipality();
            }
            return post_address_municipality;
        }

        public void setPost_address_municipality(Municipality post_address_municipality) {
            this.post_address_municipality = post_address_municipality;
        }

        public String getInn() {
            return inn;
        }

        public void setInn(String inn) {
            this.inn = inn;
        }

        public String getOgrn() {
            return ogrn;
        }

        public void setOgrn(String ogrn) {
            this.ogrn = ogrn;
        }

        public String getKpp() {
            return kpp;
        }

        public void setKpp(String kpp) {
            this.kpp = kpp;
        }

        public String getCode_okpo() {
            return code_okpo;
        }

        public void setCode_okpo(String code_okpo) {
            this.code_okpo = code_okpo;
        }

        public String getOkved() {
            return okved;
        }

        public void setOkved(String okved) {
            this.okved = okved;
        }

        public String getCeo_full_name() {
            return ceo_full_name;
        }

        public void setCeo_full_name(String ceo_full_name) {
            this.ceo_full_name = ceo_full_name;
        }

        public String getCeo_position() {
            return ceo_position;
        }

        public void setCeo_position(String ceo_position) {
            this.ceo_position = ceo_position;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public String getPatronymic() {
            return patronymic;
        }

        public void setPatronymic(String patronymic) {
            this.patronymic = patronymic;
        }

        public String getWork_position() {
            return work_position;
        }

        public void setWork_position(String work_position) {
            this.work_position = work_position;
        }

        /**
         * Created eagerly so setIs_ceo only sets the wrapped value; the element is always written,
         * with a value once fromF2tp has run.
         */
        @XmlElement(name = "is_ceo", required = true)
        private BoolValue is_ceo = new BoolValue();
        @XmlElement(name = "phone", required = true)
        private String phone;
        @XmlElement(name = "email", required = true)
        private String email;

        /**
         * Unboxes the wrapped Boolean, so is_ceo must hold a value before this is called.
         */
        public boolean isIs_ceo() {
            return is_ceo.getValue();
        }

        public void setIs_ceo(boolean is_ceo) {
            this.is_ceo.setValue(is_ceo);
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Created eagerly like is_ceo; fromF2tp always sets it from attribute 61 of the nature
         * user.
         */
        @XmlElement(name = "is_non_resident", required = true)
        private BoolValue is_non_resident = new BoolValue();
        @XmlElement(name = "register_date", required = false)
        private String register_date;
        /**
         * Neither this date nor the attorney file is filled by fromF2tp. They stay null and JAXB
         * omits null elements on output.
         */
        @XmlElement(name = "egrul_egrip_date", required = false)
        private String egrul_egrip_date;
        @XmlElement(name = "attorney_details", required = false)
        private String attorney_details;
        @XmlElement(name = "attorney_file_attachment_file", required = false)
        private Attachment attorney_file_attachment_file;

        /**
         * Unboxes the wrapped Boolean, so a value must be present before this is called.
         */
        public boolean isIs_non_resident() {
            return is_non_resident.getValue();
        }

        public void setIs_non_resident(boolean is_non_resident) {
            this.is_non_resident.setValue(is_non_resident);
        }

        public String getRegister_date() {
            return register_date;
        }

        public void setRegister_date(String register_date) {
            this.register_date = register_date;
        }

        public String getEgrul_egrip_date() {
            return egrul_egrip_date;
        }

        public void setEgrul_egrip_date(String egrul_egrip_date) {
            this.egrul_egrip_date = egrul_egrip_date;
        }

        public String getAttorney_details() {
            return attorney_details;
        }

        public void setAttorney_details(String attorney_details) {
            this.attorney_details = attorney_details;
        }

        public Attachment getAttorney_file_attachment_file() {
            return attorney_file_attachment_file;
        }

        public void setAttorney_file_attachment_file(Attachment attorney_file_attachment_file) {
            this.attorney_file_attachment_file = attorney_file_attachment_file;
        }
    }

    /**
     * Data about the ONV object the report covers. fromF2tp fills it from f2tp's nature user.
     * not_registered_reason is neither lazily created nor filled here, so it is omitted on output.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ApplicantOnv {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.TwotpOnvos";
        @XmlElement(name = "onvos_code", required = true)
        private String onvos_code;
        @XmlElement(name = "onvos_name", required = true)
        private String onvos_name;
        @XmlElement(name = "onvos_municipality", required = true)
        private Municipality onvos_municipality;
        @XmlElement(name = "okved", required = true)
        private String okved;
        @XmlElement(name = "declared_object_category", required = true)
        private String declared_object_category;
        @XmlElement(name = "not_registered_reason", required = true)
        private NotRegisteredReason not_registered_reason;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getOnvos_code() {
            return onvos_code;
        }

        public void setOnvos_code(String onvos_code) {
            this.onvos_code = onvos_code;
        }

        public String getOnvos_name() {
            return onvos_name;
        }

        public void setOnvos_name(String onvos_name) {
            this.onvos_name = onvos_name;
        }

        /**
         * Created on first access; toF2tp reads the Oktmo code through this getter, and fromF2tp
         * writes the nature user's Oktmo through it.
         */
        public Municipality getOnvos_municipality() {
            if (onvos_municipality == null) {
                onvos_municipality = new Municipality();
            }
            return onvos_municipality;
        }

        public void setOnvos_municipality(Municipality onvos_municipality) {
            this.onvos_municipality = onvos_municipality;
        }

        public String getOkved() {
            return okved;
        }

        public void setOkved(String okved) {
            this.okved = okved;
        }

        public String getDeclared_object_category() {
            return declared_object_category;
        }

        public void setDeclared_object_category(String declared_object_category) {
            this.declared_object_category = declared_object_category;
        }

        public NotRegisteredReason getNot_registered_reason() {
            return not_registered_reason;
        }

        public void setNot_registered_reason(NotRegisteredReason not_registered_reason) {
            this.not_registered_reason = not_registered_reason;
        }
    }

    /**
     * Collection wrapper for section 1 rows, bound through getList like Data, with each entry
     * named pollutant_emission.
     */
    public static class PollutantEmissions {

        @XmlAttribute(name = "type", required = true)
        private String type = "collection";

        private ArrayList<PollutantEmission> list = new ArrayList<>();

        public void setList(ArrayList<PollutantEmission> list) {
            this.list = list;
        }

        @XmlElement(name = "pollutant_emission")
        public ArrayList<PollutantEmission> getList() {
            return this.list;
        }

        public boolean add(PollutantEmission gr) {
            return list.add(gr);
        }
    }

    /**
     * One section 1 row, keyed by unique_row_key against ROW_NAMES. The amounts are primitive
     * doubles, so an element missing from the file reads as 0.0 and every amount is always
     * written.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PollutantEmission {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.AirForm.PollutantEmission";
        @XmlElement(name = "unique_row_key", required = true)
        private String unique_row_key;
        @XmlElement(name = "name", required = true)
        private String name;
        @XmlElement(name = "thrown_out_total", required = true)
        private double thrown_out_total;
        @XmlElement(name = "thrown_out_organized_sources", required = true)
        private double thrown_out_organized_sources;
        @XmlElement(name = "received_total", required = true)
        private double received_total;
        @XmlElement(name = "captured_neutralized_total", required = true)
        private double captured_neutralized_total;
        @XmlElement(name = "captured_neutralized_disposed", required = true)
        private double captured_neutralized_disposed;
        /**
         * Bound in both directions but not set by fromF2tp or read by toF2tp, so on output it is
         * always 0.0.
         */
        @XmlElement(name = "sum_of_period_of_year", required = true)
        private double sum_of_period_of_year;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getUnique_row_key() {
            return unique_row_key;
        }

        public void setUnique_row_key(String unique_row_key) {
            this.unique_row_key = unique_row_key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getThrown_out_total() {
            return thrown_out_total;
        }

        public void setThrown_out_total(double thrown_out_total) {
            this.thrown_out_total = thrown_out_total;
        }

        public double getThrown_out_organized_sources() {
            return thrown_out_organized_sources;
        }

        public void setThrown_out_organized_sources(double thrown_out_organized_sources) {
            this.thrown_out_organized_sources = thrown_out_organized_sources;
        }

        public double getReceived_total() {
            return received_total;
        }

        public void setReceived_total(double received_total) {
            this.received_total = received_total;
        }

        public double getCaptured_neutralized_total() {
            return captured_neutralized_total;
        }

        public void setCaptured_neutralized_total(double captured_neutralized_total) {
            this.captured_neutralized_total = captured_neutralized_total;
        }

        public double getCaptured_neutralized_disposed() {
            return captured_neutralized_disposed;
        }

        public void setCaptured_neutralized_disposed(double captured_neutralized_disposed) {
            this.captured_neutralized_disposed = captured_neutralized_disposed;
        }

        public double getSum_of_period_of_year() {
            return sum_of_period_of_year;
        }

        public void setSum_of_period_of_year(double sum_of_period_of_year) {
            this.sum_of_period_of_year = sum_of_period_of_year;
        }
    }

    /**
     * Collection wrapper for section 2 rows, bound through getList, with each entry named
     * specific_pollutant_emission.
     */
    public static class SpecificPollutantEmissions {

        @XmlAttribute(name = "type", required = true)
        private String type = "collection";

        private ArrayList<SpecificPollutantEmission> list = new ArrayList<>();

        public void setList(ArrayList<SpecificPollutantEmission> list) {
            this.list = list;
        }

        @XmlElement(name = "specific_pollutant_emission")
        public ArrayList<SpecificPollutantEmission> getList() {
            return this.list;
        }

        public boolean add(SpecificPollutantEmission gr) {
            return list.add(gr);
        }
    }

    /**
     * One section 2 row: a pollutant reference plus its yearly amount. The amount is a primitive
     * double, so a missing element reads as 0.0.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SpecificPollutantEmission {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.AirForm.SpecificPollutantEmission";
        @XmlElement(name = "nsi_pollutant", required = true)
        private AirPollutant nsi_pollutant;
        @XmlElement(name = "emission_specific_pollutant_year", required = true)
        private double emission_specific_pollutant_year;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        /**
         * Created on first access, so fromF2tp can set code and name directly and toF2tp gets an
         * empty reference instead of null when the element is absent.
         */
        public AirPollutant getNsi_pollutant() {
            if (nsi_pollutant == null) {
                nsi_pollutant = new AirPollutant();
            }
            return nsi_pollutant;
        }

        public void setNsi_pollutant(AirPollutant nsi_pollutant) {
            this.nsi_pollutant = nsi_pollutant;
        }

        public double getEmission_specific_pollutant_year() {
            return emission_specific_pollutant_year;
        }

        public void setEmission_specific_pollutant_year(double emission_specific_pollutant_year) {
            this.emission_specific_pollutant_year = emission_specific_pollutant_year;
        }
    }

    /**
     * Section 3 totals as twelve DoubleValue fields: four each for total, pdv and vsv. All are
     * created eagerly. Each setter boxes into the existing wrapper, and each getter unboxes, so
     * every element must carry a value before it is read.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PollutantSources {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.AirForm.PollutantSources";

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        @XmlElement(name = "total_actual_pollutant_emissions", required = true)
        private DoubleValue total_actual_pollutant_emissions = new DoubleValue();

        public double getTotal_actual_pollutant_emissions() {
            return total_actual_pollutant_emissions.getValue();
        }

        public void setTotal_actual_pollutant_emissions(double total_actual_pollutant_emissions) {
            this.total_actual_pollutant_emissions.setValue(total_actual_pollutant_emissions);
        }

        @XmlElement(name = "total_thrown_out_organized_sources", required = true)
        private DoubleValue total_thrown_out_organized_sources = new DoubleValue();

        public double getTotal_thrown_out_organized_sources() {
            return total_thrown_out_organized_sources.getValue();
        }

        public void setTotal_thrown_out_organized_sources(double total_thrown_out_organized_sources) {
            this.total_thrown_out_organized_sources.setValue(total_thrown_out_organized_sources);
        }

        @XmlElement(name = "total_allowed_pollutant_emissions", required = true)
        private DoubleValue total_allowed_pollutant_emissions = new DoubleValue();

        public double getTotal_allowed_pollutant_emissions() {
            return total_allowed_pollutant_emissions.getValue();
        }

        public void setTotal_allowed_pollutant_emissions(double total_allowed_pollutant_emissions) {
            this.total_allowed_pollutant_emissions.setValue(total_allowed_pollutant_emissions);
        }

        @XmlElement(name = "total_thrown_out_total", required = true)
        private DoubleValue total_thrown_out_total = new DoubleValue();

        public double getTotal_thrown_out_total() {
            return total_thrown_out_total.getValue();
        }

        public void setTotal_thrown_out_total(double total_thrown_out_total) {
            this.total_thrown_out_total.setValue(total_thrown_out_total);
        }

        @XmlElement(name = "pdv_actual_pollutant_emissions", required = true)
        private DoubleValue pdv_actual_pollutant_emissions = new DoubleValue();

        public double getPdv_actual_pollutant_emissions() {
            return pdv_actual_pollutant_emissions.getValue();
        }

        public void setPdv_actual_pollutant_emissions(double pdv_actual_pollutant_emissions) {
            this.pdv_actual_pollutant_emissions.setValue(pdv_actual_pollutant_emissions);
        }

        @XmlElement(name = "pdv_thrown_out_organized_sources", required = true)
        private DoubleValue pdv_thrown_out_organized_sources = new DoubleValue();

        public double getPdv_thrown_out_organized_sources() {
            return pdv_thrown_out_organized_sources.getValue();
        }

        public void setPdv_thrown_out_organized_sources(double pdv_thrown_out_organized_sources) {
            this.pdv_thrown_out_organized_sources.setValue(pdv_thrown_out_organized_sources);
        }

        @XmlElement(name = "pdv_allowed_pollutant_emissions", required = true)
        private DoubleValue pdv_allowed_pollutant_emissions = new DoubleValue();

        public double getPdv_allowed_pollutant_emissions() {
            return pdv_allowed_pollutant_emissions.getValue();
        }

        public void setPdv_allowed_pollutant_emissions(double pdv_allowed_pollutant_emissions) {
            this.pdv_allowed_pollutant_emissions.setValue(pdv_allowed_pollutant_emissions);
        }

        @XmlElement(name = "pdv_thrown_out_total", required = true)
        private DoubleValue pdv_thrown_out_total = new DoubleValue();

        public double getPdv_thrown_out_total() {
            return pdv_thrown_out_total.getValue();
        }

        public void setPdv_thrown_out_total(double pdv_thrown_out_total) {
            this.pdv_thrown_out_total.setValue(pdv_thrown_out_total);
        }

        @XmlElement(name = "vsv_actual_pollutant_emissions", required = true)
        private DoubleValue vsv_actual_pollutant_emissions = new DoubleValue();

        public double getVsv_actual_pollutant_emissions() {
            return vsv_actual_pollutant_emissions.getValue();
        }

        public void setVsv_actual_pollutant_emissions(double vsv_actual_pollutant_emissions) {
            this.vsv_actual_pollutant_emissions.setValue(vsv_actual_pollutant_emissions);
        }

        @XmlElement(name = "vsv_thrown_out_organized_sources", required = true)
        private DoubleValue vsv_thrown_out_organized_sources = new DoubleValue();

        public double getVsv_thrown_out_organized_sources() {
            return vsv_thrown_out_organized_sources.getValue();
        }

        public void setVsv_thrown_out_organized_sources(double vsv_thrown_out_organized_sources) {
            this.vsv_thrown_out_organized_sources.setValue(vsv_thrown_out_organized_sources);
        }

        @XmlElement(name = "vsv_allowed_pollutant_emissions", required = true)
        private DoubleValue vsv_allowed_pollutant_emissions = new DoubleValue();

        public double getVsv_allowed_pollutant_emissions() {
            return vsv_allowed_pollutant_emissions.getValue();
        }

        public void setVsv_allowed_pollutant_emissions(double vsv_allowed_pollutant_emissions) {
            this.vsv_allowed_pollutant_emissions.setValue(vsv_allowed_pollutant_emissions);
        }

        @XmlElement(name = "vsv_thrown_out_total", required = true)
        private DoubleValue vsv_thrown_out_total = new DoubleValue();

        public double getVsv_thrown_out_total() {
            return vsv_thrown_out_total.getValue();
        }

        public void setVsv_thrown_out_total(double vsv_thrown_out_total) {
            this.vsv_thrown_out_total.setValue(vsv_thrown_out_total);
        }

    }

    /**
     * Collection wrapper for section 4 rows, bound through getList, with each entry named
     * performance_activity.
     */
    public static class PerformanceActivities {

        @XmlAttribute(name = "type", required = true)
        private String type = "collection";

        private ArrayList<PerformanceActivitie> list = new ArrayList<>();

        public void setList(ArrayList<PerformanceActivitie> list) {
            this.list = list;
        }

        @XmlElement(name = "performance_activity")
        public ArrayList<PerformanceActivitie> getList() {
            return this.list;
        }

        public boolean add(PerformanceActivitie gr) {
            return list.add(gr);
        }
    }

    /**
     * One section 4 activity. The fields are primitives, so missing elements read as 0, 0.0 or
     * false. finish_event is written by JAXB as "true" or "false", and toF2tp turns it into 1 or
     * 0.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PerformanceActivitie {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.AirForm.SpecificPollutantEmission";
        @XmlElement(name = "name", required = true)
        private String name;
        @XmlElement(name = "name_event", required = true)
        private String name_event;
        @XmlElement(name = "emission_reduction_actual", required = true)
        private double emission_reduction_actual;
        @XmlElement(name = "emission_reduction_calculated", required = true)
        private double emission_reduction_calculated;
        @XmlElement(name = "event_cost_last_year", required = true)
        private double event_cost_last_year;
        @XmlElement(name = "event_cost_current_year", required = true)
        private double event_cost_current_year;
        @XmlElement(name = "group_event", required = true)
        private int group_event;
        @XmlElement(name = "finish_event", required = true)
        private boolean finish_event;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_event() {
            return name_event;
        }

        public void setName_event(String name_event) {
            this.name_event = name_event;
        }

        public double getEmission_reduction_actual() {
            return emission_reduction_actual;
        }

        public void setEmission_reduction_actual(double emission_reduction_actual) {
            this.emission_reduction_actual = emission_reduction_actual;
        }

        public double getEmission_reduction_calculated() {
            return emission_reduction_calculated;
        }

        public void setEmission_reduction_calculated(double emission_reduction_calculated) {
            this.emission_reduction_calculated = emission_reduction_calculated;
        }

        public double getEvent_cost_last_year() {
            return event_cost_last_year;
        }

        public void setEvent_cost_last_year(double event_cost_last_year) {
            this.event_cost_last_year = event_cost_last_year;
        }

        public double getEvent_cost_current_year() {
            return event_cost_current_year;
        }

        public void setEvent_cost_current_year(double event_cost_current_year) {
            this.event_cost_current_year = event_cost_current_year;
        }

        public int getGroup_event() {
            return group_event;
        }

        public void setGroup_event(int group_event) {
            this.group_event = group_event;
        }

        public boolean isFinish_event() {
            return finish_event;
        }

        public void setFinish_event(boolean finish_event) {
            this.finish_event = finish_event;
        }
    }

    /**
     * Collection wrapper for section 5 rows, bound through getList, with each entry named
     * pollutant_emissions_group.
     */
    public static class PollutantEmissionsGroups {

        @XmlAttribute(name = "type", required = true)
        private String type = "collection";

        private ArrayList<PollutantEmissionsGroup> list = new ArrayList<>();

        public void setList(ArrayList<PollutantEmissionsGroup> list) {
            this.list = list;
        }

        @XmlElement(name = "pollutant_emissions_group")
        public List<PollutantEmissionsGroup> getList() {
            return this.list;
        }

        public boolean add(PollutantEmissionsGroup gr) {
            return list.add(gr);
        }
    }

    /**
     * One section 5 row, keyed by unique_row_key against ROW_NAMES5 and holding the combustion and
     * process amounts as primitive doubles.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class PollutantEmissionsGroup {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Twotp.Models.AirForm.PollutantEmissionsGroup";
        @XmlElement(name = "unique_row_key", required = true)
        private String unique_row_key;
        @XmlElement(name = "name", required = true)
        private String name;
        @XmlElement(name = "combustion_emissions", required = true)
        private double combustion_emissions;
        @XmlElement(name = "process_emissions", required = true)
        private double process_emissions;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getUnique_row_key() {
            return unique_row_key;
        }

        public void setUnique_row_key(String unique_row_key) {
            this.unique_row_key = unique_row_key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getCombustion_emissions() {
            return combustion_emissions;
        }

        public void setCombustion_emissions(double combustion_emissions) {
            this.combustion_emissions = combustion_emissions;
        }

        public double getProcess_emissions() {
            return process_emissions;
        }

        public void setProcess_emissions(double process_emissions) {
            this.process_emissions = process_emissions;
        }
    }

    /**
     * Municipality reference shared by the address and ONV elements, each of which creates one
     * lazily. This code fills only oktmo; name stays null and is omitted on output.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Municipality {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.Municipality";

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        @XmlAttribute(name = "readonly", required = true)
        private String readonly = "true";
        @XmlElement(name = "oktmo", required = true)
        private String oktmo;
        @XmlElement(name = "name", required = true)
        private String name;

        public String getReadonly() {
            return readonly;
        }

        public void setReadonly(String readonly) {
            this.readonly = readonly;
        }

        public String getOktmo() {
            return oktmo;
        }

        public void setOktmo(String oktmo) {
            this.oktmo = oktmo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * File attachment reference with descriptive text fields. Its fields are bound like the other
     * classes, and fromF2tp never fills one, so the enclosing element stays null on output.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Attachment {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.Municipality";

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        @XmlAttribute(name = "readonly", required = true)
        private String readonly = "true";
        @XmlElement(name = "gost", required = true)
        private String gost;
        @XmlElement(name = "name", required = true)
        private String name;
        @XmlElement(name = "file_name", required = true)
        private String file_name;
        @XmlElement(name = "extension", required = true)
        private String extension;

        public String getReadonly() {
            return readonly;
        }

        public void setReadonly(String readonly) {
            this.readonly = readonly;
        }

        public String getGost() {
            return gost;
        }

        public void setGost(String gost) {
            this.gost = gost;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }
    }

    /**
     * Reason reference with a numeric id and a name. id is a primitive int, so an absent element
     * reads as 0.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class NotRegisteredReason {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.OnvNotRegisteredReason";
        @XmlElement(name = "id", required = true)
        private int id;
        @XmlElement(name = "name", required = true)
        private String name;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Pollutant reference. The code is text in the XML: toF2tp parses it to an int for the lookup,
     * and fromF2tp writes the row's int code back as text, so 123 round-trips as "123".
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class AirPollutant {

        @XmlAttribute(name = "type", required = true)
        private String type = "object";

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @XmlAttribute(name = "ref", required = true)
        private String ref = "Rpn.Services.Nsi.Models.AirPollutant";
        @XmlElement(name = "code", required = true)
        private String code;
        @XmlElement(name = "name", required = true)
        private String name;

        public String getRef() {
            return ref;
        }

        public void setReg(String ref) {
            this.ref = ref;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
