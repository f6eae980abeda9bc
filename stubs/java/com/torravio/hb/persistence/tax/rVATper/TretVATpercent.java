// Stand-in for the Torravio platform's entity TretVATpercent: VAT withholding percentages (TPORCENTAJERETENCIONIVA), the properties the module uses.
package com.torravio.hb.persistence.tax.rVATper;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPORCENTAJERETENCIONIVA")
public class TretVATpercent implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TretVATpercentKey pk;
    private BigDecimal porcentajeretencioniva;
    private String codigosri;

    public TretVATpercentKey getPk() {
        return pk;
    }

    public void setPk(TretVATpercentKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPorcentajeretencioniva() {
        return porcentajeretencioniva;
    }

    public void setPorcentajeretencioniva(BigDecimal porcentajeretencioniva) {
        this.porcentajeretencioniva = porcentajeretencioniva;
    }

    public String getCodigosri() {
        return codigosri;
    }

    public void setCodigosri(String codigosri) {
        this.codigosri = codigosri;
    }
}
