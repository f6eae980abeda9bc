// Stand-in for the Torravio platform's entity Tddeliverynotesbilling: line of a delivery note of an invoice (TDNOTASENTREGA), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDNOTASENTREGA")
public class Tddeliverynotesbilling implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TddeliverynotesbillingKey pk;
    private Timestamp fdesde;
    private BigDecimal cantidad;

    public Tddeliverynotesbilling() {
    }

    public Tddeliverynotesbilling(TddeliverynotesbillingKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TddeliverynotesbillingKey getPk() {
        return pk;
    }

    public void setPk(TddeliverynotesbillingKey pk) {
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
