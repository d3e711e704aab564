/*
 * Blasting methodics: holds the list of Burst entries, writes them as XML, and computes totals in
 * calc. calc sums each burst's annual gas emissions and accumulates annual dust per dust
 * pollutant, keeping the largest single-event dust as that pollutant's short-term value. It takes
 * the CO and NOx short-term values from the burst with the largest dust, then appends CO, NO2 and
 * NO rows and stores that burst under MAX_BURST.
 */
package weldalin.ecosafe.air.methodics.coalmining.burst;

import weldalin.common.air.IPollutantAir;
import weldalin.common.air.PollutantAir;
import weldalin.ecosafe.air.methodics.AbstractMethodics;
import weldalin.ecosafe.air.methodics.CalcException;

import and.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bursts extends AbstractMethodics {
    private static final long serialVersionUID = 1L;

    public static final String TAG = "bursts";

    public static final int CODE_METHODICS = 40;
    
    private static final String TITLE = "Расчет выбросов ЗВ при взрывных работах";

    public static final int CODE_NO2 = 301;
    public static final int CODE_NO = 304;
    public static final int CODE_CO = 337;
    
    public static final String NAME_NO2 = "Азота диоксид";
    public static final String NAME_NO = "Азота оксид";
    public static final String NAME_CO = "Углерода  оксид";
    
    private List<Burst> burstList = new ArrayList<Burst>();

    public Bursts(long id) {
        super(id);
    }

    public Bursts(long id, int version) {
        super(id, version);
    }

    public Bursts() {
        super();
    }

    public int getCode() {
        return CODE_METHODICS;
    }

    public String getTitle() {
        return TITLE;
    }

    /**
     * Nests every burst element inside bursts and burstlist, the structure BurstParser expects.
     */
    public String toXML() {
        StringBuffer xml = new StringBuffer();
        
        xml.append("<");
        xml.append(TAG);
        xml.append('>');
        xml.append("<burstlist>");
        for (Burst b : getBurstList()) {
            xml.append(b.toXML());
        }
        xml.append("</burstlist>");
        xml.append("</");
        xml.append(TAG);
        xml.append(">");
        return xml.toString();
    }

    public List<Burst> getBurstList() {
        return burstList;
    }
    
    /**
     * Returns the same list as getBurstList, so a change made through either is seen through both.
     */
    public List<Burst> getSecondDAOList() {
        return burstList;
    }
    
    @Override
    public void calc(Map<Object, Object> vars) throws CalcException {
        super.calc();
        double m_co = 0, m_nox = 0;
        double g_co = 0, g_nox = 0;
        double g_dust = 0;
        Burst b_max = null;
        for (Burst b : getBurstList()) {
            m_co += b.getSurgeYCO();
            m_nox += b.getSurgeYNOx();
            IPollutantAir pollutant;
            // Dust rows are matched with indexOf on the pollutant list; the first burst for a
            // pollutant adds a new row, and later ones add their rounded annual value to it.
            int index = getPollutants().indexOf(b.getPollutant());
            if (index < 0) {
                pollutant = new PollutantAir(b.getPollCode(), b.getPollutant().getName());
                pollutant.setEmissionY(Utilities.round(b.getSurgeYDust(), getPrecision()));
                getPollutants().add(pollutant);
            } else {
                pollutant = getPollutants().get(index);
                pollutant.setEmissionY(pollutant.getEmissionY() + Utilities.round(b.getSurgeYDust(), getPrecision()));
            }

            // The short-term dust value is the maximum over the bursts; the unrounded value is
            // compared with the stored rounded one.
            if (pollutant.getEmissionS() < b.getSurgeDust()) {
                pollutant.setEmissionS(Utilities.round(b.getSurgeDust(), getPrecision()));
            }
            
            // Strict comparison keeps the first burst on ties; if no burst has positive dust,
            // b_max stays null and the short-term CO and NOx stay 0. The gas values come from this
            // burst, not from the burst with the largest gas emission.
            if (g_dust < b.getSurgeDust()) {
                g_co = b.getSurgeCO();
                g_nox = b.getSurgeNOx();
                g_dust = b.getSurgeDust();
                b_max = b;
            }
        }
        vars.put("MAX_BURST", b_max);
        IPollutantAir pollutant = new PollutantAir(CODE_CO, NAME_CO);
        pollutant.setEmissionY(Utilities.round(m_co, getPrecision()));
        pollutant.setEmissionS(Utilities.round(g_co, getPrecision()));
        getPollutants().add(pollutant);
        
        // NOx is split into 80% NO2 and 13% NO; e.g. an annual 10 gives 8 and 1.3 before rounding.
        pollutant = new PollutantAir(CODE_NO2, NAME_NO2);
        pollutant.setEmissionY(Utilities.round(m_nox * 0.80d, getPrecision()));
        pollutant.setEmissionS(Utilities.round(g_nox * 0.80d, getPrecision()));
        getPollutants().add(pollutant);

        pollutant = new PollutantAir(CODE_NO, NAME_NO);
        pollutant.setEmissionY(Utilities.round(m_nox * 0.13d, getPrecision()));
        pollutant.setEmissionS(Utilities.round(g_nox * 0.13d, getPrecision()));
        getPollutants().add(pollutant);
        
    }
}
