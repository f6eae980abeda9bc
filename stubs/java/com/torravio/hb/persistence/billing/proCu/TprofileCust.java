// Stand-in for the Torravio platform's entity TprofileCust: customer profile (TPERFILCLIENTE), the properties the module uses.
package com.torravio.hb.persistence.billing.proCu;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERFILCLIENTE")
public class TprofileCust implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TprofileCustKey pk;
    private String descripcion;

    public TprofileCustKey getPk() {
        return pk;
    }

    public void setPk(TprofileCustKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
