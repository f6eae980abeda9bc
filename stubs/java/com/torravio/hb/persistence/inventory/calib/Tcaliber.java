// Stand-in for the Torravio platform's entity Tcaliber: item caliber (TCALIBRE), the properties the module uses.
package com.torravio.hb.persistence.inventory.calib;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCALIBRE")
public class Tcaliber implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcaliberKey pk;
    private String descripcion;

    public TcaliberKey getPk() {
        return pk;
    }

    public void setPk(TcaliberKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
