// Stand-in for the Torravio platform's entity TdBill: invoice line (TDFACTURA), the properties the module uses.
package com.torravio.hb.persistence.billing.dBill;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDFACTURA")
public class TdBill implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdBillKey pk;
    private BigDecimal cantidad;
    private BigDecimal preciounitario;
    private BigDecimal descuento;
    private BigDecimal cantidadentergada;
    private BigDecimal saldopor_entregar;
    private BigDecimal valorpercepcion;

    public TdBillKey getPk() {
        return pk;
    }

    public void setPk(TdBillKey pk) {
        this.pk = pk;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getPreciounitario() {
        return preciounitario;
    }

    public void setPreciounitario(BigDecimal preciounitario) {
        this.preciounitario = preciounitario;
    }

    public BigDecimal getDescuento() {
        return descuento;
    }

    public void setDescuento(BigDecimal descuento) {
        this.descuento = descuento;
    }

    public BigDecimal getCantidadentergada() {
        return cantidadentergada;
    }

    public void setCantidadentergada(BigDecimal cantidadentergada) {
        this.cantidadentergada = cantidadentergada;
    }

    public BigDecimal getSaldopor_entregar() {
        return saldopor_entregar;
    }

    public void setSaldopor_entregar(BigDecimal saldopor_entregar) {
        this.saldopor_entregar = saldopor_entregar;
    }

    public BigDecimal getValorpercepcion() {
        return valorpercepcion;
    }

    public void setValorpercepcion(BigDecimal valorpercepcion) {
        this.valorpercepcion = valorpercepcion;
    }
}
