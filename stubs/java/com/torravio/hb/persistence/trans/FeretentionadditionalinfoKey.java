// Stand-in for the Torravio platform's key of Feretentionadditionalinfo: retention code and sequence.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeretentionadditionalinfoKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private Integer secuencia;

    public FeretentionadditionalinfoKey() {
    }

    public FeretentionadditionalinfoKey(Long ccodigo, Integer secuencia) {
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
        if (!(o instanceof FeretentionadditionalinfoKey)) {
            return false;
        }
        FeretentionadditionalinfoKey k = (FeretentionadditionalinfoKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(secuencia, k.secuencia);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, secuencia);
    }
}
