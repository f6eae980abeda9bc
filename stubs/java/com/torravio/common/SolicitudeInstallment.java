// Stand-in for the Torravio platform's SolicitudeInstallment: the installment table (simulation) of a credit solicitude.
package com.torravio.common;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;

/**
 * Builds the schedule: the rates of the categories (annual %, the category FECI apart) give the interest of each
 * interest period on the capital still owed; capital is paid every capital period, in equal parts (ALE) or so that
 * each capital instalment is constant (FRA); the last capital part takes the rest. Calculation base "D/Y": D=360 counts
 * every period as its frequency in days, D=365 as the calendar days; Y is the days of a year.
 */
public class SolicitudeInstallment {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    protected Integer company;
    protected String currency;
    protected String subsystem;

    private final BigDecimal principal;
    private final int quotas;
    private final int interestFrequency;
    private final int periodsPerCapital;
    private final String installmentType;
    private final boolean calendarDays;
    private final BigDecimal yearDays;
    private final LocalDate start;
    private BigDecimal rate = BigDecimal.ZERO;
    private BigDecimal feciRate = BigDecimal.ZERO;
    private boolean calculatePresentValue;
    private boolean calculatefeci;
    private List<Tsolicitudeliquidation> tsolicitudeLiquidations;
    private final List<Object[]> installments = new ArrayList<>();

    public SolicitudeInstallment(Tsolicitude tsolicitude, List<Tcategoryratesolicitude> tcategoryratesolicitudes,
            BigDecimal principal, Integer term, Integer quotasQuantity, Integer capitalFrequency,
            Integer interestFrequency, String installmentType, String calculationBase, Date generationInstallmentDate)
            throws Exception {
        this.company = tsolicitude.getPk().getCpersona_compania();
        this.principal = principal.setScale(2, RoundingMode.HALF_UP);
        int capitalDays = capitalFrequency == null || capitalFrequency <= 0 ? 30 : capitalFrequency;
        this.interestFrequency = interestFrequency == null || interestFrequency <= 0 ? capitalDays : interestFrequency;
        if (capitalDays % this.interestFrequency != 0) {
            throw new TorravioException("SOL001", "LA FRECUENCIA DE CAPITAL {0} NO ES MULTIPLO DE LA DE INTERES {1}",
                    capitalDays, this.interestFrequency);
        }
        this.periodsPerCapital = capitalDays / this.interestFrequency;
        this.quotas = quotasQuantity != null && quotasQuantity > 0 ? quotasQuantity : term / capitalDays;
        if (quotas <= 0) {
            throw new TorravioException("SOL002", "SIN CUOTAS: PLAZO {0} FRECUENCIA {1}", term, capitalDays);
        }
        this.installmentType = installmentType;
        if (!"FRA".equals(installmentType) && !"ALE".equals(installmentType)) {
            throw new TorravioException("SOL003", "TIPO DE CUOTA {0} NO DEFINIDO", installmentType);
        }
        String[] base = calculationBase.split("/");
        this.calendarDays = "365".equals(base[0]);
        this.yearDays = new BigDecimal(base[1]);
        Detail detail = RequestData.getDetail();
        this.start = generationInstallmentDate != null ? generationInstallmentDate.toLocalDate()
                : detail != null && detail.getAccountingDate() != null ? detail.getAccountingDate().toLocalDate()
                : LocalDate.now();
        for (Tcategoryratesolicitude category : tcategoryratesolicitudes) {
            BigDecimal value = category.getTasa() == null ? BigDecimal.ZERO : category.getTasa();
            if ("FECI".equals(category.getPk().getCategoria())) {
                feciRate = feciRate.add(value);
            } else {
                rate = rate.add(value);
            }
        }
    }

    public void setCalculatePresentValue(boolean calculatePresentValue) {
        this.calculatePresentValue = calculatePresentValue;
    }

    public void setListTsolicitudeLiquidation(List<Tsolicitudeliquidation> tsolicitudeLiquidations) {
        this.tsolicitudeLiquidations = tsolicitudeLiquidations;
    }

    public void setCalculatefeci(boolean calculatefeci) {
        this.calculatefeci = calculatefeci;
    }

    /** Rows: quota, from, due date, days, capital, interest, feci, total, capital owed after. */
    public void generate() throws Exception {
        installments.clear();
        BigDecimal balance = principal;
        BigDecimal capitalPart = principal.divide(new BigDecimal(quotas), 2, RoundingMode.HALF_UP);
        BigDecimal capitalRate = periodRate(rate, interestFrequency * periodsPerCapital);
        BigDecimal annuity = null;
        if ("FRA".equals(installmentType) && capitalRate.signum() > 0) {
            // A = P * r / (1 - (1 + r)^-n)
            BigDecimal discount = BigDecimal.ONE.add(capitalRate).pow(-quotas, MathContext.DECIMAL64);
            annuity = principal.multiply(capitalRate).divide(BigDecimal.ONE.subtract(discount), 2, RoundingMode.HALF_UP);
        }
        LocalDate from = start;
        int periods = quotas * periodsPerCapital;
        BigDecimal capitalPeriodInterest = BigDecimal.ZERO;
        for (int period = 1; period <= periods; period++) {
            LocalDate due = dueDate(period);
            int days = calendarDays ? (int) ChronoUnit.DAYS.between(from, due) : interestFrequency;
            BigDecimal interest = balance.multiply(periodRate(rate, days)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal feci = calculatefeci
                    ? balance.multiply(periodRate(feciRate, days)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            capitalPeriodInterest = capitalPeriodInterest.add(interest);
            BigDecimal capital = BigDecimal.ZERO.setScale(2);
            if (period % periodsPerCapital == 0) {
                if (period == periods) {
                    capital = balance;
                } else if (annuity != null) {
                    capital = annuity.subtract(capitalPeriodInterest).max(BigDecimal.ZERO).min(balance);
                } else {
                    capital = capitalPart.min(balance);
                }
                capitalPeriodInterest = BigDecimal.ZERO;
            }
            balance = balance.subtract(capital);
            installments.add(new Object[] {period, Date.valueOf(from), Date.valueOf(due), days, capital, interest, feci,
                    capital.add(interest).add(feci), balance});
            from = due;
        }
    }

    private BigDecimal periodRate(BigDecimal annualRate, int days) {
        return annualRate.multiply(new BigDecimal(days)).divide(HUNDRED.multiply(yearDays), MathContext.DECIMAL64);
    }

    /** Periods of whole months (30-day multiples) are added as months, others as days. */
    private LocalDate dueDate(int period) {
        return interestFrequency % 30 == 0 ? start.plusMonths((long) period * interestFrequency / 30)
                : start.plusDays((long) period * interestFrequency);
    }

    /** The schedule into the Detail's table TSOLICITUDCUOTAS, one record a quota. */
    public void installmentToDetal() throws Exception {
        Detail detail = RequestData.getDetail();
        Table table = detail.findTableByName("TSOLICITUDCUOTAS");
        if (table == null) {
            table = new Table("TSOLICITUDCUOTAS", "TSOLICITUDCUOTAS");
            detail.addTable(table);
        }
        table.clearRecords();
        String[] names = {"CUOTA", "FINICIO", "FVENCIMIENTO", "DIAS", "CAPITAL", "INTERES", "FECI", "TOTALCUOTA",
                "SALDOCAPITAL"};
        for (Object[] installment : installments) {
            Record record = new Record(table.size());
            for (int i = 0; i < names.length; i++) {
                record.findFieldByNameCreate(names[i]).setValue(installment[i]);
            }
            table.addRecord(record);
        }
    }

    /** The totals of the schedule into the Detail's fields. */
    public void simulationToDetail() throws Exception {
        Detail detail = RequestData.getDetail();
        BigDecimal capital = BigDecimal.ZERO;
        BigDecimal interest = BigDecimal.ZERO;
        BigDecimal feci = BigDecimal.ZERO;
        for (Object[] installment : installments) {
            capital = capital.add((BigDecimal) installment[4]);
            interest = interest.add((BigDecimal) installment[5]);
            feci = feci.add((BigDecimal) installment[6]);
        }
        detail.findFieldByNameCreate("TOTALCAPITAL").setValue(capital);
        detail.findFieldByNameCreate("TOTALINTERES").setValue(interest);
        detail.findFieldByNameCreate("TOTALFECI").setValue(feci);
        detail.findFieldByNameCreate("TOTALAPAGAR").setValue(capital.add(interest).add(feci));
        detail.findFieldByNameCreate("VALORCUOTA").setValue(installments.isEmpty() ? null : installments.get(0)[7]);
        detail.findFieldByNameCreate("FVENCIMIENTOFINAL")
                .setValue(installments.isEmpty() ? null : installments.get(installments.size() - 1)[2]);
    }
}
