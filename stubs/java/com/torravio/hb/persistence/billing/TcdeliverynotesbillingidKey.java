// Stand-in for the Torravio platform's key of Tcdeliverynotesbillingid: company, document number and period.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcdeliverynotesbillingidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;

    public TcdeliverynotesbillingidKey() {
    }

    public TcdeliverynotesbillingidKey(Integer cpersona_compania, String numerodocumento, String cperiodo) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcdeliverynotesbillingidKey)) {
            return false;
        }
        TcdeliverynotesbillingidKey k = (TcdeliverynotesbillingidKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(cperiodo, k.cperiodo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo);
    }
}
