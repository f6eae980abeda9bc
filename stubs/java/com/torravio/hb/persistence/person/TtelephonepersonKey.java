// Stand-in for the Torravio platform's key of Ttelephoneperson: person, telephone sequence and expiry.
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TtelephonepersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer stelefono;
    private Timestamp fhasta;

    public TtelephonepersonKey() {
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getStelefono() {
        return stelefono;
    }

    public void setStelefono(Integer stelefono) {
        this.stelefono = stelefono;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TtelephonepersonKey)) {
            return false;
        }
        TtelephonepersonKey k = (TtelephonepersonKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(stelefono, k.stelefono)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, stelefono, fhasta);
    }
}
