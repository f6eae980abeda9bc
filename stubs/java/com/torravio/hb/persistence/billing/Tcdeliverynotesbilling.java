// Stand-in for the Torravio platform's entity Tcdeliverynotesbilling: delivery note of an invoice (TCNOTASENTREGA), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCNOTASENTREGA")
public class Tcdeliverynotesbilling implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcdeliverynotesbillingKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private Long secuencia;
    private String numerodocumento_factura;
    private String cperiodo_factura;
    private String ctipodocumentoinventario;
    private Date fregistro;
    private Timestamp fdesde;
    private String cbodega;
    private String cestatusdocumento;
    private String observaciones;

    public Tcdeliverynotesbilling() {
    }

    public Tcdeliverynotesbilling(TcdeliverynotesbillingKey pk, Integer csucursal, String cpuntotrabajo, Long secuencia,
            String numerodocumento_factura, String cperiodo_factura, String ctipodocumentoinventario, Date fregistro,
            Timestamp fdesde, String cbodega) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.secuencia = secuencia;
        this.numerodocumento_factura = numerodocumento_factura;
        this.cperiodo_factura = cperiodo_factura;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.fregistro = fregistro;
        this.fdesde = fdesde;
        this.cbodega = cbodega;
    }

    public TcdeliverynotesbillingKey getPk() {
        return pk;
    }

    public void setPk(TcdeliverynotesbillingKey pk) {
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

    public Long getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Long secuencia) {
        this.secuencia = secuencia;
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

    public String getCtipodocumentoinventario() {
        return ctipodocumentoinventario;
    }

    public void setCtipodocumentoinventario(String ctipodocumentoinventario) {
        this.ctipodocumentoinventario = ctipodocumentoinventario;
    }

    public Date getFregistro() {
        return fregistro;
    }

    public void setFregistro(Date fregistro) {
        this.fregistro = fregistro;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getCbodega() {
        return cbodega;
    }

    public void setCbodega(String cbodega) {
        this.cbodega = cbodega;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
