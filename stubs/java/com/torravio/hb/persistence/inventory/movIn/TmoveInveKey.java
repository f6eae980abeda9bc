// Stand-in for the Torravio platform's key of TmoveInve: company, document number, inventory account and period.
package com.torravio.hb.persistence.inventory.movIn;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmoveInveKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String ccuenta;
    private String cperiodo;

    public TmoveInveKey() {
    }

    public TmoveInveKey(Integer cpersona_compania, String numerodocumento, String ccuenta, String cperiodo) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.ccuenta = ccuenta;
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

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TmoveInveKey)) {
            return false;
        }
        TmoveInveKey k = (TmoveInveKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(ccuenta, k.ccuenta) && Objects.equals(cperiodo, k.cperiodo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, ccuenta, cperiodo);
    }
}
