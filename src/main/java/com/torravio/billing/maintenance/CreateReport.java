/*
 * Fills the report fields R_CPERIODO, R_CUADRO and R_PROFORMA from CPERIODO, CUADRO and PROFORMA.
 * It then clones the detail and marks the clone as a PDF report request for 25_ORDENESDECOMPRA,
 * sets the clone as session and origin in RequestData, and has ReportProcessor run it. The
 * original detail is returned.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.RequestData;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;

public class CreateReport extends MaintenanceCommand {
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		// These copies are made before cloning, so the report detail carries the R_ fields.
		pDetail.findFieldByNameCreate("R_CPERIODO").setValue(pDetail.findFieldByName("CPERIODO").getStringValue());
		pDetail.findFieldByNameCreate("R_CUADRO").setValue(pDetail.findFieldByName("CUADRO").getStringValue());
		pDetail.findFieldByNameCreate("R_PROFORMA").setValue(pDetail.findFieldByName("PROFORMA").getStringValue());		
		
		// Copia del detalle para generar el reporte en PDF
		Detail reportDetail = pDetail.cloneMe();
		reportDetail.setType("REP");
		reportDetail.findFieldByNameCreate("TYPE").setValue("PDF");
		
        reportDetail.findFieldByNameCreate("NAME").setValue("25_ORDENESDECOMPRA");
		
		// Session and origin are set to the clone before processing, so the report runs with its
		// type and fields.
		RequestData.setSession(reportDetail);
		RequestData.setOrigin(reportDetail);
		ReportProcessor reportProcessor = new ReportProcessor();
		
        reportProcessor.process(reportDetail);
        
        return pDetail;

	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
