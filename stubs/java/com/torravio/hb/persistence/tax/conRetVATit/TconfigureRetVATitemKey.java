// Stand-in for the Torravio platform's key of TconfigureRetVATitem: company, agent and subject taxpayer types, item type, VAT rate, VAT withholding percentage and expiry.
package com.torravio.hb.persistence.tax.conRetVATit;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconfigureRetVATitemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ctipocontribuyente_agente;
    private String ctipocontribuyente_sujeto;
    private String ctipoitem;
    private String ctarifaiva;
    private String cporcentajeretencioniva;
    private Timestamp fhasta;

    public TconfigureRetVATitemKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCtipocontribuyente_agente() {
        return ctipocontribuyente_agente;
    }

    public void setCtipocontribuyente_agente(String ctipocontribuyente_agente) {
        this.ctipocontribuyente_agente = ctipocontribuyente_agente;
    }

    public String getCtipocontribuyente_sujeto() {
        return ctipocontribuyente_sujeto;
    }

    public void setCtipocontribuyente_sujeto(String ctipocontribuyente_sujeto) {
        this.ctipocontribuyente_sujeto = ctipocontribuyente_sujeto;
    }

    public String getCtipoitem() {
        return ctipoitem;
    }

    public void setCtipoitem(String ctipoitem) {
        this.ctipoitem = ctipoitem;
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
        if (!(o instanceof TconfigureRetVATitemKey)) {
            return false;
        }
        TconfigureRetVATitemKey k = (TconfigureRetVATitemKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(ctipocontribuyente_agente, k.ctipocontribuyente_agente)
                && Objects.equals(ctipocontribuyente_sujeto, k.ctipocontribuyente_sujeto)
                && Objects.equals(ctipoitem, k.ctipoitem) && Objects.equals(ctarifaiva, k.ctarifaiva)
                && Objects.equals(cporcentajeretencioniva, k.cporcentajeretencioniva)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ctipocontribuyente_agente, ctipocontribuyente_sujeto, ctipoitem,
                ctarifaiva, cporcentajeretencioniva, fhasta);
    }
}
