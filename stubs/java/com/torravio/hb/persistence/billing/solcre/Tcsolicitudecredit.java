// Stand-in for the Torravio platform's entity Tcsolicitudecredit: credit application header (TCSOLICITUDCREDITO), the properties the module uses.
package com.torravio.hb.persistence.billing.solcre;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCSOLICITUDCREDITO")
public class Tcsolicitudecredit implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcsolicitudecreditKey pk;
    private String cestatusdocumento;

    public TcsolicitudecreditKey getPk() {
        return pk;
    }

    public void setPk(TcsolicitudecreditKey pk) {
        this.pk = pk;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
