// Stand-in for the Torravio platform's entity Tcincidentscrm: CRM incident header (TCINCIDENCIASCRM), the properties the module uses.
package com.torravio.hb.persistence.billing.crm;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCINCIDENCIASCRM")
public class Tcincidentscrm implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcincidentscrmKey pk;
    private Integer csucursal;
    private String cpuntotrabajo;
    private String ctipodocumentoinventario;
    private Long secuencia;
    private String cusuario;
    private String cusuario_asignado;
    private Long cpersona_cliente;
    private String descripcion;
    private String asunto;
    private String cmediocrm;
    private String ctipocrm;
    private Timestamp fregistro;
    private Timestamp fseguimiento;
    private Timestamp fdesde;
    private String telefono;
    private String email;
    private String interno;
    private String cestatusdocumento;

    public Tcincidentscrm() {
    }

    public Tcincidentscrm(TcincidentscrmKey pk, Integer csucursal, String cpuntotrabajo,
            String ctipodocumentoinventario, Long secuencia, String cusuario, String cusuario_asignado,
            Long cpersona_cliente, String descripcion, String asunto, String cmediocrm, String ctipocrm,
            Timestamp fregistro, Timestamp fseguimiento, Timestamp fdesde) {
        this.pk = pk;
        this.csucursal = csucursal;
        this.cpuntotrabajo = cpuntotrabajo;
        this.ctipodocumentoinventario = ctipodocumentoinventario;
        this.secuencia = secuencia;
        this.cusuario = cusuario;
        this.cusuario_asignado = cusuario_asignado;
        this.cpersona_cliente = cpersona_cliente;
        this.descripcion = descripcion;
        this.asunto = asunto;
        this.cmediocrm = cmediocrm;
        this.ctipocrm = ctipocrm;
        this.fregistro = fregistro;
        this.fseguimiento = fseguimiento;
        this.fdesde = fdesde;
    }

    public TcincidentscrmKey getPk() {
        return pk;
    }

    public void setPk(TcincidentscrmKey pk) {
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

    public String getCusuario_asignado() {
        return cusuario_asignado;
    }

    public void setCusuario_asignado(String cusuario_asignado) {
        this.cusuario_asignado = cusuario_asignado;
    }

    public Long getCpersona_cliente() {
        return cpersona_cliente;
    }

    public void setCpersona_cliente(Long cpersona_cliente) {
        this.cpersona_cliente = cpersona_cliente;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getCmediocrm() {
        return cmediocrm;
    }

    public void setCmediocrm(String cmediocrm) {
        this.cmediocrm = cmediocrm;
    }

    public String getCtipocrm() {
        return ctipocrm;
    }

    public void setCtipocrm(String ctipocrm) {
        this.ctipocrm = ctipocrm;
    }

    public Timestamp getFregistro() {
        return fregistro;
    }

    public void setFregistro(Timestamp fregistro) {
        this.fregistro = fregistro;
    }

    public Timestamp getFseguimiento() {
        return fseguimiento;
    }

    public void setFseguimiento(Timestamp fseguimiento) {
        this.fseguimiento = fseguimiento;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInterno() {
        return interno;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getCestatusdocumento() {
        return cestatusdocumento;
    }

    public void setCestatusdocumento(String cestatusdocumento) {
        this.cestatusdocumento = cestatusdocumento;
    }
}
