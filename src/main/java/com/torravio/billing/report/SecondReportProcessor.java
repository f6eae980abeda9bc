/*
 * Builds a report from a compiled Jasper template and stores the Base64 output in the Detail.
 * process either starts a ThreadBatchReport and answers at once with REP001, or runs the command
 * list twice around executeReport. executeReport needs the TYPE and NAME fields and gathers
 * R_-prefixed fields as parameters. It loads the template bytes from the Tjasperreports table or
 * from a configured directory, and createDetailReport adds the REPORTE and CONTENT-TYPE fields.
 * company and language are instance fields that executeReport sets, so getReportBean depends on
 * running after it. The static getReportName helpers build file names from bracketed placeholders.
 */
package com.torravio.billing.report;

import com.torravio.common.ApplicationDates;
import com.torravio.common.base64.Base64OutputStream;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.front.Tjasperreports;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.processor.AbstractProcessor;
import com.torravio.processor.report.ThreadBatchReport;
import com.torravio.reports.ReportManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class SecondReportProcessor extends AbstractProcessor {
	
	/**
	 * Picks one template by format name, company, language and an fhasta equal to the default
	 * expiry timestamp.
	 */
	private static final String HQL_REPORTE_POR_NOMBRE = "select rp from Tjasperreports rp where rp.pk.cformatoreporte=:nombre and rp.pk.cpersona_compania=:cia and rp.pk.cidioma=:idm and rp.pk.fhasta=:fhasta";
	
	private static final String VNAME = "NAME";
	private static final String VTYPE = "TYPE";
	/**
	 * Loaded once when the class loads; its readDataBase flag decides where executeReport takes
	 * the template from.
	 */
	private static final Configuration CONFIG = PropertiesHandler.getConfig("reports");

	/**
	 * Set at the start of each executeReport and read by getReportBean to bind the cia and idm
	 * parameters.
	 */
	private Integer company;
	private String language;

	public Detail process(Detail pDetail) throws Exception {
		final boolean isBatch = PROCESSOR_HELPER.checkBatchReport(pDetail);
		List <Tcommandmanagement> lTcommandmanagement =
			PROCESSOR_HELPER.getTcommandmanagement(pDetail);
		if (isBatch) {
			ThreadBatchReport tbr =
				new ThreadBatchReport(lTcommandmanagement, pDetail);
			tbr.start();
			GeneralResponse generalResponse =
				new GeneralResponse("REP001", "REPORTE BATCH EN PROCESO ....");
			pDetail.setResponse(generalResponse);
		} else {
			// The same command list runs twice, first with _PRE_REPORT at 1 before the report is
			// built, then at 0 after it. Only the second pass sees the REPORTE and CONTENT-TYPE
			// fields.
			pDetail.findFieldByNameCreate("_PRE_REPORT").setValue("1");
			pDetail =
					PROCESSOR_HELPER.processSpecialCommands(pDetail,
							lTcommandmanagement, false);
			// The return value can be ignored because createDetailReport adds its fields to this
			// same Detail object.
			executeReport(pDetail);

			pDetail.findFieldByNameCreate("_PRE_REPORT").setValue("0");
			pDetail =
					PROCESSOR_HELPER.processSpecialCommands(pDetail,
							lTcommandmanagement, false);

		}
		
		return pDetail;
	}

	private Detail createDetailReport(Detail pDetail, InputStream bin, String type, Map<String, Object> parameters)
			throws Exception {

		

		// ReportManager fills the template from bin with the parameters and writes the output of
		// the given type into out, which is then Base64-encoded as text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ReportManager reportManager = new ReportManager(bin, out, type, parameters);
		reportManager.evalReport();

		String dataReport = Base64OutputStream.codificar(out.toByteArray());

		pDetail.addField(new Field("REPORTE", dataReport));
		pDetail.addField(new Field("CONTENT-TYPE", reportManager.getContentType()));

        out.close();
		
		return pDetail;
	}

	/**
	 * Sirve para generar el nombre de archivo que contiene un codigo comodin especificado 
	 * en la nemotecnia ARCHIVO del comando del reporte.
	 */
	public static String getReportName(String cadena, Detail pDetail)
			throws Exception {

		// Read once, so every date placeholder in a single name uses the same instant.
		final Date            systemdate         = ApplicationDates.getDBDate();
		String                nombre             = "";
		// Splitting on ] removes the bracket, so each piece gets it appended back. For example,
		// [fecha][terminal] splits into [fecha and [terminal and yields the date in yyyyMMdd form
		// followed by the terminal. Any piece that is not exactly a known placeholder, including
		// literal text, falls to getComodin and adds "".
		final String          opciones[]         = cadena.split("\\]");
		//separo las opciones con corchetes
		for (int i = 0; i < opciones.length; i++) {
			
			//recupero la opcion especifica con corchetes sin borrelo 
			String opcion = opciones [i]+"]";
			//recupero un solo comodin especificado en la nemotecnia ARCHIVO
			if (opcion.equalsIgnoreCase("[fecha]")) {
				nombre += getComodinFecha(systemdate, "yyyyMMdd");
			} else if (opcion.equalsIgnoreCase("[fechahora]")) {
				nombre += getComodinFecha(systemdate, "yyyyMMddHHmm");
			} else if (opcion.equalsIgnoreCase("[reporte]")) {
				nombre += getComodinReporte(pDetail);
			} else if (opcion.equalsIgnoreCase("[terminal]")) {
				nombre += pDetail.getTerminal();
			} else {
				nombre += getComodin(opcion, pDetail);
			}
		}

		return nombre;
	}

	/**
	 * Este metodo sirve para obtener el nombre de un comodin especificado en la nemotecnia ARCHIVO
	 */
	private static String getComodin(String opcion, Detail pDetail) {
		if (opcion.equalsIgnoreCase("[transaccion]")) {
			return pDetail.getTransaction();
		} else if (opcion.equalsIgnoreCase("[subsistema]")) {
			return pDetail.getSubsystem();
		} else if (opcion.equalsIgnoreCase("[version]")) {
			return pDetail.getVersion();
		} else if (opcion.equalsIgnoreCase("[nombre]")) {
			return getComodinName(pDetail);
		} else {
			return "";
		}
	}

	/**
	 * Este metodo sirve para dar formato al comodin definido en la nemotecnica ARCHIVO
	 */
	private static String getComodinFecha(Date systemdate, String format) {
        Format formatter_datetime;
        String vNombre;

        formatter_datetime = new SimpleDateFormat(format);
        vNombre = formatter_datetime.format(systemdate);
        return vNombre;
    }

	/**
	 * Generate a map of report parameters from the Detail fields prefixed with R_
	 */
	public static ConcurrentHashMap<String, Object> getReportParameters(Detail pDetail) {
        ConcurrentHashMap<String, Object> parameters = new ConcurrentHashMap<String, Object>();
        for (Field field : pDetail.getFields()) {
            String name = field.getName();
            if (name.startsWith("R_")) {
                if (field.getValue() != null) {
                    if (field.getValue().getClass().getCanonicalName().compareTo(Date.class.getCanonicalName()) == 0) {
                        parameters.put(name.substring(2), field.getValue());
                    } else {
                    	parameters.put(name.substring(2), field.getStringValue());
                    }
                } else {
                	parameters.put(name.substring(2), "");
                }
            }
        }
        parameters.put("IDIOMA", pDetail.getLanguage());
        return parameters;
    }

	/**
	 * Obtengo el nombre del reporte con un formato concreto
	 */
	private String getReportNameNoDate(Detail pDetail) {
		String result;
		result = pDetail.getUser() + "_" + pDetail.getTerminal() +"_"+ pDetail.findFieldByName(VNAME).getValue() ;
		return result;
	}

	
	/**
	 * Concatenates user, terminal and the database date with no separators.
	 */
	private String getReportNameWithDate(Detail pDetail){
		String result;
		result = pDetail.getUser() + pDetail.getTerminal() + ApplicationDates.getDBDate().toString();
		return result;
	}
	/**
	 * Este metodo sirve para obtener el nombre de un comodin especificado en la nemotecnia ARCHIVO
	 * su nombre debe ser pasado dentro de la parte Request del mensaje
	 * Ejemplo si el comodin es [nombre]
	 * en la request se debe pasar un campo con el nombre ARCHIVO y 
	 * se le debe asignar dinamicamente cualquier nombre que se deseé
	 */
	private static String getComodinName(Detail pDetail) throws TorravioException {
		Field vField = pDetail.findFieldByName("ARCHIVO");
		if (vField == null)
			throw new TorravioException("DVI171", "PARAMETRO NO ENVIADO.");
		
		return pDetail.findFieldByName("ARCHIVO").getValue().toString();
	}

	/**
	 * Este metodo sirve para obtener el nombre de un comodin definido en la nemotecnica ARCHIVO
	 * Dicho comodin contiene el nombre del reporte que se defina dentro de la nemotecnica NAME
	 */
	private static String getComodinReporte(Detail pDetail) {
		String nombre = "";
		Field fNombreReporte = pDetail.findFieldByName(VNAME);
		if (fNombreReporte != null)
			nombre =  fNombreReporte.getValue().toString();

		return nombre;
	}

	/**
	 * Runs only the report step, without the batch check or the two command passes that process
	 * adds.
	 */
	public void executeReportExternal(Detail pDetail) throws Exception {
		executeReport(pDetail);
	}

	/**
	 * Returns the field's value when it is not blank. Otherwise it throws REP002 for TYPE, REP003
	 * for NAME, and REP003 naming the field for anything else.
	 */
	private String existField(Detail pDetail, String vName) {
		String result;
		Field fAux;
		
		fAux = pDetail.findFieldByName(vName);
		if (fAux != null && StringUtils.isNotBlank(fAux.getStringValue())) {
			result = fAux.getStringValue();
		}else{
			if (vName.compareTo(VTYPE) == 0) {
				throw new TorravioException("REP002", "TIPO DE REPORTE NO DETERMINADO");	
			}else if(vName.compareTo(VNAME) == 0){
				throw new TorravioException("REP003", "NOMBRE DEL REPORTE NO DETERMINADO");	
			}else{
				throw new TorravioException("REP003", "NO SE HA ENVIADO EL PARAMETRO {0}",vName);
			}
			
		}
		
		return result;
	}

	private Detail executeReport(Detail pDetail)throws Exception{
		

		InputStream bin;
		company = pDetail.getCompany();
		language = pDetail.getLanguage();
		boolean vReadDatabase = CONFIG.getBoolean("readDataBase");
		ByteArrayOutputStream reportFile = new ByteArrayOutputStream();

		// Upper-cased, so pdf and PDF select the same output type.
		final String type = existField(pDetail, VTYPE).toUpperCase();
		final String reportName = existField(pDetail, VNAME);
		
		ConcurrentHashMap<String, Object> parameters = getReportParameters(pDetail);

		// Any failure while loading the template is rethrown as REP017 carrying the report name.
		try {
			reportFile = getFile(vReadDatabase,reportName);
		} catch (Exception e) {
			throw new TorravioException("REP017", "REPORTE {0} NO ENCONTRADO", e, reportName);
		}

		bin = new ByteArrayInputStream(reportFile.toByteArray());
		
        CONFIG.getString("enviarEnXml");
        pDetail = createDetailReport(pDetail, bin, type, parameters);
        
		bin.close();

		return pDetail;
	}
	
	private String getReportNameOnDemand(Detail pDetail) {
		String result;
		result = pDetail.findFieldByName( VNAME ).getStringValue();
		return result;
	}
	
	/**
	 * Copies the template in 9999-byte chunks until read returns a count of zero or less, which is
	 * -1 at end of stream.
	 */
	private ByteArrayOutputStream getFile(boolean vReadDatabase, String reportName)
			throws Exception {
		int car;
		byte[] buffer;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Tjasperreports report;
		InputStream in;
		Configuration configFitReports;

		if (vReadDatabase) {
			report = getReportBean(reportName);
			in = report.getFormatoreporte().getBinaryStream();
			buffer = new byte[9999];
			do {
				car = in.read(buffer);
				if (car > 0) {
					output.write(buffer, 0, car);
				}

			} while (car > 0);

		} else {
			String path;
			configFitReports = PropertiesHandler.getConfig("fitreports");
			// File.getName keeps only the last path element, so a name of x/y/recibo reads
			// recibo.jasper from the configured directory. The configured path is joined without a
			// separator, so it must end with one.
			path = configFitReports.getString("report.receipt.path")
					+ new File(reportName).getName() + ".jasper";

			File file = new File(path);
			FileInputStream inFile = new FileInputStream(file);
			in = inFile;

			buffer = new byte[9999];

			do {
				car = in.read(buffer);
				if (car > 0) {
					output.write(buffer, 0, car);
				}

			} while (car > 0);
			inFile.close();

		}

		return output;

	}

	/**
	 * getObject returns the single matching row, and the cast assumes it is a Tjasperreports.
	 */
	private Tjasperreports getReportBean(String nombre) throws Exception {
		UtilHB uhb = new UtilHB();

		uhb.setSentence(HQL_REPORTE_POR_NOMBRE);
		uhb.setString("nombre", nombre);
		uhb.setInteger("cia", company);
		uhb.setString("idm", language);
		uhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (Tjasperreports) uhb.getObject();
	}

}
