// Stand-in for the Torravio platform's key of Tcdeliverynotesgeneral: company, document number, period, reference document type, reference document number, reference period and expiry.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TcdeliverynotesgeneralKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String ctipodocumento_referencia;
    private String numerodocumento_referencia;
    private String cperiodo_referencia;
    private Timestamp fhasta;

    public TcdeliverynotesgeneralKey() {
    }

    public TcdeliverynotesgeneralKey(Integer cpersona_compania, String numerodocumento, String cperiodo,
            String ctipodocumento_referencia, String numerodocumento_referencia, String cperiodo_referencia,
            Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.ctipodocumento_referencia = ctipodocumento_referencia;
        this.numerodocumento_referencia = numerodocumento_referencia;
        this.cperiodo_referencia = cperiodo_referencia;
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

    public String getCtipodocumento_referencia() {
        return ctipodocumento_referencia;
    }

    public void setCtipodocumento_referencia(String ctipodocumento_referencia) {
        this.ctipodocumento_referencia = ctipodocumento_referencia;
    }

    public String getNumerodocumento_referencia() {
        return numerodocumento_referencia;
    }

    public void setNumerodocumento_referencia(String numerodocumento_referencia) {
        this.numerodocumento_referencia = numerodocumento_referencia;
    }

    public String getCperiodo_referencia() {
        return cperiodo_referencia;
    }

    public void setCperiodo_referencia(String cperiodo_referencia) {
        this.cperiodo_referencia = cperiodo_referencia;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TcdeliverynotesgeneralKey)) {
            return false;
        }
        TcdeliverynotesgeneralKey k = (TcdeliverynotesgeneralKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania)
                && Objects.equals(numerodocumento, k.numerodocumento) && Objects.equals(cperiodo, k.cperiodo)
                && Objects.equals(ctipodocumento_referencia, k.ctipodocumento_referencia)
                && Objects.equals(numerodocumento_referencia, k.numerodocumento_referencia)
                && Objects.equals(cperiodo_referencia, k.cperiodo_referencia) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, ctipodocumento_referencia,
                numerodocumento_referencia, cperiodo_referencia, fhasta);
    }
}
