// Stand-in for the Torravio platform's entity TcCharge: customer collection header (TCCOBROS), the properties the module uses.
package com.torravio.hb.persistence.billing.cChar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCCOBROS")
public class TcCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcChargeKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;
    private String ccuenta_cliente;
    private String cusuario_cobrador;
    private Date fcobro;
    private Date fvalor;
    private Timestamp fdesde;
    private String clase;
    private String observaciones;
    private BigDecimal valorcobro;
    private String cestatusdocumento;
    private String numerodocumento_apertura;
    private String cperiodo_apertura;

    public TcCharge() {
    }

    public TcCharge(TcChargeKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentoinventario,
            Long secuencia, String ccuenta_cliente, String cusuario_cobrador, Date fcobro, Date fvalor,
            Timestamp fdesde) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
        this.ccuenta_cliente = ccuenta_cliente;
        this.cusuario_cobrador = cusuario_cobrador;
        this.fcobro = fcobro;
        this.fvalor = fvalor;
        this.fdesde = fdesde;
    }

    public TcChargeKey getPk() {
        return pk;
    }

    public void setPk(TcChargeKey pk) {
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

    public String getCcuenta_cliente() {
        return ccuenta_cliente;
    }

    public void setCcuenta_cliente(String ccuenta_cliente) {
        this.ccuenta_cliente = ccuenta_cliente;
    }

    public String getCusuario_cobrador() {
        return cusuario_cobrador;
    }

    public void setCusuario_cobrador(String cusuario_cobrador) {
        this.cusuario_cobrador = cusuario_cobrador;
    }

    public Date getFcobro() {
        return fcobro;
    }

    public void setFcobro(Date fcobro) {
        this.fcobro = fcobro;
    }

    public Date getFvalor() {
        return fvalor;
    }

    public void setFvalor(Date fvalor) {
        this.fvalor = fvalor;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public BigDecimal getValorcobro() {
        return valorcobro;
    }

    public void setValorcobro(BigDecimal valorcobro) {
        this.valorcobro = valorcobro;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public String getNumerodocumento_apertura() {
        return numerodocumento_apertura;
    }

    public void setNumerodocumento_apertura(String numerodocumento_apertura) {
        this.numerodocumento_apertura = numerodocumento_apertura;
    }

    public String getCperiodo_apertura() {
        return cperiodo_apertura;
    }

    public void setCperiodo_apertura(String cperiodo_apertura) {
        this.cperiodo_apertura = cperiodo_apertura;
    }
}
