// Stand-in for the Torravio platform's key of TretVATpercent: VAT rate, VAT withholding percentage and expiry.
package com.torravio.hb.persistence.tax.rVATper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TretVATpercentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctarifaiva;
    private String cporcentajeretencioniva;
    private Timestamp fhasta;

    public TretVATpercentKey() {
    }

    public TretVATpercentKey(String ctarifaiva, String cporcentajeretencioniva, Timestamp fhasta) {
        this.ctarifaiva = ctarifaiva;
        this.cporcentajeretencioniva = cporcentajeretencioniva;
        this.fhasta = fhasta;
    }

    public String getCtarifaiva() {
        return ctarifaiva;
    }

    public void setCtarifaiva(String ctarifaiva) {
        this.ctarifaiva = ctarifaiva;
    }

    public String getCporcentajeretencioniva() {
        return cporcentajeretencioniva;
    }

    public void setCporcentajeretencioniva(String cporcentajeretencioniva) {
        this.cporcentajeretencioniva = cporcentajeretencioniva;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TretVATpercentKey)) {
            return false;
        }
        TretVATpercentKey k = (TretVATpercentKey) o;
        return Objects.equals(ctarifaiva, k.ctarifaiva)
                && Objects.equals(cporcentajeretencioniva, k.cporcentajeretencioniva)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ctarifaiva, cporcentajeretencioniva, fhasta);
    }
}
