// Stand-in for the Torravio platform's entity TrateIva: VAT rates (TTARIFAIVA), the properties the module uses.
package com.torravio.hb.persistence.tax.rateIva;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARIFAIVA")
public class TrateIva implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrateIvaKey pk;
    private BigDecimal porcentajetarifaiva;

    public TrateIvaKey getPk() {
        return pk;
    }

    public void setPk(TrateIvaKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPorcentajetarifaiva() {
        return porcentajetarifaiva;
    }

    public void setPorcentajetarifaiva(BigDecimal porcentajetarifaiva) {
        this.porcentajetarifaiva = porcentajetarifaiva;
    }
}
