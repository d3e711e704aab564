/*
 * Builds one BaseNatureUser per UL element from XML read through SAX-style callbacks, and adds it
 * to the shared list only when it passes the status, OGRN and region filters. startElement opens a
 * record on a UL with a usable INN and then fills the current object from nested elements. Boolean
 * flags track which enclosing element (name, address, address detail, official) is open, so that
 * same-named children are read in context. endElement clears those flags and, on the closing UL,
 * decides whether to keep the record and derives its single region code. startElement returns true
 * only when it consumed the element.
 */
package weldalin.ecosafe.natureuser.bean;

import weldalin.common.BaseNatureUser;
import weldalin.common.NatureUser;
import weldalin.ecosafe.natureuser.ObjectFactory;

import and.util.xml.XMLReaderHandler;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NatureUserEGRULParser extends AbstractEGRParser {

  /**
   * Element and attribute names as they appear in the input; they are matched exactly and
   * case-sensitively with String.equals.
   */
  private final static String KPP = "KPP";
  private final static String OGRN = "OGRN";
  private final static String INN = "INN";
  private final static String UL = "UL";
  private final static String CONTACT = "CONTACT";
  private final static String DOLGNFL = "DOLGNFL";
  private final static String DOLGN = "DOLGN";
  private final static String FAX = "FAX";
  private final static String TELEFON = "TELEFON";
  private final static String KOD_ST = "KOD_ST";
  private final static String STREET = "STREET";
  private final static String NASPUNKT = "NASPUNKT";
  private final static String GOROD = "GOROD";
  private final static String RAION = "RAION";
  private final static String KOD_KL = "KOD_KL";
  private final static String REGION = "REGION";
  private final static String DOM = "DOM";
  private final static String INDEKS = "INDEKS";
  private final static String OKATO = "OKATO";
  private final static String ADDRESS = "ADDRESS";
  private final static String KOD_OPF = "KOD_OPF";
  private final static String OPF = "OPF";
  private final static String UL_ADDRESS = "UL_ADDRESS";
  private final static String NAMES = "NAMES";
  private final static String UL_NAME = "UL_NAME";
  private final static String NAMEP = "NAMEP";

  /**
   * Only records whose STATUS ID equals this value are kept when their UL element closes.
   */
  private final  static int ACTIVE =   5;
  
  /**
   * True from a UL start that created currentNu until its end; outside it, startElement reacts
   * only to UL.
   */
  private boolean inUl = false;
  /**
   * Record being filled; it is set on UL start and cleared to null on UL end whether or not it was
   * kept.
   */
  private BaseNatureUser currentNu;
  /**
   * Last STATUS ID seen in the current UL. It is 0 when none was given, which never equals ACTIVE,
   * so such records are dropped.
   */
  private int status;
  /**
   * The four flags mark an open UL_NAME (OPF is read only there), UL_ADDRESS (gates ADDRESS),
   * ADDRESS within it (gates REGION, RAION, GOROD, NASPUNKT and STREET) and DOLGNFL (gates FL).
   */
  private boolean inUlName;
  private boolean inUlAddress;
  private boolean inAddress;
  private boolean inDoljn;
  
  public NatureUserEGRULParser(XMLReaderHandler handler, List<NatureUser> list, ObjectFactory<BaseNatureUser> factory, String codeReg, String targetReg) {
    super(handler, list, factory, codeReg, targetReg);
  }

  @Override
  public boolean startElement(String name, Attributes attributes) throws SAXException {
    if (inUl) {
      // Only the OKVED with MAIN=1 is stored; any other OKVED falls through the branches below and
      // ends up returning false.
      if (name.equals("OKVED") && Integer.parseInt(attributes.getValue("MAIN"))==1){
        currentNu.setOkved(attributes.getValue("KOD_OKVED"));
        return true;
      } else if (name.equals("STATUS")){
        // An empty ID leaves status as it was, which is 0 from the UL start unless an earlier
        // STATUS set it.
        if (attributes.getValue("ID").length() > 0)
          status = Integer.parseInt(attributes.getValue("ID"));
        return true;
      } else if (name.equals(UL_NAME)) {
        // Each name falls back to the other when it is missing or empty, and a name still null
        // becomes an empty string, so both are non-null afterwards.
        currentNu.setFullName(convertName(attributes.getValue(NAMEP)));
        currentNu.setName(convertName(attributes.getValue(NAMES)));
        if (currentNu.getName() == null || currentNu.getName().length() == 0) {
          currentNu.setName(currentNu.getFullName());
        } else if (currentNu.getFullName() == null || currentNu.getFullName().length() == 0) {
          currentNu.setFullName(currentNu.getName());
        }
        if (currentNu.getFullName() == null)
          currentNu.setFullName("");
        if (currentNu.getName() == null)
          currentNu.setName("");
        inUlName = true;
        return true;
      } else if (name.equals(UL_ADDRESS)) {
        inUlAddress = true;
        return true;
      } else if (inUlName && name.equals(OPF)) {
        currentNu.setOkopf(attributes.getValue(KOD_OPF));
        return true;
      } else if (inUlAddress) {
        if (name.equals(ADDRESS)) {
          inAddress = true;
          currentNu.setOkato(attributes.getValue(OKATO));
          currentNu.setPostCode(attributes.getValue(INDEKS));
          currentNu.setHouseNumber(attributes.getValue(DOM));
          return true;
        } else if (inAddress) {
          // REGION, RAION, GOROD and NASPUNKT all overwrite the same region code, so the last of
          // them in document order wins.
          if (name.equals(REGION)) {
            currentNu.setRegionCode(convertRegion(attributes.getValue(KOD_KL)));
            return true;
          } else if (name.equals(RAION)) {
            currentNu.setRegionCode(convertRegion(attributes.getValue(KOD_KL)));
            return true;
          } else if (name.equals(GOROD)) {
            currentNu.setRegionCode(convertRegion(attributes.getValue(KOD_KL)));
            return true;
          } else if (name.equals(NASPUNKT)) {
            currentNu.setRegionCode(convertRegion(attributes.getValue(KOD_KL)));
            return true;
          } else if (name.equals(STREET)) {
            currentNu.setStreet(attributes.getValue("NAME"));
            if (currentNu.getRegionCode() == null) {
              currentNu.setRegionCode(convertRegion(attributes.getValue(KOD_ST)));
            }
            return true;
          }
        }
      }
      // Reached for every element not consumed by the name and address branches, whatever those
      // flags say.
      if (name.equals(CONTACT)) {
        currentNu.setBossPhone(attributes.getValue(TELEFON));
        currentNu.setFax(attributes.getValue(FAX));
        return true;
      } else if (name.equals(DOLGNFL)) {
        inDoljn = true;
        // The title is taken only while no boss name is known, so a later DOLGNFL does not replace
        // the first official's title.
        if (currentNu.getBossName() == null || currentNu.getBossName().length() == 0) {
          currentNu.setBossTitle(attributes.getValue(DOLGN));
        }
        return true;
      }
      // The first FL becomes the boss and each later one overwrites the accountant. Missing parts
      // become empty strings: FAM_FL="A" and NAME_FL="B" with no OTCH_FL give "A B " with a
      // trailing space.
      if (inDoljn && name.equals("FL")) {
        String fio = trim(attributes.getValue("FAM_FL"));
        fio += " " + trim(attributes.getValue("NAME_FL"));
        fio += " " + trim(attributes.getValue("OTCH_FL"));
        if (currentNu.getBossName() == null || currentNu.getBossName().length() == 0) {
          currentNu.setBossName(fio);
        } else {
          currentNu.setAccountant(fio);
        }
        return true;
      }
      return false;
    }
    // A UL whose INN is absent, blank or starts with '-' is skipped, and inUl stays false, so its
    // children are ignored too.
    if (name.equals(UL)){
      String id = attributes.getValue(INN);
      if (id == null || id.trim().equals("") || id.trim().startsWith("-"))
        return false;
      inUl = true;
      // params is inherited and reused across records; the factory receives the INN as the id.
      params.put("id", id);
      currentNu = factory.create(params);
      currentNu.setInn(id);
      currentNu.setOgrn(attributes.getValue(OGRN));
      currentNu.setKpp(attributes.getValue(KPP));
      // Reset so that a STATUS from the previous record never carries over.
      status = 0;
      return true;
    }
    
    return false;
  }

  private String trim(String value) {
    return value == null ? "" : value.trim(); 
  }

  /**
   * Clears the context flags as elements close. On a closing UL it also filters, stores and
   * releases the current record.
   */
  public void endElement(String name, StringBuffer value) throws SAXException {
    if (inUl) {
      if (name.equals(UL)){
        inUl = false;
        // The record is kept only if status equals ACTIVE, OGRN is non-blank and the region code
        // starts with codeReg; otherwise it is discarded.
        if (status == ACTIVE &&  
            currentNu.getOgrn() != null &&
            currentNu.getOgrn().trim().length() > 0 &&
            currentNu.getRegionCode() != null &&
            currentNu.getRegionCode().startsWith(codeReg)) {
          // indexOf relies on equals, so an equal record already in the list is not added again.
          if (list.indexOf(currentNu) < 0) {
            list.add(currentNu);
            String reg = null;
            if (reg == null && currentNu.getRegionCode() != null) {
              // A 4-character code is used as is. A code of 7 or more characters is cut to 7, and
              // further to 4 unless characters 2–3 are "00": "7700000" stays "7700000", while
              // "7701234" becomes "7701". Any other length leaves reg null.
              if (currentNu.getRegionCode().length() == 4)
                reg = currentNu.getRegionCode();
              else if (currentNu.getRegionCode().length() >= 7) {
                reg = currentNu.getRegionCode().substring(0, 7);
                if (!reg.substring(2, 4).equals("00")) {
                  reg = reg.substring(0, 4);
                }
              }
            }
            // Falls back to targetReg when the derived code is missing or has at most 2
            // characters.
            if ((reg == null || reg.length() <= 2) && targetReg != null) {
              reg = targetReg;
            }
            // The code is added only if the record has no region codes yet.
            if (reg != null && currentNu.getRegionCodes().size() == 0)
              currentNu.getRegionCodes().add(reg);
          }
        }
        // Reset even for discarded records, so nothing leaks into the next UL.
        currentNu = null;
        status = 0;
      }
      if (name.equals(UL_NAME))
        inUlName = false;
      else if (name.equals(UL_ADDRESS))
        inUlAddress = false;
      else if (inUlAddress && name.equals(ADDRESS))
        inAddress = false;
      else if (inDoljn && name.equals(DOLGNFL))
        inDoljn = false;
    }
  }

  /**
   * Codes of up to 4 characters, and null, come back unchanged. Longer codes lose the character at
   * index 2 and are capped at 12 characters. A 10-character result is cut to 7 if it ends in "000"
   * and padded with "00" otherwise: "77000000000" becomes "7700000000" and then "7700000", while
   * "12345678901" becomes "1245678901" and then "124567890100".
   */
  private String convertRegion(String reg) {
    if (reg == null)
      return null;
    if (reg.length() <= 4)
      return reg;
    reg = reg.substring(0, 2) + reg.substring(3);
    if (reg.length() > 12)
      reg = reg.substring(0, 12);
    else if (reg.length() == 10) {
      if (reg.endsWith("000"))
        reg = reg.substring(0, 7);
      else reg+="00"; 
    }
    return reg;
  }

}
