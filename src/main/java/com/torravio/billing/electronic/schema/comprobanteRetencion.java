// SRI electronic voucher schema: the withholding voucher (comprobanteRetencion v1.0.0) as JAXB marshals it.
package com.torravio.billing.electronic.schema;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Root element explicitly named comprobanteRetencion, with children in the order infoTributaria,
 * infoCompRetencion, impuestos, infoAdicional. Null blocks are omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infoTributaria", "infoCompRetencion", "impuestos", "infoAdicional"})
@XmlRootElement(name = "comprobanteRetencion", namespace = "")
public class comprobanteRetencion {

    private InfoTributaria infoTributaria;
    private InfoCompRetencion infoCompRetencion;
    // Here impuestos is a direct child of the root, whereas in the debit note it sits inside the
    // info block.
    private Impuestos impuestos;
    private InfoAdicional infoAdicional;
    // id and version become attributes of the root tag, and each is skipped when null.
    @XmlAttribute(name = "id")
    private String id;
    @XmlAttribute(name = "version")
    private String version;

    public InfoTributaria getInfoTributaria() { return infoTributaria; }
    public void setInfoTributaria(InfoTributaria infoTributaria) { this.infoTributaria = infoTributaria; }
    public InfoCompRetencion getInfoCompRetencion() { return infoCompRetencion; }
    public void setInfoCompRetencion(InfoCompRetencion infoCompRetencion) { this.infoCompRetencion = infoCompRetencion; }
    // Setter only: without a non-null Impuestos, no <impuestos> block is written.
    public void setImpuestos(Impuestos impuestos) { this.impuestos = impuestos; }
    public void setInfoAdicional(InfoAdicional infoAdicional) { this.infoAdicional = infoAdicional; }
    public void setId(String id) { this.id = id; }
    public void setVersion(String version) { this.version = version; }

    // Anonymous type whose elements follow this propOrder, ending with periodoFiscal.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"fechaEmision", "dirEstablecimiento", "contribuyenteEspecial", "obligadoContabilidad",
            "tipoIdentificacionSujetoRetenido", "razonSocialSujetoRetenido", "identificacionSujetoRetenido", "periodoFiscal"})
    public static class InfoCompRetencion {

        private String fechaEmision;
        private String dirEstablecimiento;
        private String contribuyenteEspecial;
        private String obligadoContabilidad;
        // With field access, the element name comes from this annotation, so the setter's
        // lower-case spelling does not affect the XML.
        @XmlElement(name = "tipoIdentificacionSujetoRetenido")
        private String tipoIdentificacionSujetoRetenido;
        private String razonSocialSujetoRetenido;
        private String identificacionSujetoRetenido;
        // periodoFiscal is a String written as given. Its format is not checked here.
        private String periodoFiscal;

        public String getFechaEmision() { return fechaEmision; }
        public void setFechaEmision(String fechaEmision) { this.fechaEmision = fechaEmision; }
        public void setDirEstablecimiento(String dirEstablecimiento) { this.dirEstablecimiento = dirEstablecimiento; }
        public String getContribuyenteEspecial() { return contribuyenteEspecial; }
        public void setContribuyenteEspecial(String contribuyenteEspecial) { this.contribuyenteEspecial = contribuyenteEspecial; }
        public String getObligadoContabilidad() { return obligadoContabilidad; }
        public void setObligadoContabilidad(String obligadoContabilidad) { this.obligadoContabilidad = obligadoContabilidad; }
        // The module spells it with a lower-case 's'; the element keeps the SRI name.
        public void setTipoIdentificacionsujetoRetenido(String tipo) { this.tipoIdentificacionSujetoRetenido = tipo; }
        public String getRazonSocialSujetoRetenido() { return razonSocialSujetoRetenido; }
        public void setRazonSocialSujetoRetenido(String razonSocialSujetoRetenido) { this.razonSocialSujetoRetenido = razonSocialSujetoRetenido; }
        public String getIdentificacionSujetoRetenido() { return identificacionSujetoRetenido; }
        public void setIdentificacionSujetoRetenido(String identificacionSujetoRetenido) { this.identificacionSujetoRetenido = identificacionSujetoRetenido; }
        public void setPeriodoFiscal(String periodoFiscal) { this.periodoFiscal = periodoFiscal; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"impuesto"})
    public static class Impuestos {

        // Impuesto here resolves to the nested class below, not the package-level one. There is
        // only a setter, and a null list on a non-null holder writes an empty <impuestos/>.
        private List<Impuesto> impuesto;

        public void setImpuesto(List<Impuesto> impuesto) { this.impuesto = impuesto; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"codigo", "codigoRetencion", "baseImponible", "porcentajeRetener", "valorRetenido",
                "codDocSustento", "numDocSustento", "fechaEmisionDocSustento"})
        public static class Impuesto {

            // codDocSustento, numDocSustento and fechaEmisionDocSustento are fields of each line
            // rather than of the header, so lines within one voucher can carry different values.
            private String codigo;
            private String codigoRetencion;
            private BigDecimal baseImponible;
            // porcentajeRetener and valorRetenido are set independently. Nothing here derives
            // valorRetenido from baseImponible and porcentajeRetener.
            private BigDecimal porcentajeRetener;
            private BigDecimal valorRetenido;
            private String codDocSustento;
            private String numDocSustento;
            private String fechaEmisionDocSustento;

            public void setCodigo(String codigo) { this.codigo = codigo; }
            public void setCodigoRetencion(String codigoRetencion) { this.codigoRetencion = codigoRetencion; }
            public void setBaseImponible(BigDecimal baseImponible) { this.baseImponible = baseImponible; }
            public void setPorcentajeRetener(BigDecimal porcentajeRetener) { this.porcentajeRetener = porcentajeRetener; }
            public void setValorRetenido(BigDecimal valorRetenido) { this.valorRetenido = valorRetenido; }
            public void setCodDocSustento(String codDocSustento) { this.codDocSustento = codDocSustento; }
            public void setNumDocSustento(String numDocSustento) { this.numDocSustento = numDocSustento; }
            public void setFechaEmisionDocSustento(String fechaEmisionDocSustento) { this.fechaEmisionDocSustento = fechaEmisionDocSustento; }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"campoAdicional"})
    public static class InfoAdicional {

        // Each entry becomes a repeated <campoAdicional>. The list is supplied whole through the
        // setter, because there is no getter.
        private List<CampoAdicional> campoAdicional;

        public void setCampoAdicional(List<CampoAdicional> campoAdicional) { this.campoAdicional = campoAdicional; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class CampoAdicional {

            // Text content of <campoAdicional>. Because of @XmlValue, nombre can only be an
            // attribute, never a child element.
            @XmlValue
            private String value;
            @XmlAttribute(name = "nombre")
            private String nombre;

            public void setValue(String value) { this.value = value; }
            public void setNombre(String nombre) { this.nombre = nombre; }
        }
    }
}
