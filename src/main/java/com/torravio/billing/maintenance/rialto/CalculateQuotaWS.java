/*
 * Splits an invoice total into instalments. The number of instalments is VALORPLAZO divided by
 * FRECUENCIA, rounded up. Date, total and period come from TCFACTURA. A new TDCUOTASFACTURA table
 * receives one record per instalment, each due FRECUENCIA days after the previous one and moved
 * off weekends by fechaVencimiento. The last instalment absorbs rounding, and each instalment is
 * also appended as a text line to TINFOADICIONAL.
 */
package com.torravio.billing.maintenance.rialto;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

public class CalculateQuotaWS extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail detail) throws Exception {
        Date campoFecha = null;
        String periodo = "";
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal valCuota = BigDecimal.ZERO;
        BigDecimal sumCuotas = BigDecimal.ZERO;

        Table table = new Table("TDCUOTASFACTURA", "tdcuotfact1");
        detail.addTable(table);
        /*
         * Detalles de la factura para cabecera
         */
        BigDecimal valorplazo = detail.findFieldByName("VALORPLAZO").getBigDecimalValue();
        BigDecimal frecuencia = detail.findFieldByName("FRECUENCIA").getBigDecimalValue();
        Table infoAdicional = detail.findTableByName("TINFOADICIONAL");
        // New additional-info records are numbered from the current size, so they follow the
        // existing ones.
        int con = infoAdicional.size();
        Table tcfact = detail.findTableByName("TCFACTURA");
        // With several TCFACTURA records the last one's values win.
        for (Record registro : tcfact.getRecords()) {
            campoFecha = BeanManager.convertObject(registro.findFieldByName("FFACTURA").getValue(), Date.class);
            total = registro.findFieldByName("TOTALGENERAL").getBigDecimalValue();
            periodo = registro.findFieldByName("CPERIODO").getStringValue();
        }

        // Count is the term over the frequency, rounded up: 90/30 gives 3 and 100/30 gives 4; a
        // zero term or frequency gives one instalment, and with frequency 0 it is due on the
        // invoice date, moved off a weekend.
        if (valorplazo.compareTo(BigDecimal.ZERO) == 0 || frecuencia.compareTo(BigDecimal.ZERO) == 0)
            valorplazo = BigDecimal.ONE;
        else
            valorplazo = valorplazo.divide(frecuencia, 0, BigDecimal.ROUND_UP);
        // Total 100.00 over 3 gives 33.33 per instalment.
        valCuota = total.divide(valorplazo, 2, BigDecimal.ROUND_HALF_UP);
        for (int i = 0; i < valorplazo.intValue(); i++) {

            Record register = new Record(i);
            register.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(detail.getCompany());
            register.findFieldByNameCreate("NUMERODOCUMENTO");
            register.findFieldByNameCreate("CUOTA").setValue(i + 1);
            register.findFieldByNameCreate("FDESDE").setValue(ApplicationDates.getDBTimestamp());
            // Each due date is computed from the previous one, so dates chain from the invoice
            // date and a weekend shift carries into later dates.
            campoFecha = BeanManager.convertObject(fechaVencimiento(campoFecha, frecuencia.intValue()), Date.class);
            register.findFieldByNameCreate("FVENCIMIENTO").setValue(campoFecha);
            // The last instalment takes what is left: 100.00 − 66.66 = 33.34.
            if (BigDecimal.valueOf(i).compareTo(valorplazo.subtract(BigDecimal.ONE)) == 0)
                valCuota = total.subtract(sumCuotas);
            else
                sumCuotas = sumCuotas.add(valCuota);

            register.findFieldByNameCreate("VALORCUOTA").setValue(valCuota);
            register.findFieldByNameCreate("PAGADOCUOTA").setValue(0);
            register.findFieldByNameCreate("SALDOCUOTA").setValue(valCuota);
            register.findFieldByNameCreate("CPERIODO").setValue(periodo);
            table.addRecord(register);

            // Inside the loop valorplazo is at least one, so each instalment gets its matching
            // info line.
            if (valorplazo.compareTo(BigDecimal.ONE) >= 0) {
                int j = i + 1;

                Record registerInfoAdicional = new Record(con++);
                registerInfoAdicional.findFieldByNameCreate("NOMBRE").setValue("CUOTA " + j + " F. Vencimiento " + campoFecha);
                registerInfoAdicional.findFieldByNameCreate("VALOR").setValue(valCuota);
                infoAdicional.addRecord(registerInfoAdicional);
            }
        }
        return detail;
    }

    /**
     * Adds dia days, then moves a Sunday forward one day and a Saturday forward two, so both land
     * on Monday.
     */
    private Timestamp fechaVencimiento(Date fecha, int dia) throws Exception {
        Dates dates = new Dates(fecha);
        int numDia;
        dates.addField(Calendar.DAY_OF_YEAR, dia);
        numDia = dates.getField(Calendar.DAY_OF_WEEK);
        // Un vencimiento en domingo o sabado se mueve al lunes siguiente
        if (numDia == Calendar.SUNDAY) {
            dates.addField(Calendar.DAY_OF_YEAR, 1);
        } else if (numDia == Calendar.SATURDAY) {
            dates.addField(Calendar.DAY_OF_YEAR, 2);
        }
        return dates.getTimestamp();
    }

    /**
     * Reversal leaves the detail as it is.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
