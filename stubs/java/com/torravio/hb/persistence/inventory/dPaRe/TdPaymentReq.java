// Stand-in for the Torravio platform's entity TdPaymentReq: payment request instalment (TDCUOTASSOLICITUDPAGO), the properties the module uses.
package com.torravio.hb.persistence.inventory.dPaRe;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDCUOTASSOLICITUDPAGO")
public class TdPaymentReq implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdPaymentReqKey pk;
    private BigDecimal pagadocuota;
    private BigDecimal saldocuota;

    public TdPaymentReqKey getPk() {
        return pk;
    }

    public void setPk(TdPaymentReqKey pk) {
        this.pk = pk;
    }

    public BigDecimal getPagadocuota() {
        return pagadocuota;
    }

    public void setPagadocuota(BigDecimal pagadocuota) {
        this.pagadocuota = pagadocuota;
    }

    public BigDecimal getSaldocuota() {
        return saldocuota;
    }

    public void setSaldocuota(BigDecimal saldocuota) {
        this.saldocuota = saldocuota;
    }
}
