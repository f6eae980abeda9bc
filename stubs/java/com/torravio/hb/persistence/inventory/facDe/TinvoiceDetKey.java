// Stand-in for the Torravio platform's key of TinvoiceDet: company, payment request number, period, invoice number and expiry.
package com.torravio.hb.persistence.inventory.facDe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TinvoiceDetKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String numerodocumentofacturacion;
    private Timestamp fhasta;

    public TinvoiceDetKey() {
    }

    public TinvoiceDetKey(Integer cpersona_compania, String numerodocumento, String cperiodo,
            String numerodocumentofacturacion, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.numerodocumentofacturacion = numerodocumentofacturacion;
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

    public String getCperiodo() {
        return cperiodo;
    }

    public void setCperiodo(String cperiodo) {
        this.cperiodo = cperiodo;
    }

    public String getNumerodocumentofacturacion() {
        return numerodocumentofacturacion;
    }

    public void setNumerodocumentofacturacion(String numerodocumentofacturacion) {
        this.numerodocumentofacturacion = numerodocumentofacturacion;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TinvoiceDetKey)) {
            return false;
        }
        TinvoiceDetKey k = (TinvoiceDetKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(numerodocumentofacturacion, k.numerodocumentofacturacion)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, numerodocumentofacturacion, fhasta);
    }
}
