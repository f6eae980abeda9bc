// Stand-in for the Torravio platform's entity Tlogbatchprocess: log line of a batch process (TLOGPROCESOBATCH), the properties the module uses.
package com.torravio.hb.persistence.batch;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOGPROCESOBATCH")
public class Tlogbatchprocess implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlogbatchprocessKey pk;
    private String logerror;

    public TlogbatchprocessKey getPk() {
        return pk;
    }

    public void setPk(TlogbatchprocessKey pk) {
        this.pk = pk;
    }

    public String getLogerror() {
        return logerror;
    }

    public void setLogerror(String logerror) {
        this.logerror = logerror;
    }
}
