// Stand-in for the Torravio platform's key of TrateIce: ICE rate and expiry.
package com.torravio.hb.persistence.tax.rateIce;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrateIceKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctarifaice;
    private Timestamp fhasta;

    public TrateIceKey() {
    }

    public TrateIceKey(String ctarifaice, Timestamp fhasta) {
        this.ctarifaice = ctarifaice;
        this.fhasta = fhasta;
    }

    public String getCtarifaice() {
        return ctarifaice;
    }

    public void setCtarifaice(String ctarifaice) {
        this.ctarifaice = ctarifaice;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrateIceKey)) {
            return false;
        }
        TrateIceKey k = (TrateIceKey) o;
        return Objects.equals(ctarifaice, k.ctarifaice) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctarifaice, fhasta);
    }
}
