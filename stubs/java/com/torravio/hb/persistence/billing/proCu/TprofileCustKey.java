// Stand-in for the Torravio platform's key of TprofileCust: company, customer profile and expiry.
package com.torravio.hb.persistence.billing.proCu;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TprofileCustKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String cperfilcliente;
    private Timestamp fhasta;

    public TprofileCustKey() {
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCperfilcliente() {
        return cperfilcliente;
    }

    public void setCperfilcliente(String cperfilcliente) {
        this.cperfilcliente = cperfilcliente;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TprofileCustKey)) {
            return false;
        }
        TprofileCustKey k = (TprofileCustKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(cperfilcliente, k.cperfilcliente) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, cperfilcliente, fhasta);
    }
}
