// Stand-in for the Torravio platform's key of TelectronicBill: access key and expiry.
package com.torravio.hb.persistence.billing.cBill;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TelectronicBillKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clavedeacceso;
    private Timestamp fhasta;

    public TelectronicBillKey() {
    }

    public TelectronicBillKey(String clavedeacceso, Timestamp fhasta) {
        this.clavedeacceso = clavedeacceso;
        this.fhasta = fhasta;
    }

    public String getClavedeacceso() {
        return clavedeacceso;
    }

    public void setClavedeacceso(String clavedeacceso) {
        this.clavedeacceso = clavedeacceso;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TelectronicBillKey)) {
            return false;
        }
        TelectronicBillKey k = (TelectronicBillKey) o;
        return Objects.equals(clavedeacceso, k.clavedeacceso) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clavedeacceso, fhasta);
    }
}
