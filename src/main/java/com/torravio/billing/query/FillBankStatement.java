package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.inventory.bank.Tapprovalbank;
import com.torravio.hb.persistence.inventory.bank.TapprovalbankKey;
import com.torravio.processor.query.QueryCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Loads a comma-separated bank statement file and pages its rows into TEXTRACTOBANCARIO. Each row
 * is matched against Tapprovalbank for its homologated transaction type.
 */
public class FillBankStatement extends QueryCommand {
    
    
    /**
     * First cell of the first data row, captured while getDataFromMatriz runs.
     */
    private String codlis;
    
    @SuppressWarnings("rawtypes")
	@Override
	public Detail execute(Detail pDetail)throws Exception {
        String[][] listCatalog;
        // para la carga del archivo
        Integer compania = BeanManager.convertObject(pDetail.findFieldByName("COMPANIA").getValue(), Integer.class);
        String archivo = BeanManager.convertObject(pDetail.findFieldByName("NOMBRE_AR").getValue(), String.class);

		// Nothing is loaded when the file name is blank or the company is missing.
		if (!StringUtils.isBlank(archivo) && compania != null) {
			
		String path = getParameter();
	    // The file name is appended directly to this path, so the path needs a trailing separator.
	    path = StringUtils.isBlank(path) ? "/TorraVio/listas/" : path;

	    listCatalog = obtainDataCatalog(path, archivo,compania);
	    // null means the file was not found or resolved outside the base directory.
	    if (listCatalog == null)
	    throw new TorravioException("TORRAVIO", "NO SE ENCUENTRA EL ARCHIVO {0}", archivo);
	    
	    Vector list;
        list = getDataFromMatriz(listCatalog);
        Integer count =  list.size();
        
        // With no rows, the table keeps its existing records and hasMorePages value.
        if (count != 0)
        {
        	setData(list, pDetail);
        }
        
        return pDetail;
		}
		else{
		return pDetail;
		}
	}
    
    /**
     * Copies rows in order and stops at the first row whose first cell is null. Unused rows of the
     * preallocated matrix are null, so copying ends after the last data row. The inner loop adds
     * each row once, when j is 4.
     */
    public Vector<String[]> getDataFromMatriz(String[][] listCatalog){

    boolean saltar = false;
    Vector<String[]> list = new Vector<String[]>();
    Integer i = 0;
    for (String[] catalogRow : listCatalog) {
      for (Integer j = 0; j<5; j++){
        if (i == 0 && j == 0)
        codlis = catalogRow[0];
        if (catalogRow[0] == null)
        saltar=true;
        if (j == 4 && !saltar)
        list.add(catalogRow);
      }
      if (saltar)
      break;
      i++;
    }

    return list;
    }
  
    @SuppressWarnings("rawtypes")
	private void setData(Vector<String[]> listCatalog, Detail pDetail) throws Exception {
		
    String cperiodo = BeanManager.convertObject(pDetail.findFieldByName("CPERIODO").getValue(), String.class);
    Table tccatalogooriginal = pDetail.findTableByName("TEXTRACTOBANCARIO");
    Integer pagina = tccatalogooriginal.getPageNumber();
    Integer registros = tccatalogooriginal.getRequestedRecords();
    // count is the 1-based position in the list. Example: page 3 with 20 records gives inicio 41
    // and fin 60, and hasMorePages is "1" only when there are more than 60 rows.
    Integer inicio = (pagina - 1) * registros + 1;
    Integer fin = inicio + registros - 1;
    Integer count = 1;
    String hasMorePages = listCatalog.size() > fin ? "1" : "0";
    tccatalogooriginal.setHasMorePages(hasMorePages);
    tccatalogooriginal.clearRecords();
    
    Integer record = 0;
    for (String[] catalogRow : listCatalog) {
      if ((count >= inicio) && (count <= fin)) {
        // The file's column order differs from the record order. Columns 3, 5, 4 and 6 supply the
        // transaction type, voucher, concept and value.
        tccatalogooriginal.addRecord(insertRegisterInCatalog(tccatalogooriginal,
                                                             catalogRow[0], catalogRow[1],
                                                             catalogRow[2], pDetail.getOriginBranch().toString(), pDetail.getOriginOffice().toString(),
                                                             catalogRow[3],catalogRow[5],
                                                             catalogRow[4],catalogRow[6],
                                                             pDetail, record, cperiodo));
        record++;
      }
       count++;
    }
  }
    
    
  public Record insertRegisterInCatalog(Table tcatalogo,
                                        String ccodigobanco, String ccuenta,
                                        String fmovimiento, String csucursal,
                                        String coficina, String debitocredito,
                                        String ccomprobante, String concepto,
                                        String total, Detail pDetail, int record, String periodo) throws Exception {

    Integer company = pDetail.getCompany();
    String tipohomologado = "";
    
    TapprovalbankKey tapprovalbankKey = new TapprovalbankKey(company, ccodigobanco, ccuenta, debitocredito, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    Tapprovalbank homologacion = (Tapprovalbank) Helper.getBean(Tapprovalbank.class,tapprovalbankKey);
    
    // With no approval match, TIPOTRANSACCION_HOMOLOGADO is an empty string.
    if(homologacion != null)
    tipohomologado = homologacion.getTipotransaccion_homologado();

    // fill data in record
    Record catalogo = new Record(record);
    catalogo.addField(new Field("CCODIGOBANCO", ccodigobanco));
    catalogo.addField(new Field("NUMEROCUENTA", ccuenta));
    catalogo.addField(new Field("FMOVIMIENTO", fmovimiento));
    catalogo.addField(new Field("CSUCURSAL", csucursal));
    catalogo.addField(new Field("COFICINA", coficina));
    catalogo.addField(new Field("TIPOTRANSACCION", debitocredito));
    catalogo.addField(new Field("TIPOTRANSACCION_HOMOLOGADO", tipohomologado));
    catalogo.addField(new Field("NUMEROCOMPROBANTE", ccomprobante));
    catalogo.addField(new Field("CONCEPTO", concepto));
    catalogo.addField(new Field("VALOR", total));
    
    return catalogo;
  }
  
  public String[][] obtainDataCatalog(String path, String file,Integer compania) {
    String[][] matriz;
    String data;
    Scanner dataScanner;
    Integer tamanio, columnas, dat, index;

    
    try {
      
      String paths = path+file+".csv";
      // Names that resolve outside the base directory, such as ones containing "..", are reported
      // as not found and give null.
      if (!isInsideBase(path, new File(paths))) {
        throw new FileNotFoundException(paths);
      }
      Scanner scanner = new Scanner(new File(paths));
      // Holds at most 1000 data rows of 7 columns. Extra rows and columns are dropped without
      // notice.
      tamanio = 1000;
      columnas = 7;
      matriz = new String[tamanio][columnas];
      data = null;
      dataScanner = null;
      index = 0;
      dat = 0;
      
      // The first line is treated as a header. An empty file makes nextLine throw
      // NoSuchElementException, which is not caught here.
      scanner.nextLine(); // cabecera del documento
      while (scanner.hasNextLine()) {
        String next = scanner.nextLine();
        dataScanner = new Scanner(next);       
        // Splits on every comma, with no quoting.
        dataScanner.useDelimiter(",");

        while (dataScanner.hasNext()) {
        
          data = dataScanner.next();
          
          // Empty cells are stored as "0". Cells missing at the end of a line stay null.
          if (dat < tamanio && index < columnas)
              if(!"".equals(data))
              matriz[dat][index] = data;
              else 
              matriz[dat][index] = "0";
          index++;
        }

        index = 0;
        dat++;
      }

      scanner.close();
      
    } catch (FileNotFoundException ex) {
      Logger.getLogger(FillBankStatement.class.getName()).log(Level.SEVERE, null,
                                                              ex);
      return null;
    } catch (IOException ex) {
      Logger.getLogger(FillBankStatement.class.getName()).log(Level.SEVERE, null,
                                                              ex);
      return null;
    }
    return matriz;
    }

  private static boolean isInsideBase(String path, File target) throws IOException {
    File base = new File(path);
    // A path ending in a separator, or an empty path, is the base itself. Otherwise its parent is
    // the base, so "/a/b" gives "/a".
    if (!(path.isEmpty() || path.endsWith("/") || path.endsWith(File.separator))) {
      base = base.getAbsoluteFile().getParentFile();
    }
    // Canonical paths resolve ".." and links first. Path.startsWith then compares whole name
    // elements, not characters.
    return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
  }

}
