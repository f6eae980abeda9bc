// Stand-in for the Torravio platform's key of Tfrecuency: language, frequency and expiry.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TfrecuencyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cfrecuencia;
    private Timestamp fhasta;

    public TfrecuencyKey() {
    }

    public TfrecuencyKey(String cidioma, Integer cfrecuencia, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cfrecuencia = cfrecuencia;
        this.fhasta = fhasta;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public Integer getCfrecuencia() {
        return cfrecuencia;
    }

    public void setCfrecuencia(Integer cfrecuencia) {
        this.cfrecuencia = cfrecuencia;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TfrecuencyKey)) {
            return false;
        }
        TfrecuencyKey k = (TfrecuencyKey) o;
        return Objects.equals(cidioma, k.cidioma) && Objects.equals(cfrecuencia, k.cfrecuencia)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cidioma, cfrecuencia, fhasta);
    }
}
