// Stand-in for the Torravio platform's key of Tjasperreports: report format, company, language and expiry.
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class TjasperreportsKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cformatoreporte;
    private Integer cpersona_compania;
    private String cidioma;
    private Timestamp fhasta;

    public TjasperreportsKey() {
    }

    public String getCformatoreporte() {
        return cformatoreporte;
    }

    public void setCformatoreporte(String cformatoreporte) {
        this.cformatoreporte = cformatoreporte;
    }

    public Integer getCpersona_compania() {
        return cpersona_compania;
    }

    public void setCpersona_compania(Integer cpersona_compania) {
        this.cpersona_compania = cpersona_compania;
    }

    public String getCidioma() {
        return cidioma;
    }

    public void setCidioma(String cidioma) {
        this.cidioma = cidioma;
    }

    public Timestamp getFhasta() {
        return fhasta;
    }

    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TjasperreportsKey)) {
            return false;
        }
        TjasperreportsKey k = (TjasperreportsKey) o;
        return Objects.equals(cformatoreporte, k.cformatoreporte)
                && Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cidioma, k.cidioma)
                && Objects.equals(fhasta, k.fhasta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cformatoreporte, cpersona_compania, cidioma, fhasta);
    }
}
