// Stand-in for the Torravio platform's entity TtypesItem: item type (TTIPOSITEM), the properties the module uses.
package com.torravio.hb.persistence.inventory.typeI;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSITEM")
public class TtypesItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtypesItemKey pk;
    private String tipo;

    public TtypesItemKey getPk() {
        return pk;
    }

    public void setPk(TtypesItemKey pk) {
        this.pk = pk;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
