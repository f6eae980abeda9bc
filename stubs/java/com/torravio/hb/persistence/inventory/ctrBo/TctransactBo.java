// Stand-in for the Torravio platform's entity TctransactBo: warehouse transaction header (TCTRANSACCIONBODEGA), the properties the module uses.
package com.torravio.hb.persistence.inventory.ctrBo;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCTRANSACCIONBODEGA")
public class TctransactBo implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TctransactBoKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Date fregistro;
    private String cusuario;
    private Timestamp fdesde;
    private String cbodega;
    private String numerodocumento_factura;
    private String cperiodo_factura;
    private String cestatusdocumento;
    private String numerodocumento_nc;
    private String cperiodo_nc;

    public TctransactBo() {
    }

    public TctransactBo(TctransactBoKey pk, Integer csucursal, String cpuntotrabajo, String ctipodocumentoinventario,
            Date fregistro, String cusuario, Timestamp fdesde, String cbodega) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.fregistro = fregistro;
        this.cusuario = cusuario;
        this.fdesde = fdesde;
        this.cbodega = cbodega;
    }

    public TctransactBoKey getPk() {
        return pk;
    }

    public void setPk(TctransactBoKey pk) {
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

    public Date getFregistro() {
        return fregistro;
    }

    public void setFregistro(Date fregistro) {
        this.fregistro = fregistro;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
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

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }

    public String getNumerodocumento_nc() {
        return numerodocumento_nc;
    }

    public void setNumerodocumento_nc(String numerodocumento_nc) {
        this.numerodocumento_nc = numerodocumento_nc;
    }

    public String getCperiodo_nc() {
        return cperiodo_nc;
    }

    public void setCperiodo_nc(String cperiodo_nc) {
        this.cperiodo_nc = cperiodo_nc;
    }
}
