// Stand-in for the Torravio platform's key of Tlogbatchprocess: company, subsystem, accounting date, process date, transaction subsystem, transaction and version.
package com.torravio.hb.persistence.batch;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TlogbatchprocessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private Date fcontable;
    private Timestamp fproceso;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;

    public TlogbatchprocessKey() {
    }

    public TlogbatchprocessKey(Integer cpersona_compania, String csubsistema, Date fcontable, Timestamp fproceso,
            String csubsistema_transaccion, String ctransaccion, String versiontransaccion) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.fcontable = fcontable;
        this.fproceso = fproceso;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }

    public Date getFcontable() {
        return fcontable;
    }

    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    public Timestamp getFproceso() {
        return fproceso;
    }

    public void setFproceso(Timestamp fproceso) {
        this.fproceso = fproceso;
    }

    public String getCsubsistema_transaccion() {
        return csubsistema_transaccion;
    }

    public void setCsubsistema_transaccion(String csubsistema_transaccion) {
        this.csubsistema_transaccion = csubsistema_transaccion;
    }

    public String getCtransaccion() {
        return ctransaccion;
    }

    public void setCtransaccion(String ctransaccion) {
        this.ctransaccion = ctransaccion;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }

    public void setVersiontransaccion(String versiontransaccion) {
        this.versiontransaccion = versiontransaccion;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TlogbatchprocessKey)) {
            return false;
        }
        TlogbatchprocessKey k = (TlogbatchprocessKey) o;
        return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(csubsistema, k.csubsistema)
                && Objects.equals(fcontable, k.fcontable) && Objects.equals(fproceso, k.fproceso)
                && Objects.equals(csubsistema_transaccion, k.csubsistema_transaccion)
                && Objects.equals(ctransaccion, k.ctransaccion)
                && Objects.equals(versiontransaccion, k.versiontransaccion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpersona_compania, csubsistema, fcontable, fproceso, csubsistema_transaccion, ctransaccion,
                versiontransaccion);
    }
}
