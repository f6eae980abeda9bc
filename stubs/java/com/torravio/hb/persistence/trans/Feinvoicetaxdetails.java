// Stand-in for the Torravio platform's entity Feinvoicetaxdetails: electronic invoice tax of a detail line (FEINVOICETAXDETAILS), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICETAXDETAILS")
public class Feinvoicetaxdetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeinvoicetaxdetailsKey pk;
    private String codigoporcentaje;
    private BigDecimal tarifa;
    private BigDecimal baseimponible;
    private BigDecimal valor;

    public FeinvoicetaxdetailsKey getPk() {
        return pk;
    }

    public void setPk(FeinvoicetaxdetailsKey pk) {
        this.pk = pk;
    }

    public String getCodigoporcentaje() {
        return codigoporcentaje;
    }

    public void setCodigoporcentaje(String codigoporcentaje) {
        this.codigoporcentaje = codigoporcentaje;
    }

    public BigDecimal getTarifa() {
        return tarifa;
    }

    public void setTarifa(BigDecimal tarifa) {
        this.tarifa = tarifa;
    }

    public BigDecimal getBaseimponible() {
        return baseimponible;
    }

    public void setBaseimponible(BigDecimal baseimponible) {
        this.baseimponible = baseimponible;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
