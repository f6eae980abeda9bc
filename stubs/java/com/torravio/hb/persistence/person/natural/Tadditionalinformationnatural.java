// Stand-in for the Torravio platform's entity Tadditionalinformationnatural: additional information of a natural person (TNATURALINFORMACIONADICIONAL), the properties the module uses.
package com.torravio.hb.persistence.person.natural;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TNATURALINFORMACIONADICIONAL")
public class Tadditionalinformationnatural implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TadditionalinformationnaturalKey pk;
    private String obligadocontabilidad;
    private String identificacionadicional;
    private String ctipoidentificacion_adicional;

    public TadditionalinformationnaturalKey getPk() {
        return pk;
    }

    public void setPk(TadditionalinformationnaturalKey pk) {
        this.pk = pk;
    }

    public String getObligadocontabilidad() {
        return obligadocontabilidad;
    }

    public void setObligadocontabilidad(String obligadocontabilidad) {
        this.obligadocontabilidad = obligadocontabilidad;
    }

    public String getIdentificacionadicional() {
        return identificacionadicional;
    }

    public void setIdentificacionadicional(String identificacionadicional) {
        this.identificacionadicional = identificacionadicional;
    }

    public String getCtipoidentificacion_adicional() {
        return ctipoidentificacion_adicional;
    }

    public void setCtipoidentificacion_adicional(String ctipoidentificacion_adicional) {
        this.ctipoidentificacion_adicional = ctipoidentificacion_adicional;
    }
}
