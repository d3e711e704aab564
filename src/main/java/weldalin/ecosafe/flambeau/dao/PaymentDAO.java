/*
 * Maps payment rows to FlambeauPayment objects and binds those objects back onto a prepared
 * statement, by filling hooks that Payment7DAO calls. resultSetToShortDetails obtains its object
 * from createPayment, so a subclass that returns FlambeauDeclPayment there also gets the OP1
 * handling. setStatement binds parameters in fixed positions, lets addNext append subclass
 * columns, and binds the id last. createPollDao picks the DAO used for the payment's pollutant
 * rows.
 */
package weldalin.ecosafe.flambeau.dao;

import weldalin.common.ServiceLocatorException;
import weldalin.ecosafe.air.payment.Payment;
import weldalin.ecosafe.flambeau.FlambeauDeclPayment;
import weldalin.ecosafe.flambeau.FlambeauPayment;

import and.dbcomp.dao.DaoException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PaymentDAO extends Payment7DAO {
	@Override
	protected Payment resultSetToShortDetails(ResultSet rs) throws SQLException, DaoException, ServiceLocatorException {
		// The instance comes from the overridable createPayment, which decides whether the OP1
		// branch below applies.
		FlambeauPayment payment = createPayment(rs.getLong("ID"));

		payment.setNuCode(rs.getString("KODP"));
		payment.setYear(rs.getInt("YEAR_"));
		payment.setPeriod(rs.getInt("KV"));
		payment.setMeasure(rs.getBoolean("MEASURE"));
		payment.setCharges(rs.getDouble("CHARGES"));
		payment.setAllPayment(rs.getDouble("CHARG_PAYMENT"));
		payment.setZ(rs.getDouble("Z"));
		payment.setI(rs.getDouble("I"));
		payment.setByUnion(rs.getBoolean("BYUNION"));
		payment.setZindex(rs.getDouble("ZINDEX"));
		payment.setIindex(rs.getDouble("IINDEX"));
		payment.setLastModidier(rs.getString("FORM_USER"));
		payment.setTimeChange(rs.getLong("FORM_DATE"));
		payment.setFormKind(rs.getInt("FORM_KIND"));
		payment.setCreator(rs.getString("CREATOR"));
		payment.setTimeCreation(rs.getLong("TIMECREATION"));
		payment.setLosses(rs.getDouble("LOSSES"));
		payment.setUsedVolume(rs.getDouble("USEDVOL"));
		// LIMITZ is first read as a string because getInt would turn SQL NULL into 0; NULL or
		// empty text gives 5, while "3" gives 3.
		if (rs.getString("LIMITZ")!=null && !"".equals(rs.getString("LIMITZ"))) {
			payment.setLimitZ(rs.getInt("LIMITZ"));
		} else {
			payment.setLimitZ(5);
		}
		payment.setMethod(rs.getInt("METHOD"));
		payment.setFullYield(rs.getDouble("FULLYIELD"));
		payment.setFullBurn(rs.getDouble("FULLBURN"));

		// Slots 0 to 5 hold the units for yield, burn, full yield, full burn, losses and used
		// volume, in that order.
		payment.setEI(0, rs.getInt("EI_YIELD"));
		payment.setEI(1, rs.getInt("EI_BURN"));
		payment.setEI(2, rs.getInt("EI_FULLYIELD"));
		payment.setEI(3, rs.getInt("EI_FULLBURN"));
		payment.setEI(4, rs.getInt("EI_LOSSES"));
		payment.setEI(5, rs.getInt("EI_USEDVOL"));

		// OP1 is stored as an int, and only the value 1 counts as true.
		if(payment instanceof FlambeauDeclPayment){
			((FlambeauDeclPayment)payment).setOp1(rs.getInt("OP1")==1);
		}
		
		return payment;
	}

	@Override
	protected FlambeauPayment createPayment(long id) {
		return new FlambeauPayment(id);
	}

	@Override
	protected PaymentPollDAO createPollDao() {
		return new PaymentPollDAO();
	}

	@Override
	protected void setStatement(Payment payment, PreparedStatement statement) throws SQLException {
		// Each i++ moves to the next placeholder, so this order must match the placeholders of the
		// SQL that uses this statement.
		int i = 1;
		FlambeauPayment flambeauPayment = (FlambeauPayment) payment;
		statement.setInt(i++, flambeauPayment.getYear());
		statement.setInt(i++, flambeauPayment.getPeriod());
		statement.setString(i++, flambeauPayment.getNuCode());
		statement.setBoolean(i++, flambeauPayment.isMeasure());
		statement.setDouble(i++, flambeauPayment.getCharges());
		statement.setDouble(i++, flambeauPayment.getAllPayment());
		statement.setDouble(i++, flambeauPayment.getZ());
		statement.setDouble(i++, flambeauPayment.getI());
		statement.setBoolean(i++, flambeauPayment.isByUnion());
		statement.setDouble(i++, flambeauPayment.getZindex());
		statement.setDouble(i++, flambeauPayment.getIindex());

		// The same sum fills two consecutive parameters.
		statement.setDouble(i++, flambeauPayment.getSumAll());
		statement.setDouble(i++, flambeauPayment.getSumAll());
		statement.setLong(i++, flambeauPayment.getTimeChange());

		// Modifier and creator are cut to 50 characters before binding.
		statement.setString(i++, truncate(flambeauPayment.getLastModifier(), 50));
		statement.setInt(i++, flambeauPayment.getFormKind());
		statement.setString(i++, truncate(flambeauPayment.getCreator(), 50));
		statement.setLong(i++, flambeauPayment.getTimeCreation());
		statement.setDouble(i++, flambeauPayment.getUsedVolume());
		statement.setDouble(i++, flambeauPayment.getLosses());
		statement.setInt(i++, flambeauPayment.getLimitZ());
		statement.setInt(i++, flambeauPayment.getMethod());
		statement.setDouble(i++, flambeauPayment.getFullYield());
		statement.setDouble(i++, flambeauPayment.getFullBurn());
		// The units are written in slot order 0, 1, 5, 4, 2, 3 (yield, burn, used volume, losses,
		// full yield, full burn), not in the order they are read. A non-declaration payment gets 0
		// for OP1 and 224 for each unit.
		if (flambeauPayment instanceof FlambeauDeclPayment) {
			statement.setInt(i++, (((FlambeauDeclPayment) flambeauPayment).isOp1()?1:0));
			statement.setInt(i++, flambeauPayment.getEI(0));
			statement.setInt(i++, flambeauPayment.getEI(1));
			statement.setInt(i++, flambeauPayment.getEI(5));
			statement.setInt(i++, flambeauPayment.getEI(4));
			statement.setInt(i++, flambeauPayment.getEI(2));
			statement.setInt(i++, flambeauPayment.getEI(3));
		} else {
			statement.setInt(i++, 0);
			statement.setInt(i++, 224);
			statement.setInt(i++, 224);
			statement.setInt(i++, 224);
			statement.setInt(i++, 224);
			statement.setInt(i++, 224);
			statement.setInt(i++, 224);
		}
		// Parameters 1 to 31 are filled by this point, so i is 32; PaymentDeclDAO's addNext fills
		// 32 to 35 and returns 36, which becomes the id's position.
		i = addNext(payment, statement, i);
		statement.setLong(i++, flambeauPayment.getId());
	}
}
