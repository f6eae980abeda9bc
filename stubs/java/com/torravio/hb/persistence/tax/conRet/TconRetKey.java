// Stand-in for the Torravio platform's key of TconRet: withholding concept and expiry.
package com.torravio.hb.persistence.tax.conRet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconRetKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cconceptorf;
    private Timestamp fhasta;

    public TconRetKey() {
    }

    public TconRetKey(String cconceptorf, Timestamp fhasta) {
        this.cconceptorf = cconceptorf;
        this.fhasta = fhasta;
    }

    public String getCconceptorf() {
        return cconceptorf;
    }

    public void setCconceptorf(String cconceptorf) {
        this.cconceptorf = cconceptorf;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TconRetKey)) {
            return false;
        }
        TconRetKey k = (TconRetKey) o;
        return Objects.equals(cconceptorf, k.cconceptorf) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cconceptorf, fhasta);
    }
}
