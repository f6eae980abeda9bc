// Stand-in for the Torravio platform's key of Tnuance: shade code and expiry.
package com.torravio.hb.persistence.inventory.nuan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TnuanceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmatiz;
    private Timestamp fhasta;

    public TnuanceKey() {
    }

    public String getCmatiz() {
        return cmatiz;
    }

    public void setCmatiz(String cmatiz) {
        this.cmatiz = cmatiz;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TnuanceKey)) {
            return false;
        }
        TnuanceKey k = (TnuanceKey) o;
        return Objects.equals(cmatiz, k.cmatiz) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmatiz, fhasta);
    }
}
