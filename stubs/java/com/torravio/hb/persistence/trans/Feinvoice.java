// Stand-in for the Torravio platform's entity Feinvoice: electronic invoice header (FEINVOICE), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICE")
public class Feinvoice implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long pk;
    private Integer ambiente;
    private Integer tipoemision;
    private String razonsocial;
    private String nombrecomercial;
    private String ruc;
    private String claveacceso;
    private String coddoc;
    private String estab;
    private String ptoemi;
    private String secuencial;
    private String dirmatriz;
    private Date fechaemision;
    private String direstablecimiento;
    private String contribuyenteespecial;
    private String obligadocontabilidad;
    private String tipoidentificacioncomprador;
    private String razonsocialcomprador;
    private String identificacioncomprador;
    private String dircomprador;
    private String correocomprador;
    private BigDecimal totalsinimpuestos;
    private BigDecimal totaldescuento;
    private BigDecimal propina;
    private BigDecimal importetotal;
    private String moneda;
    private String estatusenvio;
    private String estatusenviocorreo;
    private String codigocontable;

    public Long getPk() {
        return pk;
    }

    public void setPk(Long pk) {
        this.pk = pk;
    }

    public Integer getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(Integer ambiente) {
        this.ambiente = ambiente;
    }

    public Integer getTipoemision() {
        return tipoemision;
    }

    public void setTipoemision(Integer tipoemision) {
        this.tipoemision = tipoemision;
    }

    public String getRazonsocial() {
        return razonsocial;
    }

    public void setRazonsocial(String razonsocial) {
        this.razonsocial = razonsocial;
    }

    public String getNombrecomercial() {
        return nombrecomercial;
    }

    public void setNombrecomercial(String nombrecomercial) {
        this.nombrecomercial = nombrecomercial;
    }

    public String getRuc() {
        return ruc;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public String getClaveacceso() {
        return claveacceso;
    }

    public void setClaveacceso(String claveacceso) {
        this.claveacceso = claveacceso;
    }

    public String getCoddoc() {
        return coddoc;
    }

    public void setCoddoc(String coddoc) {
        this.coddoc = coddoc;
    }

    public String getEstab() {
        return estab;
    }

    public void setEstab(String estab) {
        this.estab = estab;
    }

    public String getPtoemi() {
        return ptoemi;
    }

    public void setPtoemi(String ptoemi) {
        this.ptoemi = ptoemi;
    }

    public String getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(String secuencial) {
        this.secuencial = secuencial;
    }

    public String getDirmatriz() {
        return dirmatriz;
    }

    public void setDirmatriz(String dirmatriz) {
        this.dirmatriz = dirmatriz;
    }

    public Date getFechaemision() {
        return fechaemision;
    }

    public void setFechaemision(Date fechaemision) {
        this.fechaemision = fechaemision;
    }

    public String getDirestablecimiento() {
        return direstablecimiento;
    }

    public void setDirestablecimiento(String direstablecimiento) {
        this.direstablecimiento = direstablecimiento;
    }

    public String getContribuyenteespecial() {
        return contribuyenteespecial;
    }

    public void setContribuyenteespecial(String contribuyenteespecial) {
        this.contribuyenteespecial = contribuyenteespecial;
    }

    public String getObligadocontabilidad() {
        return obligadocontabilidad;
    }

    public void setObligadocontabilidad(String obligadocontabilidad) {
        this.obligadocontabilidad = obligadocontabilidad;
    }

    public String getTipoidentificacioncomprador() {
        return tipoidentificacioncomprador;
    }

    public void setTipoidentificacioncomprador(String tipoidentificacioncomprador) {
        this.tipoidentificacioncomprador = tipoidentificacioncomprador;
    }

    public String getRazonsocialcomprador() {
        return razonsocialcomprador;
    }

    public void setRazonsocialcomprador(String razonsocialcomprador) {
        this.razonsocialcomprador = razonsocialcomprador;
    }

    public String getIdentificacioncomprador() {
        return identificacioncomprador;
    }

    public void setIdentificacioncomprador(String identificacioncomprador) {
        this.identificacioncomprador = identificacioncomprador;
    }

    public String getDircomprador() {
        return dircomprador;
    }

    public void setDircomprador(String dircomprador) {
        this.dircomprador = dircomprador;
    }

    public String getCorreocomprador() {
        return correocomprador;
    }

    public void setCorreocomprador(String correocomprador) {
        this.correocomprador = correocomprador;
    }

    public BigDecimal getTotalsinimpuestos() {
        return totalsinimpuestos;
    }

    public void setTotalsinimpuestos(BigDecimal totalsinimpuestos) {
        this.totalsinimpuestos = totalsinimpuestos;
    }

    public BigDecimal getTotaldescuento() {
        return totaldescuento;
    }

    public void setTotaldescuento(BigDecimal totaldescuento) {
        this.totaldescuento = totaldescuento;
    }

    public BigDecimal getPropina() {
        return propina;
    }

    public void setPropina(BigDecimal propina) {
        this.propina = propina;
    }

    public BigDecimal getImportetotal() {
        return importetotal;
    }

    public void setImportetotal(BigDecimal importetotal) {
        this.importetotal = importetotal;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getEstatusenvio() {
        return estatusenvio;
    }

    public void setEstatusenvio(String estatusenvio) {
        this.estatusenvio = estatusenvio;
    }

    public String getEstatusenviocorreo() {
        return estatusenviocorreo;
    }

    public void setEstatusenviocorreo(String estatusenviocorreo) {
        this.estatusenviocorreo = estatusenviocorreo;
    }

    public String getCodigocontable() {
        return codigocontable;
    }

    public void setCodigocontable(String codigocontable) {
        this.codigocontable = codigocontable;
    }
}
