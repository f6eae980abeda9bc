// Stand-in for the Torravio platform's entity TdChargePay: payment form of a collection (TDCOBROSFORMAPAGO), the properties the module uses.
package com.torravio.hb.persistence.billing.dCharPa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDCOBROSFORMAPAGO")
public class TdChargePay implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdChargePayKey pk;
    private String cformapago;
    private BigDecimal valor;
    private Timestamp fdesde;
    private String ccodigobanco;
    private String numerocuenta;
    private String numerocheque;
    private String documentogiradopor;
    private String numerodeposito;
    private Date fdeposito;
    private String numerotransferencia;
    private Date ftransferencia;
    private String numerotarjetacredito;
    private String numerotarjetacreditolote;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ccodigopuntoventa;
    private String cformapagocredito;
    private String numerodocumento_anticipo;
    private String cperiodo_anticipo;
    private String descripciondocumentointerno;
    private String numerodocumento_factura;
    private String cperiodo_factura;
    private String numeroretencion;
    private String autorizacionretencion;

    public TdChargePay() {
    }

    public TdChargePay(TdChargePayKey pk, String cformapago, BigDecimal valor, Timestamp fdesde) {
        this.pk = pk;
        this.cformapago = cformapago;
        this.valor = valor;
        this.fdesde = fdesde;
    }

    public TdChargePayKey getPk() {
        return pk;
    }

    public void setPk(TdChargePayKey pk) {
        this.pk = pk;
    }

    public String getCformapago() {
        return cformapago;
    }

    public void setCformapago(String cformapago) {
        this.cformapago = cformapago;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCcodigobanco() {
        return ccodigobanco;
    }

    public void setCcodigobanco(String ccodigobanco) {
        this.ccodigobanco = ccodigobanco;
    }

    public String getNumerocuenta() {
        return numerocuenta;
    }

    public void setNumerocuenta(String numerocuenta) {
        this.numerocuenta = numerocuenta;
    }

    public String getNumerocheque() {
        return numerocheque;
    }

    public void setNumerocheque(String numerocheque) {
        this.numerocheque = numerocheque;
    }

    public String getDocumentogiradopor() {
        return documentogiradopor;
    }

    public void setDocumentogiradopor(String documentogiradopor) {
        this.documentogiradopor = documentogiradopor;
    }

    public String getNumerodeposito() {
        return numerodeposito;
    }

    public void setNumerodeposito(String numerodeposito) {
        this.numerodeposito = numerodeposito;
    }

    public Date getFdeposito() {
        return fdeposito;
    }

    public void setFdeposito(Date fdeposito) {
        this.fdeposito = fdeposito;
    }

    public String getNumerotransferencia() {
        return numerotransferencia;
    }

    public void setNumerotransferencia(String numerotransferencia) {
        this.numerotransferencia = numerotransferencia;
    }

    public Date getFtransferencia() {
        return ftransferencia;
    }

    public void setFtransferencia(Date ftransferencia) {
        this.ftransferencia = ftransferencia;
    }

    public String getNumerotarjetacredito() {
        return numerotarjetacredito;
    }

    public void setNumerotarjetacredito(String numerotarjetacredito) {
        this.numerotarjetacredito = numerotarjetacredito;
    }

    public String getNumerotarjetacreditolote() {
        return numerotarjetacreditolote;
    }

    public void setNumerotarjetacreditolote(String numerotarjetacreditolote) {
        this.numerotarjetacreditolote = numerotarjetacreditolote;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public String getCpuntotrabajo() {
        return cpuntotrabajo;
    }

    public void setCpuntotrabajo(String cpuntotrabajo) {
        this.cpuntotrabajo = cpuntotrabajo;
    }

    public String getCcodigopuntoventa() {
        return ccodigopuntoventa;
    }

    public void setCcodigopuntoventa(String ccodigopuntoventa) {
        this.ccodigopuntoventa = ccodigopuntoventa;
    }

    public String getCformapagocredito() {
        return cformapagocredito;
    }

    public void setCformapagocredito(String cformapagocredito) {
        this.cformapagocredito = cformapagocredito;
    }

    public String getNumerodocumento_anticipo() {
        return numerodocumento_anticipo;
    }

    public void setNumerodocumento_anticipo(String numerodocumento_anticipo) {
        this.numerodocumento_anticipo = numerodocumento_anticipo;
    }

    public String getCperiodo_anticipo() {
        return cperiodo_anticipo;
    }

    public void setCperiodo_anticipo(String cperiodo_anticipo) {
        this.cperiodo_anticipo = cperiodo_anticipo;
    }

    public String getDescripciondocumentointerno() {
        return descripciondocumentointerno;
    }

    public void setDescripciondocumentointerno(String descripciondocumentointerno) {
        this.descripciondocumentointerno = descripciondocumentointerno;
    }

    public String getNumerodocumento_factura() {
        return numerodocumento_factura;
    }

    public void setNumerodocumento_factura(String numerodocumento_factura) {
        this.numerodocumento_factura = numerodocumento_factura;
    }

    public String getCperiodo_factura() {
        return cperiodo_factura;
    }

    public void setCperiodo_factura(String cperiodo_factura) {
        this.cperiodo_factura = cperiodo_factura;
    }

    public String getNumeroretencion() {
        return numeroretencion;
    }

    public void setNumeroretencion(String numeroretencion) {
        this.numeroretencion = numeroretencion;
    }

    public String getAutorizacionretencion() {
        return autorizacionretencion;
    }

    public void setAutorizacionretencion(String autorizacionretencion) {
        this.autorizacionretencion = autorizacionretencion;
    }
}
