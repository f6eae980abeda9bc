// Stand-in for the Torravio platform's entity TdCharge: collection line paid on an invoice instalment (TDCOBROS), the properties the module uses.
package com.torravio.hb.persistence.billing.dChar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDCOBROS")
public class TdCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdChargeKey pk;
    private Timestamp fdesde;
    private BigDecimal valor;
    private BigDecimal valorivacobrado;
    private BigDecimal valorpercepcioncobrado;

    public TdCharge() {
    }

    public TdCharge(TdChargeKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TdChargeKey getPk() {
        return pk;
    }

    public void setPk(TdChargeKey pk) {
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

    public BigDecimal getValorivacobrado() {
        return valorivacobrado;
    }

    public void setValorivacobrado(BigDecimal valorivacobrado) {
        this.valorivacobrado = valorivacobrado;
    }

    public BigDecimal getValorpercepcioncobrado() {
        return valorpercepcioncobrado;
    }

    public void setValorpercepcioncobrado(BigDecimal valorpercepcioncobrado) {
        this.valorpercepcioncobrado = valorpercepcioncobrado;
    }
}
