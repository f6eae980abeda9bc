// Stand-in for the Torravio platform's key of Tmark: brand code and expiry.
package com.torravio.hb.persistence.inventory.mark;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmarkKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmarca;
    private Timestamp fhasta;

    public TmarkKey() {
    }

    public TmarkKey(String cmarca, Timestamp fhasta) {
        this.cmarca = cmarca;
        this.fhasta = fhasta;
    }

    public String getCmarca() {
        return cmarca;
    }

    public void setCmarca(String cmarca) {
        this.cmarca = cmarca;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TmarkKey)) {
            return false;
        }
        TmarkKey k = (TmarkKey) o;
        return Objects.equals(cmarca, k.cmarca) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmarca, fhasta);
    }
}
