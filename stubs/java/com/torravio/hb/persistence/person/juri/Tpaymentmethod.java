// Stand-in for the Torravio platform's entity Tpaymentmethod: payment methods (TFORMASPAGO), the properties the module uses.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFORMASPAGO")
public class Tpaymentmethod implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpaymentmethodKey pk;
    private String descripcion;

    public TpaymentmethodKey getPk() {
        return pk;
    }

    public void setPk(TpaymentmethodKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
