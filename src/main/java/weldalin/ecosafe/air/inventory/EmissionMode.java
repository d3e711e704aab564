package weldalin.ecosafe.air.inventory;

import weldalin.common.XMLWriten;
import weldalin.common.qualifiers.Workshop;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.xml.sax.Attributes;

/**
 * Режим работы оборудования, как характеристика пзэ
 * 
 *
 */
public class EmissionMode implements XMLWriten, Serializable, Cloneable, Comparable<EmissionMode> {
    private static final long serialVersionUID = -5518013130545368966L;

    /**
     * The tag spelling is part of the stored XML format, and changing it would stop existing data
     * from being read.
     */
    public final static String EMISSIONMODES_TAG = "emisisonmodes";
    public final static String EMISSIONMODE_TAG = "emisisonmode";

    /** номер источника */
    private int sourceNumber;
    /** номер */
    private int number;
    /** описание */
    private String description;
    /** продолжительность */
    private String time;
    /** д.нагрузка */
    private float rate;
    /** количество */
    private float amount;
    /** температура газа */
    private float temperature;

    /** цех */
    private Workshop ws;
    
    /** загрязнения */
    private List<PollutantES> pollutants;

    /**
     * Конструктор
     * 
     * @param sourceNumber
     *          код источника
     */
    public EmissionMode(int sourceNumber) {
        this(sourceNumber, 0);
    }

    /**
     * Конструктор
     * 
     * @param sourceNumber
     *          код источника
     * @param num
     *          номер режима
     */
    public EmissionMode(int sourceNumber, int num) {
        this.sourceNumber = sourceNumber;
        this.number = num;
    }

    /** @return the sourceNumber */
    public int getSourceNumber() {
        return sourceNumber;
    }

    /**
     * @param sourceNumber
     *        the sourceNumber to set
     */
    public void setSourceNumber(int sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    /** @return the number */
    public int getNumber() {
        return number;
    }

    /**
     * @param number
     *        the number to set
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /** @return the description */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *        the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the time */
    public String getTime() {
        return time;
    }

    /**
     * @param time
     *        the time to set
     */
    public void setTime(String time) {
        this.time = time;
    }

    /** @return the rate */
    public float getRate() {
        return rate;
    }

    /**
     * @param rate
     *        the rate to set
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    /** @return the amount */
    public float getAmount() {
        return amount;
    }

    /**
     * @param amount
     *        the amount to set
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /** @return the temperature */
    public float getTemperature() {
        return temperature;
    }

    /**
     * @param temperature
     *        the temperature to set
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
    
    /** @return the pollutants */
    public List<PollutantES> getPollutants() {
        return pollutants;
    }

    /**
     * @param pollutants
     *        the pollutants to set
     */
    public void setPollutants(List<PollutantES> pollutants) {
        this.pollutants = pollutants;
    }


    /** @return the ws */
    public Workshop getWs() {
        return ws;
    }

    /**
     * @param ws
     *        the ws to set
     */
    public void setWs(Workshop ws) {
        this.ws = ws;
    }

    public String getWsNumber() {
        return ws != null && ws.getNumber() != null ? ws.getNumber() : "";
    }

    /**
     * Записываем параметры в xml<br>
     * {@inheritDoc}
     */
    @Override
    public void toXML(StringBuffer xml) {
        xml.append('<')
            .append(EMISSIONMODE_TAG)
            .append(' ')
            .append(XMLCoder.field2Xml("sourceNumber", sourceNumber))
            .append(XMLCoder.field2Xml("number", number))
            .append(XMLCoder.field2Xml("description", description))
            .append(XMLCoder.field2Xml("time", time));

        // A zero rate or amount is omitted, and fromXML then keeps the field at its constructor
        // default of 0.
        if (rate > 0)
            xml.append(XMLCoder.field2Xml("rate", rate));

        if (amount > 0)
            xml.append(XMLCoder.field2Xml("amount", amount));

        // The element is left open so that nested pollutants can follow; it is closed at the end
        // of the method.
        xml.append(XMLCoder.field2Xml("temperature", temperature)).append(">");

        if (getPollutants() != null && getPollutants().size() > 0) {
            xml.append('<')
                .append("pollutants")
                .append('>');

               for (PollutantES p : getPollutants()) {
                    p.toXML(xml);
                }
    
            xml.append("</")
                .append("pollutants")
                .append('>');
        }

        xml.append("</")
            .append(EMISSIONMODE_TAG)
            .append('>');
    }

    /** Чтение атрибутов режима */
    public void fromXML(Attributes attributes) {
        // Pollutants are not read here, because nested elements have to be handled by the caller's
        // XML parser.
        sourceNumber = Utilities.parseInt(attributes
                .getValue("sourceNumber"));
        number = Utilities.parseInt(attributes.getValue("number"));
        description = attributes.getValue("description");
        time = attributes.getValue("time");

        if (attributes.getValue("rate") != null)
            rate = Utilities.parseFloat(attributes.getValue("rate"));

        if (attributes.getValue("amount") != null)
            amount = Utilities.parseFloat(attributes.getValue("amount"));

        if (attributes.getValue("temperature") != null)
            temperature = Utilities.parseFloat(attributes.getValue("temperature"));

    }

    /**
     * Клонирование
     * @return клон объекта
     */
    @Override
    @SneakyThrows
    public EmissionMode clone() {
        EmissionMode ems = null;
        try {
            // The shallow copy shares ws with the original, while the pollutant list is copied
            // deeply below.
            ems = (EmissionMode) super.clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails, ems stays null and the later setPollutants call would throw.
            e.printStackTrace();
        }
        
        if (pollutants != null) {
            ArrayList<PollutantES> alp = new ArrayList<PollutantES>();
            for (PollutantES p : pollutants) {
                alp.add((PollutantES) p.clone());
            }
            ems.setPollutants(alp);
        }
        
        return ems;
    }

    
    
    /** Сравнение по номеру цеха, номеру источника и номеру режима */
    @Override
    public int compareTo(EmissionMode o) {
        // A missing workshop counts as "", so modes without one sort ahead of the others.
        String wsnumber = getWsNumber();
        String owsnumber = o.getWsNumber();
        
        int rst = wsnumber.compareTo(owsnumber);
        
        if (rst == 0) {
            // Integer subtraction is used, which gives the correct sign only while the difference
            // of the two numbers fits in an int.
            rst = getSourceNumber() - o.getSourceNumber();
            if (rst == 0) rst = getNumber() - o.getNumber();
        }
        
        return rst;
    };
}
