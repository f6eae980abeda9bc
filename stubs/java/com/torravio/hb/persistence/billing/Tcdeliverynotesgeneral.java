// Stand-in for the Torravio platform's entity Tcdeliverynotesgeneral: delivery note of an order (TCNOTAENTREGAGENERAL), the properties the module uses.
package com.torravio.hb.persistence.billing;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCNOTAENTREGAGENERAL")
public class Tcdeliverynotesgeneral implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcdeliverynotesgeneralKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private String cestatusdocumento;
    private Date fregistro;
    private Timestamp fdesde;
    private String cbodega;
    private String ccuenta_cliente;
    private String observaciones;

    public Tcdeliverynotesgeneral() {
    }

    public Tcdeliverynotesgeneral(TcdeliverynotesgeneralKey pk, Integer csucursal, String cpuntotrabajo,
            String ctipodocumentoinventario, String cestatusdocumento, Date fregistro, Timestamp fdesde, String cbodega,
            String ccuenta_cliente) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.cestatusdocumento = cestatusdocumento;
        this.fregistro = fregistro;
        this.fdesde = fdesde;
        this.cbodega = cbodega;
        this.ccuenta_cliente = ccuenta_cliente;
    }

    public TcdeliverynotesgeneralKey getPk() {
        return pk;
    }

    public void setPk(TcdeliverynotesgeneralKey pk) {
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

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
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

    public String getCcuenta_cliente() {
        return ccuenta_cliente;
    }

    public void setCcuenta_cliente(String ccuenta_cliente) {
        this.ccuenta_cliente = ccuenta_cliente;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
