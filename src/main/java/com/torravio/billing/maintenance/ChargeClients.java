/*
 * Records a customer collection in three steps: executeNormal reads the header fields from the
 * request Detail, tcCobros writes two header rows, tdCobros applies each positive instalment
 * amount to its invoice quota row, and tdformaspago writes one payment-method row per positive
 * amount across up to eight payment tables. Quota rows are updated in one of two ways: a plain
 * paid/outstanding split, or a capital-then-interest-then-charges split for financed sales. After
 * each quota update, obtainBalanceCuotas sums the invoice's outstanding amounts, and
 * updateTcFactura marks the invoice as collected once that sum reaches zero or below. Every key
 * and query here uses ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as its expiry component.
 * executeReverse does no work.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.billing.cBill.TcBill;
import com.torravio.hb.persistence.billing.cBill.TcBillKey;
import com.torravio.hb.persistence.billing.cChar.TcCharge;
import com.torravio.hb.persistence.billing.cChar.TcChargeKey;
import com.torravio.hb.persistence.billing.cChar.TcChargeid;
import com.torravio.hb.persistence.billing.cChar.TcChargeidKey;
import com.torravio.hb.persistence.billing.dChar.TdCharge;
import com.torravio.hb.persistence.billing.dChar.TdChargeKey;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePay;
import com.torravio.hb.persistence.billing.dCharPa.TdChargePayKey;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill;
import com.torravio.hb.persistence.billing.dQuBill.TdQuotaBillKey;
import com.torravio.hb.persistence.billing.payment.Tadvancecustomers;
import com.torravio.hb.persistence.billing.payment.TadvancecustomersKey;
import com.torravio.inventory.InventoryStatusType;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

/**
 *
 * Mantenimiento para el ingreso de cobros a Clientes
 * Tablas : TCCOBROS ; TDCOBROS
 */
public class ChargeClients extends MaintenanceCommand
{
    /**
     * Sums the outstanding amount of every quota row for one invoice, filtered by expiry
     * timestamp, company, document number and period; the four named parameters are bound in
     * obtainBalanceCuotas.
     */
    private static final String HQL_SALDOCUOTAS="select sum(fc.saldocuota) as saldocuota from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill fc where " +
        "fc.pk.fhasta = :vfhasta and " +
        "fc.pk.cpersona_compania = :vcpersona_compania and " +
        "fc.pk.numerodocumento = :vnumerodocumento and "+
        "fc.pk.cperiodo = :vcperiodo";

    /**
     * Reads the header values first, then calls tcCobros, tdCobros and tdformaspago in that order,
     * all keyed by the same company, document number and period. The request Detail is returned
     * unchanged.
     */
    @Override
	public Detail executeNormal(Detail pDetail) throws Exception
    {
    	Integer company,branch;
    	String numberDocument;
    	String period;
    	String pointJob;
    	String typeDocument;
    	String user;
    	Long sequence;
    	String observaciones;
    	String ccuenta_cliente;
    	BigDecimal valorCobro;
    	Date fechavalor;
        String numerodocumento_aperturacaja;
        String cperiodo_aperturacaja;
    	// Company and origin branch come from the Detail itself; every other value is read by
    	// field name with findFieldByNameCreate.
    	company = pDetail.getCompany();
    	numberDocument = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
    	period  = pDetail.findFieldByNameCreate("CPERIODO").getStringValue();

    	branch = pDetail.getOriginBranch();
    	pointJob = pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();
    	typeDocument= pDetail.findFieldByNameCreate("CTIPODOCUMENTOINVENTARIO").getStringValue();

    	user= pDetail.findFieldByNameCreate("CUSUARIO").getStringValue();

    	// The sequence is passed to both header rows built in tcCobros.
    	sequence = pDetail.findFieldByNameCreate("SECUENCIA").getLongValue();

    	observaciones = pDetail.findFieldByNameCreate("OBSERVACIONES").getStringValue();
    	ccuenta_cliente = pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();
    	valorCobro = pDetail.findFieldByNameCreate("VALORCOBRO").getBigDecimalValue();
    	fechavalor = pDetail.findFieldByNameCreate("FECHAVALOR").getRealDateValue();
        // The cash-opening document number and period are copied onto the header row, tying this
        // collection to a cash-opening document.
        numerodocumento_aperturacaja=pDetail.findFieldByNameCreate("NUMERODOCUMENTO_APERTURACAJA").getStringValue();
        cperiodo_aperturacaja=pDetail.findFieldByNameCreate("CPERIODO_APERTURACAJA").getStringValue();
        this.tcCobros(company,numberDocument,period,branch,pointJob,sequence,typeDocument,ccuenta_cliente,
        		user,observaciones,valorCobro,fechavalor,numerodocumento_aperturacaja,cperiodo_aperturacaja);

    	// Instalment details are processed before payment methods, so invoice quota balances and
    	// statuses are already changed when the payment rows and advance balances are written.
    	this.tdCobros(pDetail,company,numberDocument,period);
    	this.tdformaspago(pDetail,company,numberDocument,period);
        return pDetail;
    }

    /**
     * Builds two rows from the same company/document/period key: an id row with branch, work point
     * and sequence, and the main collection header carrying the default expiry timestamp in its
     * key.
     */
    private void tcCobros(Integer company,
							String numberDocument,
							String period,
							Integer branch,
							String pointJob,
							Long sequence,
							String typeDocument,
							String ccuenta_cliente,
							String user,
							String observaciones,
							BigDecimal valorCobro,
							Date fechavalor,
                            String numerodocumento_aperturacaja,
                            String cperiodo_aperturacaja) throws Exception
    {
    		/*TCCOBROS   */
    		TcChargeidKey tcCobrosIdKey = new TcChargeidKey(company,numberDocument,period);
    		// The id row is handed to Helper.save before the header row is built.
    		TcChargeid tcCobrosId = new TcChargeid( tcCobrosIdKey,branch,pointJob,sequence);
    		Helper.save(tcCobrosId);

	        TcChargeKey tcCobrosKey = new TcChargeKey(company,numberDocument,period,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        // The value date is passed to the constructor twice, in two adjacent argument
	        // positions, and the current database timestamp is the last argument.
	        TcCharge tcCobros = new TcCharge(tcCobrosKey, branch,
	                                                   pointJob,
	                                                   typeDocument,
	                                                   sequence,
	                                                   ccuenta_cliente,
	                                                   user,
	                                                   fechavalor,
	                                                   fechavalor,
	                                                   ApplicationDates.getDBTimestamp());
	        // Marks the header with class "COB" and sets the document status to
	        // InventoryStatusType.NORMAL.
	        tcCobros.setClase("COB");                                           
	        tcCobros.setObservaciones(observaciones);
	        tcCobros.setValorcobro(valorCobro);
	        tcCobros.setCestatusdocumento(InventoryStatusType.NORMAL.getStatus());
            tcCobros.setNumerodocumento_apertura(numerodocumento_aperturacaja);
            tcCobros.setCperiodo_apertura(cperiodo_aperturacaja);
	        Helper.save(tcCobros);
    }

    /**
     * Walks the TDCUOTASFACTURA table. For each record with a positive VALOR, it saves one detail
     * row, updates the matching invoice quota, and re-checks the invoice's total outstanding
     * balance.
     */
    private void tdCobros(Detail pDetail,Integer company,String numberDocument,String period) throws Exception
    {
        BigDecimal pagado_cuota;
        BigDecimal valor;
    	BigDecimal valor_cuota;
    	BigDecimal balanceCuotas;
        String periodo_factura;
        String numero_factura;
        String forma_pago;
        Integer cuota;
    	/*TDCOBROS*/
        Table tablaDetalleTransaccion = pDetail.findTableByName("TDCUOTASFACTURA");
        // Detail rows are numbered from 1, and the counter advances only when a row is saved.
        // Records with zero or negative VALOR leave no gap: positive records in positions 1, 3 and
        // 4 get sequences 1, 2 and 3.
        Long secuencia = 1l;
        for (Record registroDetalleTransaccion : tablaDetalleTransaccion.getRecords()) 
        {
	        valor = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
                // Only strictly positive amounts are applied. A zero or negative VALOR skips the
                // save, the quota update and the invoice status check for that record.
                if (valor.compareTo(BigDecimal.ZERO) > 0) {
	        periodo_factura = registroDetalleTransaccion.findFieldByNameCreate("CPERIODO_FACTURA").getStringValue();
	        numero_factura = registroDetalleTransaccion.findFieldByNameCreate("NUMERODOCUMENTO_FACTURA").getStringValue();
	        forma_pago = registroDetalleTransaccion.findFieldByNameCreate("FORMAPAGO").getStringValue();
	        cuota = registroDetalleTransaccion.findFieldByNameCreate("CUOTA").getIntegerValue();
	        // VALOR is read a second time as the instalment amount, so the amount applied to the
	        // quota always equals the amount saved on the detail row.
	        valor_cuota = registroDetalleTransaccion.findFieldByNameCreate("VALOR").getBigDecimalValue();
	        // PAGADOCUOTA and SALDOCUOTA are the paid and outstanding figures the request carries;
	        // the quota update methods build the new totals from these values.
	        pagado_cuota = registroDetalleTransaccion.findFieldByNameCreate("PAGADOCUOTA").getBigDecimalValue();
	        BigDecimal saldo_cuota = registroDetalleTransaccion.findFieldByNameCreate("SALDOCUOTA").getBigDecimalValue();

	        // The detail key combines the collection document with the invoice period, invoice
	        // number, instalment number, default expiry and the running sequence.
	        TdChargeKey tdcobrosKey =
	            new TdChargeKey(company,
                        numberDocument,
                        period,
                        periodo_factura,
                        numero_factura,
                        cuota,
                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                        secuencia);
	        TdCharge tdcobros =
	            new TdCharge(tdcobrosKey,
                         ApplicationDates.getDBTimestamp());
	        tdcobros.setValor(valor);
	        Helper.save(tdcobros);
	        secuencia++;
            // Payment form "FINAN" sends the amount through the capital/interest/charges split;
            // any other value, including null, uses the plain quota update.
            if ("FINAN".equals(forma_pago))
                tdCuotasFinanciamiento(company,numero_factura,cuota,periodo_factura,valor_cuota,pagado_cuota,saldo_cuota);
                else
                tdCuotas(company,numero_factura,cuota,periodo_factura,valor_cuota,pagado_cuota,saldo_cuota);

                // The balance is queried after this record's quota row has been updated, so it
                // reflects the payment just applied.
                balanceCuotas=obtainBalanceCuotas(company,numero_factura,periodo_factura);

                // A balance of zero or less, or no quota rows at all (obtainBalanceCuotas then
                // returns zero), marks the invoice as collected.
                if (balanceCuotas.compareTo(BigDecimal.ZERO)<=0) {
                    updateTcFactura(company,numero_factura,periodo_factura);
                }
	    }
        }
    }

    /**
     * Loads the live invoice header by company, number, period and default expiry, and sets its
     * status to COLLECTION. If no header is found, nothing is changed.
     */
    private void updateTcFactura(Integer company,String numero_factura,String periodo_factura) throws Exception {
        TcBillKey tcfacturaKey=
            new TcBillKey(company,numero_factura,periodo_factura,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
        TcBill tcfactura=(TcBill)Helper.getBean(TcBill.class,tcfacturaKey);
        if (tcfactura!=null) {
            tcfactura.setCestatusdocumento(InventoryStatusType.COLLECTION.getStatus());
            Helper.update(tcfactura);
        }
        
    }

    /**
     * Applies a payment to a non-financed quota. New paid = request paid + amount; new outstanding
     * = request outstanding − amount. For example, paid 40, outstanding 60 and a payment of 25
     * give 65 and 35.
     */
    private void tdCuotas(Integer company,String numero_factura, Integer cuota,String periodo_factura,BigDecimal valor_cuota,BigDecimal pagado_cuota,BigDecimal saldo_cuota) throws Exception {
        TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company,numero_factura,cuota,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,periodo_factura);
        // A missing quota row is skipped silently; the detail row saved by tdCobros remains.
        TdQuotaBill tdcuotas = (TdQuotaBill)Helper.getBean(TdQuotaBill.class, tdcuotasKey);
        if (tdcuotas!=null) {
            pagado_cuota=pagado_cuota.add(valor_cuota);
            saldo_cuota=saldo_cuota.subtract(valor_cuota);
            tdcuotas.setPagadocuota(pagado_cuota);
            tdcuotas.setSaldocuota(saldo_cuota);
            // The last-payment date is set to the database date on every call.
            tdcuotas.setFabono(ApplicationDates.getDBDate());
            // The full-payment date is set only when the outstanding amount reaches zero or goes
            // negative; otherwise the row's existing value is kept.
            if (saldo_cuota.compareTo(BigDecimal.ZERO)<=0) {
                tdcuotas.setFpago(ApplicationDates.getDBDate());
            }
            Helper.update(tdcuotas);
        }
    }

    

    /**
     * Applies a payment to a financed quota. The overall paid/outstanding totals are updated as in
     * tdCuotas, and the paid amount is also split across capital, then interest, then charges,
     * using the quota row's component values.
     */
    private void tdCuotasFinanciamiento(Integer company,String numero_factura, Integer cuota,String periodo_factura,BigDecimal valor_cuota,BigDecimal pagado_cuota,BigDecimal saldo_cuota) throws Exception {
    	
    	BigDecimal pagado_capital;
    	BigDecimal pagado_interes;
    	BigDecimal pagado_cargos;
    	BigDecimal saldo_capital;
    	BigDecimal saldo_interes;
    	BigDecimal saldo_cargos;
    	BigDecimal valor_capital;
    	BigDecimal valor_interes;
    	BigDecimal valor_cargos;
    	BigDecimal valortotal;
    	
    	
        TdQuotaBillKey tdcuotasKey = new TdQuotaBillKey(company,numero_factura,cuota,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,periodo_factura);
        TdQuotaBill tdcuotas = (TdQuotaBill)Helper.getBean(TdQuotaBill.class, tdcuotasKey);

        if (tdcuotas!=null) {
		// Current paid and outstanding figures for each component are read from the row; the
		// branches below replace only some of them, and the rest are written back unchanged.
		valor_capital = tdcuotas.getValorcapital();
		pagado_capital = tdcuotas.getPagadocapital();
		saldo_capital = tdcuotas.getSaldocapital();
		
		valor_interes = tdcuotas.getValorinteres();
		pagado_interes = tdcuotas.getPagadointeres();
		saldo_interes = tdcuotas.getSaldointeres();
		
		valor_cargos = tdcuotas.getValorcargos();
		pagado_cargos = tdcuotas.getPagadocargos();
		saldo_cargos = tdcuotas.getSaldocargos();
				
		valortotal=BigDecimal.ZERO;
		
        	
        // valortotal holds the amount paid before this payment, taken from the request.
        // valor_cuota + valortotal is therefore the cumulative amount paid once this payment
        // counts.
        valortotal=pagado_cuota;                       
            pagado_cuota=pagado_cuota.add(valor_cuota);
            saldo_cuota=saldo_cuota.subtract(valor_cuota);  		
		
			valor_capital = tdcuotas.getValorcapital();
		
			valor_interes = tdcuotas.getValorinteres();
		
            valor_cargos = tdcuotas.getValorcargos();
    		
			
					// El abono se aplica primero a capital, luego a interes y por ultimo a cargos
					if(((valor_capital).compareTo(valor_cuota.add(valortotal)) == 0) || ((valor_capital).compareTo(valor_cuota.add(valortotal)) == 1))
					{						
						// While cumulative paid still fits within capital, the whole payment goes
						// to capital, added to and subtracted from the row's current capital
						// figures.
						pagado_capital = pagado_capital.add(valor_cuota);
						saldo_capital = saldo_capital.subtract(valor_cuota);											
					}
					else if(((valor_capital.add(valor_interes)).compareTo(valor_cuota.add(valortotal)) == 0) ||  (((valor_capital.add(valor_interes)).compareTo(valor_cuota.add(valortotal)) == 1))) 
					{						
						// Capital is fully paid. Interest paid is the cumulative amount above
						// capital: in the example, 115 − 100 = 15, leaving an interest balance of
						// 20 − 15 = 5.
						pagado_capital = valor_capital;
						saldo_capital = BigDecimal.ZERO;
						pagado_interes = valortotal.add(valor_cuota).subtract(valor_capital);
						saldo_interes = valor_interes.subtract(pagado_interes);												
					}
					else if(((valor_capital.add(valor_interes.add(valor_cargos)).compareTo(valor_cuota.add(valortotal)) == 0)) || (((valor_capital.add(valor_interes.add(valor_cargos)).compareTo(valor_cuota.add(valortotal)) == 1))))
					{												
						// Capital and interest are fully paid. Charges paid is the cumulative
						// amount above capital plus interest, and the charges balance is what
						// remains of valor_cargos.
						pagado_capital = valor_capital;
						saldo_capital = BigDecimal.ZERO;
						pagado_interes = valor_interes;
						saldo_interes = BigDecimal.ZERO;
						pagado_cargos = valortotal.add(valor_cuota).subtract((valor_capital.add(valor_interes)));								
						saldo_cargos = valor_cargos.subtract(pagado_cargos);			
					}
				
            
            // All eight paid/outstanding fields are written together with the last-payment date.
            // Unlike tdCuotas, this path never sets the full-payment date.
            tdcuotas.setPagadocuota(pagado_cuota);
            tdcuotas.setSaldocuota(saldo_cuota);
            tdcuotas.setPagadocapital(pagado_capital);
            tdcuotas.setSaldocapital(saldo_capital);
            tdcuotas.setPagadointeres(pagado_interes);
            tdcuotas.setSaldointeres(saldo_interes);
            tdcuotas.setPagadocargos(pagado_cargos);
            tdcuotas.setSaldocargos(saldo_cargos);
            tdcuotas.setFabono(ApplicationDates.getDBDate());            
            Helper.update(tdcuotas); 
            
        }
    }
    
    /**
     * Writes one payment-method row for each positive-valued record. The tables are taken by alias
     * in a fixed order: cash, cheques, deposits, transfers, debits, cards, advances, internal
     * documents. Any alias the Detail lacks is skipped.
     */
    private void tdformaspago(Detail pDetail,Integer company,String numberDocument,String period) throws Exception
    {
    	BigDecimal valor;
    	String cformapago;
        String numerodocumentoanticipo;
    	String cperiodoanticipo;

        // Branch and work point are read once from the Detail and applied only to card payment
        // rows.
        Integer csucursal=pDetail.findFieldByNameCreate("CSUCURSAL").getIntegerValue();
        String cpuntotrabajo=pDetail.findFieldByNameCreate("CPUNTOTRABAJO").getStringValue();

            /*TDFORMASPAGO*/
    	Long secuenciaregistro = 1l;  //contador de registros de todas las formas de pago
    	String ccodigobanco;
		String numerocuenta;
		String numerocheque;
		String numerodeposito;
		Date fdeposito;
		String numerotransferencia;
		Date ftransferencia;
        	String descripciondocumentointerno;
                String numerotarjetacredito;
                String numerotarjetacreditolote;
                String documentogiradopor;

    	/*TDFORMASPAGO depende de efectivo*/
    	Table tefectivo = pDetail.findTableByAlias("tefectivo1"); /* EFECTIVO*/
		// Cash rows carry only the payment form, amount and timestamp passed to the constructor.
		if(tefectivo!=null)
		{
			for (Record data : tefectivo.getRecords())
			{                
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
				cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				Helper.save(tformaspago);
                                }
				secuenciaregistro ++;
			}
		}
		 
		/*TDFORMASPAGO depende de cheques*/
		Table tcheques = pDetail.findTableByAlias("tcheques1"); /*CHEQUES*/
		if(tcheques!=null)
		{
			// Cheque rows add the bank code, account number, cheque number and the drawer field
			// DOCUMENTOGIRADOPOR.
			for (Record data : tcheques.getRecords())
			{                
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                // As in every payment table here, a zero or negative VALOR writes
                                // nothing but still uses up a sequence number.
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
				cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
				ccodigobanco = data.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
        		numerocuenta = data.findFieldByNameCreate("NUMEROCUENTA").getStringValue();
        		numerocheque = data.findFieldByNameCreate("NUMEROCHEQUE").getStringValue();
                                documentogiradopor= data.findFieldByNameCreate("DOCUMENTOGIRADOPOR").getStringValue();

				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				tformaspago.setCcodigobanco(ccodigobanco);
				tformaspago.setNumerocuenta(numerocuenta);
				tformaspago.setNumerocheque(numerocheque);
                                tformaspago.setDocumentogiradopor(documentogiradopor);

				Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}
		}

		/*TDFORMASPAGO depende de depositos*/
		Table tdepositos = pDetail.findTableByAlias("tdepositos1"); /*DEPOSITOS*/
		if(tdepositos!=null)
		{
			// Deposit rows add the bank, account, deposit number and deposit date.
			for (Record data : tdepositos.getRecords()) {
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
                                cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
				ccodigobanco = data.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
        		numerocuenta = data.findFieldByNameCreate("NUMEROCUENTA").getStringValue();
        		numerodeposito = data.findFieldByNameCreate("NUMERODEPOSITO").getStringValue();
        		fdeposito = data.findFieldByNameCreate("FECHADEPOSITO").getRealDateValue();

				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				tformaspago.setCcodigobanco(ccodigobanco);
				tformaspago.setNumerocuenta(numerocuenta);
				tformaspago.setNumerodeposito(numerodeposito);
				tformaspago.setFdeposito(fdeposito);

				Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}
		}

		/*TDFORMASPAGO depende de transferencias*/
		Table ttransferencias = pDetail.findTableByAlias("ttransferencias1");  /*TRANSFERENCIAS*/
		if(ttransferencias!=null)
		{
			// Transfer rows add the bank, account, transfer number and transfer date.
			for (Record data : ttransferencias.getRecords()) {
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
                                cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
				ccodigobanco = data.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
        		numerocuenta = data.findFieldByNameCreate("NUMEROCUENTA").getStringValue();
        		numerotransferencia = data.findFieldByNameCreate("NUMEROTRANSFERENCIA").getStringValue();
		        ftransferencia = data.findFieldByNameCreate("FECHATRANSFERENCIA").getRealDateValue();

				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				tformaspago.setCcodigobanco(ccodigobanco);
				tformaspago.setNumerocuenta(numerocuenta);
				tformaspago.setNumerotransferencia(numerotransferencia);
				tformaspago.setFtransferencia(ftransferencia);

				Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}
		}

		/*TDFORMASPAGO depende de debitos*/

		Table tdebitos = pDetail.findTableByAlias("tdebitos1"); /*DEBITOS*/
		if(tdebitos!=null)
		{

			// Debit records have no fields of their own: their number and date are read from
			// NUMEROTRANSFERENCIA and FECHATRANSFERENCIA and stored in the transfer fields. Only
			// the CFORMAPAGO value distinguishes them from transfers.
			for (Record data : tdebitos.getRecords()) {
                            
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
                                cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
				ccodigobanco = data.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
        		numerocuenta = data.findFieldByNameCreate("NUMEROCUENTA").getStringValue();
			
				String numeroftdebitos = data.findFieldByNameCreate("NUMEROTRANSFERENCIA").getStringValue();
		        Date ftdebitos = data.findFieldByNameCreate("FECHATRANSFERENCIA").getRealDateValue();

		
				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				
				tformaspago.setCcodigobanco(ccodigobanco);
				tformaspago.setNumerocuenta(numerocuenta);

                                tformaspago.setNumerotransferencia(numeroftdebitos);
				tformaspago.setFtransferencia(ftdebitos);
                              
                                  Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}

                }

		/*TDFORMASPAGO depende de tarjetas*/

		Table ttarjetas = pDetail.findTableByAlias("ttarjetas1"); /*TARJETAS*/
		if(ttarjetas!=null)
		{
        	String ccodigopuntoventa;
                String cformapagocredito;
			// Card rows carry the card number, batch, drawer, point-of-sale code and credit
			// payment form, plus the branch and work point read at the start of the method.
			for (Record data : ttarjetas.getRecords()) {
                            
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {

                                    cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
        		ccodigobanco = data.findFieldByNameCreate("CCODIGOBANCO").getStringValue();
        		numerotarjetacredito = data.findFieldByNameCreate("NUMEROTARJETACREDITO").getStringValue();
        		numerotarjetacreditolote = data.findFieldByNameCreate("NUMEROTARJETACREDITOLOTE").getStringValue();
        		documentogiradopor= data.findFieldByNameCreate("DOCUMENTOGIRADOPOR").getStringValue();
        		ccodigopuntoventa= data.findFieldByNameCreate("CCODIGOPUNTOVENTA").getStringValue();
        		cformapagocredito= data.findFieldByNameCreate("CFORMAPAGOCREDITO").getStringValue();


				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				tformaspago.setCcodigobanco(ccodigobanco);

				tformaspago.setNumerotarjetacredito(numerotarjetacredito);
				tformaspago.setNumerotarjetacreditolote(numerotarjetacreditolote);
				tformaspago.setDocumentogiradopor(documentogiradopor);
				tformaspago.setCsucursal(csucursal);

                                tformaspago.setCpuntotrabajo(cpuntotrabajo);
                                tformaspago.setCcodigopuntoventa(ccodigopuntoventa);
				tformaspago.setCformapagocredito(cformapagocredito);
                                // The amount is set again with the same value already passed to
                                // the constructor.
                                tformaspago.setValor(valor);


				Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}

                }

		
		/* TDFORMASPAGO depende de anticipos*/
 
        Table tanticipos = pDetail.findTableByAlias("tanticipos1"); /*ANTICIPOS*/
		if(tanticipos!=null)
		{
			// Each advance payment records which advance document and period it draws on. The
			// advance's balance is then reduced by the same amount through updateAnticipo.
			for (Record data : tanticipos.getRecords())
			{
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                if (valor.compareTo(BigDecimal.ZERO) > 0) {
					cformapago = data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
					numerodocumentoanticipo = data.findFieldByNameCreate("NUMERODOCUMENTO_ANTICIPO").getStringValue();
					cperiodoanticipo = data.findFieldByNameCreate("CPERIODO_ANTICIPO").getStringValue();
	
					TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
					tformaspago.setNumerodocumento_anticipo(numerodocumentoanticipo);
					tformaspago.setCperiodo_anticipo(cperiodoanticipo);
					
					
					Helper.save(tformaspago); 
                                        // Called only after the payment row is handed to
                                        // Helper.save, and only for positive amounts, so the
                                        // advance is never changed for skipped records.
                                        updateAnticipo(company,numerodocumentoanticipo,cperiodoanticipo,valor);
				}
				secuenciaregistro ++;
                         
			}
		}

		/*TDFORMASPAGO depende del check doc internos*/
		Table tdocinternos = pDetail.findTableByAlias("tdocinternos1"); 
		if(tdocinternos!=null)
		{
			// Internal-document rows carry only a free-text description alongside the payment form
			// and amount.
			for (Record data : tdocinternos.getRecords()) {
                            
				valor = data.findFieldByNameCreate("VALOR").getBigDecimalValue();
                     
                                if (valor.compareTo(BigDecimal.ZERO) > 0) {
                                cformapago=data.findFieldByNameCreate("CFORMAPAGO").getStringValue();
                       	descripciondocumentointerno=data.findFieldByNameCreate("DESCRIPCIONDOCUMENTOINTERNO").getStringValue();

   				TdChargePayKey tformaspagoKey = new TdChargePayKey(company,
				                                          numberDocument,
				                                          period,
				                                          secuenciaregistro,
				                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				TdChargePay tformaspago = new TdChargePay(tformaspagoKey,
				                                             cformapago,
				                                             valor,
				                                             ApplicationDates.getDBTimestamp());
				
				tformaspago.setDescripciondocumentointerno(descripciondocumentointerno);

                                	
				Helper.save(tformaspago);
				}
				secuenciaregistro ++;
			}
		}             
    }

    /**
     * Moves an amount from an advance's remaining balance to its used total. With balance 50, used
     * 30 and an amount of 20, the row becomes balance 30 and used 50. The method does not check
     * whether the amount exceeds the balance.
     */
    public void updateAnticipo(Integer company,String numerodocumentoanticipo,String cperiodoanticipo,BigDecimal valor) throws Exception {
    	BigDecimal valorSaldoActual;
    	BigDecimal valorUsadoActual;

    		
	  	  // The advance is looked up by company, document number, period and the default expiry
	  	  // timestamp.
	  	  TadvancecustomersKey tanticipoKey = new TadvancecustomersKey(company,numerodocumentoanticipo, cperiodoanticipo,
	  			ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tadvancecustomers tanticipo = (Tadvancecustomers)Helper.getBean (Tadvancecustomers.class,
					tanticipoKey);
		  valorSaldoActual = tanticipo.getSaldoanticipo();
		  valorUsadoActual = tanticipo.getValorusado();
	   		tanticipo.setSaldoanticipo(valorSaldoActual.subtract(valor));
	   		tanticipo.setValorusado(valorUsadoActual.add(valor));

	   		Helper.update(tanticipo);		
    }
    
    
    /**
     * Runs HQL_SALDOCUOTAS for one invoice and returns the summed outstanding quota amount. When
     * the sum comes back null, for example because no quota row matches, the method returns zero,
     * and tdCobros then treats the invoice as fully collected.
     */
    public BigDecimal obtainBalanceCuotas(Integer company,String numerodocumento_factura,String cperiodo_factura) {
    UtilHB utilhb=new UtilHB();
    utilhb.setSentence(HQL_SALDOCUOTAS);
    utilhb.setTimestamp("vfhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    utilhb.setInteger("vcpersona_compania",company);
    utilhb.setString("vnumerodocumento",numerodocumento_factura);
    utilhb.setString("vcperiodo",cperiodo_factura);
    BigDecimal balanceCuotas=(BigDecimal)utilhb.getObject();
            
    // Mapping null to zero lets callers compare the result with BigDecimal.ZERO without a null
    // check.
    return (balanceCuotas==null ? BigDecimal.ZERO : balanceCuotas);
    }

    /**
     * The reverse operation does no database work and returns the request unchanged.
     */
    @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
