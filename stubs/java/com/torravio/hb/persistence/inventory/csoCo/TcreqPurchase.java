// Stand-in for the Torravio platform's entity TcreqPurchase: purchase request header (TCSOLICITUDCOMPRA), the properties the module uses.
package com.torravio.hb.persistence.inventory.csoCo;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCSOLICITUDCOMPRA")
public class TcreqPurchase implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcreqPurchaseKey pk;
    private String cestatusdocumento;

    public TcreqPurchaseKey getPk() {
        return pk;
    }

    public void setPk(TcreqPurchaseKey pk) {
        this.pk = pk;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
