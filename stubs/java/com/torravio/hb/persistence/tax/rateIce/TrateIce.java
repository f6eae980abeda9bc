// Stand-in for the Torravio platform's entity TrateIce: ICE tax rates (TTARIFAICE), the properties the module uses.
package com.torravio.hb.persistence.tax.rateIce;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TTARIFAICE")
public class TrateIce implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TrateIceKey pk;
    private BigDecimal porcentajeice;

    public TrateIceKey getPk() {
        return pk;
    }

    public void setPk(TrateIceKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPorcentajeice() {
        return porcentajeice;
    }

    public void setPorcentajeice(BigDecimal porcentajeice) {
        this.porcentajeice = porcentajeice;
    }
}
