// Stand-in for the Torravio platform's entity TsaldInve: warehouse stock of an item (TSALDOSINVENTARIO), the properties the module uses.
package com.torravio.hb.persistence.inventory.salIn;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSALDOSINVENTARIO")
public class TsaldInve implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsaldInveKey pk;
    private BigDecimal cantidadactual;

    public TsaldInveKey getPk() {
        return pk;
    }

    public void setPk(TsaldInveKey pk) {
        this.pk = pk;
    }

    public BigDecimal getCantidadactual() {
        return cantidadactual;
    }

    public void setCantidadactual(BigDecimal cantidadactual) {
        this.cantidadactual = cantidadactual;
    }
}
