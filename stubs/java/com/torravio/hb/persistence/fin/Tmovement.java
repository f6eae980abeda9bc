// Stand-in for the Torravio platform's entity Tmovement: financial movement, one line per posted item (TMOVIMIENTOS), the properties the module uses.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TMOVIMIENTOS")
public class Tmovement implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmovementKey pk;
    private Date fcontable;
    private String csubsistema_origen;
    private String ctransaccion_origen;
    private Integer csucursal_origen;
    private Integer coficina_origen;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private Integer rubro;
    private String ccuenta;
    private Integer csucursal_cuenta;
    private Integer coficina_cuenta;
    private Integer cpersona_cliente;
    private Integer cpersona_transaccion;
    private BigDecimal valormonedacuenta;
    private String debitocredito;
    private String categoria;
    private String cgrupobalance;
    private String codigocontable;
    private String numerocomprobante;
    private String numerodocumento;
    private Date fvencimiento;
    private Date fprocesocompensacion;
    private String numeromensaje_reverso;
    private String reverso;

    public TmovementKey getPk() {
        return pk;
    }

    public void setPk(TmovementKey pk) {
        this.pk = pk;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public String getCsubsistema_origen() {
        return csubsistema_origen;
    }

    public void setCsubsistema_origen(String csubsistema_origen) {
        this.csubsistema_origen = csubsistema_origen;
    }

    public String getCtransaccion_origen() {
        return ctransaccion_origen;
    }

    public void setCtransaccion_origen(String ctransaccion_origen) {
        this.ctransaccion_origen = ctransaccion_origen;
    }

    public Integer getCsucursal_origen() {
        return csucursal_origen;
    }

    public void setCsucursal_origen(Integer csucursal_origen) {
        this.csucursal_origen = csucursal_origen;
    }

    public Integer getCoficina_origen() {
        return coficina_origen;
    }

    public void setCoficina_origen(Integer coficina_origen) {
        this.coficina_origen = coficina_origen;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String csubsistema_transaccion) {
        this.csubsistema_transaccion = csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public Integer getRubro() {
        return rubro;
    }

    public void setRubro(Integer rubro) {
        this.rubro = rubro;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public Integer getCsucursal_cuenta() {
        return csucursal_cuenta;
    }

    public void setCsucursal_cuenta(Integer csucursal_cuenta) {
        this.csucursal_cuenta = csucursal_cuenta;
    }

    public Integer getCoficina_cuenta() {
        return coficina_cuenta;
    }

    public void setCoficina_cuenta(Integer coficina_cuenta) {
        this.coficina_cuenta = coficina_cuenta;
    }

    public Integer getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Integer cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public Integer getCpersona_transaccion() {
        return cpersona_transaccion;
    }

    public void setCpersona_transaccion(Integer cpersona_transaccion) {
        this.cpersona_transaccion = cpersona_transaccion;
    }

    public BigDecimal getValormonedacuenta() {
        return valormonedacuenta;
    }

    public void setValormonedacuenta(BigDecimal valormonedacuenta) {
        this.valormonedacuenta = valormonedacuenta;
    }

    public String getDebitocredito() {
        return debitocredito;
    }

    public void setDebitocredito(String debitocredito) {
        this.debitocredito = debitocredito;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCgrupobalance() {
        return cgrupobalance;
    }

    public void setCgrupobalance(String cgrupobalance) {
        this.cgrupobalance = cgrupobalance;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }

    public String getNumerocomprobante() {
        return numerocomprobante;
    }

    public void setNumerocomprobante(String numerocomprobante) {
        this.numerocomprobante = numerocomprobante;
    }

    public String getNumerodocumento() {
        return numerodocumento;
    }

    public void setNumerodocumento(String numerodocumento) {
        this.numerodocumento = numerodocumento;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public Date getFprocesocompensacion() {
        return fprocesocompensacion;
    }

    public void setFprocesocompensacion(Date fprocesocompensacion) {
        this.fprocesocompensacion = fprocesocompensacion;
    }

    public String getNumeromensaje_reverso() {
        return numeromensaje_reverso;
    }

    public void setNumeromensaje_reverso(String numeromensaje_reverso) {
        this.numeromensaje_reverso = numeromensaje_reverso;
    }

    public String getReverso() {
        return reverso;
    }

    public void setReverso(String reverso) {
        this.reverso = reverso;
    }
}
