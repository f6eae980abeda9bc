// Stand-in for the Torravio platform's key of Tconciliationcompany: company, bank account number, movement date, expiry, bank code and sequence number.
package com.torravio.hb.persistence.inventory.bank;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TconciliationcompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerocuenta;
    private Date fmovimiento;
    private Timestamp fhasta;
    private String ccodigobanco;
    private Long secuencial;

    public TconciliationcompanyKey() {
    }

    public TconciliationcompanyKey(Integer cpersona_compania, String numerocuenta, Date fmovimiento, Timestamp fhasta,
            String ccodigobanco, Long secuencial) {
        this.cpersona_compania = cpersona_compania;
        this.numerocuenta = numerocuenta;
        this.fmovimiento = fmovimiento;
        this.fhasta = fhasta;
        this.ccodigobanco = ccodigobanco;
        this.secuencial = secuencial;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getNumerocuenta() {
        return numerocuenta;
    }

    public void setNumerocuenta(String numerocuenta) {
        this.numerocuenta = numerocuenta;
    }

    public Date getFmovimiento() {
        return fmovimiento;
    }

    public void setFmovimiento(Date fmovimiento) {
        this.fmovimiento = fmovimiento;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    public String getCcodigobanco() {
        return ccodigobanco;
    }

    public void setCcodigobanco(String ccodigobanco) {
        this.ccodigobanco = ccodigobanco;
    }

    public Long getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(Long secuencial) {
        this.secuencial = secuencial;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TconciliationcompanyKey)) {
            return false;
        }
        TconciliationcompanyKey k = (TconciliationcompanyKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerocuenta, k.numerocuenta)
                && Objects.equals(fmovimiento, k.fmovimiento) && Objects.equals(fhasta, k.fhasta)
                && Objects.equals(ccodigobanco, k.ccodigobanco) && Objects.equals(secuencial, k.secuencial);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerocuenta, fmovimiento, fhasta, ccodigobanco, secuencial);
    }
}
