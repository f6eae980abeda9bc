// Stand-in for the Torravio platform's entity Tvendorquote: supplier of a quotation order (TDPEDIDOCOTIZACIONPROVEEDOR), the properties the module uses.
package com.torravio.hb.persistence.inventory.pVeQu;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDPEDIDOCOTIZACIONPROVEEDOR")
public class Tvendorquote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TvendorquoteKey pk;
    private Timestamp fdesde;

    public Tvendorquote() {
    }

    public Tvendorquote(TvendorquoteKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TvendorquoteKey getPk() {
        return pk;
    }

    public void setPk(TvendorquoteKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
