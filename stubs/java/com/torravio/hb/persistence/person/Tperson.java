// Stand-in for the Torravio platform's entity Tperson: person master (TPERSONA), the properties the module uses.
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPERSONA")
public class Tperson implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TpersonKey pk;
    private String identificacion;
    private String nombrelegal;
    private String nombrepreferido;
    private String ctipoidentificacion;

    public TpersonKey getPk() {
        return pk;
    }

    public void setPk(TpersonKey pk) {
        this.pk = pk;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        this.identificacion = identificacion;
    }

    public String getNombrelegal() {
        return nombrelegal;
    }

    public void setNombrelegal(String nombrelegal) {
        this.nombrelegal = nombrelegal;
    }

    public String getNombrepreferido() {
        return nombrepreferido;
    }

    public void setNombrepreferido(String nombrepreferido) {
        this.nombrepreferido = nombrepreferido;
    }

    public String getCtipoidentificacion() {
        return ctipoidentificacion;
    }

    public void setCtipoidentificacion(String ctipoidentificacion) {
        this.ctipoidentificacion = ctipoidentificacion;
    }
}
