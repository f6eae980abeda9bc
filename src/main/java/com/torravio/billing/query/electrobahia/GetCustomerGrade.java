/*
 * Rates a customer's payment behaviour on credit bills. execute looks up the customer's credit
 * bills for the company. setDataGeneral then fetches the paid instalments of each bill and scores
 * each one from 10 down to -7 according to its delay value, in bands 30 units wide. It averages
 * the scores over all instalments and writes the average and a history flag into every record of
 * the SPECIAL table. When there are no bills or no instalments to score, the grade written is 0
 * and the flag is "0".
 */
package com.torravio.billing.query.electrobahia;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class GetCustomerGrade  extends QueryCommand  {

    /**
     * Only bills paid by CREDITO at the default expiry timestamp are read; column 0 (document
     * number) is the only one setDataGeneral uses.
     */
    private static final String HQL_BILL = "select f.pk.numerodocumento,f.pk.cperiodo,f.ffactura,f.valordescuento,f.totalgeneral,f.formapago from com.torravio.hb.persistence.billing.cBill.TcBill f " +
                                           "where f.pk.cpersona_compania = :vcompany and f.pk.fhasta = :vfhasta and f.ccuenta_cliente = :vccuenta_cliente and f.formapago='CREDITO'";    

    /**
     * Each row is the payment date minus the due date of an instalment whose balance is zero, so
     * unpaid instalments never take part in the grade; rows come in instalment order.
     */
    private static final String HQL_DUESBILL = "select d.fpago-d.fvencimiento as dias from com.torravio.hb.persistence.billing.dQuBill.TdQuotaBill d " +
                                               "where d.pk.numerodocumento=:vnumerodocumento  and  d.pk.cpersona_compania=:vcompany and d.saldocuota=0 order by d.pk.cuota asc";
  
    
    
    /**
     * Reads the customer account from CCUENTA_CLIENTE, which must be present and non-null or
     * toString throws, then fills the SPECIAL table in place and returns the same Detail.
     */
    public Detail execute(Detail pDetail) throws Exception {
        Integer company=pDetail.getCompany();
        String cuenta = "";
        cuenta = pDetail.findFieldByName("CCUENTA_CLIENTE").getValue().toString();  
        List    listacuotas;
        Integer count;
        listacuotas=this.obtainBillsClient(company, cuenta);
        count= listacuotas.size();            
        // With no credit bills the grade defaults to 0 and LLEVAHISTORIA to "0", the same output
        // setDataGeneral gives when no instalment is counted.
        if(count!=0) {
            this.setDataGeneral(listacuotas, pDetail);
        }else{
            for (Record rec : pDetail.findTableByName("SPECIAL").getRecords()) {
                rec.findFieldByName("CALIFICACIONGENERAL").setValue(0);
                rec.findFieldByName("LLEVAHISTORIA").setValue("0");
            }    
        }
        return pDetail;
    }

    /**
     * Every row of listacuotas must carry a String document number at index 0. The running sum and
     * the instalment counter span all bills, so the result is an average per instalment, not per
     * bill.
     */
    public void setDataGeneral(List<Object[]> listacuotas,Detail pDetail) throws Exception {    		
		Integer company=pDetail.getCompany();
		Integer record=0;
        String historialcuotas="";
        BigDecimal calificacion=BigDecimal.ZERO;
        BigDecimal promedioporfact= BigDecimal.ZERO;
		for (Integer i = 0; i<listacuotas.size(); i++) {
            BigDecimal calificacioncuotas= BigDecimal.ZERO;
            String numerodocumento="";
            numerodocumento=(String)listacuotas.get(i)[0];		
            List cuotas = this.obtainDuesBill(company, numerodocumento);
            if(cuotas.size()>0){
        		    for (Integer j = 0; j<cuotas.size(); j++) {
                            // Null delay values are skipped and are not counted in record, so they
                            // do not pull the average down.
                            if(cuotas.get(j)!=null){
                                    // The cast requires the query to return Double values; any
                                    // other numeric type fails here with a ClassCastException.
                                    Double cuota =(Double)cuotas.get(j);
                                    // The bands below cover every number without overlap, so
                                    // exactly one assignment fires for each instalment. For
                                    // example, a delay of 45 gives 9, 305 gives 0 and 600 gives
                                    // -7.
                                    if(cuota < 30){                                        
                                        calificacioncuotas=new BigDecimal(10);
                                    }
                                     
                                    if(cuota >= 30.00 && cuota < 60.00){                                        
                                        calificacioncuotas=new BigDecimal(9.0); 
                                    }
                                    
                                    if(cuota >= 60.00 && cuota < 90.00){
                                        calificacioncuotas=new BigDecimal(8.0);
                                    }
                                    
                                    
                                    if(cuota >= 90.00 && cuota < 120.00){
                                        calificacioncuotas=new BigDecimal(7.0);        
                                    }
                                    
                                    if(cuota >= 120.00 && cuota < 150.00){
                                        calificacioncuotas=new BigDecimal(6.0);
                                    }
                                    
                                    if(cuota >= 150.00 && cuota < 180.00) {
                                        calificacioncuotas=new BigDecimal(5.0);                            
                                    }
                                    
                                    if(cuota >= 180.00 && cuota < 210.00){
                                        calificacioncuotas=new BigDecimal(4.0);                            
                                    }
                                    
                                    if(cuota >= 210.00 && cuota < 240.00) {
                                        calificacioncuotas=new BigDecimal(3.0);              
                                    }
                                    
                                    if(cuota >= 240.00 && cuota < 270.00) {
                                        calificacioncuotas=new BigDecimal(2.0);              
                                    }
                            
                                    if(cuota >= 270.00 && cuota < 300.00){
                                        calificacioncuotas=new BigDecimal(1.0);                              
                                    }
                                    
                                    if(cuota >= 300.00 && cuota < 330.00){
                                        calificacioncuotas=new BigDecimal(0.0);                            
                                    }
                            
                                    if(cuota >= 330.00 && cuota < 360.00){
                                        calificacioncuotas=new BigDecimal(-1.0);                            
                                    }
                            
                                    if(cuota >= 360.00 && cuota < 390.00){
                                        calificacioncuotas=new BigDecimal(-2.0);                           
                                    }
                                    
                                    if(cuota >= 390.00 && cuota < 420.00){
                                        calificacioncuotas=new BigDecimal(-3.0);  
                                    }
                                    
                                    if(cuota >= 420.00 && cuota < 450.00){
                                        calificacioncuotas=new BigDecimal(-4.0);  
                                    }
                                    
                                    if(cuota >= 450.00 && cuota < 480.00){
                                        calificacioncuotas=new BigDecimal(-5.0);
                                    }
                                    
                                    if(cuota >= 480.00 && cuota < 510.00){
                                        calificacioncuotas=new BigDecimal(-6.0);
                                    }
                                    
                                    // Any delay of 510 or more is capped at -7 rather than
                                    // continuing to fall.
                                    if(cuota >= 510.00){                                  
                                        calificacioncuotas=new BigDecimal(-7.0);
                                    }
                            
                                    // Zero and negative delays (paid on or before the due date)
                                    // are written as "0" in the comma-separated history string.
                                    if(cuota<= 0){
                                        historialcuotas+="0,";
                                    }else{
                                        historialcuotas+=cuota+",";
                                    }
                                    calificacion=calificacion.add(calificacioncuotas);
                                    record++;
                            }
                    }
                }
        }
        if(record>0){
        // RoundingMode.UP rounds away from zero at two decimals. For scores 10, 9 and 9 the sum 28
        // divided by 3 gives 9.34; for -7 and -8 the result is exactly -7.50.
        promedioporfact=calificacion.divide(new BigDecimal(record),2,RoundingMode.UP);
        for (Record rec : pDetail.findTableByName("SPECIAL").getRecords()) {
            rec.findFieldByName("CALIFICACIONGENERAL").setValue(promedioporfact);
            rec.findFieldByName("LLEVAHISTORIA").setValue("1");
        }       
        }else{
        // Reached when bills exist but none has a non-null paid instalment.
        for (Record rec : pDetail.findTableByName("SPECIAL").getRecords()) {
            rec.findFieldByName("CALIFICACIONGENERAL").setValue(0);
            rec.findFieldByName("LLEVAHISTORIA").setValue("0");
        }            
       }
    }

	/**
	 * Binds the company, the account and the default expiry timestamp, then returns rows of the
	 * six selected columns as Object arrays.
	 */
	public List<Object[]> obtainBillsClient(Integer company,String ccuenta_cliente) throws Exception {
		  UtilHB utilhb = new UtilHB();
		  utilhb.setSentence(HQL_BILL);
		  utilhb.setInteger("vcompany", company);
		  utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		  utilhb.setString("vccuenta_cliente", ccuenta_cliente);	  
		  return utilhb.getList(false);		
	}
    
	/**
	 * Returns the delay values of one bill's fully paid instalments for the given company, in
	 * instalment order.
	 */
	public List<Double> obtainDuesBill(Integer company,String numerodocumento) {
		  UtilHB utilhb = new UtilHB();
		  utilhb.setSentence(HQL_DUESBILL);
		  utilhb.setInteger("vcompany", company);
          utilhb.setString("vnumerodocumento", numerodocumento);
		  return utilhb.getList(false );		
	}

}
