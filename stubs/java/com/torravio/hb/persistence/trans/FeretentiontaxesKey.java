// Stand-in for the Torravio platform's key of Feretentiontaxes: retention code, tax code and retention code.
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class FeretentiontaxesKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long ccodigo;
    private String codigoimpuesto;
    private String codigoretencion;

    public FeretentiontaxesKey() {
    }

    public FeretentiontaxesKey(Long ccodigo, String codigoimpuesto, String codigoretencion) {
        this.ccodigo = ccodigo;
        this.codigoimpuesto = codigoimpuesto;
        this.codigoretencion = codigoretencion;
    }

    public Long getCcodigo() {
        return ccodigo;
    }

    public void setCcodigo(Long ccodigo) {
        this.ccodigo = ccodigo;
    }

    public String getCodigoimpuesto() {
        return codigoimpuesto;
    }

    public void setCodigoimpuesto(String codigoimpuesto) {
        this.codigoimpuesto = codigoimpuesto;
    }

    public String getCodigoretencion() {
        return codigoretencion;
    }

    public void setCodigoretencion(String codigoretencion) {
        this.codigoretencion = codigoretencion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeretentiontaxesKey)) {
            return false;
        }
        FeretentiontaxesKey k = (FeretentiontaxesKey) o;
        return Objects.equals(ccodigo, k.ccodigo) && Objects.equals(codigoimpuesto, k.codigoimpuesto)
                && Objects.equals(codigoretencion, k.codigoretencion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ccodigo, codigoimpuesto, codigoretencion);
    }
}
