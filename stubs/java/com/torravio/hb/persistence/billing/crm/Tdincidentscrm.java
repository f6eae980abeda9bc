// Stand-in for the Torravio platform's entity Tdincidentscrm: follow-up line of a CRM incident (TDINCIDENCIASCRM), the properties the module uses.
package com.torravio.hb.persistence.billing.crm;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDINCIDENCIASCRM")
public class Tdincidentscrm implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdincidentscrmKey pk;
    private String descripcion;
    private String asunto;
    private String cusuario;
    private Timestamp fregistro;
    private Timestamp fdesde;

    public Tdincidentscrm() {
    }

    public Tdincidentscrm(TdincidentscrmKey pk, String descripcion, String asunto, String cusuario, Timestamp fregistro,
            Timestamp fdesde) {
        this.pk = pk;
        this.descripcion = descripcion;
        this.asunto = asunto;
        this.cusuario = cusuario;
        this.fregistro = fregistro;
        this.fdesde = fdesde;
    }

    public TdincidentscrmKey getPk() {
        return pk;
    }

    public void setPk(TdincidentscrmKey pk) {
        this.pk = pk;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Timestamp getFregistro() {
        return fregistro;
    }

    public void setFregistro(Timestamp fregistro) {
        this.fregistro = fregistro;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }
}
