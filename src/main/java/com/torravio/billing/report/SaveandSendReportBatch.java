/*
 * Decodes the Base64 REPORTE field into a PDF named after the request's CLAVE_ACC value, then
 * mails that PDF plus a second file to the buyer and again to a backup address. postReport does
 * all the work and expects REPORTE to hold the Base64 text that SecondReportProcessor adds.
 * getPerson turns the RUC_COMPRADOR identification into a person code, and getMail finds that
 * person's address of type CE. When no address is found, the recipient falls back first to the
 * CORREOELEC field and then to the CORREOCLIENTE company parameter. preReport returns the detail
 * unchanged.
 */
package com.torravio.billing.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.MailSenderWithAttachments;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.report.ReportCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class SaveandSendReportBatch extends ReportCommand {

	/**
	 * Selects the person's address rows whose fhasta equals the default expiry timestamp and whose
	 * type matches the bound value; getMail binds all three parameters.
	 */
	private static final String HQL_EMAIL = "from com.torravio.hb.persistence.person.Taddressperson t where t.pk.cpersona=:cpersona " +
	"and t.pk.fhasta=:expireDate and t.ctipodireccion=:addressType";
	
	private static final String HQL_PERSONA = "from com.torravio.hb.persistence.person.Tperson t where t.identificacion=:identificacion and t.pk.fhasta=:expireDate ";
	

	public Detail preReport(Detail detail) throws Exception {
		
		return detail;
	}

	public Detail postReport(Detail detail) throws Exception {
		
		byte[] reporte = Base64.decodeBase64(detail.findFieldByName("REPORTE").getStringValue());
						
		String claveacc=RequestData.getOrigin().findFieldByName("CLAVE_ACC").getStringValue();
						
		// The key is appended with no separator, so a key of 123 gives a file ending in
		// respuestaAutorizado123.pdf.
		String path ="/TorraVio/sri/respuestaAutorizado"+ claveacc +".pdf";
		
		// The file must be fully written here, because the same path is reopened below and
		// attached to both mails.
		IOUtils.write(reporte, new FileOutputStream(new File(path)));
		
		String identificacion=detail.findFieldByName("RUC_COMPRADOR").getStringValue();
		
		Integer cpersona=this.getPerson(identificacion);
		
		
		// Both stay empty when TIPODOCELEC matches none of the five codes, and the mails are still
		// sent.
		String subject="";
		String message="";
		
		if ("FACTURA".equals(detail.findFieldByNameCreate("TIPODOCELEC").getStringValue()))
		  {
			
			subject = "FACTURA ELECTRONICA";
			message = "REPORTE DE LA FACTURA";
		  }
		else if ("RETENCION".equals(detail.findFieldByNameCreate("TIPODOCELEC").getStringValue()))
		{
		
			subject = "RETENCION ELECTRONICA";
			message = "REPORTE DE LA RETENCION";
		}
		else if ("NOTACRED".equals(detail.findFieldByNameCreate("TIPODOCELEC").getStringValue()))
		{
		
			subject = "NOTA DE CREDITO ELECTRONICA";
			message = "REPORTE DE LA NOTA DE CREDITO";
		}
		else if ("NOTADEB".equals(detail.findFieldByNameCreate("TIPODOCELEC").getStringValue()))
		{
		
			subject = "NOTA DE DEBITO ELECTRONICA";
			message = "REPORTE DE DEBITO";
		}
		else if ("GUIAREMISION".equals(detail.findFieldByNameCreate("TIPODOCELEC").getStringValue()))
		{
			subject = "GUIA DE REMISION ELECTRONICA";
			message = "REPORTE DE LA GUIA DE REMISION";
		}
	
		// getMail returns "" rather than null when nothing matches, so the two equality checks
		// below can chain the fallbacks.
		String mailto=this.getMail(cpersona);
		
		if ("".equals(mailto))
			mailto=detail.findFieldByNameCreate("CORREOELEC").getStringValue();
		
		
		if ("".equals(mailto))
			mailto=ParameterHelper.getInstance().obtainParameterText("CORREOCLIENTE", detail.getCompany());
		 	
		MailSenderWithAttachments mswa = new MailSenderWithAttachments(
				subject, message,mailto);

		// Turned off because the backup mail below attaches the same two files again.
		mswa.setDeleteAttachments(false);
		
		File file = new File(path);
		
		mswa.addAttachment(file.getName(), file.getAbsolutePath());

		// The DOCAUTORIZADO company parameter is read as a file path, and that file goes out with
		// both mails.
		File file2 = new File(ParameterHelper.getInstance().obtainParameterText("DOCAUTORIZADO", detail.getCompany()));
		
		mswa.addAttachment(file2.getName(), file2.getAbsolutePath());
		
		// Sends the first mail, then builds a second message with the same subject, text and
		// files, addressed to the CORREORESPALDO company parameter.
		mswa.send();
		//empieza el envio del correo al correo de respaldo.
		mswa = new MailSenderWithAttachments(
				subject, message,
				ParameterHelper.getInstance().obtainParameterText("CORREORESPALDO", detail.getCompany()));
		
		mswa.addAttachment(file.getName(), file.getAbsolutePath());
		mswa.addAttachment(file2.getName(), file2.getAbsolutePath());
		mswa.send();
		return detail;

	}

	/**
	 * Returns the person code of the first row whose identificacion matches and whose fhasta
	 * equals the default expiry timestamp, or null when no row matches.
	 */
	public Integer getPerson(String identificacion) {
        UtilHB utilHB = new UtilHB(HQL_PERSONA);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tperson> people = utilHB.getList(false);
        Iterator<Tperson> iterator = people.iterator();

        if (iterator.hasNext()) {
        	Tperson person = iterator.next();
            return person.getPk().getCpersona();
        }

        return null;
    }
	
	/**
	 * Returns the direccion of the first matching address row, or "" when none exists.
	 */
	public String getMail(Integer cpersona) {
        UtilHB utilHB = new UtilHB(HQL_EMAIL);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("addressType", "CE");
        List<Taddressperson> addresses = utilHB.getList(false);
        Iterator<Taddressperson> iterator = addresses.iterator();

        if (iterator.hasNext()) {
        	Taddressperson address = iterator.next();
            return address.getDireccion();
        }

        return "";
    }
	
}
