// Stand-in for the Torravio platform's key of Feinvoicetaxdetails: invoice code, line and tax code.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeinvoicetaxdetailsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private Integer linea;
    private String codigo;

    public FeinvoicetaxdetailsKey() {
    }

    public FeinvoicetaxdetailsKey(Long ccodigo, Integer linea, String codigo) {
        this.ccodigo = ccodigo;
        this.linea = linea;
        this.codigo = codigo;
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

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeinvoicetaxdetailsKey)) {
            return false;
        }
        FeinvoicetaxdetailsKey k = (FeinvoicetaxdetailsKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(linea, k.linea)
                && Objects.equals(codigo, k.codigo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, linea, codigo);
    }
}
