// Stand-in for the Torravio platform's key of Tpaymentmethod: payment method and expiry.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TpaymentmethodKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cformapago;
    private Timestamp fhasta;

    public TpaymentmethodKey() {
    }

    public String getCformapago() {
        return cformapago;
    }

    public void setCformapago(String cformapago) {
        this.cformapago = cformapago;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TpaymentmethodKey)) {
            return false;
        }
        TpaymentmethodKey k = (TpaymentmethodKey) o;
        return Objects.equals(cformapago, k.cformapago) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cformapago, fhasta);
    }
}
