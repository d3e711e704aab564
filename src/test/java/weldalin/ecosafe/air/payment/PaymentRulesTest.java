package weldalin.ecosafe.air.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** The rules that the payment jobs rest on: the period of a payment and the split of an emission. */
class PaymentRulesTest {

	@Test
	void quarterPaymentCoversItsQuarterAndYearPaymentTheYear() {
		assertEquals("2023-04-01 - 2023-06-30", dates(2));
		assertEquals("2023-01-01 - 2023-12-31", dates(0));
	}

	/** The first and the last day of the payment of 2023 for the period. */
	static String dates(int period) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		PaymentDetails p = new PaymentDetails();
		p.setYear(2023);
		p.setPeriod(period);
		return f.format(p.getStartDate()) + " - " + f.format(p.getEndDate());
	}

	/** Fact 3 t within PDV 4 t: all at the PDV rate; the privileged 5 t are capped at 3 t and taken off. */
	@Test
	void emissionWithinPdvIsPaidAtThePdvRateLessThePrivilege() {
		PaymentNormPollutant norm = new PaymentNormPollutant(301, "Азота диоксид", 0, "Азота диоксид", 100, 1, KPay.getK(2023));
		norm.setKfInd(1.5);
		PaymentPollutantDetails p = new PaymentPollutantDetails(301, "Азота диоксид", 0, "Азота диоксид");
		p.setEmissionFact(3);
		p.setPdv(4);
		p.setVsv(2);
		p.setEmissionPriv(5);
		p.recalc(norm, 2);
		assertEquals(3, p.getEmissionPdv(), 1e-9);
		assertEquals(0, p.getEmissionVsv(), 1e-9);
		assertEquals(3, p.getEmissionPriv(), 1e-9);
		assertEquals(900, p.getSumPdv(), 1e-9); // 3 * 100 * 1.5 * 2
		assertEquals(0, p.getSumVsv() + p.getSumOverLim(), 1e-9);
		assertEquals(0, p.getSumAll(), 1e-9);
	}

	/**
	 * A declaration row of node 0002 without a source, written as the export writes the declaration
	 * (PaymentDetails.toXML) and read back as the parser reads a row (made by its code and name, then
	 * fromXML), keeps its node.
	 */
	@Test
	void nodeOfADeclarationRowWithoutSourceIsKeptInTheXml() throws Exception {
		PaymentSrcDetails decl = new PaymentSrcDetails();
		decl.setYear(2023);
		decl.addPollutant(new PaymentNuSrcPollutantDetails(301, "0002", 0, "Азота диоксид", 1, null));
		StringBuffer xml = new StringBuffer();
		decl.toXML(xml);
		List<PaymentNuSrcPollutantDetails> rows = new ArrayList<PaymentNuSrcPollutantDetails>();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml.toString())), new DefaultHandler() {
			@Override
			public void startElement(String uri, String local, String name, Attributes a) {
				if ("poll".equals(name)) {
					PaymentNuSrcPollutantDetails row = new PaymentNuSrcPollutantDetails(Integer.parseInt(a.getValue("code")), a.getValue("name"));
					row.fromXML(a);
					rows.add(row);
				}
			}
		});
		assertEquals(1, rows.size(), xml.toString());
		assertEquals(0, rows.get(0).getSourceNumber());
		assertEquals("0002", rows.get(0).getNuCode(), xml.toString());
	}
}
