// Stand-in for the Torravio platform's key of tpriceinventory: inventory account and expiry.
package com.torravio.hb.persistence.inventory.pivn;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class tpriceinventoryKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;

    public tpriceinventoryKey() {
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

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof tpriceinventoryKey)) {
            return false;
        }
        tpriceinventoryKey k = (tpriceinventoryKey) o;
        return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccuenta, fhasta);
    }
}
