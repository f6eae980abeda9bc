// Stand-in for the Torravio platform's entity Tjasperreports: Jasper report template (TREPORTESJASPER), the properties the module uses.
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.sql.Blob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TREPORTESJASPER")
public class Tjasperreports implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TjasperreportsKey pk;
    private Blob formatoreporte;

    public TjasperreportsKey getPk() {
        return pk;
    }

    public void setPk(TjasperreportsKey pk) {
        this.pk = pk;
    }

    public Blob getFormatoreporte() {
        return formatoreporte;
    }

    public void setFormatoreporte(Blob formatoreporte) {
        this.formatoreporte = formatoreporte;
    }
}
