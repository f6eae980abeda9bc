/*
 * Stores a Base64-encoded report as a PDF in the SRI folder and mails it, together with the
 * authorized XML, to the person's electronic mail addresses. The subject and message are chosen by
 * TIPODOCELEC; remission guides use CPERSONACLIENTE as the recipient instead of CPERSONA. When no
 * stored address exists, CORREOELEC is used instead. After the last recipient, one extra copy goes
 * to the company's CORREORESPALDO address.
 */
package com.torravio.billing.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MailSenderWithAttachments;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.processor.report.ReportCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class SaveandSendReport extends ReportCommand{
    
    /**
     * Selects the address text of type 'CE' rows valid at the default expiry timestamp for one
     * person.
     */
    private static final String HQL_MAIL = "select d.direccion from com.torravio.hb.persistence.person.Taddressperson d "+ 
                                           "where d.pk.cpersona= :vcpersona and d.pk.fhasta= :vfncfhasta and CTIPODIRECCION='CE'";
    
    private static final String REPORTSPROPERTIES = "reports";
    
    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        byte[] reporte=Base64.decodeBase64(pDetail.findFieldByName("REPORTE").getStringValue());
        String claveacc=RequestData.getOrigin().findFieldByName("CLAVE_ACC").getStringValue();
        String cooperativa=RequestData.getOrigin().findFieldByName("RAZON_SOCIAL").getStringValue();
        String nombrecomercial=RequestData.getOrigin().findFieldByName("RS_COMPRADOR").getStringValue();
        StringBuilder messageretencion= new StringBuilder("Estimado Cliente,\n\n").
                                        append(nombrecomercial).
                                        append(", se informa que adjunto a " +
                                        "este correo se encuentra su retención electrónica ").
                                        append("en formato XML, asi como su interpretación el formato PDF.\n\n").
                                        append("Atentamente,\n\n").
                                        append(cooperativa.toString());
    
   
        // The PDF name joins the document type, "_RIDE_", the access key and the company name, so
        // a FACTURA with key K and name N becomes "FACTURA_RIDE_KN.pdf".
        String path= PropertiesHandler.getConfig(REPORTSPROPERTIES).getString("rutaSRI") + pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue()+ "_RIDE_" + claveacc+cooperativa+".pdf";   
        
        // try-with-resources closes the stream before the file is attached below.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            IOUtils.write(reporte, out);
        }
        
        Integer cpersona= pDetail.findFieldByName("CPERSONA").getIntegerValue();
        
        String subject = "";
        
        String message = "";
        
       // A TIPODOCELEC outside these five values leaves both subject and message as empty strings,
       // and mail is still sent.
       if("FACTURA".equals(pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue())) {
            subject = "FACTURA ELECTRONICA";
            message = "REPORTE DE LA FACTURA";
        }
        else if("RETENCION".equals(pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue())){
            subject="COMPROBANTE RETENCION ELECTRONICA";
            message=messageretencion.toString();
        }
        else if("NOTACRED".equals(pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue())) {
            subject = "NOTA DE CREDITO ELECTRONICA";
            message = new StringBuilder("Estimado(a),")
            .append("Su Nota de Credito ").append(claveacc).append(".pdf ha sido generada con éxito y se encuentra disponible como adjunto para su descarga y visualización.").toString();
        }
        else if("NOTADEB".equals(pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue())){
            subject="NOTA DE DEBITO ELECTRONICA";
            message="REPORTE DE DEBITO";
        }
        
        else if("GUIAREMISION".equals(pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue())){
            subject="GUIA DE REMISION ELECTRONICA";
            message="REPORTE DE LA GUIA DE REMISION";
            cpersona= pDetail.findFieldByName("CPERSONACLIENTE").getIntegerValue();
        }
        List<String> listMail=obtainMail(cpersona);
        // The single "" entry is a placeholder that the loop swaps for CORREOELEC. If there are no
        // addresses and CORREOELEC is null, the loop never runs and no mail is sent, not even the
        // backup copy.
        if(listMail.isEmpty() && pDetail.findFieldByNameCreate("CORREOELEC").getStringValue()!=null) listMail=Collections.singletonList("");
        Integer j=0;
        String mailto ="";
        for (String mail : listMail) {
            j++;
            mailto = mail;
            // A stored address that is an empty string is also replaced by CORREOELEC.
            if("".equals(mailto)) mailto= pDetail.findFieldByNameCreate("CORREOELEC").getStringValue();
            
            MailSenderWithAttachments mswa= new MailSenderWithAttachments(subject,message, mailto);
            // Deletion is turned off because the same PDF and XML are attached again on later
            // passes and in the backup mail.
            mswa.setDeleteAttachments(false);
            File file=new File(path);
            mswa.addAttachment(file.getName(), file.getAbsolutePath());
            File file2=new File(ParameterHelper.getInstance().obtainParameterText("DOCAUTORIZADO", pDetail.getCompany()));
            File fileRename=new File(PropertiesHandler.getConfig(REPORTSPROPERTIES).getString("rutaSRI") + pDetail.findFieldByNameCreate("TIPODOCELEC").getStringValue()+ "_" + claveacc+".xml");
            // Moves the file named by the DOCAUTORIZADO parameter to "<type>_<key>.xml" in the SRI
            // folder. The boolean result is ignored, so the attachment always points at the
            // renamed path whether or not this pass moved anything.
            file2.renameTo(fileRename);
            mswa.addAttachment(fileRename.getName(),fileRename.getAbsolutePath());
            
            mswa.send();
            // The backup copy is sent once, after the last recipient. With two addresses this
            // makes three sends in total.
            if(j.equals(listMail.size())){
                mswa= new MailSenderWithAttachments(subject,message,ParameterHelper.getInstance().obtainParameterText("CORREORESPALDO", pDetail.getCompany()));
                mswa.addAttachment(file.getName(), file.getAbsolutePath());
                mswa.addAttachment(fileRename.getName(),fileRename.getAbsolutePath());
                mswa.send();
            }
        }
        
        return pDetail;
    }
    

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        return pDetail;
    }
    private List<String> obtainMail(Integer cpersona) {
      UtilHB utilhb = new UtilHB();
      utilhb.setSentence(HQL_MAIL);
      utilhb.setInteger("vcpersona", cpersona);
      utilhb.setTimestamp("vfncfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
      return utilhb.getList(false);
}
    /**
     * Reads the address row with type 2 at the default expiry timestamp through its primary key
     * and returns "" when no such row exists.
     */
    public String getMail(Integer cpersona){
        TaddresspersonKey tdireccionpersonaKey = new TaddresspersonKey(cpersona,2,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taddressperson tdireccionpersona =(Taddressperson) Helper.getBean(Taddressperson.class, tdireccionpersonaKey);  
        if(tdireccionpersona!=null){
            return tdireccionpersona.getDireccion();
        }else{
            return "";
        }
    }
}
