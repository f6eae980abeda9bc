/*
 * Posts a credit-note accounting entry for each record of the TCDEVOLUCIONVENTA table. For each
 * record it fills a reused financial request with an item for the amount net of VAT and, when VAT
 * is positive, a second item for the VAT, then submits it as a FinancialTransaction.
 * obtenerNumeroRubro supplies the base item number from the items configured for the origin
 * branch, and the VAT item is offset from that base by 2 or 4 according to CPORCENTAJEIVA.
 * Reversal resubmits the request only when FINANCIAL_REVERSE is "1".
 */
package com.torravio.billing.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * Comando de Generar Contabilidadad
 * 
 */
public class FinancieroComandoBillingsinInventario extends MaintenanceCommand {

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        Integer csucursal = pDetail.getOriginBranch();
        Table tcfact = pDetail.findTableByName("TCDEVOLUCIONVENTA");
        FinancialRequest finacialrq;
        finacialrq = pDetail.toFinancialRequest();
        String moneda = PropertiesHandler.getConfig("financial").getString("localCurrency");
        String nombreCliente = pDetail.findFieldByNameCreate("NOMBRECLIENTE").getStringValue();
        String numeroDocumento = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
        String cporcentajeiva = pDetail.findFieldByNameCreate("CPORCENTAJEIVA").getStringValue();
        String observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
        // Base item code: the net item uses it as is, and the VAT item uses base+2 when
        // CPORCENTAJEIVA is "2" and base+4 otherwise, so a base of 10 gives 10, 12 or 14.
        Integer numeroRubro = obtenerNumeroRubro(pDetail, csucursal);
        Integer numRubroA = numeroRubro;
        System.out.println("numRubroA " + numRubroA);
        Integer numRubroB = numeroRubro + 2;
        System.out.println("numRubroB " + numRubroB);
        Integer numRubroC = numeroRubro + 4;

        Integer subCuenta = 0;
        System.out.println("numRubroC " + numRubroC);
        // One transaction is submitted per record; the same request object is filled, submitted
        // and emptied on each pass.
        for (Record registro : tcfact.getRecords()) {
            BigDecimal costoVenta = registro.findFieldByName("TOTALGENERAL").getBigDecimalValue();
            BigDecimal iva = registro.findFieldByName("VALORIVA").getBigDecimalValue();
            // Net amount is TOTALGENERAL minus VALORIVA, e.g. 112.00 - 12.00 gives 100.00.
            costoVenta = costoVenta.subtract(iva);
            // The account for the net item is read from the header ITEM field, not from the
            // record, so every record posts the net amount to the same account.
            ItemRequest rubro1 = new ItemRequest(numRubroA, pDetail.getCompany(), pDetail.findFieldByName("ITEM").getStringValue(), subCuenta, costoVenta, moneda);
            finacialrq.addItem(rubro1);

            // BigDecimal.compareTo returns 1 only when VAT is strictly above zero, so a record
            // with zero VAT posts only the net item.
            if (iva.compareTo(BigDecimal.ZERO) == 1) {
                if ("2".equals(cporcentajeiva)) {
                    ItemRequest rubro3 = new ItemRequest(numRubroB, pDetail.getCompany(), pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue(), subCuenta, iva, moneda);
                    finacialrq.addItem(rubro3);
                } else {
                    ItemRequest rubro5 = new ItemRequest(numRubroC, pDetail.getCompany(), pDetail.findFieldByName("CCUENTA_CLIENTE").getStringValue(), subCuenta, iva, moneda);
                    finacialrq.addItem(rubro5);
                }

            }
            finacialrq.setDescription(nombreCliente + "# NOTA DE CREDITO #" + numeroDocumento + "/" + observaciones);
            finacialrq.setDocument(numeroDocumento);
            finacialrq.setAccountinNumber(numeroDocumento);
            // Only the constructor call is made; the instance is not kept.
            new com.torravio.fin.common.FinancialTransaction(finacialrq);
            // Without clearing, this record's items would be posted again with the next record.
            finacialrq.cleanItems();
        }

        return pDetail;
    }

    /**
     * Reads the item list for the company, subsystem, transaction, condition NCDESCELECTRO and
     * branch, and returns its last element converted to Integer; an empty list raises
     * TorravioException naming the branch.
     */
    @SuppressWarnings("rawtypes")
    private Integer obtenerNumeroRubro(Detail pDetail, Integer csucursal) {
        List listData = ItemsHelper.getInstance().getListRubrosCondition(pDetail.getCompany(), pDetail.getSubsystem(),
            pDetail.getTransaction(), "NCDESCELECTRO", csucursal.toString());
        if (!listData.isEmpty()) {
            Integer numeroRubro = null;
            // Each pass overwrites numeroRubro, so only the last element of the list decides the
            // result.
            for (Integer i = 0; i < listData.size(); i++) {
                numeroRubro = BeanManager.convertObject(listData.get(i), Integer.class);
            }
            return numeroRubro;
        }
        throw new TorravioException("TORRAVIO", "RUBROS NO DEFINIDOS PARA LA SUCURSAL {0}", csucursal);
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Only a FINANCIAL_REVERSE value of "1" triggers the reversal posting; any other value,
        // including empty, returns the detail unchanged.
        String financial_reverse = pDetail.findFieldByNameCreate("FINANCIAL_REVERSE").getStringValue();
        if ("1".equals(financial_reverse)) {
            FinancialRequest financial = pDetail.toFinancialRequest();
            new FinancialTransaction(financial);
        }
        return pDetail;
    }

}
