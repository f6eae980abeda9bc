/*
 * Publishes a generated report and its signed XML. postReport copies the report file from the
 * reports folder and a fixed signed XML file into the SRI folders under the name given in
 * NOMBREFIJO. It then uploads both copies over SFTP, using host, port, user, password and working
 * directory read as per-company parameters. postReport stores the company that copyToRemoteServer
 * reads, so it has to run before any upload.
 */
package com.torravio.billing.report;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.report.ReportCommand;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SaveRIDEreport extends ReportCommand {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(SaveRIDEreport.class);
    private static final String REPORTS="reports";
    /**
     * Set in postReport and read by copyToRemoteServer to look up the SFTP parameters.
     */
    private Integer company;
    
    @Override
    public Detail preReport(Detail pDetail) throws Exception {
     return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        this.company=pDetail.getCompany();
        String rutaReportes  = PropertiesHandler.getConfig(REPORTS).getString("rutaReportes");        
        String rutaBatch     = PropertiesHandler.getConfig(REPORTS).getString("carpetaOtros");       
        String reportName    = pDetail.findFieldByName("REPORTE").getStringValue();
        // Paths are built by plain string concatenation with no separator added, so the configured
        // folder values must end with their own separator.
        String fileSource    = rutaReportes.concat(rutaBatch.concat(reportName));
        String rutaSri       = PropertiesHandler.getConfig(REPORTS).getString("rutaSRI");
        String generadoRIDE  = PropertiesHandler.getConfig(REPORTS).getString("generado");
        String reportNameDestination = pDetail.findFieldByName("NOMBREFIJO").getStringValue();
        String firmadoXML    = PropertiesHandler.getConfig(REPORTS).getString("firmado");
        String nameXml       ="RetencionFirmada.xml";
        String firmadoSource = rutaSri.concat(firmadoXML.concat(nameXml));
        // replaceAll is case-sensitive and replaces every occurrence, so "RET001.PDF" becomes
        // "RET001.xml" while a lower-case ".pdf" name stays unchanged.
        String firmadoXMLName= reportNameDestination.replaceAll("PDF", "xml");
        String firmadoXmlDestination= rutaSri.concat(firmadoXML.concat(firmadoXMLName));        
        String destination=rutaSri.concat(generadoRIDE);
        String fileDestination=destination.concat(reportNameDestination);
        File source = new File(fileSource);
        File sourceXml = new File(firmadoSource);
        Long filesize = source.length();
        File dest=new File(fileDestination);
        File destXml=new File(firmadoXmlDestination);
        // An IOException from either copy is only logged, and any upload after it is skipped.
        // Exceptions other than IOException raised by copyToRemoteServer propagate out of
        // postReport.
        try {
            FileUtils.copyFile(source, dest);
            FileUtils.copyFile(sourceXml, destXml);
            copyToRemoteServer(dest);
            copyToRemoteServer(destXml);
        } catch (IOException e) {
            log.error("Errores al intentar copiar un archivo a otro servidor", e);
        }
     return pDetail;
    }    
    
    
    /**
     * Opens a password-authenticated session and an sftp channel, changes to the working directory
     * and stores the file under its own name. JSch, SFTP and missing-file errors are logged rather
     * than rethrown.
     */
    public void copyToRemoteServer(File source) throws Exception {
        
        String SFTPHOST = ParameterHelper.getInstance().obtainParameterText("SFTPHOST", company);
        
        int SFTPPORT = ParameterHelper.getInstance().obtainParameterNumber("SFTPPORT", company);

        String SFTPUSER = ParameterHelper.getInstance().obtainParameterText("SFTPUSER", company);

        String SFTPPASS = ParameterHelper.getInstance().obtainParameterText("SFTPPASS", company);

        String SFTPWORKINGDIR = ParameterHelper.getInstance().obtainParameterText("SFTPWORKINGDIR", company);       

        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        
        log.info("Preparando la información del host para SFTP");
        try {
           JSch jsch = new JSch();
           session = jsch.getSession(SFTPUSER, SFTPHOST, SFTPPORT);
           session.setPassword(SFTPPASS);
           java.util.Properties config = new java.util.Properties();
           // Turns off host key checking, so the connection proceeds even when the host key is not
           // in a known-hosts list.
           config.put("StrictHostKeyChecking", "no");
           session.setConfig(config);
           session.connect();
           log.info("Conectado al Host!");
           channel = session.openChannel("sftp");
           channel.connect();
           log.info("Canal SFTP conectado y abierto..");
           channelSftp = (ChannelSftp)channel;      
           channelSftp.cd(SFTPWORKINGDIR);
           channelSftp.put(new FileInputStream(source), source.getName());
           log.info("Archivo transferido exitosamente al host!");
          }catch(JSchException ex){
            log.error("Excepción encontrada mientras se enviaba el archivo al host",ex);
    }catch (SftpException ex) {
            log.error("Excepción encontrada mientras se enviaba el archivo al host",ex);
    }catch (FileNotFoundException ex) {
            log.error("Excepción encontrada mientras se enviaba el archivo al host",ex);
    }finally{ 
        if(channelSftp!=null){  
            channelSftp.exit();
          log.info("Canal SFTP liberado..");  
        }            
        if(channel!=null){
          channel.disconnect();
          log.info("Canal desconectado..");  
        }            
        if(session!=null){
          session.disconnect();
          log.info("Sesión desconectada con el host!");  
        }
    }               
}
}
