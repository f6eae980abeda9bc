// Stand-in for the Torravio platform's entity Trangebillingpoints: document series of a billing work point (TPUNTOSFACTURACIONSERIE), the properties the module uses.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPUNTOSFACTURACIONSERIE")
public class Trangebillingpoints implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrangebillingpointsKey pk;
    private String establecimiento;
    private Long numeroautorizacion;
    private Long serieactual;

    public TrangebillingpointsKey getPk() {
        return pk;
    }

    public void setPk(TrangebillingpointsKey pk) {
        this.pk = pk;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public Long getNumeroautorizacion() {
        return numeroautorizacion;
    }

    public void setNumeroautorizacion(Long numeroautorizacion) {
        this.numeroautorizacion = numeroautorizacion;
    }

    public Long getSerieactual() {
        return serieactual;
    }

    public void setSerieactual(Long serieactual) {
        this.serieactual = serieactual;
    }
}
