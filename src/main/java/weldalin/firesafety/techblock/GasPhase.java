package weldalin.firesafety.techblock;

import weldalin.common.SubstanceShort;
import weldalin.common.ToxicTask;
import weldalin.common.dao.ToxicTaskDAO;

import and.util.Utilities;
import and.util.xml.XMLCoder;

import org.xml.sax.Attributes;

/**
 * Газовая фаза вещества - пгф (пары горючей жидкости)
 */
public class GasPhase extends SubstanceShort implements Cloneable {
    /**
     * R is a molar gas constant; getR0 divides it by the molar mass.
     */
    private static final long serialVersionUID = 1L;
    public final static double R = 8.31441;



    /**
     * Масса жидкости, переходящей в пары в единицу времени
     */
    private double qg;

    /** Площадь испарения, кв. м**/
    private double qj;

    /** Коэф. Пуассона для адиабатического процесса
    * k=cp/cv - const
    */
    private double k;

    private double ro;

    /** удельный объем пгф
     * м3/кг**/
    private double vg;
    /** коэф. испарения
     * кг/кв.м*/
    private double  roj;

    /** Температура насыщения - это та температура при которой вещество
     * переходит из жидкого в газообразное
     * Tн=Со (градусов цельсия)*/
    private int tempBoil;
    /** удельная газ. постоянная индивидуальное вещество*/
    private double r;
    /** объемная доля насыщенных паров горючей жидкости в воздухе
     * при 200С и 760 мм рт.ст.
     * м3/м3
     */
    private double cj;
    /**
     *    молекулярная масса вещества
     */
    private double mol;
    /** Строковое представление молекулы*/
    private String formula;
    /**
     * ktask - задание для расчета характеристики k
     */
    private ToxicTask kTask;
    /**
     * qgtask - задание для расчета характеристики mass
     */
    private ToxicTask qgTask;
    /**
     * rtask - задание для расчета характеристики r
     */
    private ToxicTask rTask;
    /**
     * rotask - задание для расчета характеристики ro
     */
    private ToxicTask roTask;
    /**
     * qjtask - задание для расчета характеристики s
     */
    private ToxicTask qjTask;
    /**
     * moltask - задание для расчета характеристики mol
     */
    private ToxicTask molTask;

    /**
     * source code - prefix of the substance code
     */
    private String codeSource;

    /**
     * Returns a single space rather than null, so both XML output and getSubstanceCode always have
     * a prefix.
     */
    public String getCodeSource(){
        if (codeSource == null){
            return " ";
        }

        return codeSource;
    }

    /**
     * codeSource may be null here; getCodeSource hides that from callers.
     */
    public GasPhase(int code, String codeSource, String name) {
        super(code, name);
        this.codeSource = codeSource;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }


    public double getQg() {
        return qg;
    }

    public double getQj() {
        return qj;
    }

    public void setQg(double qg) {
        this.qg = qg;
    }

    public void setQj(double qj) {
        this.qj = qj;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getRo() {
        return ro;
    }

    public void setRo(double ro) {
        this.ro = ro;
    }

    public double getRoj() {
        return roj;
    }

    public void setRoj(double ro) {
        this.roj = ro;
    }

    public double getVg() {
        return vg;
    }

    public void setVg(double vg) {
        this.vg = vg;
    }

    public int getTempBoil() {
        return tempBoil;
    }

    public void setTempBoil(int tempBoil) {
        this.tempBoil = tempBoil;
    }

    public double getR() {
        return r;
    }

    public void setR(double r) {
        this.r = r;
    }
    public double getRMol() {
        return  Utilities.round(r,3);
    }
    /**
     * Gives zero rather than infinity when the molar mass is unset or not positive; for example,
     * with mol 2 the result is 4.157205.
     */
    public double getR0() {
        if (getMol()>0) {
            return  Utilities.round(R/getMol(),6);
        }
        return 0;
    }

    public double getCj() {
        return cj;
    }

    public void setCj(double cj) {
        this.cj = cj;
    }

    public double getMol() {
        return mol;
    }

    public void setMol(double m) {
        this.mol = m;
    }

    /**
     * Строковое представление молекулы
     */
    public String getFormula() {
        return formula;
    }

    /**
     * Установить строковое представление молекулы
     * @param formula
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String toXML() {
        StringBuffer xml = new StringBuffer();
        xml.append("<phase ");
        toXML(xml);
        xml.append("/>");

        return xml.toString();
    }

    /**
     * Appends attributes only, so the caller has to open and close the element itself; AdjBlock
     * relies on this to embed a phase in its own tag.
     */
    public void toXML(StringBuffer xml) {
        super.saveParamXml(xml);
        // Writes the getter value, so a null prefix is saved as a single space and read back as
        // that space.
        xml.append(XMLCoder.field2Xml("codeSource", getCodeSource()));
        xml.append(XMLCoder.field2Xml("qj", qj));
        xml.append(XMLCoder.field2Xml("qg", qg));
        xml.append(XMLCoder.field2Xml("k", k));
        xml.append(XMLCoder.field2Xml("ro", ro));
        xml.append(XMLCoder.field2Xml("vg", vg));
        xml.append(XMLCoder.field2Xml("roj", roj));
        xml.append(XMLCoder.field2Xml("tempBoil", tempBoil));
        xml.append(XMLCoder.field2Xml("r", r));
        xml.append(XMLCoder.field2Xml("cj", cj));
        xml.append(XMLCoder.field2Xml("mol", mol));
        xml.append(XMLCoder.field2Xml("formula", formula));
        // Each task is saved only by its info id, and fromXML loads it again by that id.
        if(kTask != null){
            xml.append(XMLCoder.field2Xml("ktaskcalcid", kTask.getInfoId()));
        }
        if(qgTask != null){
            xml.append(XMLCoder.field2Xml("qgtaskcalcid", qgTask.getInfoId()));
        }
        if(rTask != null){
            xml.append(XMLCoder.field2Xml("rtaskcalcid", rTask.getInfoId()));
        }
        if(roTask != null){
            xml.append(XMLCoder.field2Xml("rotaskcalcid", roTask.getInfoId()));
        }
        if(qjTask != null){
            xml.append(XMLCoder.field2Xml("qjtaskcalcid", qjTask.getInfoId()));
        }
        if(molTask != null){
            xml.append(XMLCoder.field2Xml("moltaskcalcid", molTask.getInfoId()));
        }
    }

    @Override
    public void fromXML(Attributes attr) {
        // After this, every numeric field is assigned whatever XMLCoder returns for its attribute,
        // even when the attribute is absent.
        super.fromXML(attr);

        String s = attr.getValue("codeSource");
        if (s!=null) { codeSource = s; }

        qj = XMLCoder.getAttrDoubleValue(attr, "qj");
        qg = XMLCoder.getAttrDoubleValue(attr, "qg");
        k = XMLCoder.getAttrDoubleValue(attr, "k");
        ro = XMLCoder.getAttrDoubleValue(attr, "ro");
        vg = XMLCoder.getAttrDoubleValue(attr, "vg");
        roj = XMLCoder.getAttrDoubleValue(attr, "roj");
        tempBoil = XMLCoder.getAttrIntValue(attr, "tempBoil");
        r = XMLCoder.getAttrDoubleValue(attr, "r");
        cj = XMLCoder.getAttrDoubleValue(attr, "cj");
        mol = XMLCoder.getAttrDoubleValue(attr, "mol");
        // roj is read a second time here with the same attribute as the earlier line.
        roj = XMLCoder.getAttrDoubleValue(attr, "roj");

        s = attr.getValue("formula");
        if (s!=null) { formula = s; }

        // Each non-empty task id is looked up through the DAO, and a task whose id is missing or
        // empty keeps its current value.
        ToxicTaskDAO toxicTaskDAO = new ToxicTaskDAO();
        s = attr.getValue("ktaskcalcid");
        if(s != null && !"".equals(s)){
            kTask = toxicTaskDAO.loadToxicCalc(s);
        }

        s = attr.getValue("qgtaskcalcid");
        if(s != null && !"".equals(s)){
            qgTask = toxicTaskDAO.loadToxicCalc(s);
        }

        s = attr.getValue("rtaskcalcid");
        if(s != null && !"".equals(s)){
            rTask = toxicTaskDAO.loadToxicCalc(s);
        }

        s = attr.getValue("rotaskcalcid");
        if(s != null && !"".equals(s)){
            roTask = toxicTaskDAO.loadToxicCalc(s);
        }

        s = attr.getValue("qjtaskcalcid");
        if(s != null && !"".equals(s)){
            qjTask = toxicTaskDAO.loadToxicCalc(s);
        }

        s = attr.getValue("moltaskcalcid");
        if(s != null && !"".equals(s)){
            molTask = toxicTaskDAO.loadToxicCalc(s);
        }
    }

   /**
    * задание для расчета коэф. Пуассона
    * @param task
    */
    public void setKCalcTask(ToxicTask task){
        this.kTask = task;
    }

    public ToxicTask getKCalcTask(){
        return kTask;
    }

    /**
     * задание для расчета расхода пгф
     * @param task
     */
    public void setQgCalcTask(ToxicTask task){
        this.qgTask = task;
    }

    public ToxicTask getQgCalcTask(){
        return qgTask;
    }

    /**
     * задание для расчета удельной газовой постоянной
     * @param task
     */
    public void setRCalcTask(ToxicTask task){
        this.rTask = task;
    }

    public ToxicTask getRCalcTask(){
        return rTask;
    }

    /**
     * задание для расчета молекулярной массы
     * @param task
     */
    public void setMolCalcTask(ToxicTask task){
        this.molTask = task;
    }

    public ToxicTask getMolCalcTask(){
        return molTask;
    }

    /**
     * задание для расчета плотности пары
     * @param task 
     */
    public void setRoCalcTask(ToxicTask task){
        this.roTask = task;
    }

    public ToxicTask getRoCalcTask(){
        return roTask;
    }

    /**
     * задание для расчета площади
     * @param task 
     */
    public void setQjCalcTask(ToxicTask task){
        this.qjTask = task;
    }

    public ToxicTask getQjCalcTask(){
        return qjTask;
    }

    /**
     * Copies the physical properties; calculation tasks are not copied.
     */
    @Override
    public GasPhase clone() {
        // Passes getCodeSource, so a null prefix turns into a single space in the copy.
        GasPhase newObj = new GasPhase(this.getCode(), this.getCodeSource(), this.getName());
        newObj.setQg(this.getQg());
        newObj.setQj(this.getQj());
        newObj.setK(this.getK());
        newObj.setRo(this.getRo());
        newObj.setVg(this.getVg());
        newObj.setRoj(this.getRoj());
        newObj.setTempBoil(this.getTempBoil());
        newObj.setR(this.getR());
        newObj.setCj(this.getCj());
        newObj.setMol(this.getMol());
        newObj.setFormula(this.getFormula());

        return newObj;
    }

    /**
     * Joins the prefix and the numeric code without a separator; a missing prefix gives a leading
     * space.
     */
    public String getSubstanceCode() {
        return getCodeSource() + getCode();
    }
}
