// Stand-in for the Torravio platform's entity Feretention: electronic retention voucher header (FERETENTION), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "FERETENTION")
public class Feretention implements Serializable {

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
    private String tipoidentificacionsujeto;
    private String razonsocialsujeto;
    private String identificacionsujeto;
    private String periodofiscal;
    private String estatusenvio;
    private String estatusenviocorreo;

    public Feretention() {
    }

    public Feretention(Long pk, Integer ambiente, Integer tipoemision, String razonsocial, String ruc,
            String claveacceso, String coddoc, String estab, String ptoemi, String secuencial, String dirmatriz,
            Date fechaemision, String tipoidentificacionsujeto, String razonsocialsujeto, String identificacionsujeto,
            String periodofiscal, String estatusenvio, String estatusenviocorreo) {
        this.pk = pk;
        this.ambiente = ambiente;
        this.tipoemision = tipoemision;
        this.razonsocial = razonsocial;
        this.ruc = ruc;
        this.claveacceso = claveacceso;
        this.coddoc = coddoc;
        this.estab = estab;
        this.ptoemi = ptoemi;
        this.secuencial = secuencial;
        this.dirmatriz = dirmatriz;
        this.fechaemision = fechaemision;
        this.tipoidentificacionsujeto = tipoidentificacionsujeto;
        this.razonsocialsujeto = razonsocialsujeto;
        this.identificacionsujeto = identificacionsujeto;
        this.periodofiscal = periodofiscal;
        this.estatusenvio = estatusenvio;
        this.estatusenviocorreo = estatusenviocorreo;
    }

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

    public String getTipoidentificacionsujeto() {
        return tipoidentificacionsujeto;
    }

    public void setTipoidentificacionsujeto(String tipoidentificacionsujeto) {
        this.tipoidentificacionsujeto = tipoidentificacionsujeto;
    }

    public String getRazonsocialsujeto() {
        return razonsocialsujeto;
    }

    public void setRazonsocialsujeto(String razonsocialsujeto) {
        this.razonsocialsujeto = razonsocialsujeto;
    }

    public String getIdentificacionsujeto() {
        return identificacionsujeto;
    }

    public void setIdentificacionsujeto(String identificacionsujeto) {
        this.identificacionsujeto = identificacionsujeto;
    }

    public String getPeriodofiscal() {
        return periodofiscal;
    }

    public void setPeriodofiscal(String periodofiscal) {
        this.periodofiscal = periodofiscal;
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
}
