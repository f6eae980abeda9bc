// Stand-in for the Torravio platform's entity Tnuance: item shade (TMATIZ), the properties the module uses.
package com.torravio.hb.persistence.inventory.nuan;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMATIZ")
public class Tnuance implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TnuanceKey pk;
    private String descripcion;

    public TnuanceKey getPk() {
        return pk;
    }

    public void setPk(TnuanceKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
