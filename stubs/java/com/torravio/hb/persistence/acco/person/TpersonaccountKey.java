// Stand-in for the Torravio platform's key of Tpersonaccount: person, account, expiry and company.
package com.torravio.hb.persistence.acco.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpersonaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TpersonaccountKey() {
    }

    public TpersonaccountKey(Integer cpersona, String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
        this.cpersona = cpersona;
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TpersonaccountKey)) {
            return false;
        }
        TpersonaccountKey k = (TpersonaccountKey) o;
        return Objects.equals(cpersona, k.cpersona) && Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(fhasta, k.fhasta) && Objects.equals(cpersona_compania, k.cpersona_compania);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona, ccuenta, fhasta, cpersona_compania);
    }
}
