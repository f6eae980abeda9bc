// Stand-in for the Torravio platform's entity Tfrecuency: frequency description per language (TFRECUENCIAS), the properties the module uses.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TFRECUENCIAS")
public class Tfrecuency implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TfrecuencyKey pk;
    private Timestamp fdesde;
    private String descripcion;

    public Tfrecuency() {
    }

    public Tfrecuency(TfrecuencyKey pk, Timestamp fdesde, String descripcion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.descripcion = descripcion;
    }

    public TfrecuencyKey getPk() {
        return pk;
    }

    public void setPk(TfrecuencyKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
