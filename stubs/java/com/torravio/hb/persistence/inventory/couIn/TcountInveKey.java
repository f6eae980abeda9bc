// Stand-in for the Torravio platform's key of TcountInve: expiry, company and inventory account.
package com.torravio.hb.persistence.inventory.couIn;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcountInveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Timestamp fhasta;
    private Integer cpersona_compania;
    private String ccuenta;

    public TcountInveKey() {
    }

    public TcountInveKey(Timestamp fhasta, Integer cpersona_compania, String ccuenta) {
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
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

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcountInveKey)) {
            return false;
        }
        TcountInveKey k = (TcountInveKey) o;
        return Objects.equals(fhasta, k.fhasta) && Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(ccuenta, k.ccuenta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fhasta, cpersona_compania, ccuenta);
    }
}
