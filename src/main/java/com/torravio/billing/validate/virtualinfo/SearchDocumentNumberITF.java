/*
 * Rejects a bill whose NUMERODOCUMENTO_ITF is already in use. It reads the company, branch and
 * work point from the detail and looks up a bill at the default expiry timestamp that carries that
 * ITF number. It throws DIB001 when any bill number comes back. Reversal returns the detail
 * unchanged.
 */
package com.torravio.billing.validate.virtualinfo;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Verifica que no exista ya una factura vigente con el NUMERODOCUMENTO_ITF
 * ingresado.
 * 
 */
public class SearchDocumentNumberITF extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns the bill's own document number for a bill in the same company, branch and work point
	 * that carries the given ITF number.
	 */
	private static final String HQL_TCFACTURA = "select c.pk.numerodocumento from com.torravio.hb.persistence.billing.cBill.TcBill c "
			+ "where c.pk.fhasta= :vfhasta and c.numerodocumento_itf= :vnumerodocumento and c.pk.cpersona_compania= :vcompania "
			+ "and c.csucursal= :vsucursal and c.cpuntotrabajo=:vpuntotrabajo ";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Integer company = pDetail.getCompany();
		String numerodoc_modifica = pDetail.findFieldByNameCreate(
				"NUMERODOCUMENTO_ITF").getStringValue();
		String puntotrabajo = pDetail.findFieldByNameCreate("CPUNTOTRABAJO")
				.getStringValue();
		Integer sucursal = pDetail.findFieldByNameCreate("CSUCURSAL")
				.getIntegerValue();
		String periodo = pDetail.getAccountingDate().toString().substring(0, 4);

		String numDocumentos = processNumberDocument(company,
				numerodoc_modifica, periodo, puntotrabajo, sucursal);

		// Null means no bill uses the number; any returned value, including "0", blocks the
		// operation.
		if (numDocumentos != null) {
			throw new TorravioException("DIB001",
					"YA EXISTE NUMERODOCUMENTO_ITF {0}",
					new Object[] { numerodoc_modifica });
		}
		return pDetail;
	}

	public String processNumberDocument(Integer company,
			String numeroDocumento, String periodo, String puntotrabajo,
			Integer sucursal) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(SearchDocumentNumberITF.HQL_TCFACTURA);
		utilhb.setInteger("vcompania", company);
		utilhb.setString("vnumerodocumento", numeroDocumento);
		utilhb.setString("vperiodo", periodo);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vpuntotrabajo", puntotrabajo);
		utilhb.setInteger("vsucursal", sucursal);
		// The single selected column is cast to String and is null when no bill matches.
		String documento = (String) utilhb.getObject();
		// An empty bill number is reported as "0", which executeNormal still treats as a
		// duplicate.
		if ("".equals(documento)){
			documento = "0";
			return "0";
		}else{
			return documento;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// There is nothing to undo, since the check only reads.
		return pDetail;
	}
}
