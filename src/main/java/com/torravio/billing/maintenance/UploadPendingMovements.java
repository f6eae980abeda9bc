/*
 * Loads a bank's pending reconciliation movements from CSV files attached to the request into
 * Tconciliationcompany rows. executeNormal reads the company, branch, office, account number and
 * bank code into fields, then checks whether pending rows already exist and refuses to run if they
 * do. Otherwise prepareUpload walks the "upload" table, and for each record getBytes reads the
 * file content from the objeto field. uploadFile writes those bytes to a file checked by
 * resolveUploadFile, then reads it back and saves one row per data line. The secuencial counter is
 * shared across all files of one run.
 */
package com.torravio.billing.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.inventory.bank.Tconciliationcompany;
import com.torravio.hb.persistence.inventory.bank.TconciliationcompanyKey;
import com.torravio.inventory.maintenance.UploadFilesToServer;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Transacción para cargar los Movimientos Pendientes
 * 
 */
public class UploadPendingMovements extends MaintenanceCommand {
	
	/**
	 * Selects pending rows marked "PND" for one company, account and bank whose fhasta is the
	 * default expiry date; any match means the upload has already been done.
	 */
	private static String HQL_PARTIDASPENDIENTES = "from Tconciliationcompany t " +
			" where t.pk.cpersona_compania=:cpersona_compania " +
			" and t.pk.numerocuenta=:numerocuenta " +
			" and t.pk.ccodigobanco=:ccodigobanco " +
			" and t.tipotransaccion_homologado =:tipotransaccion_homologado " +
			" and t.pk.fhasta=:fhasta ";
	
	/**
	 * Set by prepareUpload for each record before getBytes reads it, so the two calls must stay in
	 * that order.
	 */
	private Object objeto;
	private String numeroCuenta;
	private String codigoBanco;
	private String nombre;
	private Integer cpersona_compania;
	private Integer csucursal;
	private Integer coficina;

	/**
	 * Last part of each saved row's key. It starts at 1 and grows by one per CSV line across every
	 * file in this instance, so rows from several files do not reuse a key.
	 */
	private long secuencial=1L;	
	


	public Detail executeNormal(Detail detail) throws Exception {

		this.cpersona_compania = detail.getCompany();
		csucursal = detail.getOriginBranch();
		coficina = detail.getOriginOffice();
		Field fldNumeroCuenta = detail.findFieldByName("NUMEROCUENTA");
		Field fldCodigoBanco = detail.findFieldByName("CODIGOBANCO");
		// If either field is missing or blank, nothing is checked or uploaded and the detail is
		// returned unchanged.
		if (fldNumeroCuenta != null && !StringUtils.isBlank(fldNumeroCuenta.getStringValue()) && fldCodigoBanco != null && !StringUtils.isBlank(fldCodigoBanco.getStringValue())) {
			this.numeroCuenta = fldNumeroCuenta.getStringValue().trim();
			this.codigoBanco = fldCodigoBanco.getStringValue().trim();
			// The duplicate check needs numeroCuenta and codigoBanco, so they must be set first.
			if(this.verifyUploadedMovements()){
				throw new TorravioException("FAC008", "PROCESO YA REALIZADO PARA ESTE NÚMERO DE CUENTA", new Object[] {});
			}
			else{
				String path = this.getParameter();
				prepareUpload(detail, path);	
				return detail;
			}			
		}
		return detail;
	}
	
	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	}
	
	
	private void prepareUpload(Detail pDetail, String path) throws Exception {
		Table tabla = pDetail.findTableByAlias("upload");
		if (tabla != null) {
			for (Record rec : tabla.getRecords()) {
				long init = System.currentTimeMillis();
				
				// Each record must carry TIPO, ARCHIVO and NOMBRE_REP fields; TIPO becomes the
				// extension and NOMBRE_REP the base name of the written file.
				String tipo = rec.findFieldByName("TIPO").getStringValue();
				this.objeto = rec.findFieldByName("ARCHIVO").getValue();
				String nombre = rec.findFieldByName("NOMBRE_REP").getStringValue();
				byte[] bytes = getBytes();
				
				try {
					uploadFile(bytes, path, tipo, nombre);
				} catch (TorravioException e) {
					UploadFilesToServer.LOGGER.debug("Carga no realizada");
					throw e;
				}

				UploadFilesToServer.LOGGER.debug("Archivo cargado"
						+ FormatDates.getInstance().getTimeCountFormat().format(new Date(System.currentTimeMillis() - init)));
				
			}
		}
	}	

	/**
	 * A byte array is returned as it is, and a String is treated as Base64 and decoded. Null or an
	 * empty array gives null, and so does any other type.
	 */
	private byte[] getBytes() {
		byte[] bytes = null;
		if (this.objeto == null)
			return null;
		if (this.objeto instanceof byte[]) {
			if (((byte[]) this.objeto).length < 1)
				return null;
			else
				bytes = (byte[]) this.objeto;
		} else if (this.objeto instanceof String) {
			String objString = (String) this.objeto;
			bytes = Base64.decodeBase64(objString);
		}
		return bytes;
	}
	
	private void uploadFile(byte[] bytes, String path, String tipo, String nombre) throws Exception, IOException {
		ByteArrayInputStream fileByteInputStream = null;
		File file;
		FileOutputStream fileOutputStream;
		fileByteInputStream = new ByteArrayInputStream(bytes);
		file = resolveUploadFile(path, nombre, tipo);
		fileOutputStream = new FileOutputStream(file);
		if (file != null && !file.isDirectory()) {
			byte fileContents[] = IOUtils.toByteArray(fileByteInputStream);
			fileOutputStream.write(fileContents);
			this.setNombre(file.getName());
			UploadFilesToServer.LOGGER.debug("Subiendo "+this.getNombre()+"...");
		}
		fileOutputStream.close();
		// The file just written is read back, so the saved rows come from the disk copy.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// The first line is read and dropped as a header.
			String line = br.readLine();	
			while ((line = br.readLine()) != null) {
			    // Lines are split on plain commas and need at least five fields (date, voucher
			    // number, homologated type, concept, amount), or indexing throws. A comma inside
			    // the concept shifts the later columns.
			    String[] record = line.split(",");

			    Date fmovimiento = BeanManager.convertObject(record[0], Date.class);
			    String numerocomprobante = record[1];
			    String tipohomologado = record[2]; 
			    String concepto = record[3]; 
			    String valor = record[4];
			    String tipotransaccion = "PENDIENTE";

			    TconciliationcompanyKey tconciliationcompanykey = new TconciliationcompanyKey(this.cpersona_compania, this.numeroCuenta, 
					fmovimiento, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.codigoBanco, this.secuencial++);
	      
			    Tconciliationcompany tconciliationcompany = new Tconciliationcompany(
					tconciliationcompanykey, tipohomologado, 
					tipotransaccion, "0", this.csucursal, this.coficina, numerocomprobante);
			    tconciliationcompany.setConcepto(concepto);
			    // "PND" here is the value verifyUploadedMovements looks for, so these rows block a
			    // second upload for the same account.
			    tconciliationcompany.setTipotransaccion_homologado("PND");
			    // A non-numeric amount throws NumberFormatException, which stops the loop after
			    // the earlier lines were saved.
			    tconciliationcompany.setValor(new BigDecimal(valor));		
			    Helper.saveOrUpdate(tconciliationcompany);
			    // Each row is flushed as soon as it is saved.
			    Helper.flushTransaction();
			}
		}
	}
	
	/**
	 * Joins path, name and type with no separator added, then requires the canonical file path to
	 * lie under the folder. With path "/data/up/", name "mov" and type "csv", the file is
	 * "/data/up/mov.csv" and passes. A name of "../x" resolves to "/data/x.csv" and throws
	 * IOException.
	 */
	private File resolveUploadFile(String path, String nombre, String tipo) throws IOException {
		String base = path == null ? "" : path;
		File file = new File(base.concat(nombre).concat(".").concat(tipo));
		File folder = new File(base.isEmpty() ? "." : base);
		// When path does not end in a separator, its last part is a file-name prefix ("/data/up"
		// gives "/data/upmov.csv"), so the folder checked is its parent, "/data".
		if (!base.isEmpty() && !base.endsWith("/") && !base.endsWith(File.separator)) {
			folder = folder.getAbsoluteFile().getParentFile();
		}
		String folderPath = folder.getCanonicalPath();
		// The separator is added so "/data/up" cannot match a sibling such as "/data/upload".
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(folderPath)) {
			throw new IOException("Nombre de archivo no válido: " + nombre + "." + tipo);
		}
		return file;
	}

	private boolean verifyUploadedMovements(){
		//##Queremos verificar que no existan registros con el mismo numero de cuenta para esta compañía
			UtilHB utilHB = new UtilHB(HQL_PARTIDASPENDIENTES);
			utilHB.setInteger("cpersona_compania",this.cpersona_compania);
			utilHB.setString("numerocuenta",this.numeroCuenta);  
			utilHB.setString("ccodigobanco",this.codigoBanco);
			utilHB.setString("tipotransaccion_homologado","PND");
			utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
			List<Tconciliationcompany> lstConciliationCompany = utilHB.getList(false);
			if(!lstConciliationCompany.isEmpty()){
				//##Queremos que genere un error
				return true;
			}
			else{
				return false;
			}
	}		

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
