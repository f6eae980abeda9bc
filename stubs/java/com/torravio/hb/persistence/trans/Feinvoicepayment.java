// Stand-in for the Torravio platform's entity Feinvoicepayment: electronic invoice payment method (FEINVOICEPAYMENT), the properties the module uses.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "FEINVOICEPAYMENT")
public class Feinvoicepayment implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private FeinvoicepaymentKey pk;
    private String formapago;
    private BigDecimal total;

    public FeinvoicepaymentKey getPk() {
        return pk;
    }

    public void setPk(FeinvoicepaymentKey pk) {
        this.pk = pk;
    }

    public String getFormapago() {
        return formapago;
    }

    public void setFormapago(String formapago) {
        this.formapago = formapago;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
