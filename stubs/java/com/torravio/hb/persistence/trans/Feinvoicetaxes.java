// Stand-in for the Torravio platform's entity Feinvoicetaxes: electronic invoice tax total (FEINVOICETAXES), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICETAXES")
public class Feinvoicetaxes implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeinvoicetaxesKey pk;
    private String codigoporcentaje;
    private BigDecimal baseimponible;
    private BigDecimal tarifa;
    private BigDecimal valor;

    public FeinvoicetaxesKey getPk() {
        return pk;
    }

    public void setPk(FeinvoicetaxesKey pk) {
        this.pk = pk;
    }

    public String getCodigoporcentaje() {
        return codigoporcentaje;
    }

    public void setCodigoporcentaje(String codigoporcentaje) {
        this.codigoporcentaje = codigoporcentaje;
    }

    public BigDecimal getBaseimponible() {
        return baseimponible;
    }

    public void setBaseimponible(BigDecimal baseimponible) {
        this.baseimponible = baseimponible;
    }

    public BigDecimal getTarifa() {
        return tarifa;
    }

    public void setTarifa(BigDecimal tarifa) {
        this.tarifa = tarifa;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
