// Stand-in for the Torravio platform's key of Tcriterionvariables: process date, expiry, company, branch, office and criterion.
package com.torravio.hb.persistence.accounting;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcriterionvariablesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Timestamp fproceso;
    private Timestamp fhasta;
    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private String ccriterio;

    public TcriterionvariablesKey() {
    }

    public TcriterionvariablesKey(Timestamp fproceso, Timestamp fhasta, Integer cpersona_compania, Integer csucursal,
            Integer coficina, String ccriterio) {
        this.fproceso = fproceso;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.ccriterio = ccriterio;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getCcriterio() {
        return ccriterio;
    }

    public void setCcriterio(String ccriterio) {
        this.ccriterio = ccriterio;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcriterionvariablesKey)) {
            return false;
        }
        TcriterionvariablesKey k = (TcriterionvariablesKey) o;
        return Objects.equals(fproceso, k.fproceso) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(csucursal, k.csucursal)
                && Objects.equals(coficina, k.coficina) && Objects.equals(ccriterio, k.ccriterio);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fproceso, fhasta, cpersona_compania, csucursal, coficina, ccriterio);
    }
}
