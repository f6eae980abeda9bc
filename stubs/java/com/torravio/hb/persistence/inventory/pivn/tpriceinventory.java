// Stand-in for the Torravio platform's entity tpriceinventory: inventory item price (TPRECIOINVENTARIO), the properties the module uses.
package com.torravio.hb.persistence.inventory.pivn;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRECIOINVENTARIO")
public class tpriceinventory implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private tpriceinventoryKey pk;
    private BigDecimal valor;

    public tpriceinventoryKey getPk() {
        return pk;
    }

    public void setPk(tpriceinventoryKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
