// Stand-in for the Torravio platform's key of Feinvoicetaxes: invoice code and tax code.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeinvoicetaxesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private String codigo;

    public FeinvoicetaxesKey() {
    }

    public FeinvoicetaxesKey(Long ccodigo, String codigo) {
        this.ccodigo = ccodigo;
        this.codigo = codigo;
    }

    public Long getCcodigo() {
        return ccodigo;
    }

    public void setCcodigo(Long ccodigo) {
        this.ccodigo = ccodigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeinvoicetaxesKey)) {
            return false;
        }
        FeinvoicetaxesKey k = (FeinvoicetaxesKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(codigo, k.codigo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, codigo);
    }
}
