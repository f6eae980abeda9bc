// Stand-in for the Torravio platform's entity TdorderQuote: quotation order line (TDPEDIDOCOTIZACION), the properties the module uses.
package com.torravio.hb.persistence.inventory.dorQu;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDPEDIDOCOTIZACION")
public class TdorderQuote implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdorderQuoteKey pk;
    private Timestamp fdesde;
    private BigDecimal cantidad;

    public TdorderQuote() {
    }

    public TdorderQuote(TdorderQuoteKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TdorderQuoteKey getPk() {
        return pk;
    }

    public void setPk(TdorderQuoteKey pk) {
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
