// Stand-in for the Torravio platform's entity TelectronicBill: electronic document sent to the SRI (TCDOCUMENTOELECTRONICO), the properties the module uses.
package com.torravio.hb.persistence.billing.cBill;

import java.io.Serializable;
import java.sql.Clob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCDOCUMENTOELECTRONICO")
public class TelectronicBill implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TelectronicBillKey pk;
    private String cestatusdocumento;
    private Clob xmlrespuesta;
    private String numautorizacion;

    public TelectronicBillKey getPk() {
        return pk;
    }

    public void setPk(TelectronicBillKey pk) {
        this.pk = pk;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public Clob getXmlrespuesta() {
        return xmlrespuesta;
    }

    public void setXmlrespuesta(Clob xmlrespuesta) {
        this.xmlrespuesta = xmlrespuesta;
    }

    public String getNumautorizacion() {
        return numautorizacion;
    }

    public void setNumautorizacion(String numautorizacion) {
        this.numautorizacion = numautorizacion;
    }
}
