// SRI electronic voucher schema: infoTributaria, the issuer/key block shared by every voucher type.
package com.torravio.billing.electronic.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Named type that forms the first child of every root shown here: factura, guiaRemision,
 * notaDebito and comprobanteRetencion. Its children come out in the propOrder sequence from
 * ambiente to dirMatriz, whatever order the fields are declared in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "infoTributaria", namespace = "", propOrder = {"ambiente", "tipoEmision", "razonSocial", "nombreComercial", "ruc",
        "claveAcceso", "codDoc", "estab", "ptoEmi", "secuencial", "dirMatriz"})
public class InfoTributaria {

    // Every field is a String written verbatim. Values such as "001" therefore keep their leading
    // zeros, whereas an int field holding the same value would print 1.
    private String ambiente;
    private String tipoEmision;
    private String razonSocial;
    private String nombreComercial;
    private String ruc;
    // claveAcceso is stored exactly as passed. Nothing in this class builds or checks it against
    // ruc, codDoc, estab, ptoEmi or secuencial, so the caller must keep them consistent.
    private String claveAcceso;
    private String codDoc;
    private String estab;
    private String ptoEmi;
    // secuencial is kept as text. Any zero padding must already be present when it is set.
    private String secuencial;
    private String dirMatriz;

    // These accessors are for Java callers only, because field access makes JAXB ignore them.
    public String getAmbiente() { return ambiente; }
    public void setAmbiente(String ambiente) { this.ambiente = ambiente; }
    public String getTipoEmision() { return tipoEmision; }
    public void setTipoEmision(String tipoEmision) { this.tipoEmision = tipoEmision; }
    public String getRazonSocial() { return razonSocial; }
    public void setRazonSocial(String razonSocial) { this.razonSocial = razonSocial; }
    public String getNombreComercial() { return nombreComercial; }
    public void setNombreComercial(String nombreComercial) { this.nombreComercial = nombreComercial; }
    public String getRuc() { return ruc; }
    public void setRuc(String ruc) { this.ruc = ruc; }
    public String getClaveAcceso() { return claveAcceso; }
    public void setClaveAcceso(String claveAcceso) { this.claveAcceso = claveAcceso; }
    public String getCodDoc() { return codDoc; }
    public void setCodDoc(String codDoc) { this.codDoc = codDoc; }
    public String getEstab() { return estab; }
    public void setEstab(String estab) { this.estab = estab; }
    public String getPtoEmi() { return ptoEmi; }
    public void setPtoEmi(String ptoEmi) { this.ptoEmi = ptoEmi; }
    public String getSecuencial() { return secuencial; }
    public void setSecuencial(String secuencial) { this.secuencial = secuencial; }
    public String getDirMatriz() { return dirMatriz; }
    public void setDirMatriz(String dirMatriz) { this.dirMatriz = dirMatriz; }
}
