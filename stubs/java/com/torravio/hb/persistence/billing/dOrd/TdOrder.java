// Stand-in for the Torravio platform's entity TdOrder: sales order line (TDPEDIDO), the properties the module uses.
package com.torravio.hb.persistence.billing.dOrd;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDPEDIDO")
public class TdOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdOrderKey pk;
    private Timestamp fdesde;
    private BigDecimal cantidad;
    private BigDecimal cantidad_entregada;
    private BigDecimal cantidad_pendiente;
    private BigDecimal cantidad_producir;
    private BigDecimal preciounitario;
    private BigDecimal valortotal;
    private BigDecimal subtotal;
    private BigDecimal porcentajedescuento;
    private BigDecimal valordescuento;
    private BigDecimal subtotal_condescuento;
    private BigDecimal porcentajeiva;
    private BigDecimal valoriva;

    public TdOrder() {
    }

    public TdOrder(TdOrderKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }

    public TdOrderKey getPk() {
        return pk;
    }

    public void setPk(TdOrderKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getCantidad_entregada() {
        return cantidad_entregada;
    }

    public void setCantidad_entregada(BigDecimal cantidad_entregada) {
        this.cantidad_entregada = cantidad_entregada;
    }

    public BigDecimal getCantidad_pendiente() {
        return cantidad_pendiente;
    }

    public void setCantidad_pendiente(BigDecimal cantidad_pendiente) {
        this.cantidad_pendiente = cantidad_pendiente;
    }

    public BigDecimal getCantidad_producir() {
        return cantidad_producir;
    }

    public void setCantidad_producir(BigDecimal cantidad_producir) {
        this.cantidad_producir = cantidad_producir;
    }

    public BigDecimal getPreciounitario() {
        return preciounitario;
    }

    public void setPreciounitario(BigDecimal preciounitario) {
        this.preciounitario = preciounitario;
    }

    public BigDecimal getValortotal() {
        return valortotal;
    }

    public void setValortotal(BigDecimal valortotal) {
        this.valortotal = valortotal;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getPorcentajedescuento() {
        return porcentajedescuento;
    }

    public void setPorcentajedescuento(BigDecimal porcentajedescuento) {
        this.porcentajedescuento = porcentajedescuento;
    }

    public BigDecimal getValordescuento() {
        return valordescuento;
    }

    public void setValordescuento(BigDecimal valordescuento) {
        this.valordescuento = valordescuento;
    }

    public BigDecimal getSubtotal_condescuento() {
        return subtotal_condescuento;
    }

    public void setSubtotal_condescuento(BigDecimal subtotal_condescuento) {
        this.subtotal_condescuento = subtotal_condescuento;
    }

    public BigDecimal getPorcentajeiva() {
        return porcentajeiva;
    }

    public void setPorcentajeiva(BigDecimal porcentajeiva) {
        this.porcentajeiva = porcentajeiva;
    }

    public BigDecimal getValoriva() {
        return valoriva;
    }

    public void setValoriva(BigDecimal valoriva) {
        this.valoriva = valoriva;
    }
}
