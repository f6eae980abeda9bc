// Stand-in for the Torravio platform's entity Ttelephoneperson: telephones of a person (TPERSONATELEFONOS), the properties the module uses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONATELEFONOS")
public class Ttelephoneperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TtelephonepersonKey pk;
    private String numerotelefono;
    private String ctipoubicacion;

    public TtelephonepersonKey getPk() {
        return pk;
    }

    public void setPk(TtelephonepersonKey pk) {
        this.pk = pk;
    }

    public String getNumerotelefono() {
        return numerotelefono;
    }

    public void setNumerotelefono(String numerotelefono) {
        this.numerotelefono = numerotelefono;
    }

    public String getCtipoubicacion() {
        return ctipoubicacion;
    }

    public void setCtipoubicacion(String ctipoubicacion) {
        this.ctipoubicacion = ctipoubicacion;
    }
}
