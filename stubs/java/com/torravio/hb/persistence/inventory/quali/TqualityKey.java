// Stand-in for the Torravio platform's key of Tquality: quality code and expiry.
package com.torravio.hb.persistence.inventory.quali;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TqualityKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccalidad;
    private Timestamp fhasta;

    public TqualityKey() {
    }

    public String getCcalidad() {
        return ccalidad;
    }

    public void setCcalidad(String ccalidad) {
        this.ccalidad = ccalidad;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TqualityKey)) {
            return false;
        }
        TqualityKey k = (TqualityKey) o;
        return Objects.equals(ccalidad, k.ccalidad) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccalidad, fhasta);
    }
}
