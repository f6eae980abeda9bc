// Stand-in for the Torravio platform's entity Tddeliverynotesgeneral: line of a delivery note of an order (TDNOTAENTREGAGENERAL), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDNOTAENTREGAGENERAL")
public class Tddeliverynotesgeneral implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TddeliverynotesgeneralKey pk;
    private Timestamp fdesde;
    private BigDecimal cantidad;

    public Tddeliverynotesgeneral() {
    }

    public Tddeliverynotesgeneral(TddeliverynotesgeneralKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TddeliverynotesgeneralKey getPk() {
        return pk;
    }

    public void setPk(TddeliverynotesgeneralKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }
}
