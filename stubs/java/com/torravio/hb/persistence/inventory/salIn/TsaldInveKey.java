// Stand-in for the Torravio platform's key of TsaldInve: company, inventory account, warehouse and expiry.
package com.torravio.hb.persistence.inventory.salIn;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TsaldInveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String ccuenta;
    private String cbodega;
    private Timestamp fhasta;

    public TsaldInveKey() {
    }

    public TsaldInveKey(Integer cpersona_compania, String ccuenta, String cbodega, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.ccuenta = ccuenta;
        this.cbodega = cbodega;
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

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TsaldInveKey)) {
            return false;
        }
        TsaldInveKey k = (TsaldInveKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ccuenta, k.ccuenta)
                && Objects.equals(cbodega, k.cbodega) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, ccuenta, cbodega, fhasta);
    }
}
