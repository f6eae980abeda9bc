// Stand-in for the Torravio platform's key of TdCharge: company, document number, period, invoice period, invoice number, instalment, expiry and sequence.
package com.torravio.hb.persistence.billing.dChar;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdChargeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String cperiodo_factura;
    private String numerodocumento_factura;
    private Integer cuota;
    private Timestamp fhasta;
    private Long secuencia;

    public TdChargeKey() {
    }

    public TdChargeKey(Integer cpersona_compania, String numerodocumento, String cperiodo, String cperiodo_factura,
            String numerodocumento_factura, Integer cuota, Timestamp fhasta, Long secuencia) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.cperiodo_factura = cperiodo_factura;
        this.numerodocumento_factura = numerodocumento_factura;
        this.cuota = cuota;
        this.fhasta = fhasta;
        this.secuencia = secuencia;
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

    public String getCperiodo_factura() {
        return cperiodo_factura;
    }

    public void setCperiodo_factura(String cperiodo_factura) {
        this.cperiodo_factura = cperiodo_factura;
    }

    public String getNumerodocumento_factura() {
        return numerodocumento_factura;
    }

    public void setNumerodocumento_factura(String numerodocumento_factura) {
        this.numerodocumento_factura = numerodocumento_factura;
    }

    public Integer getCuota() {
        return cuota;
    }

    public void setCuota(Integer cuota) {
        this.cuota = cuota;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdChargeKey)) {
            return false;
        }
        TdChargeKey k = (TdChargeKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(cperiodo_factura, k.cperiodo_factura)
                && Objects.equals(numerodocumento_factura, k.numerodocumento_factura) && Objects.equals(cuota, k.cuota)
                && Objects.equals(fhasta, k.fhasta) && Objects.equals(secuencia, k.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, cperiodo_factura, numerodocumento_factura,
                cuota, fhasta, secuencia);
    }
}
