// Stand-in for the Torravio platform's entity Tconciliationcompany: company bank reconciliation movement (TCONCILIACIONEMPRESA), the properties the module uses.
package com.torravio.hb.persistence.inventory.bank;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCONCILIACIONEMPRESA")
public class Tconciliationcompany implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TconciliationcompanyKey pk;
    private String tipotransaccion_homologado;
    private String tipotransaccion;
    private String conciliado;
    private Integer csucursal;
    private Integer coficina;
    private String numerocomprobante;
    private String concepto;
    private BigDecimal valor;
    private String numeromensaje;
    private String stransaccion;

    public Tconciliationcompany() {
    }

    public Tconciliationcompany(TconciliationcompanyKey pk, String tipotransaccion_homologado, String tipotransaccion,
            String conciliado, Integer csucursal, Integer coficina, String numerocomprobante) {
        this.pk = pk;
        this.tipotransaccion_homologado = tipotransaccion_homologado;
        this.tipotransaccion = tipotransaccion;
        this.conciliado = conciliado;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.numerocomprobante = numerocomprobante;
    }

    public TconciliationcompanyKey getPk() {
        return pk;
    }

    public void setPk(TconciliationcompanyKey pk) {
        this.pk = pk;
    }

    public String getTipotransaccion_homologado() {
        return tipotransaccion_homologado;
    }

    public void setTipotransaccion_homologado(String tipotransaccion_homologado) {
        this.tipotransaccion_homologado = tipotransaccion_homologado;
    }

    public String getTipotransaccion() {
        return tipotransaccion;
    }

    public void setTipotransaccion(String tipotransaccion) {
        this.tipotransaccion = tipotransaccion;
    }

    public String getConciliado() {
        return conciliado;
    }

    public void setConciliado(String conciliado) {
        this.conciliado = conciliado;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getNumerocomprobante() {
        return numerocomprobante;
    }

    public void setNumerocomprobante(String numerocomprobante) {
        this.numerocomprobante = numerocomprobante;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public String getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(String stransaccion) {
        this.stransaccion = stransaccion;
    }
}
