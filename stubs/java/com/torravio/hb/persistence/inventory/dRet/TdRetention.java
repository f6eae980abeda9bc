// Stand-in for the Torravio platform's entity TdRetention: withholding voucher detail (TDRETENCION), the properties the module uses.
package com.torravio.hb.persistence.inventory.dRet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDRETENCION")
public class TdRetention implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdRetentionKey pk;
    private BigDecimal porcentaje;
    private Timestamp fdesde;
    private BigDecimal valorbase;
    private BigDecimal valorretencion;

    public TdRetention() {
    }

    public TdRetention(TdRetentionKey pk, BigDecimal porcentaje, Timestamp fdesde) {
        this.pk = pk;
        this.porcentaje = porcentaje;
        this.fdesde = fdesde;
    }

    public TdRetentionKey getPk() {
        return pk;
    }

    public void setPk(TdRetentionKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(BigDecimal porcentaje) {
        this.porcentaje = porcentaje;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public BigDecimal getValorbase() {
        return valorbase;
    }

    public void setValorbase(BigDecimal valorbase) {
        this.valorbase = valorbase;
    }

    public BigDecimal getValorretencion() {
        return valorretencion;
    }

    public void setValorretencion(BigDecimal valorretencion) {
        this.valorretencion = valorretencion;
    }
}
