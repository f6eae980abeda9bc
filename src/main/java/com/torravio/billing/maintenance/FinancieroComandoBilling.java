package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * 
 * Comando de Generar Contabilidadad
 * 
 */
public class FinancieroComandoBilling extends MaintenanceCommand {

	/**
	 * Fraction that turns the percentage IVA rate into a multiplier. valueOf(double) gives exactly
	 * 0.01, so 12 becomes 0.12.
	 */
	private static final BigDecimal PORCIENTO = BigDecimal.valueOf(0.01);

    /**
     * Posts one accounting transaction per detail row, then optionally one advance-payment
     * transaction. Items are fixed rubro numbers 1 to 6, plus 9 for the advance.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        /* Definición de variables */
        String tablaDetalleFinanciero = pDetail.findFieldByName("DETALLEFINANCIERO").getStringValue();
        Integer csucursal = pDetail.findFieldByName("CSUCURSAL_DISTRIBUIR").getIntegerValue();
        Integer coficina = pDetail.findFieldByName("COFICINA_DISTRIBUIR").getIntegerValue();

        // The financial detail table is picked at run time from DETALLEFINANCIERO. TDFACTURA
        // changes how the discount is read.
        Table tcfact = pDetail.findTableByName(tablaDetalleFinanciero);
        // Each detail row is matched to the TMOVIMIENTOSINVENTARIO record with the same record
        // number, so both tables must be numbered alike.
        Table tinventorymov = pDetail.findTableByName("TMOVIMIENTOSINVENTARIO");
        FinancialRequest finacialrq;
        finacialrq = pDetail.toFinancialRequest();
        String moneda = PropertiesHandler.getConfig("financial").getString("localCurrency");
        Integer numRubroA = 1;
        Integer numRubroA1 = 2;
        Integer numRubroB = 3;
        Integer numRubroC = 5;
        Integer numRubroC1 = 6;
        Integer numRubroD = 9;
        Integer subCuenta = 0;

        for (Record registro : tcfact.getRecords()) {

            // Gross line amount: CANTIDAD 3 times PRECIOUNITARIO 10.00 gives 30.00.
            BigDecimal Precio = registro.findFieldByName("CANTIDAD").getBigDecimalValue().multiply(registro.findFieldByName("PRECIOUNITARIO").getBigDecimalValue());
            BigDecimal cantidadInventario = tinventorymov.findRecordByNumber(registro.getNumber()).findFieldByName("CANTIDAD").getBigDecimalValue();
            BigDecimal costoVenta = BigDecimal.ZERO;
            String numerocomprobante = registro.findFieldByName("NUMERODOCUMENTO").getStringValue();

            // For TDFACTURA the row DESCUENTO is an amount: 30.00 - 2.00 = 28.00. Otherwise the
            // header DESCUENTO is a fraction: 30.00 - 30.00 * 0.10 = 27.00.
            if (tablaDetalleFinanciero.equals("TDFACTURA")) {
                costoVenta = Precio.subtract(registro.findFieldByName("DESCUENTO").getBigDecimalValue());
            } else {
                costoVenta = Precio.subtract(Precio.multiply(pDetail.findFieldByName("DESCUENTO").getBigDecimalValue()));
            }
            BigDecimal iva = BigDecimal.ZERO;
            // IVA is the net amount times the rate percentage for the row account, times 0.01:
            // 28.00 * 12 * 0.01 = 3.36. The scale grows with each multiply.
            iva = costoVenta.multiply(ItemsHelper.getInstance().obtainIVARatePercentage(ItemsHelper.getInstance().obtainCodeIVARate(pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue())));
            iva = iva.multiply(PORCIENTO);
            // The unit cost is rounded to 2 decimals before scaling by quantity: 4.125 becomes
            // 4.13, and 4.13 * 2 = 8.26.
            BigDecimal costoInv = tinventorymov.findRecordByNumber(registro.getNumber()).findFieldByName("PRECIO").getBigDecimalValue().setScale(2, BigDecimal.ROUND_HALF_UP);
            costoInv = costoInv.multiply(cantidadInventario);

            ItemRequest rubro1 = new ItemRequest(numRubroA, pDetail.getCompany(), pDetail.findFieldByName("CUENTACLIENTE").getStringValue(), subCuenta, costoVenta, moneda);
            finacialrq.addItem(rubro1);

            ItemRequest rubro2 = new ItemRequest(numRubroA1, pDetail.getCompany(),
                registro.findFieldByName("CCUENTA").getStringValue(), subCuenta, costoVenta, moneda);
            // Only this item carries the distribution branch and office. The other items leave
            // them unset.
            rubro2.setAccountbranch(csucursal);
            rubro2.setAccountoffice(coficina);
            finacialrq.addItem(rubro2);

            ItemRequest rubro3 = new ItemRequest(numRubroB, pDetail.getCompany(), pDetail.findFieldByName("CUENTACLIENTE").getStringValue(), subCuenta, iva, moneda);
            finacialrq.addItem(rubro3);

            ItemRequest rubro4 = new ItemRequest(numRubroB+1, pDetail.getCompany(), pDetail.findFieldByName("CUENTACLIENTE").getStringValue(), subCuenta, iva, moneda);
            finacialrq.addItem(rubro4);

            // Cost items 5 and 6 are added only for a non-zero inventory cost, so lines with no
            // cost post only items 1 to 4.
            if (costoInv.compareTo(BigDecimal.ZERO) != 0) {
                ItemRequest rubro5 = new ItemRequest(numRubroC, pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue(), subCuenta, costoInv, moneda);
                finacialrq.addItem(rubro5);

                ItemRequest rubro6 = new ItemRequest(numRubroC1, pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue(), subCuenta, costoInv, moneda);
                finacialrq.addItem(rubro6);
            }

            // The accounting number comes from this row NUMERODOCUMENTO, so each row transaction
            // gets its own document number.
            finacialrq.setAccountinNumber(numerocomprobante);

            new com.torravio.fin.common.FinancialTransaction(finacialrq);
            new DetailSenderFinantial().process(pDetail, finacialrq, pDetail.findFieldByName("CUENTACLIENTE").getStringValue());
            // Items are cleared after each posting so the next row, or the advance, starts from an
            // empty request.
            finacialrq.cleanItems();
        }

        // The advance is posted as a separate transaction, using TOTALAMOUNT and only when
        // _ANTICIPO is "1". It is sent with ID rather than CUENTACLIENTE.
        if ((pDetail.findFieldByNameCreate("_ANTICIPO").getStringValue()).equals("1")) {
            ItemRequest rubro9 = new ItemRequest(numRubroD, pDetail.getCompany(), pDetail.findFieldByName("CUENTACLIENTE").getStringValue(), subCuenta,
                    pDetail.findFieldByName("TOTALAMOUNT").getBigDecimalValue(), moneda);
            finacialrq.addItem(rubro9);
            new com.torravio.fin.common.FinancialTransaction(finacialrq);
            new DetailSenderFinantial().process(pDetail, finacialrq, pDetail.findFieldByName("ID").getStringValue());
            finacialrq.cleanItems();
        }

        return pDetail;
    }

    public String obtenerTarifaIva(Integer company, String ccuenta) {

        TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.getDefaultExpiryTimestamp(), company, ccuenta);
        TcountInve tcuentainventario = (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
        return tcuentainventario.getCtarifaiva();
    }

    /**
     * Nothing is posted or undone on reverse. The detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
