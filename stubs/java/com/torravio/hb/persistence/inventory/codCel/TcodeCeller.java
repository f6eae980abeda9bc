// Stand-in for the Torravio platform's entity TcodeCeller: warehouse (TBODEGAS) and the branch and office it belongs to, the properties the module uses.
package com.torravio.hb.persistence.inventory.codCel;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TBODEGAS")
public class TcodeCeller implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcodeCellerKey pk;
    private Integer csucursal;
    private Integer coficina;
    private String descripcion;

    public TcodeCellerKey getPk() {
        return pk;
    }

    public void setPk(TcodeCellerKey pk) {
        this.pk = pk;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
