// SRI electronic voucher schema: the debit note (notaDebito) as JAXB marshals it.
package com.torravio.billing.electronic.schema;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Root element <notaDebito> with children in the order infoTributaria, infoNotaDebito, motivos,
 * infoAdicional. As in the other roots, a null block is omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infoTributaria", "infoNotaDebito", "motivos", "infoAdicional"})
@XmlRootElement(name = "notaDebito", namespace = "")
public class NotaDebito {

    private InfoTributaria infoTributaria;
    private InfoNotaDebito infoNotaDebito;
    private Motivos motivos;
    private InfoAdicional infoAdicional;
    // id and version are written as attributes of <notaDebito>, and each is omitted when null.
    @XmlAttribute(name = "id")
    private String id;
    @XmlAttribute(name = "version")
    private String version;

    public InfoTributaria getInfoTributaria() { return infoTributaria; }
    public void setInfoTributaria(InfoTributaria infoTributaria) { this.infoTributaria = infoTributaria; }
    public InfoNotaDebito getInfoNotaDebito() { return infoNotaDebito; }
    public void setInfoNotaDebito(InfoNotaDebito infoNotaDebito) { this.infoNotaDebito = infoNotaDebito; }
    // motivos has only a setter, so the block is written only after a non-null Motivos is set
    // here.
    public void setMotivos(Motivos motivos) { this.motivos = motivos; }
    public void setInfoAdicional(InfoAdicional infoAdicional) { this.infoAdicional = infoAdicional; }
    public void setId(String id) { this.id = id; }
    public void setVersion(String version) { this.version = version; }

    // This order differs from Factura.InfoFactura: here contribuyenteEspecial and
    // obligadoContabilidad follow the buyer fields instead of preceding them. Code copied between
    // the two types must keep each type's own propOrder.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"fechaEmision", "dirEstablecimiento", "tipoIdentificacionComprador", "razonSocialComprador",
            "identificacionComprador", "contribuyenteEspecial", "obligadoContabilidad", "codDocModificado", "numDocModificado",
            "fechaEmisionDocSustento", "totalSinImpuestos", "impuestos", "valorTotal"})
    public static class InfoNotaDebito {

        private String fechaEmision;
        private String dirEstablecimiento;
        private String tipoIdentificacionComprador;
        private String razonSocialComprador;
        private String identificacionComprador;
        private String contribuyenteEspecial;
        private String obligadoContabilidad;
        // These three are plain Strings written verbatim, and nothing here checks their format.
        private String codDocModificado;
        private String numDocModificado;
        private String fechaEmisionDocSustento;
        private BigDecimal totalSinImpuestos;
        // Resolves to the nested InfoNotaDebito.Impuestos, not to the Factura detail type of the
        // same simple name.
        private Impuestos impuestos;
        // valorTotal is stored as given. Nothing in this class adds totalSinImpuestos and the tax
        // values to produce it.
        private BigDecimal valorTotal;

        public void setFechaEmision(String fechaEmision) { this.fechaEmision = fechaEmision; }
        public void setDirEstablecimiento(String dirEstablecimiento) { this.dirEstablecimiento = dirEstablecimiento; }
        public void setTipoIdentificacionComprador(String tipoIdentificacionComprador) { this.tipoIdentificacionComprador = tipoIdentificacionComprador; }
        public String getRazonSocialComprador() { return razonSocialComprador; }
        public void setRazonSocialComprador(String razonSocialComprador) { this.razonSocialComprador = razonSocialComprador; }
        public String getIdentificacionComprador() { return identificacionComprador; }
        public void setIdentificacionComprador(String identificacionComprador) { this.identificacionComprador = identificacionComprador; }
        public String getContribuyenteEspecial() { return contribuyenteEspecial; }
        public void setContribuyenteEspecial(String contribuyenteEspecial) { this.contribuyenteEspecial = contribuyenteEspecial; }
        public String getObligadoContabilidad() { return obligadoContabilidad; }
        public void setObligadoContabilidad(String obligadoContabilidad) { this.obligadoContabilidad = obligadoContabilidad; }
        public String getCodDocModificado() { return codDocModificado; }
        public void setCodDocModificado(String codDocModificado) { this.codDocModificado = codDocModificado; }
        public String getNumDocModificado() { return numDocModificado; }
        public void setNumDocModificado(String numDocModificado) { this.numDocModificado = numDocModificado; }
        public String getFechaEmisionDocSustento() { return fechaEmisionDocSustento; }
        public void setFechaEmisionDocSustento(String fechaEmisionDocSustento) { this.fechaEmisionDocSustento = fechaEmisionDocSustento; }
        public void setTotalSinImpuestos(BigDecimal totalSinImpuestos) { this.totalSinImpuestos = totalSinImpuestos; }
        public Impuestos getImpuestos() { return impuestos; }
        public void setImpuestos(Impuestos impuestos) { this.impuestos = impuestos; }
        public void setValorTotal(BigDecimal valorTotal) { this.valorTotal = valorTotal; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"impuesto"})
        public static class Impuestos {

            // Here Impuesto names the nested class below, which shadows the package-level
            // Impuesto. The two have the same five fields in the same order but are distinct Java
            // types, so an instance of one cannot go into the other's list.
            private List<Impuesto> impuesto;

            // Lazy creation on first call. The returned list is live, so callers append to it
            // directly.
            public List<Impuesto> getImpuesto() {
                if (impuesto == null) {
                    impuesto = new ArrayList<Impuesto>();
                }
                return impuesto;
            }
            public void setImpuesto(List<Impuesto> impuesto) { this.impuesto = impuesto; }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"codigo", "codigoPorcentaje", "tarifa", "baseImponible", "valor"})
            public static class Impuesto {

                private String codigo;
                private String codigoPorcentaje;
                private BigDecimal tarifa;
                private BigDecimal baseImponible;
                private BigDecimal valor;

                public String getCodigo() { return codigo; }
                public void setCodigo(String codigo) { this.codigo = codigo; }
                // codigoPorcentaje has a setter but no getter. It is still written, because JAXB
                // binds the field.
                public void setCodigoPorcentaje(String codigoPorcentaje) { this.codigoPorcentaje = codigoPorcentaje; }
                public BigDecimal getTarifa() { return tarifa; }
                public void setTarifa(BigDecimal tarifa) { this.tarifa = tarifa; }
                public BigDecimal getBaseImponible() { return baseImponible; }
                public void setBaseImponible(BigDecimal baseImponible) { this.baseImponible = baseImponible; }
                public BigDecimal getValor() { return valor; }
                public void setValor(BigDecimal valor) { this.valor = valor; }
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"motivo"})
    public static class Motivos {

        // Each entry becomes a repeated <motivo> element. A null list on a non-null holder writes
        // an empty <motivos/>.
        private List<Motivo> motivo;

        public void setMotivo(List<Motivo> motivo) { this.motivo = motivo; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"razon", "valor"})
        public static class Motivo {

            private String razon;
            private BigDecimal valor;

            public void setRazon(String razon) { this.razon = razon; }
            public void setValor(BigDecimal valor) { this.valor = valor; }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"campoAdicional"})
    public static class InfoAdicional {

        // Same shape as Factura.InfoAdicional but a separate class, so instances of the two cannot
        // be swapped.
        private List<CampoAdicional> campoAdicional;

        public void setCampoAdicional(List<CampoAdicional> campoAdicional) { this.campoAdicional = campoAdicional; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class CampoAdicional {

            // The element's text content. Because of @XmlValue, the class may add attributes but
            // not child elements.
            @XmlValue
            private String value;
            @XmlAttribute(name = "nombre")
            private String nombre;

            public void setValue(String value) { this.value = value; }
            public void setNombre(String nombre) { this.nombre = nombre; }
        }
    }
}
