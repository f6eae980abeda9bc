// Stand-in for the Torravio platform's entity Tmessagelog: message log (TLOGMENSAJES), the properties the module uses.
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGMENSAJES")
public class Tmessagelog implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String pk;
    private Timestamp freal;
    private String ccanal;
    private Date fcontable;
    private String estado;
    private String sesion;
    private Integer cpersona;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String ccuenta;
    private String financiero;
    private String resultado;
    private String informacionadicional;
    private String codigoresultado;

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Timestamp getFreal() {
        return freal;
    }

    public void setFreal(Timestamp freal) {
        this.freal = freal;
    }

    public String getCcanal() {
        return ccanal;
    }

    public void setCcanal(String ccanal) {
        this.ccanal = ccanal;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getSesion() {
        return sesion;
    }

    public void setSesion(String sesion) {
        this.sesion = sesion;
    }

    public Integer getCpersona() {
        return cpersona;
    }

    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    public String getCcuenta() {
        return ccuenta;
    }

    public void setCcuenta(String ccuenta) {
        this.ccuenta = ccuenta;
    }

    public String getFinanciero() {
        return financiero;
    }

    public void setFinanciero(String financiero) {
        this.financiero = financiero;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getInformacionadicional() {
        return informacionadicional;
    }

    public void setInformacionadicional(String informacionadicional) {
        this.informacionadicional = informacionadicional;
    }

    public String getCodigoresultado() {
        return codigoresultado;
    }

    public void setCodigoresultado(String codigoresultado) {
        this.codigoresultado = codigoresultado;
    }
}
