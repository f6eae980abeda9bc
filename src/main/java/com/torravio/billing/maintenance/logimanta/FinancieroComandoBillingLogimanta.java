/*
 * Posts the accounting entries for an invoice held in the Detail. For each record of the invoice
 * detail table it builds item lines for net sale, tax, discount and, when there is one, inventory
 * cost. It then runs a FinancialTransaction on those items, forwards them through
 * DetailSenderFinantial and clears them, so each record is posted as its own transaction on the
 * one shared FinancialRequest. The item codes (the numRubro values) are chosen per record from the
 * item type and item line found through obtenerInventario and obtainTipoItem. One more
 * transaction, for TOTALAMOUNT, is posted after the loop when _ANTICIPO is "1".
 */
package com.torravio.billing.maintenance.logimanta;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.inventory.couIn.TcountInve;
import com.torravio.hb.persistence.inventory.couIn.TcountInveKey;
import com.torravio.hb.persistence.inventory.typeI.TtypesItem;
import com.torravio.hb.persistence.inventory.typeI.TtypesItemKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class FinancieroComandoBillingLogimanta extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        /*
         * Se verifica cual es el TABLESET de la factura para llamar a la tabla de Detalle
         */
        String tablaDetalleFinanciero = pDetail.findFieldByName("DETALLEFINANCIERO").getStringValue();

        Table tcfact = pDetail.findTableByName(tablaDetalleFinanciero);
        Table tinventorymov =pDetail.findTableByName("TMOVIMIENTOSINVENTARIO");

        FinancialRequest finacialrq = pDetail.toFinancialRequest();
        String moneda = PropertiesHandler.getConfig("financial").getString("localCurrency");

        // Default item codes. They live outside the loop, so a record whose type is neither "B"
        // nor "S" and whose line is not "008" keeps the codes left by the previous record, and the
        // advance entry after the loop uses the numRubroF left by the last record.
        Integer numRubroA = 1;
        Integer numRubroA1 = 2;
        Integer numRubroB = 3;
        Integer numRubroB1 = 4;
        Integer numRubroC = 5;
        Integer numRubroC1 = 6;
        Integer numRubroD = 7;
        Integer numRubroE = 9;
        Integer numRubroF = 11;
        Integer subCuenta = 0;

        for (Record registro : tcfact.getRecords()) {

            // Gross is CANTIDAD × PRECIOUNITARIO. For TDFACTURA the record's DESCUENTO is an
            // amount; otherwise the header DESCUENTO is a fraction: gross 200 with header 0.10
            // gives costoVenta 200 − 20 = 180.
            BigDecimal Precio = registro.findFieldByName("CANTIDAD").getBigDecimalValue().multiply(registro.findFieldByName("PRECIOUNITARIO").getBigDecimalValue());
            BigDecimal costoVenta = BigDecimal.ZERO;
            if (tablaDetalleFinanciero.equals("TDFACTURA"))
                costoVenta = Precio.subtract(registro.findFieldByName("DESCUENTO").getBigDecimalValue());
            else
                costoVenta = Precio.subtract(Precio.multiply(pDetail.findFieldByName("DESCUENTO").getBigDecimalValue()));
            BigDecimal iva = BigDecimal.ZERO;
            BigDecimal descuento = BigDecimal.ZERO;

            TcountInve tcuentainventario = obtenerInventario(pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue());
            TtypesItem ttiposItem = obtainTipoItem(tcuentainventario.getCtipoitem(), pDetail.getCompany());

            // The item type picks the code block 13–23 or 1–11.
            if (ttiposItem.getTipo().equals("B")) {
                numRubroA = 13;
                numRubroA1 = 14; 
                numRubroB = 15;
                numRubroB1 = 16;
                numRubroC = 17;
                numRubroC1 = 18; 
                numRubroD = 19; 
                numRubroE = 21;
                numRubroF = 23;
            } else if (ttiposItem.getTipo().equals("S")) {
                numRubroA = 1;
                numRubroA1 = 2; 
                numRubroB = 3;
                numRubroB1 = 4;
                numRubroC = 5;
                numRubroC1 = 6; 
                numRubroD = 7; 
                numRubroE = 9;
                numRubroF = 11;
            }

            // Checked after the type, so line "008" replaces the codes with 25–35 whatever the
            // type was.
            if (tcuentainventario.getClineaitem().equals("008")) {
                numRubroA = 25;
                numRubroA1 = 26; 
                numRubroB = 27;
                numRubroB1 = 28;
                numRubroC = 29;
                numRubroC1 = 30; 
                numRubroD = 31; 
                numRubroE = 33;
                numRubroF = 35;
            }

            // Only tax rate code "2" yields tax, at 12% of the net amount (180 → 21.60); for other
            // codes iva stays zero, yet the tax item is still added, with 0.00.
            if (tcuentainventario.getCtarifaiva().equals("2"))
                iva = costoVenta.multiply(new BigDecimal("0.12"));

            BigDecimal costoInv = tinventorymov.findRecordByNumber(registro.getNumber()).findFieldByName("TOTAL").getBigDecimalValue();
            
            // Taking the discount as gross minus net works for both discount modes: 200 − 180 =
            // 20.
            descuento = Precio.subtract(costoVenta);
            
            // Amounts are rounded to two decimals HALF_UP only when items are built; iva and
            // descuento are derived from the unrounded values.
            ItemRequest rubro1 = new ItemRequest(numRubroA, pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue(), subCuenta,
                    costoVenta.setScale(2, java.math.BigDecimal.ROUND_HALF_UP), moneda);
            
            finacialrq.addItem(rubro1);
            
            //Rubro iva
            ItemRequest rubro5 = new ItemRequest(numRubroC, pDetail.getCompany(), pDetail.findFieldByName("ID").getStringValue(), subCuenta,
                    iva.setScale(2, java.math.BigDecimal.ROUND_HALF_UP), moneda);
            // The tax item is booked against the invoice ID field, not the record's CCUENTA.
            finacialrq.addItem(rubro5);
            
            //Rubro Descuento
            ItemRequest rubro3 = new ItemRequest(numRubroB, pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue(), subCuenta,
                    descuento.setScale(2, java.math.BigDecimal.ROUND_HALF_UP), moneda);
            finacialrq.addItem(rubro3);
            
            //Rubro costo de venta
            if (costoInv.compareTo(BigDecimal.ZERO) != 0) {
                // The cost-of-sale item is added only when the matched inventory TOTAL is
                // non-zero.
                ItemRequest rubro9 = new ItemRequest(numRubroE, pDetail.getCompany(), registro.findFieldByName("CCUENTA").getStringValue(), subCuenta,
                        costoInv.setScale(2, java.math.BigDecimal.ROUND_HALF_UP), moneda);
                finacialrq.addItem(rubro9);
            }

            // The FinancialTransaction is created only for the work its constructor does; the
            // object is not kept.
            new FinancialTransaction(finacialrq);
            new DetailSenderFinantial().process(pDetail, finacialrq, pDetail.findFieldByName("ID").getStringValue());
            // Clearing must follow the send, or the next record's transaction would post this
            // record's items again.
            finacialrq.cleanItems();
        }
        // The create variant of the lookup gives a field even when the request has no _ANTICIPO.
        if (pDetail.findFieldByNameCreate("_ANTICIPO").getStringValue().equals("1")) {
            //Rubro liquidacion Cliente

            ItemRequest rubro11 = new ItemRequest(numRubroF, pDetail.getCompany(), pDetail.findFieldByName("ID").getStringValue(), subCuenta,
                    pDetail.findFieldByName("TOTALAMOUNT").getBigDecimalValue().setScale(2, java.math.BigDecimal.ROUND_HALF_UP), moneda);
            // The settlement posts the whole TOTALAMOUNT against the invoice ID as a transaction
            // separate from the per-record ones.
            finacialrq.addItem(rubro11);
            new FinancialTransaction(finacialrq);
            new DetailSenderFinantial().process(pDetail, finacialrq, pDetail.findFieldByName("ID").getStringValue());
            finacialrq.cleanItems();
        }
        
        return pDetail;
    }

    /**
     * The key pairs the company and account with the default expiry timestamp, so the lookup reads
     * the record stored with that expiry.
     */
    public TcountInve obtenerInventario(Integer company, String ccuenta) {
        TcountInveKey tcuentainventarioKey = new TcountInveKey(ApplicationDates.getDefaultExpiryTimestamp(), company, ccuenta);
        return (TcountInve) Helper.getBean(TcountInve.class, tcuentainventarioKey);
    }

    /**
     * Looked up the same way, by item type code, default expiry and company.
     */
    public TtypesItem obtainTipoItem(String tipoItem, Integer company) {
        TtypesItemKey ttipositemKey = new TtypesItemKey(tipoItem, ApplicationDates.getDefaultExpiryTimestamp(), company);
        return (TtypesItem) Helper.getBean(TtypesItem.class, ttipositemKey);
    }

    /**
     * Reversal returns the detail unchanged and posts no entries.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {

        return detail;
    }

}
