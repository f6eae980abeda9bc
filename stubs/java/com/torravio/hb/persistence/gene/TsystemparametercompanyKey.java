// Stand-in for the Torravio platform's key of Tsystemparametercompany: company, parameter and expiry.
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsystemparametercompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cparametrosistema;
    private Timestamp fhasta;

    public TsystemparametercompanyKey() {
    }

    public TsystemparametercompanyKey(Integer cpersona_compania, String cparametrosistema, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.cparametrosistema = cparametrosistema;
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCparametrosistema() {
        return cparametrosistema;
    }

    public void setCparametrosistema(String cparametrosistema) {
        this.cparametrosistema = cparametrosistema;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsystemparametercompanyKey)) {
            return false;
        }
        TsystemparametercompanyKey k = (TsystemparametercompanyKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cparametrosistema, k.cparametrosistema) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cparametrosistema, fhasta);
    }
}
