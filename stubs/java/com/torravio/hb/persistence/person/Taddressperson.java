// Stand-in for the Torravio platform's entity Taddressperson: addresses and e-mails of a person (TPERSONADIRECCIONES), the properties the module uses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONADIRECCIONES")
public class Taddressperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TaddresspersonKey pk;
    private String direccion;
    private String ctipodireccion;
    private String direccionprincipal;

    public TaddresspersonKey getPk() {
        return pk;
    }

    public void setPk(TaddresspersonKey pk) {
        this.pk = pk;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCtipodireccion() {
        return ctipodireccion;
    }

    public void setCtipodireccion(String ctipodireccion) {
        this.ctipodireccion = ctipodireccion;
    }

    public String getDireccionprincipal() {
        return direccionprincipal;
    }

    public void setDireccionprincipal(String direccionprincipal) {
        this.direccionprincipal = direccionprincipal;
    }
}
