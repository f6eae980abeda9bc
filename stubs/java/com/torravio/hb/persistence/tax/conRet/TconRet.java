// Stand-in for the Torravio platform's entity TconRet: income-tax withholding concepts (TCONCEPTORETENCIONFUENTE), the properties the module uses.
package com.torravio.hb.persistence.tax.conRet;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCEPTORETENCIONFUENTE")
public class TconRet implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconRetKey pk;
    private String descripcion;
    private BigDecimal porcentajeretencionfuente;

    public TconRetKey getPk() {
        return pk;
    }

    public void setPk(TconRetKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public BigDecimal getPorcentajeretencionfuente() {
        return porcentajeretencionfuente;
    }

    public void setPorcentajeretencionfuente(BigDecimal porcentajeretencionfuente) {
        this.porcentajeretencionfuente = porcentajeretencionfuente;
    }
}
