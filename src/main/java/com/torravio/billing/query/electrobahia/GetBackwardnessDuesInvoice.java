/*
 * Builds a customer's credit-invoice payment history. execute reads the date range and paging from
 * the request and fetches the customer's credit invoices. It then fills TCUOTASFACTURA with one
 * scored row per invoice and sets two summary fields for the whole result. obtainDuesBill supplies
 * each invoice's paid-quota delays, and setData and setDataGeneral both score each delay from 10
 * down to -7 in 30-day bands. setData writes rows only for the first page of invoices, while
 * setDataGeneral scores every returned invoice. Each query method opens its own UtilHB, and the
 * methods share no fields.
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class GetBackwardnessDuesInvoice extends QueryCommand {

	/**
	 * Returns rows of document number, period, invoice date, discount, total and payment form in
	 * that order, which setData reads by index 0 to 4. Only CREDITO invoices of one company and
	 * customer account match, with fhasta equal to the bound expiry value and an invoice date
	 * strictly between the two bounds.
	 */
	private static final String HQL_BILL="select f.pk.numerodocumento,f.pk.cperiodo,f.ffactura,f.valordescuento,f.totalgeneral,"
			+"f.formapago from com.torravio.hb.persistence.billing.cBill.TcBill f where "
			+"f.pk.cpersona_compania = :vcompany and f.pk.fhasta = :vfhasta and f.ccuenta_cliente = :vccuenta_cliente "
			+"and f.formapago='CREDITO' and f.ffactura > :vdesde and f.ffactura < :vhasta ";
	/**
	 * Yields fpago minus fvencimiento for the document's quotas whose saldocuota is 0, in quota
	 * order. The scoring treats this value as days late, so a quota paid before its due date gives
	 * a negative value.
	 */
	private static final String HQL_DUESBILL="select d.fpago-d.fvencimiento as dias from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill d where "
			+"d.pk.numerodocumento=:vnumerodocumento  and "
			+" d.pk.cpersona_compania=:vcompany and d.saldocuota=0 order by d.pk.cuota asc";
	
	public Detail execute(Detail pDetail) throws Exception {
		Timestamp fdesde,fhasta;
		Integer company = pDetail.getCompany();
		if(pDetail.findFieldByName("FDESDE").getValue()!=null)
		{
			fdesde = BeanManager.convertObject(pDetail.findFieldByName("FDESDE").getValue(), Timestamp.class);	
		}
		else
		{
			// Without FDESDE the lower bound is this fixed 1970 instant; because the query uses a
			// strict greater-than, only invoices dated after it qualify.
			fdesde = Timestamp.valueOf("1970-01-01 18:48:05.123456");
		}
		if(pDetail.findFieldByName("FHASTA").getValue()!=null)
		{
			fhasta = BeanManager.convertObject(pDetail.findFieldByName("FHASTA").getValue(), Timestamp.class);	
		}
		else
		{
			// Without FHASTA the upper bound is the current moment, also exclusive.
			fhasta = new Timestamp(new Date().getTime());
		}		
		Table tablacuotasfactura = pDetail.findTableByName("TCUOTASFACTURA");
		Integer pactual = tablacuotasfactura.getPageNumber();
		// Page number and size go straight to obtainBillsClient, which applies paging only when
		// both are positive.
		Integer nporpagina = tablacuotasfactura.getRequestedRecords();
		String ccuenta_cliente = pDetail.findFieldByNameCreate("CCUENTA_CLIENTE").getStringValue();	
		List listacuotas = obtainBillsClient(company,ccuenta_cliente,pactual,nporpagina,fdesde,fhasta);
		Integer count = listacuotas.size();
		// More pages is flagged only when the list is longer than the page size, e.g. 11 rows for
		// a page of 10 gives "1" while setData still writes only 10 records.
		if(count>nporpagina)
		{
			tablacuotasfactura.setHasMorePages("1");
		}
		else
		{
			tablacuotasfactura.setHasMorePages("0");
		}
		// With no invoices, neither the table rows nor the summary fields CADENADOS and
		// CALIFICACIONGENERAL are written.
		if(count!=0)
		{
			setData(listacuotas,pDetail,nporpagina);
			setDataGeneral(listacuotas,pDetail);
		}
		return pDetail;
	}
	
	/**
	 * Writes TCUOTASFACTURA records numbered from 0 and stops after nropagina of them. PROMEDIO is
	 * the sum of quota scores divided by the number of delays returned, and DATOS lists each delay
	 * with its sign flipped, comma separated. Example: delays of 15 and 45 score 10 and 9, so
	 * PROMEDIO is 9.5 and DATOS is "-15.0,-45.0".
	 */
	public void setData(final List<Object[]> listacuotas,Detail pDetail,Integer nropagina) throws Exception
	{
		Integer company = pDetail.getCompany();
		Table tablacuotasfactura = pDetail.findTableByName("TCUOTASFACTURA");
		Integer record = 0;
		String historialcuotas = "";
		for(Integer i=0;i<listacuotas.size();i++)
		{
			double promedioporfact = 0;
			String descripcion = "";
			int calificacioncuotas = 0;
			int calificacion = 0;
			String numerodocumento = "";
			String periodo = "";
			BigDecimal total = BigDecimal.ZERO;
			BigDecimal descuento = BigDecimal.ZERO;
			String tienecuotas = "";
			Integer contcuotas = 0;
			Integer sumacuotas = 0;
			String retrasocuotas ="";
			String formapago = "";
			// Invoices past the page size get no row here but are still scored by setDataGeneral.
			if(record<nropagina)
			{
				numerodocumento = (String) listacuotas.get(i)[0];
				periodo = (String) listacuotas.get(i)[1];
				descuento = (BigDecimal) listacuotas.get(i)[3];
				total = (BigDecimal) listacuotas.get(i)[4];
				java.sql.Date date = (java.sql.Date) listacuotas.get(i)[2];
				formapago = "CREDITO";
				List cuotas = obtainDuesBill(company, numerodocumento);
				
					
					if(cuotas.size()>0)
					{
						for(Integer j=0;j<cuotas.size();j++)
						{
							// A null delay is skipped in scoring but still counts in the
							// cuotas.size() divisor used for the average below.
							if(cuotas.get(j)!=null)
							{
								Double cuota = (Double) cuotas.get(j);
								// Score by days late: 10 below 30 days, one point less per 30 days, down to -7
								if(cuota<30)
									calificacioncuotas=10;
								if(cuota>=30 && cuota<60)
									calificacioncuotas=9;
								if(cuota>=60 && cuota<90)
									calificacioncuotas=8;
								if(cuota>=90 && cuota<120)
									calificacioncuotas=7;
								if(cuota>=120 && cuota<150)
									calificacioncuotas=6;
								if(cuota>=150 && cuota<180)
									calificacioncuotas=5;
								if(cuota>=180 && cuota<210)
									calificacioncuotas=4;
								if(cuota>=210 && cuota<240)
									calificacioncuotas=3;
								if(cuota>=240 && cuota<270)
									calificacioncuotas=2;
								if(cuota>=270 && cuota<300)
									calificacioncuotas=1;
								if(cuota>=300 && cuota<330)
									calificacioncuotas=0;
								if(cuota>=330 && cuota<360)
									calificacioncuotas=-1;
								if(cuota>=360 && cuota<390)
									calificacioncuotas=-2;
								if(cuota>=390 && cuota<420)
									calificacioncuotas=-3;
								if(cuota>=420 && cuota<450)
									calificacioncuotas=-4;
								if(cuota>=450 && cuota<480)
									calificacioncuotas=-5;
								if(cuota>=480 && cuota<510)
									calificacioncuotas=-6;
								if(cuota>=510)
									calificacioncuotas=-7;
								
								if(cuota<=0) historialcuotas+="0,"; else historialcuotas+=cuota+",";
								
								// The delay is negated before being listed, so late payments show
								// as negative numbers and early ones as positive.
								cuota = (cuota*-1);
								calificacion+=calificacioncuotas;
								retrasocuotas+= cuota + ",";
								sumacuotas+= cuota.intValue();
								contcuotas++;
								tienecuotas = "SI";
							}
								
						}
						descripcion+="Cuotas pagadas: "+cuotas.size();
						// The integer sum is cast to double before dividing, so 19 over 2 gives
						// 9.5 rather than 9.
						promedioporfact =(double) calificacion/cuotas.size();
					}
					else
					{
						// An invoice with no paid quotas gets PROMEDIO 0 and an empty DATOS;
						// contcuotas is forced to 1 so the later division cannot divide by zero.
						descripcion+="Cuotas pagadas: 0 ";
						tienecuotas="NO";	
						contcuotas = 1;
					}
				
					// Covers the case where every returned delay was null, leaving contcuotas at
					// 0.
					if(contcuotas==0) contcuotas=1;
					double promedio = Double.parseDouble(sumacuotas/contcuotas+"");
					if(promedio!=0)
						promedio = promedio*(-1);
					// Drops the trailing comma left by the loop, only when at least one delay was
					// listed, since substring(0, -1) on an empty string would throw.
					if(tienecuotas.compareTo("SI")==0)
						retrasocuotas = retrasocuotas.substring(0, retrasocuotas.length()-1);
					
					// The running record count doubles as the Record index.
					tablacuotasfactura.addRecord(insertDataTable(record,numerodocumento,periodo,
							date,descuento,total,formapago,promedioporfact,retrasocuotas,tienecuotas,descripcion));
					record++;
			}
		}
	}
	
	/**
	 * Scores every quota of every returned invoice on the same 30-day scale and averages all
	 * scores together, rounding up at two decimals. Example: scores 10, 10 and 9 give 29 / 3 =
	 * 9.67. CADENADOS receives the delays, with 0 for any delay at or below zero, each followed by
	 * a comma, including the last.
	 */
	public void setDataGeneral(final List<Object[]> listacuotas,Detail pDetail) throws Exception
	{
		Integer company = pDetail.getCompany();
		Integer record = 0;
		String historialcuotas = "";
		BigDecimal calificacion = BigDecimal.ZERO;
		BigDecimal promedioporfact = BigDecimal.ZERO;
		for(Integer i=0;i<listacuotas.size();i++)
		{
			BigDecimal calificacioncuotas = BigDecimal.ZERO;
			String numerodocumento = "";
			numerodocumento = (String) listacuotas.get(i)[0];
				List cuotas = obtainDuesBill(company, numerodocumento);
				if(cuotas.size()>0)
				{
					for(Integer j=0;j<cuotas.size();j++)
					{
						if(cuotas.get(j)!=null)
						{
							Double cuota = (Double) cuotas.get(j);
							if(cuota<30)
								calificacioncuotas=new BigDecimal(10);
							if(cuota>=30 && cuota<60)
								calificacioncuotas=new BigDecimal(9);
							if(cuota>=60 && cuota<90)
								calificacioncuotas=new BigDecimal(8);
							if(cuota>=90 && cuota<120)
								calificacioncuotas=new BigDecimal(7);
							if(cuota>=120 && cuota<150)
								calificacioncuotas=new BigDecimal(6);
							if(cuota>=150 && cuota<180)
								calificacioncuotas=new BigDecimal(5);
							if(cuota>=180 && cuota<210)
								calificacioncuotas=new BigDecimal(4);
							if(cuota>=210 && cuota<240)
								calificacioncuotas=new BigDecimal(3);
							if(cuota>=240 && cuota<270)
								calificacioncuotas=new BigDecimal(2);
							if(cuota>=270 && cuota<300)
								calificacioncuotas=new BigDecimal(1);
							if(cuota>=300 && cuota<330)
								calificacioncuotas=BigDecimal.ZERO;
							if(cuota>=330 && cuota<360)
								calificacioncuotas=new BigDecimal(-1);
							if(cuota>=360 && cuota<390)
								calificacioncuotas=new BigDecimal(-2);
							if(cuota>=390 && cuota<420)
								calificacioncuotas=new BigDecimal(-3);
							if(cuota>=420 && cuota<450)
								calificacioncuotas=new BigDecimal(-4);
							if(cuota>=450 && cuota<480)
								calificacioncuotas=new BigDecimal(-5);
							if(cuota>=480 && cuota<510)
								calificacioncuotas=new BigDecimal(-6);
							if(cuota>=510)
								calificacioncuotas=new BigDecimal(-7);
							
							if(cuota<=0) historialcuotas+="0,"; else historialcuotas+=cuota+",";
							
							calificacion = calificacion.add(calificacioncuotas);
							// Here record counts scored quotas rather than invoices, and it is the
							// divisor of the general average.
							record++;
						}
						
					}
				}
				
		}
		// Both fields are written only when both currently read as null.
		if(pDetail.findFieldByName("CADENADOS").getStringValue()==null && pDetail.findFieldByName("CALIFICACIONGENERAL").getStringValue()==null)
		{
			pDetail.findFieldByName("CADENADOS").setValue(historialcuotas);
			// With no non-null delays, CALIFICACIONGENERAL stays unset and no division by zero
			// occurs.
			if(record.intValue()>0)
			{
				// RoundingMode.UP rounds away from zero, so a negative average such as -1/3
				// becomes -0.34.
				promedioporfact =calificacion.divide(new BigDecimal(record), 2,RoundingMode.UP);
				pDetail.findFieldByName("CALIFICACIONGENERAL").setValue(promedioporfact);
			}
		}
	}
	
	/**
	 * Paging is set only when both page number and size are positive, and the page itself only
	 * beyond page 1. vfhasta is bound to the default expiry timestamp, so only bill rows whose
	 * fhasta equals it are returned.
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> obtainBillsClient(Integer company,String ccuenta_cliente,
			Integer pactual,Integer nporpagina,Timestamp fdesde,Timestamp fhasta)throws Exception{
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_BILL);
		if (pactual != null && nporpagina != null && pactual>0 && nporpagina>0) {
            if (pactual > 1) {
                utilhb.setPage(pactual);
            }
            utilhb.setRecordperpage(nporpagina);
        }
		utilhb.setInteger("vcompany", company);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vccuenta_cliente", ccuenta_cliente);
		utilhb.setTimestamp("vdesde", fdesde);
		utilhb.setTimestamp("vhasta", fhasta);
		return utilhb.getList(false);
	}
	
	/**
	 * Runs HQL_DUESBILL for one document. Callers skip null entries in the returned list but keep
	 * them in its size.
	 */
	@SuppressWarnings("unchecked")
	public List<Double> obtainDuesBill(Integer company,String numerodocumento){
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_DUESBILL);
		utilhb.setInteger("vcompany", company);
		utilhb.setString("vnumerodocumento", numerodocumento);
		return utilhb.getList(false);
		
	}
	
	/**
	 * Builds the table record for one invoice. promedio goes to PROMEDIO, retrasocuotas to DATOS,
	 * and tienecuotas (SI, NO or empty) to CUOTASPAGADAS.
	 */
	public Record insertDataTable(Integer record,String numerodocumento,String periodo,java.sql.Date ffactura,
			BigDecimal valordescuento,BigDecimal total,String formapago,double promedio,String retrasocuotas,
			String tienecuotas,String descripcion)throws Exception{
		Record catalogo = new Record(record);
		catalogo.addField(new Field("NUMERODOCUMENTO",numerodocumento));
		catalogo.addField(new Field("PERIODO", periodo));
		catalogo.addField(new Field("FFACTURA",ffactura));
		catalogo.addField(new Field("DESCUENTO", valordescuento));
		catalogo.addField(new Field("TOTAL", total));
		catalogo.addField(new Field("PROMEDIO", promedio));
		catalogo.addField(new Field("DATOS", retrasocuotas));
		catalogo.addField(new Field("CUOTASPAGADAS", tienecuotas));
		catalogo.addField(new Field("DETALLE",descripcion));
		return catalogo;
	}
	

}
