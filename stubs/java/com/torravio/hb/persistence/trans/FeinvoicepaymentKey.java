// Stand-in for the Torravio platform's key of Feinvoicepayment: invoice code and line.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeinvoicepaymentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private Integer linea;

    public FeinvoicepaymentKey() {
    }

    public FeinvoicepaymentKey(Long ccodigo, Integer linea) {
        this.ccodigo = ccodigo;
        this.linea = linea;
    }

    public Long getCcodigo() {
        return ccodigo;
    }

    public void setCcodigo(Long ccodigo) {
        this.ccodigo = ccodigo;
    }

    public Integer getLinea() {
        return linea;
    }

    public void setLinea(Integer linea) {
        this.linea = linea;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeinvoicepaymentKey)) {
            return false;
        }
        FeinvoicepaymentKey k = (FeinvoicepaymentKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(linea, k.linea);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, linea);
    }
}
