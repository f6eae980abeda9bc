// Stand-in for the Torravio platform's entity Tsystemparametercompany: system parameter per company (TPARAMETROSSISTEMACOMPANIA), the properties the module uses.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPARAMETROSSISTEMACOMPANIA")
public class Tsystemparametercompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    private String valortexto;
    private BigDecimal valornumerico;

    public TsystemparametercompanyKey getPk() {
        return pk;
    }

    public void setPk(TsystemparametercompanyKey pk) {
        this.pk = pk;
    }

    public String getValortexto() {
        return valortexto;
    }

    public void setValortexto(String valortexto) {
        this.valortexto = valortexto;
    }

    public BigDecimal getValornumerico() {
        return valornumerico;
    }

    public void setValornumerico(BigDecimal valornumerico) {
        this.valornumerico = valornumerico;
    }
}
