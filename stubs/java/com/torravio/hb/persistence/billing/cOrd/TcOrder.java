// Stand-in for the Torravio platform's entity TcOrder: sales order header (TCPEDIDO), the properties the module uses.
package com.torravio.hb.persistence.billing.cOrd;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCPEDIDO")
public class TcOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcOrderKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;
    private String cusuario;
    private Date fpedido;
    private Date fentrega;
    private Timestamp fdesde;
    private String cestatusdocumento;
    private String ccuenta_cliente;
    private String cperfilcliente;
    private String clugarentrega;
    private String observaciones;
    private String numerodocumento_referencia;
    private String cperiodo_referencia;
    private String pordefecto;
    private Integer cpersona;
    private Integer numerodireccion;
    private String tipopedido;
    private String cbodega;
    private BigDecimal porcentajedescuento;
    private Integer plazo;
    private Integer frecuencia;
    private String formapago;
    private String directo;
    private String numerodocumento_itf;
    private String ctipoprecio;

    public TcOrder() {
    }

    public TcOrder(TcOrderKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentoinventario,
            Long secuencia, String cusuario, Date fpedido, Date fentrega, Timestamp fdesde) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
        this.cusuario = cusuario;
        this.fpedido = fpedido;
        this.fentrega = fentrega;
        this.fdesde = fdesde;
    }

    public TcOrderKey getPk() {
        return pk;
    }

    public void setPk(TcOrderKey pk) {
        this.pk = pk;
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

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
    }

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Date getFpedido() {
        return fpedido;
    }

    public void setFpedido(Date fpedido) {
        this.fpedido = fpedido;
    }

    public Date getFentrega() {
        return fentrega;
    }

    public void setFentrega(Date fentrega) {
        this.fentrega = fentrega;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public String getCcuenta_cliente() {
        return ccuenta_cliente;
    }

    public void setCcuenta_cliente(String ccuenta_cliente) {
        this.ccuenta_cliente = ccuenta_cliente;
    }

    public String getCperfilcliente() {
        return cperfilcliente;
    }

    public void setCperfilcliente(String cperfilcliente) {
        this.cperfilcliente = cperfilcliente;
    }

    public String getClugarentrega() {
        return clugarentrega;
    }

    public void setClugarentrega(String clugarentrega) {
        this.clugarentrega = clugarentrega;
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

    public String getPordefecto() {
        return pordefecto;
    }

    public void setPordefecto(String pordefecto) {
        this.pordefecto = pordefecto;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public Integer getNumerodireccion() {
        return numerodireccion;
    }

    public void setNumerodireccion(Integer numerodireccion) {
        this.numerodireccion = numerodireccion;
    }

    public String getTipopedido() {
        return tipopedido;
    }

    public void setTipopedido(String tipopedido) {
        this.tipopedido = tipopedido;
    }

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public BigDecimal getPorcentajedescuento() {
        return porcentajedescuento;
    }

    public void setPorcentajedescuento(BigDecimal porcentajedescuento) {
        this.porcentajedescuento = porcentajedescuento;
    }

    public Integer getPlazo() {
        return plazo;
    }

    public void setPlazo(Integer plazo) {
        this.plazo = plazo;
    }

    public Integer getFrecuencia() {
        return frecuencia;
    }

    public void setFrecuencia(Integer frecuencia) {
        this.frecuencia = frecuencia;
    }

    public String getFormapago() {
        return formapago;
    }

    public void setFormapago(String formapago) {
        this.formapago = formapago;
    }

    public String getDirecto() {
        return directo;
    }

    public void setDirecto(String directo) {
        this.directo = directo;
    }

    public String getNumerodocumento_itf() {
        return numerodocumento_itf;
    }

    public void setNumerodocumento_itf(String numerodocumento_itf) {
        this.numerodocumento_itf = numerodocumento_itf;
    }

    public String getCtipoprecio() {
        return ctipoprecio;
    }

    public void setCtipoprecio(String ctipoprecio) {
        this.ctipoprecio = ctipoprecio;
    }
}
