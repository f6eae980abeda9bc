// Stand-in for the Torravio platform's entity Tbranchoffice: branch office (TOFICINAS), the properties the module uses.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TOFICINAS")
public class Tbranchoffice implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TbranchofficeKey pk;
    private String establecimiento;
    private String ptoemifactautm;
    private Integer numerodireccion;

    public TbranchofficeKey getPk() {
        return pk;
    }

    public void setPk(TbranchofficeKey pk) {
        this.pk = pk;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        this.establecimiento = establecimiento;
    }

    public String getPtoemifactautm() {
        return ptoemifactautm;
    }

    public void setPtoemifactautm(String ptoemifactautm) {
        this.ptoemifactautm = ptoemifactautm;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }
}
