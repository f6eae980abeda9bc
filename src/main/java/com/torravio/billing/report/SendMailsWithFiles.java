/*
 * Writes the Base64 REPORTE of a purchase order as a PDF in the PATHMAIL directory, named after
 * NUMERODOCUMENTO. It then sends that PDF in a separate mail to each address listed in the
 * MailsAdqTes configuration. preReport returns the detail unchanged.
 */
package com.torravio.billing.report;

import com.torravio.common.MailSenderWithAttachments;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.report.ReportCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class SendMailsWithFiles extends ReportCommand {

	public Detail preReport(Detail pDetail) throws Exception {
		
		return pDetail;
	}

	public Detail postReport(Detail pDetail) throws Exception {
		
		String pathfiles = pDetail.findFieldByName("PATHMAIL").getStringValue();
		
		byte[] reporte =  Base64.decodeBase64(pDetail.findFieldByName("REPORTE").getStringValue());
		// getName keeps only the last element of the document number, so the file always lands
		// directly in PATHMAIL, which must end with a separator.
		String path = pathfiles+new File(pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue()).getName()+".pdf";
		
		// Closing the stream before the loop means the PDF is complete when it is attached.
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			IOUtils.write(reporte, out);
		}
		
		String subject="Orden de Compra Autorizada";
		String message="Fue autorizada la Orden de Compra No. "+
		pDetail.findFieldByName("NUMERODOCUMENTO").getStringValue();
		
		List<String> mailsto=obtainMailTo(pDetail.getCompany());
		// Each address gets its own message, so one recipient never sees another.
		for(String mailto:mailsto){
		MailSenderWithAttachments mswa= new MailSenderWithAttachments(subject,message,mailto);

		mswa.setDeleteAttachments(false);
		
		File file = new File(path);
		
		mswa.addAttachment(file.getName(), file.getAbsolutePath());

		
		mswa.send();
		}
		return pDetail;

	}
	
	/**
	 * Obtiene los correos destinatarios configurados en MailsAdqTes, separados por punto y coma
	 */
	private List<String> obtainMailTo(Integer company)throws Exception{
		String mails=PropertiesHandler.getConfig("MailsAdqTes").getString("MAILS");
		String[] parameters = mails.split(";");
		List<String> mailto = new ArrayList<String>();
		for (String parameter : parameters  ) {
			
			mailto.add(parameter);
			}
		return mailto;
		
	}
	
	
	
	
}
