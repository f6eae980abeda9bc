// Stand-in for the Torravio platform's entity Tcopeningbox: cash box opening (TCAPERTURACAJA), the properties the module uses.
package com.torravio.hb.persistence.billing.charges;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCAPERTURACAJA")
public class Tcopeningbox implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcopeningboxKey pk;
    private String numerodocumento_cierre;
    private String cperiodo_cierre;
    private String cestatusdocumento;

    public TcopeningboxKey getPk() {
        return pk;
    }

    public void setPk(TcopeningboxKey pk) {
        this.pk = pk;
    }

    public String getNumerodocumento_cierre() {
        return numerodocumento_cierre;
    }

    public void setNumerodocumento_cierre(String numerodocumento_cierre) {
        this.numerodocumento_cierre = numerodocumento_cierre;
    }

    public String getCperiodo_cierre() {
        return cperiodo_cierre;
    }

    public void setCperiodo_cierre(String cperiodo_cierre) {
        this.cperiodo_cierre = cperiodo_cierre;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
