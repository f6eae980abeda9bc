// Stand-in for the Torravio platform's entity Tsolicitude: credit request (TSOLICITUD), the properties the module uses.
package com.torravio.hb.persistence.soli;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TSOLICITUD")
public class Tsolicitude implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TsolicitudeKey pk;
    private Timestamp fdesde;
    private Integer csucursal;
    private Integer coficina;
    private String cusuario;
    private Integer versioncontrol;
    private String csubsistema;

    public Tsolicitude() {
    }

    public Tsolicitude(TsolicitudeKey pk, Timestamp fdesde, Integer csucursal, Integer coficina, String cusuario,
            Integer versioncontrol) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.csucursal = csucursal;
        this.coficina = coficina;
        this.cusuario = cusuario;
        this.versioncontrol = versioncontrol;
    }

    public TsolicitudeKey getPk() {
        return pk;
    }

    public void setPk(TsolicitudeKey pk) {
        this.pk = pk;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Integer getCsucursal() {
        return csucursal;
    }

    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    public Integer getCoficina() {
        return coficina;
    }

    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    public String getCusuario() {
        return cusuario;
    }

    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }

    public String getCsubsistema() {
        return csubsistema;
    }

    public void setCsubsistema(String csubsistema) {
        this.csubsistema = csubsistema;
    }
}
