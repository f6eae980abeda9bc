// Stand-in for the Torravio platform's entity Tcriterionvariables: value of a distribution criterion per branch and office (TVARIABLESCRITERIO), the properties the module uses.
package com.torravio.hb.persistence.accounting;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TVARIABLESCRITERIO")
public class Tcriterionvariables implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcriterionvariablesKey pk;
    private BigDecimal valor;

    public TcriterionvariablesKey getPk() {
        return pk;
    }

    public void setPk(TcriterionvariablesKey pk) {
        this.pk = pk;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
