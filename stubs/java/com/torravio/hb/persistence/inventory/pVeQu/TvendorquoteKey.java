// Stand-in for the Torravio platform's key of Tvendorquote: company, document number, supplier account, period and expiry.
package com.torravio.hb.persistence.inventory.pVeQu;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TvendorquoteKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String ccuenta_proveedor;
    private String cperiodo;
    private Timestamp fhasta;

    public TvendorquoteKey() {
    }

    public TvendorquoteKey(Integer cpersona_compania, String numerodocumento, String ccuenta_proveedor, String cperiodo,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.ccuenta_proveedor = ccuenta_proveedor;
        this.cperiodo = cperiodo;
        this.fhasta = fhasta;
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

    public String getCcuenta_proveedor() {
        return ccuenta_proveedor;
    }

    public void setCcuenta_proveedor(String ccuenta_proveedor) {
        this.ccuenta_proveedor = ccuenta_proveedor;
    }

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TvendorquoteKey)) {
            return false;
        }
        TvendorquoteKey k = (TvendorquoteKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(ccuenta_proveedor, k.ccuenta_proveedor) && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, ccuenta_proveedor, cperiodo, fhasta);
    }
}
