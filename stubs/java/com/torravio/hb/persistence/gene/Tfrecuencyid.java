// Stand-in for the Torravio platform's entity Tfrecuencyid: frequency code and its number of days (TFRECUENCIASID), the properties the module uses.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TFRECUENCIASID")
public class Tfrecuencyid implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer cfrecuencia;
    private Integer numerodias;

    public Tfrecuencyid() {
    }

    public Tfrecuencyid(Integer cfrecuencia, Integer numerodias) {
        this.cfrecuencia = cfrecuencia;
        this.numerodias = numerodias;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public Integer getNumerodias() {
        return numerodias;
    }

    public void setNumerodias(Integer numerodias) {
        this.numerodias = numerodias;
    }
}
