// Stand-in for the Torravio platform's key of TrateIva: VAT rate and expiry.
package com.torravio.hb.persistence.tax.rateIva;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TrateIvaKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctarifaiva;
    private Timestamp fhasta;

    public TrateIvaKey() {
    }

    public TrateIvaKey(String ctarifaiva, Timestamp fhasta) {
        this.ctarifaiva = ctarifaiva;
        this.fhasta = fhasta;
    }

    public String getCtarifaiva() {
        return ctarifaiva;
    }

    public void setCtarifaiva(String ctarifaiva) {
        this.ctarifaiva = ctarifaiva;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrateIvaKey)) {
            return false;
        }
        TrateIvaKey k = (TrateIvaKey) o;
        return Objects.equals(ctarifaiva, k.ctarifaiva) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctarifaiva, fhasta);
    }
}
