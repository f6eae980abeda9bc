// Stand-in for the Torravio platform's entity Tquality: item quality (TCALIDAD), the properties the module uses.
package com.torravio.hb.persistence.inventory.quali;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCALIDAD")
public class Tquality implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TqualityKey pk;
    private String descripcion;

    public TqualityKey getPk() {
        return pk;
    }

    public void setPk(TqualityKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
