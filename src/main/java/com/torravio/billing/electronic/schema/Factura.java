// SRI electronic voucher schema: the invoice (factura) as JAXB marshals it.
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
 * Field access makes JAXB read and write the private fields directly, so the getters and setters
 * below play no part in the XML. Every non-static field must be either an attribute or named in
 * propOrder, otherwise building the JAXBContext fails with an annotation error. propOrder fixes
 * the child order as infoTributaria, infoFactura, detalles, infoAdicional, whatever order the
 * fields are declared in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infoTributaria", "infoFactura", "detalles", "infoAdicional"})
@XmlRootElement(name = "factura", namespace = "")
public class Factura {

    // A null block is left out of the output instead of being written as an empty element, because
    // JAXB skips null element fields by default.
    private InfoTributaria infoTributaria;
    private InfoFactura infoFactura;
    private Detalles detalles;
    private InfoAdicional infoAdicional;
    // id and version are written on the <factura> start tag as attributes. A null value means the
    // attribute is not written at all.
    @XmlAttribute(name = "id")
    private String id;
    @XmlAttribute(name = "version")
    private String version;

    public InfoTributaria getInfoTributaria() { return infoTributaria; }
    public void setInfoTributaria(InfoTributaria infoTributaria) { this.infoTributaria = infoTributaria; }
    public InfoFactura getInfoFactura() { return infoFactura; }
    public void setInfoFactura(InfoFactura infoFactura) { this.infoFactura = infoFactura; }
    public Detalles getDetalles() { return detalles; }
    public void setDetalles(Detalles detalles) { this.detalles = detalles; }
    // infoAdicional has only a setter, so the block appears only after this is called with a
    // non-null value.
    public void setInfoAdicional(InfoAdicional infoAdicional) { this.infoAdicional = infoAdicional; }
    public void setId(String id) { this.id = id; }
    public void setVersion(String version) { this.version = version; }

    // The empty type name makes this an anonymous type, written only inline as the infoFactura
    // child. The propOrder sequence is the order the elements come out in, so a new field needs
    // its name inserted at the right position here as well.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"fechaEmision", "dirEstablecimiento", "contribuyenteEspecial", "obligadoContabilidad",
            "tipoIdentificacionComprador", "razonSocialComprador", "identificacionComprador", "totalSinImpuestos",
            "totalDescuento", "totalConImpuestos", "propina", "importeTotal", "moneda"})
    public static class InfoFactura {

        private String fechaEmision;
        private String dirEstablecimiento;
        private String contribuyenteEspecial;
        private String obligadoContabilidad;
        private String tipoIdentificacionComprador;
        private String razonSocialComprador;
        private String identificacionComprador;
        // Totals are BigDecimal, which JAXB prints in plain notation with the scale the caller
        // gave. new BigDecimal("12.50") comes out as 12.50 and new BigDecimal("12.5") as 12.5.
        // Nothing in this class rounds or rescales.
        private BigDecimal totalSinImpuestos;
        private BigDecimal totalDescuento;
        // This field yields a <totalConImpuestos> wrapper holding one <totalImpuesto> per entry of
        // its list.
        private TotalConImpuestos totalConImpuestos;
        private BigDecimal propina;
        private BigDecimal importeTotal;
        private String moneda;

        public String getFechaEmision() { return fechaEmision; }
        public void setFechaEmision(String fechaEmision) { this.fechaEmision = fechaEmision; }
        public void setDirEstablecimiento(String dirEstablecimiento) { this.dirEstablecimiento = dirEstablecimiento; }
        public String getContribuyenteEspecial() { return contribuyenteEspecial; }
        public void setContribuyenteEspecial(String contribuyenteEspecial) { this.contribuyenteEspecial = contribuyenteEspecial; }
        public String getObligadoContabilidad() { return obligadoContabilidad; }
        public void setObligadoContabilidad(String obligadoContabilidad) { this.obligadoContabilidad = obligadoContabilidad; }
        public void setTipoIdentificacionComprador(String tipoIdentificacionComprador) { this.tipoIdentificacionComprador = tipoIdentificacionComprador; }
        public String getRazonSocialComprador() { return razonSocialComprador; }
        public void setRazonSocialComprador(String razonSocialComprador) { this.razonSocialComprador = razonSocialComprador; }
        public String getIdentificacionComprador() { return identificacionComprador; }
        public void setIdentificacionComprador(String identificacionComprador) { this.identificacionComprador = identificacionComprador; }
        public BigDecimal getTotalSinImpuestos() { return totalSinImpuestos; }
        public void setTotalSinImpuestos(BigDecimal totalSinImpuestos) { this.totalSinImpuestos = totalSinImpuestos; }
        public BigDecimal getTotalDescuento() { return totalDescuento; }
        public void setTotalDescuento(BigDecimal totalDescuento) { this.totalDescuento = totalDescuento; }
        public TotalConImpuestos getTotalConImpuestos() { return totalConImpuestos; }
        public void setTotalConImpuestos(TotalConImpuestos totalConImpuestos) { this.totalConImpuestos = totalConImpuestos; }
        public BigDecimal getPropina() { return propina; }
        public void setPropina(BigDecimal propina) { this.propina = propina; }
        public void setImporteTotal(BigDecimal importeTotal) { this.importeTotal = importeTotal; }
        public void setMoneda(String moneda) { this.moneda = moneda; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"totalImpuesto"})
        public static class TotalConImpuestos {

            // Each entry becomes a repeated <totalImpuesto> element directly under
            // totalConImpuestos, with no further wrapper. A null or empty list on a non-null
            // holder writes an empty <totalConImpuestos/>.
            private List<TotalImpuesto> totalImpuesto;

            // The list is created on the first call, and the live list is returned. Callers can
            // therefore add entries through getTotalImpuesto().add(...) without ever calling the
            // setter, and repeated calls hand back the same list object.
            public List<TotalImpuesto> getTotalImpuesto() {
                if (totalImpuesto == null) {
                    totalImpuesto = new ArrayList<TotalImpuesto>();
                }
                return totalImpuesto;
            }
            // Replaces the list outright. If null is passed, the next getTotalImpuesto call
            // creates a fresh empty list.
            public void setTotalImpuesto(List<TotalImpuesto> totalImpuesto) { this.totalImpuesto = totalImpuesto; }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"codigo", "codigoPorcentaje", "baseImponible", "valor"})
            public static class TotalImpuesto {

                private String codigo;
                private String codigoPorcentaje;
                private BigDecimal baseImponible;
                private BigDecimal valor;

                public String getCodigo() { return codigo; }
                public void setCodigo(String codigo) { this.codigo = codigo; }
                public String getCodigoPorcentaje() { return codigoPorcentaje; }
                public void setCodigoPorcentaje(String codigoPorcentaje) { this.codigoPorcentaje = codigoPorcentaje; }
                public BigDecimal getBaseImponible() { return baseImponible; }
                public void setBaseImponible(BigDecimal baseImponible) { this.baseImponible = baseImponible; }
                public BigDecimal getValor() { return valor; }
                public void setValor(BigDecimal valor) { this.valor = valor; }
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"detalle"})
    public static class Detalles {

        // Each entry is written as a repeated <detalle> element inside <detalles>, in list order.
        private List<Detalle> detalle;

        // Uses the same lazy pattern as getTotalImpuesto: the list is created on first access and
        // the live list is returned, so callers append to it directly.
        public List<Detalle> getDetalle() {
            if (detalle == null) {
                detalle = new ArrayList<Detalle>();
            }
            return detalle;
        }
        public void setDetalle(List<Detalle> detalle) { this.detalle = detalle; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"codigoPrincipal", "codigoAuxiliar", "descripcion", "cantidad", "precioUnitario",
                "descuento", "precioTotalSinImpuesto", "impuestos"})
        public static class Detalle {

            private String codigoPrincipal;
            private String codigoAuxiliar;
            private String descripcion;
            private BigDecimal cantidad;
            private BigDecimal precioUnitario;
            private BigDecimal descuento;
            private BigDecimal precioTotalSinImpuesto;
            // Written as <impuestos> holding repeated <impuesto> children.
            private Impuestos impuestos;

            public void setCodigoPrincipal(String codigoPrincipal) { this.codigoPrincipal = codigoPrincipal; }
            public void setCodigoAuxiliar(String codigoAuxiliar) { this.codigoAuxiliar = codigoAuxiliar; }
            public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
            public void setCantidad(BigDecimal cantidad) { this.cantidad = cantidad; }
            public void setPrecioUnitario(BigDecimal precioUnitario) { this.precioUnitario = precioUnitario; }
            public void setDescuento(BigDecimal descuento) { this.descuento = descuento; }
            public BigDecimal getPrecioTotalSinImpuesto() { return precioTotalSinImpuesto; }
            public void setPrecioTotalSinImpuesto(BigDecimal precioTotalSinImpuesto) { this.precioTotalSinImpuesto = precioTotalSinImpuesto; }
            public Impuestos getImpuestos() { return impuestos; }
            public void setImpuestos(Impuestos impuestos) { this.impuestos = impuestos; }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"impuesto"})
            public static class Impuestos {

                // Factura declares no nested type named Impuesto, so inside this class the simple
                // name resolves to the package-level schema Impuesto, and detail taxes therefore
                // carry tarifa.
                private List<Impuesto> impuesto;

                // Lazy like the other list getters: on first call it creates an empty list and
                // then returns that same live list.
                public List<Impuesto> getImpuesto() {
                    if (impuesto == null) {
                        impuesto = new ArrayList<Impuesto>();
                    }
                    return impuesto;
                }
                public void setImpuesto(List<Impuesto> impuesto) { this.impuesto = impuesto; }
            }

            // detallesAdicionales of the XSD; only DetAdicional is built by the module (SriCreateXML.detalleAdicional).
            public static class DetallesAdicionales {

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class DetAdicional {

                    @XmlAttribute(name = "nombre")
                    private String nombre;
                    @XmlAttribute(name = "valor")
                    private String valor;

                    public void setNombre(String nombre) { this.nombre = nombre; }
                    public void setValor(String valor) { this.valor = valor; }
                }
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"campoAdicional"})
    public static class InfoAdicional {

        // Each entry becomes a repeated <campoAdicional> element. There is no getter, so the list
        // must be built by the caller and passed in whole.
        private List<CampoAdicional> campoAdicional;

        public void setCampoAdicional(List<CampoAdicional> campoAdicional) { this.campoAdicional = campoAdicional; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class CampoAdicional {

            // @XmlValue makes this string the element's text content. JAXB allows such a class to
            // have attributes but no child elements, so nombre has to stay an attribute.
            @XmlValue
            private String value;
            @XmlAttribute(name = "nombre")
            private String nombre;

            public void setValue(String value) { this.value = value; }
            public void setNombre(String nombre) { this.nombre = nombre; }
        }
    }
}
