// SRI electronic voucher schema: impuesto, the tax line of an invoice (factura) detail.
package com.torravio.billing.electronic.schema;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Named schema type referenced from Factura detail taxes. NotaDebito and comprobanteRetencion
 * declare their own nested Impuesto classes, and those shadow this one inside their enclosing
 * types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "impuesto", namespace = "", propOrder = {"codigo", "codigoPorcentaje", "tarifa", "baseImponible", "valor"})
public class Impuesto {

    private String codigo;
    private String codigoPorcentaje;
    // tarifa, baseImponible and valor are set independently. Nothing here computes valor from the
    // base and rate, so keeping them consistent is the caller's job. BigDecimal prints with the
    // scale it was given.
    private BigDecimal tarifa;
    private BigDecimal baseImponible;
    private BigDecimal valor;

    public String getCodigo() { return codigo; }
    public void setCodigo(String codigo) { this.codigo = codigo; }
    public String getCodigoPorcentaje() { return codigoPorcentaje; }
    public void setCodigoPorcentaje(String codigoPorcentaje) { this.codigoPorcentaje = codigoPorcentaje; }
    public BigDecimal getTarifa() { return tarifa; }
    public void setTarifa(BigDecimal tarifa) { this.tarifa = tarifa; }
    public BigDecimal getBaseImponible() { return baseImponible; }
    public void setBaseImponible(BigDecimal baseImponible) { this.baseImponible = baseImponible; }
    public BigDecimal getValor() { return valor; }
    public void setValor(BigDecimal valor) { this.valor = valor; }
}
