// Stand-in for the Torravio platform's key of Tmovement: message id, line within the message and partition.
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TmovementKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String numeromensaje;
    private Integer stransaccion;
    private String particion;

    public TmovementKey() {
    }

    public TmovementKey(String numeromensaje, Integer stransaccion, String particion) {
        this.numeromensaje = numeromensaje;
        this.stransaccion = stransaccion;
        this.particion = particion;
    }

    public String getNumeromensaje() {
        return numeromensaje;
    }

    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    public Integer getStransaccion() {
        return stransaccion;
    }

    public void setStransaccion(Integer stransaccion) {
        this.stransaccion = stransaccion;
    }

    public String getParticion() {
        return particion;
    }

    public void setParticion(String particion) {
        this.particion = particion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TmovementKey)) {
            return false;
        }
        TmovementKey k = (TmovementKey) o;
        return Objects.equals(numeromensaje, k.numeromensaje) && Objects.equals(stransaccion, k.stransaccion)
                && Objects.equals(particion, k.particion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(numeromensaje, stransaccion, particion);
    }
}
