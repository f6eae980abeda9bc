// Stand-in for the Torravio platform's key of Feinvoiceadditionalinfo: invoice code and sequence.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeinvoiceadditionalinfoKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private Integer secuencia;

    public FeinvoiceadditionalinfoKey() {
    }

    public FeinvoiceadditionalinfoKey(Long ccodigo, Integer secuencia) {
        this.ccodigo = ccodigo;
        this.secuencia = secuencia;
    }

    public Long getCcodigo() {
        return ccodigo;
    }

    public void setCcodigo(Long ccodigo) {
        this.ccodigo = ccodigo;
    }

    public Integer getSecuencia() {
        return secuencia;
    }

    public void setSecuencia(Integer secuencia) {
        this.secuencia = secuencia;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeinvoiceadditionalinfoKey)) {
            return false;
        }
        FeinvoiceadditionalinfoKey k = (FeinvoiceadditionalinfoKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(secuencia, k.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, secuencia);
    }
}
