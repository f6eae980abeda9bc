// Stand-in for the Torravio platform's key of Taddressperson: person, address number and expiry.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }

    public TaddresspersonKey(Integer cpersona, Integer numerodireccion, Timestamp fhasta) {
        this.cpersona = cpersona;
        this.numerodireccion = numerodireccion;
        this.fhasta = fhasta;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaddresspersonKey)) {
            return false;
        }
        TaddresspersonKey k = (TaddresspersonKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(numerodireccion, k.numerodireccion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, numerodireccion, fhasta);
    }
}
