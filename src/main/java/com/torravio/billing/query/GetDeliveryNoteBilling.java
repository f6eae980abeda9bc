/*
 * Fills a delivery-note screen from stored delivery-note data when the request's UPDATEDOCUMENTO
 * field is "1", then may copy GENERANUMDOC into NUMERODOCUMENTO. execute reads the note number and
 * period and loads the note's header rows to get the warehouse and client account. It resolves the
 * client's person, profile, address, phone and email through the private HQL helpers and writes
 * them into the first record of TCNOTAENTREGA. It then rebuilds TDNOTAENTREGA with one record per
 * note detail line, adding item descriptions, price and IVA rate. Every query binds fhasta to
 * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so only rows with that expiry value are read.
 */
package com.torravio.billing.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.inventory.helper.ItemsHelper;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

public class GetDeliveryNoteBilling  extends QueryCommand {

    /**
     * Returns warehouse and client account for one note; a note number and period can match
     * several rows, and execute walks each of them.
     */
    private final String HQL_DELIVERYNOTEHEADER = "select a.cbodega,a.ccuenta_cliente from com.torravio.hb.persistence.billing.Tcdeliverynotesgeneral a where a.pk.numerodocumento=:vnumerodocumento and a.pk.cperiodo=:vcperiodo and a.pk.fhasta=:vfhasta";
    private final String HQL_DELIVERYNOTEDETAIL = "select a.pk.ccuenta,a.cantidad from com.torravio.hb.persistence.billing.Tddeliverynotesgeneral a where a.pk.numerodocumento=:vnumerodocumento and a.pk.cperiodo=:vperiodo and a.pk.fhasta=:vfhasta";
    /**
     * Inner joins person, client account, customer profile, address and telephone. It matches the
     * person's identificacion to the client account and keeps only address number '1', telephone
     * '1' and profiles of the requesting company. A client missing any of these yields no row, and
     * execute then writes nothing for that header.
     */
    private final String HQL_DATAPERSON = "select a.pk.cpersona,a.nombrelegal,c.pk.cperfilcliente,c.descripcion,d.direccion,e.numerotelefono,a.ctipoidentificacion from com.torravio.hb.persistence.person.Tperson a, com.torravio.hb.persistence.billing.accCli.TaccountClient b, com.torravio.hb.persistence.billing.proCu.TprofileCust c, "
            + "com.torravio.hb.persistence.person.Taddressperson d, com.torravio.hb.persistence.person.Ttelephoneperson e where b.pk.ccuenta=:vccuenta and a.identificacion=b.pk.ccuenta and b.cperfilcliente=c.pk.cperfilcliente and a.pk.cpersona=d.pk.cpersona and a.pk.cpersona=e.pk.cpersona and e.pk.stelefono='1' and c.pk.cpersona_compania=:vcpersona_compania and d.pk.numerodireccion='1' and a.pk.fhasta=:vfhasta and b.pk.fhasta=:vfhasta and "
            + "c.pk.fhasta=:vfhasta and d.pk.fhasta=:vfhasta and e.pk.fhasta=:vfhasta";
    /**
     * Lists a person's addresses of type 'CE'; execute keeps only the first one returned.
     */
    private final String HQL_EMAIL = "select d.direccion from com.torravio.hb.persistence.person.Taddressperson d where d.pk.cpersona=:vcpersona and d.ctipodireccion='CE' and d.pk.fhasta=:vfhasta";
    /**
     * Joins the inventory account, only when movimiento is '1', with its quality, nuance, caliber,
     * price and IVA rate. If any link is missing no row comes back, and the detail line gets empty
     * texts and zero price and rate.
     */
    private final String HQL_ITEM = "select a.descripcion,b.descripcion,c.descripcion,d.descripcion,e.valor,f.porcentajetarifaiva from com.torravio.hb.persistence.inventory.couIn.TcountInve a, com.torravio.hb.persistence.inventory.pivn.tpriceinventory e, com.torravio.hb.persistence.inventory.quali.Tquality b, com.torravio.hb.persistence.inventory.nuan.Tnuance c, com.torravio.hb.persistence.inventory.calib.Tcaliber d, com.torravio.hb.persistence.tax.rateIva.TrateIva f where a.pk.ccuenta=:vccuenta and a.ccalidad=b.pk.ccalidad and b.pk.fhasta=:vfhasta and a.cmatiz=c.pk.cmatiz and c.pk.fhasta=:vfhasta and a.ccalibre=d.pk.ccalibre and d.pk.fhasta=:vfhasta and a.movimiento='1' and a.pk.fhasta=:vfhasta and "
                                                           + "e.pk.ccuenta=a.pk.ccuenta and e.pk.fhasta=:vfhasta and f.pk.ctarifaiva=a.ctarifaiva and f.pk.fhasta=:vfhasta";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        String DOC=pDetail.findFieldByName("UPDATEDOCUMENTO").getStringValue();
        // Only a value of exactly "1" loads the note; any other value skips straight to the
        // document-number step.
        if("1".equals(DOC)){
            Table tcnotaentrega=pDetail.findTableByAlias("TCNOTAENTREGA");
            
            String NotaEntrega=pDetail.findFieldByName("NUMERODOCUMENTONOTAENTREGA").getStringValue();
            String PeriodoNotaEntrega=pDetail.findFieldByName("PERIODONOTAENTREGA").getStringValue();
            
            List<Object[]> encabezados=obtainDeliveryNoteHeader(NotaEntrega,PeriodoNotaEntrega);
            
            // These are declared outside the header loop, so with several header rows a value from
            // an earlier row stays until a later row overwrites it. Record 0 ends up holding the
            // last header that found person data.
            Integer cpersona=0;
            String nombrelegal="";
            String cperfil="";
            String cperfildesc="";
            String direccion="";
            String numerotelefono="";
            String email="";
            String tipoidentificacion="";
            
            for(Object[] encabezado:encabezados){
                String bodega=(String)encabezado[0];
                String ccuenta=(String)encabezado[1];
                String bodegaDesc=ItemsHelper.getInstance().obtainDescriptionCellar(bodega,pDetail.getCompany());
                List<Object[]> obtainDataPerson=this.obtainDataPerson(ccuenta,pDetail);
                // Headers whose client has no person data are skipped entirely, so their warehouse
                // fields are not written either.
                if(obtainDataPerson.size()>0){
                    // Only the first person row is used; the break stops the loop after it.
                    for(Object[] dataperson:obtainDataPerson){
                        cpersona=(Integer)dataperson[0];
                        nombrelegal=(String)dataperson[1];
                        cperfil=(String)dataperson[2];
                        cperfildesc=(String)dataperson[3];
                        direccion=(String)dataperson[4];
                        numerotelefono=(String)dataperson[5];
                        tipoidentificacion=(String)dataperson[6];
                        break;
                    }

                    List<String> obtainDataPersonEmail=this.obtainDataPersonEmail(cpersona);
                    if(!obtainDataPersonEmail.isEmpty()){
                        for(String detalle:obtainDataPersonEmail){
                            email=detalle;
                            break;
                        }
                    }
                    // Writes into record 0 of the header table, which must already exist, instead
                    // of adding a record; the Create lookups add any field that is missing.
                    Record registro=tcnotaentrega.findRecordByNumber(0);
                    registro.findFieldByNameCreate("IDENTIFICACIONNE").setValue(ccuenta);
                    registro.findFieldByNameCreate("NOMBRELEGALNE").setValue(nombrelegal);
                    registro.findFieldByNameCreate("CPERFILCLIENTENE").setValue(cperfil);
                    registro.findFieldByNameCreate("CPERFILCLIENTEDESCNE").setValue(cperfildesc);
                    registro.findFieldByNameCreate("CBODEGANE").setValue(bodega);
                    registro.findFieldByNameCreate("CBODEGADESCNE").setValue(bodegaDesc);
                    registro.findFieldByNameCreate("DIRECCIONNE").setValue(direccion);
                    registro.findFieldByNameCreate("TELEFONONE").setValue(numerotelefono);
                    registro.findFieldByNameCreate("EMAILNE").setValue(email);
                    // For example, note number 125 gives "NOTA DE ENTREGA N° 125".
                    registro.findFieldByNameCreate("OBSERVACIONESNE").setValue("NOTA DE ENTREGA N° "+NotaEntrega);
                    registro.findFieldByNameCreate("CPERSONANE").setValue(cpersona);
                    registro.findFieldByNameCreate("CTIPOIDENTIFICACIONNE").setValue(tipoidentificacion);
                }
            }
            
            // Each detail row carries an item account and its quantity for the same note number
            // and period.
            List<Object[]> obtainDeliveryNoteDetail=obtainDeliveryNoteDetail(NotaEntrega,PeriodoNotaEntrega);
            
            Table tdnotaentrega=pDetail.findTableByName("TDNOTAENTREGA");
            // Clearing first makes each call rebuild the table instead of appending to records
            // left from an earlier request.
            tdnotaentrega.clearRecords();
            Record detallesp = null;
            String cuentaitem = "";
            int record=0;
            BigDecimal Cantidad=BigDecimal.ZERO;
            String descripcionitem = "";
            String calidad = "";
            String matiz = "";
            String calibre = "";
            BigDecimal tarifaiva= BigDecimal.ZERO;
            BigDecimal precio= BigDecimal.ZERO;
            for (int i =0; i < obtainDeliveryNoteDetail.size();i++) {
                // Records are numbered 0, 1, 2 and so on, in the order the detail query returns
                // rows.
                detallesp  = new Record(record);
                Object[] cuentaitems = obtainDeliveryNoteDetail.get(i);
                cuentaitem = (String) cuentaitems[0];
                Cantidad = (BigDecimal) cuentaitems[1];

                List<Object[]> itemDescription = getItemDescription(cuentaitem);
                // There is no break here: if the item query returns several rows, the values of
                // the last row win.
                for (Object[] detalleItem : itemDescription) {
                    descripcionitem = (String) detalleItem[0];
                    calidad =(String) detalleItem[1];
                    matiz =(String) detalleItem[2];
                    calibre = (String) detalleItem[3];
                    precio=(BigDecimal)detalleItem[4];
                    tarifaiva =(BigDecimal) detalleItem[5];
                }

                detallesp.findFieldByNameCreate("CUENTAITEMNE").setValue(cuentaitem);
                detallesp.findFieldByNameCreate("DESCRIPCIONITEMNE").setValue(descripcionitem);
                detallesp.findFieldByNameCreate("CALIDADNE").setValue(calidad);
                detallesp.findFieldByNameCreate("MATIZNE").setValue(matiz);
                detallesp.findFieldByNameCreate("CALIBRENE").setValue(calibre);
                detallesp.findFieldByNameCreate("CANTIDADITEMNE").setValue(Cantidad);
                detallesp.findFieldByNameCreate("PRECIOITEMNE").setValue(precio);
                detallesp.findFieldByNameCreate("TARIFAIVAITEMNE").setValue(tarifaiva);
                // Resetting after each line stops an item whose query finds nothing from
                // inheriting the previous line's description, price or rate; it gets "" and zero
                // instead.
                cuentaitem = "";
                Cantidad=BigDecimal.ZERO;
                precio=BigDecimal.ZERO;
                tarifaiva=BigDecimal.ZERO;
                descripcionitem = "";
                calidad = "";
                matiz = "";
                calibre = "";
                tdnotaentrega.addRecord(detallesp);
                record ++;
            }
        }
        // Runs whether or not the note was loaded. Any GENERANUMDOC value other than "01" replaces
        // NUMERODOCUMENTO, so "02" becomes the document number, while "01" leaves it as it was.
        if(!"01".equals(pDetail.findFieldByName("GENERANUMDOC").getStringValue()))
        pDetail.findFieldByName("NUMERODOCUMENTO").setValue(pDetail.findFieldByName("GENERANUMDOC").getStringValue());
        
        return pDetail;
    }

    private List<Object[]> obtainDeliveryNoteHeader(String Numerodocumento, String periodo) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(this.HQL_DELIVERYNOTEHEADER);
        utilhb.setString("vnumerodocumento", Numerodocumento);
        utilhb.setString("vcperiodo", periodo);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilhb.getList(false);
    }
    
    private List<Object[]> obtainDeliveryNoteDetail(String Numerodocumento, String periodo) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(this.HQL_DELIVERYNOTEDETAIL);
        utilhb.setString("vnumerodocumento", Numerodocumento);
        utilhb.setString("vperiodo", periodo);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilhb.getList(false);
    }
    
    /**
     * The company binding limits matches to customer profiles owned by the requesting company.
     */
    private List<Object[]> obtainDataPerson(String ccuenta,Detail pDetail) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(this.HQL_DATAPERSON);
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setInteger("vcpersona_compania", pDetail.getCompany());
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilhb.getList(false);
    }
    
    private List<Object[]> getItemDescription(String ccuenta) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(this.HQL_ITEM);
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilhb.getList(false);
    }
    
    /**
     * Receives the person code taken from the data-person query; execute calls this only after
     * that query returned a row.
     */
    private List<String> obtainDataPersonEmail(Integer cpersona) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(this.HQL_EMAIL);
        utilhb.setInteger("vcpersona", cpersona);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        return utilhb.getList(false);
    }

    /**
     * Returns the Detail unchanged; this query has no reverse step.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
