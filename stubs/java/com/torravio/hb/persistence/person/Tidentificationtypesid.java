// Stand-in for the Torravio platform's entity Tidentificationtypesid: identification types with their SRI code (TTIPOSIDENTIFICACIONID), the properties the module uses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TTIPOSIDENTIFICACIONID")
public class Tidentificationtypesid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String ctipoidentificacion;
    private String codigoidentificacionsri;

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }

    public String getCodigoidentificacionsri() {
        return codigoidentificacionsri;
    }

    public void setCodigoidentificacionsri(String codigoidentificacionsri) {
        this.codigoidentificacionsri = codigoidentificacionsri;
    }
}
