// Stand-in for the Torravio platform's key of Tcaliber: caliber code and expiry.
package com.torravio.hb.persistence.inventory.calib;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcaliberKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccalibre;
    private Timestamp fhasta;

    public TcaliberKey() {
    }

    public String getCcalibre() {
        return ccalibre;
    }

    public void setCcalibre(String ccalibre) {
        this.ccalibre = ccalibre;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcaliberKey)) {
            return false;
        }
        TcaliberKey k = (TcaliberKey) o;
        return Objects.equals(ccalibre, k.ccalibre) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccalibre, fhasta);
    }
}
