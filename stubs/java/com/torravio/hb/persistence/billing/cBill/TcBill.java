// Stand-in for the Torravio platform's entity TcBill: invoice header (TCFACTURA), the properties the module uses.
package com.torravio.hb.persistence.billing.cBill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCFACTURA")
public class TcBill implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcBillKey pk;
    private String cestatusdocumento;
    private Date ffactura;
    private BigDecimal valordescuento;
    private BigDecimal totalgeneral;
    private BigDecimal valoriva;
    private String formapago;
    private String ccuenta_cliente;
    private String numerodocumento_itf;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctarifaiva;
    private String cbodega;
    private String observaciones;
    private String numerodocumento_referencia;
    private String cperiodo_referencia;

    public TcBillKey getPk() {
        return pk;
    }

    public void setPk(TcBillKey pk) {
        this.pk = pk;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public Date getFfactura() {
        return ffactura;
    }

    public void setFfactura(Date ffactura) {
        this.ffactura = ffactura;
    }

    public BigDecimal getValordescuento() {
        return valordescuento;
    }

    public void setValordescuento(BigDecimal valordescuento) {
        this.valordescuento = valordescuento;
    }

    public BigDecimal getTotalgeneral() {
        return totalgeneral;
    }

    public void setTotalgeneral(BigDecimal totalgeneral) {
        this.totalgeneral = totalgeneral;
    }

    public BigDecimal getValoriva() {
        return valoriva;
    }

    public void setValoriva(BigDecimal valoriva) {
        this.valoriva = valoriva;
    }

    public String getFormapago() {
        return formapago;
    }

    public void setFormapago(String formapago) {
        this.formapago = formapago;
    }

    public String getCcuenta_cliente() {
        return ccuenta_cliente;
    }

    public void setCcuenta_cliente(String ccuenta_cliente) {
        this.ccuenta_cliente = ccuenta_cliente;
    }

    public String getNumerodocumento_itf() {
        return numerodocumento_itf;
    }

    public void setNumerodocumento_itf(String numerodocumento_itf) {
        this.numerodocumento_itf = numerodocumento_itf;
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

    public String getCtarifaiva() {
        return ctarifaiva;
    }

    public void setCtarifaiva(String ctarifaiva) {
        this.ctarifaiva = ctarifaiva;
    }

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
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
}
