// Stand-in for the Torravio platform's entity Tretpaym: payment request withholding line (TDSOLICITUDPAGORETENCION), the properties the module uses.
package com.torravio.hb.persistence.inventory.sRePa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDSOLICITUDPAGORETENCION")
public class Tretpaym implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TretpaymKey pk;
    private BigDecimal basetarifaiva;
    private BigDecimal valoriva;
    private BigDecimal porcentajeretencioniva;
    private BigDecimal valoretencioniva;
    private BigDecimal porcentajeretencionfuente;
    private BigDecimal valoretencionfuente;
    private String cporcentajeretencioniva;
    private String ctarifaiva;

    public TretpaymKey getPk() {
        return pk;
    }

    public void setPk(TretpaymKey pk) {
        this.pk = pk;
    }

    public BigDecimal getBasetarifaiva() {
        return basetarifaiva;
    }

    public void setBasetarifaiva(BigDecimal basetarifaiva) {
        this.basetarifaiva = basetarifaiva;
    }

    public BigDecimal getValoriva() {
        return valoriva;
    }

    public void setValoriva(BigDecimal valoriva) {
        this.valoriva = valoriva;
    }

    public BigDecimal getPorcentajeretencioniva() {
        return porcentajeretencioniva;
    }

    public void setPorcentajeretencioniva(BigDecimal porcentajeretencioniva) {
        this.porcentajeretencioniva = porcentajeretencioniva;
    }

    public BigDecimal getValoretencioniva() {
        return valoretencioniva;
    }

    public void setValoretencioniva(BigDecimal valoretencioniva) {
        this.valoretencioniva = valoretencioniva;
    }

    public BigDecimal getPorcentajeretencionfuente() {
        return porcentajeretencionfuente;
    }

    public void setPorcentajeretencionfuente(BigDecimal porcentajeretencionfuente) {
        this.porcentajeretencionfuente = porcentajeretencionfuente;
    }

    public BigDecimal getValoretencionfuente() {
        return valoretencionfuente;
    }

    public void setValoretencionfuente(BigDecimal valoretencionfuente) {
        this.valoretencionfuente = valoretencionfuente;
    }

    public String getCporcentajeretencioniva() {
        return cporcentajeretencioniva;
    }

    public void setCporcentajeretencioniva(String cporcentajeretencioniva) {
        this.cporcentajeretencioniva = cporcentajeretencioniva;
    }

    public String getCtarifaiva() {
        return ctarifaiva;
    }

    public void setCtarifaiva(String ctarifaiva) {
        this.ctarifaiva = ctarifaiva;
    }
}
