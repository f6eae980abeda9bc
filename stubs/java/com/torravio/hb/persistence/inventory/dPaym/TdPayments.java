// Stand-in for the Torravio platform's entity TdPayments: supplier payment detail (TDPAGOS), the properties the module uses.
package com.torravio.hb.persistence.inventory.dPaym;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDPAGOS")
public class TdPayments implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdPaymentsKey pk;
    private Timestamp fdesde;
    private BigDecimal valor;

    public TdPayments() {
    }

    public TdPayments(TdPaymentsKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TdPaymentsKey getPk() {
        return pk;
    }

    public void setPk(TdPaymentsKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
