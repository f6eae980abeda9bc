// Stand-in for the Torravio platform's entity TdQuotaBill: invoice instalment (TDCUOTASFACTURA), the properties the module uses.
package com.torravio.hb.persistence.billing.dQuBill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TDCUOTASFACTURA")
public class TdQuotaBill implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TdQuotaBillKey pk;
    private Date fvencimiento;
    private Timestamp fdesde;
    private Date fpago;
    private Date fabono;
    private BigDecimal valorcuota;
    private BigDecimal pagadocuota;
    private BigDecimal saldocuota;
    private BigDecimal valorcapital;
    private BigDecimal pagadocapital;
    private BigDecimal saldocapital;
    private BigDecimal valorinteres;
    private BigDecimal pagadointeres;
    private BigDecimal saldointeres;
    private BigDecimal valorcargos;
    private BigDecimal pagadocargos;
    private BigDecimal saldocargos;
    private Integer versioncontrol;

    public TdQuotaBill() {
    }

    public TdQuotaBill(TdQuotaBillKey pk, Date fvencimiento, Timestamp fdesde) {
        this.pk = pk;
        this.fvencimiento = fvencimiento;
        this.fdesde = fdesde;
    }

    public TdQuotaBillKey getPk() {
        return pk;
    }

    public void setPk(TdQuotaBillKey pk) {
        this.pk = pk;
    }

    public Date getFvencimiento() {
        return fvencimiento;
    }

    public void setFvencimiento(Date fvencimiento) {
        this.fvencimiento = fvencimiento;
    }

    public Timestamp getFdesde() {
        return fdesde;
    }

    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    public Date getFpago() {
        return fpago;
    }

    public void setFpago(Date fpago) {
        this.fpago = fpago;
    }

    public Date getFabono() {
        return fabono;
    }

    public void setFabono(Date fabono) {
        this.fabono = fabono;
    }

    public BigDecimal getValorcuota() {
        return valorcuota;
    }

    public void setValorcuota(BigDecimal valorcuota) {
        this.valorcuota = valorcuota;
    }

    public BigDecimal getPagadocuota() {
        return pagadocuota;
    }

    public void setPagadocuota(BigDecimal pagadocuota) {
        this.pagadocuota = pagadocuota;
    }

    public BigDecimal getSaldocuota() {
        return saldocuota;
    }

    public void setSaldocuota(BigDecimal saldocuota) {
        this.saldocuota = saldocuota;
    }

    public BigDecimal getValorcapital() {
        return valorcapital;
    }

    public void setValorcapital(BigDecimal valorcapital) {
        this.valorcapital = valorcapital;
    }

    public BigDecimal getPagadocapital() {
        return pagadocapital;
    }

    public void setPagadocapital(BigDecimal pagadocapital) {
        this.pagadocapital = pagadocapital;
    }

    public BigDecimal getSaldocapital() {
        return saldocapital;
    }

    public void setSaldocapital(BigDecimal saldocapital) {
        this.saldocapital = saldocapital;
    }

    public BigDecimal getValorinteres() {
        return valorinteres;
    }

    public void setValorinteres(BigDecimal valorinteres) {
        this.valorinteres = valorinteres;
    }

    public BigDecimal getPagadointeres() {
        return pagadointeres;
    }

    public void setPagadointeres(BigDecimal pagadointeres) {
        this.pagadointeres = pagadointeres;
    }

    public BigDecimal getSaldointeres() {
        return saldointeres;
    }

    public void setSaldointeres(BigDecimal saldointeres) {
        this.saldointeres = saldointeres;
    }

    public BigDecimal getValorcargos() {
        return valorcargos;
    }

    public void setValorcargos(BigDecimal valorcargos) {
        this.valorcargos = valorcargos;
    }

    public BigDecimal getPagadocargos() {
        return pagadocargos;
    }

    public void setPagadocargos(BigDecimal pagadocargos) {
        this.pagadocargos = pagadocargos;
    }

    public BigDecimal getSaldocargos() {
        return saldocargos;
    }

    public void setSaldocargos(BigDecimal saldocargos) {
        this.saldocargos = saldocargos;
    }

    public Integer getVersioncontrol() {
        return versioncontrol;
    }

    public void setVersioncontrol(Integer versioncontrol) {
        this.versioncontrol = versioncontrol;
    }
}
