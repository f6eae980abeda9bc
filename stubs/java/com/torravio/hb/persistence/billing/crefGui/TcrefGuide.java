// Stand-in for the Torravio platform's entity TcrefGuide: remission guide header (TCGUIAREMISION), the properties the module uses.
package com.torravio.hb.persistence.billing.crefGui;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCGUIAREMISION")
public class TcrefGuide implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcrefGuideKey pk;
    private String numerodocumento_factura;
    private String cperiodo_factura;
    private String cestatusdocumento;

    public TcrefGuideKey getPk() {
        return pk;
    }

    public void setPk(TcrefGuideKey pk) {
        this.pk = pk;
    }

    public String getNumerodocumento_factura() {
        return numerodocumento_factura;
    }

    public void setNumerodocumento_factura(String numerodocumento_factura) {
        this.numerodocumento_factura = numerodocumento_factura;
    }

    public String getCperiodo_factura() {
        return cperiodo_factura;
    }

    public void setCperiodo_factura(String cperiodo_factura) {
        this.cperiodo_factura = cperiodo_factura;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
