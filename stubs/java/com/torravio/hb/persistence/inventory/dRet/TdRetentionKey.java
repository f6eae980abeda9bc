// Stand-in for the Torravio platform's key of TdRetention: company, document number, period, withholding type, withholding concept and expiry.
package com.torravio.hb.persistence.inventory.dRet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TdRetentionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String numerodocumento;
    private String cperiodo;
    private String ctiporetencion;
    private String cconceptorf;
    private Timestamp fhasta;

    public TdRetentionKey() {
    }

    public TdRetentionKey(Integer cpersona_compania, String numerodocumento, String cperiodo, String ctiporetencion,
            String cconceptorf, Timestamp fhasta) {
        this.cpersona_compania = cpersona_compania;
        this.numerodocumento = numerodocumento;
        this.cperiodo = cperiodo;
        this.ctiporetencion = ctiporetencion;
        this.cconceptorf = cconceptorf;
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

    public String getCtiporetencion() {
        return ctiporetencion;
    }

    public void setCtiporetencion(String ctiporetencion) {
        this.ctiporetencion = ctiporetencion;
    }

    public String getCconceptorf() {
        return cconceptorf;
    }

    public void setCconceptorf(String cconceptorf) {
        this.cconceptorf = cconceptorf;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdRetentionKey)) {
            return false;
        }
        TdRetentionKey k = (TdRetentionKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(numerodocumento, k.numerodocumento)
                && Objects.equals(cperiodo, k.cperiodo) && Objects.equals(ctiporetencion, k.ctiporetencion)
                && Objects.equals(cconceptorf, k.cconceptorf) && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, numerodocumento, cperiodo, ctiporetencion, cconceptorf, fhasta);
    }
}
