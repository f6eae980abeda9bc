// Stand-in for the Torravio platform's entity Tcategoryratesolicitude: rate of a balance category of a credit request (TSOLICITUDCATEGORIASTASAS), the properties the module uses.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUDCATEGORIASTASAS")
public class Tcategoryratesolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcategoryratesolicitudeKey pk;
    private BigDecimal tasa;

    public Tcategoryratesolicitude() {
    }

    public Tcategoryratesolicitude(TcategoryratesolicitudeKey pk, BigDecimal tasa) {
        this.pk = pk;
        this.tasa = tasa;
    }

    public TcategoryratesolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TcategoryratesolicitudeKey pk) {
        this.pk = pk;
    }

    public BigDecimal getTasa() {
        return tasa;
    }

    public void setTasa(BigDecimal tasa) {
        this.tasa = tasa;
    }
}
