// Stand-in for the Torravio platform's entity TdtransactBo: warehouse transaction line (TDTRANSACCIONBODEGA), the properties the module uses.
package com.torravio.hb.persistence.inventory.dtrBo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDTRANSACCIONBODEGA")
public class TdtransactBo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdtransactBoKey pk;
    private Timestamp fdesde;
    private BigDecimal cantidad;
    private BigDecimal costo;

    public TdtransactBo() {
    }

    public TdtransactBo(TdtransactBoKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TdtransactBoKey getPk() {
        return pk;
    }

    public void setPk(TdtransactBoKey pk) {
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

    public BigDecimal getCosto() {
        return costo;
    }

    public void setCosto(BigDecimal costo) {
        this.costo = costo;
    }
}
