// SRI electronic voucher schema: the remission guide (guiaRemision) as JAXB marshals it.
package com.torravio.billing.electronic.schema;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only three child blocks exist, written in the propOrder sequence infoTributaria,
 * infoGuiaRemision, destinatarios. Like the other roots, it uses field access and null blocks are
 * omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infoTributaria", "infoGuiaRemision", "destinatarios"})
@XmlRootElement(name = "guiaRemision", namespace = "")
public class GuiaRemision {

    private InfoTributaria infoTributaria;
    private InfoGuiaRemision infoGuiaRemision;
    private Destinatarios destinatarios;
    // Attributes of the <guiaRemision> start tag. A null value leaves the attribute out.
    @XmlAttribute(name = "id")
    private String id;
    @XmlAttribute(name = "version")
    private String version;

    public InfoTributaria getInfoTributaria() { return infoTributaria; }
    public void setInfoTributaria(InfoTributaria infoTributaria) { this.infoTributaria = infoTributaria; }
    public InfoGuiaRemision getInfoGuiaRemision() { return infoGuiaRemision; }
    public void setInfoGuiaRemision(InfoGuiaRemision infoGuiaRemision) { this.infoGuiaRemision = infoGuiaRemision; }
    // There is only a setter, so the destinatarios block appears only if a non-null instance is
    // passed here.
    public void setDestinatarios(Destinatarios destinatarios) { this.destinatarios = destinatarios; }
    public void setId(String id) { this.id = id; }
    public void setVersion(String version) { this.version = version; }

    // Anonymous type written inline. Its element order follows propOrder, so a new field must be
    // inserted in this list at its schema position.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"dirEstablecimiento", "dirPartida", "razonSocialTransportista", "tipoIdentificacionTransportista",
            "rucTransportista", "obligadoContabilidad", "contribuyenteEspecial", "fechaIniTransporte", "fechaFinTransporte", "placa"})
    public static class InfoGuiaRemision {

        private String dirEstablecimiento;
        private String dirPartida;
        private String razonSocialTransportista;
        private String tipoIdentificacionTransportista;
        // With field access, JAXB takes the element name from this annotation and field, so the
        // accessor names below have no effect on the output.
        @XmlElement(name = "rucTransportista")
        private String rucTransportista;
        private String obligadoContabilidad;
        private String contribuyenteEspecial;
        // Both transport dates are plain Strings written verbatim. Nothing here formats them or
        // checks that the end date is not before the start.
        private String fechaIniTransporte;
        private String fechaFinTransporte;
        private String placa;

        public void setDirEstablecimiento(String dirEstablecimiento) { this.dirEstablecimiento = dirEstablecimiento; }
        public String getDirPartida() { return dirPartida; }
        public void setDirPartida(String dirPartida) { this.dirPartida = dirPartida; }
        public String getRazonSocialTransportista() { return razonSocialTransportista; }
        public void setRazonSocialTransportista(String razonSocialTransportista) { this.razonSocialTransportista = razonSocialTransportista; }
        public void setTipoIdentificacionTransportista(String tipo) { this.tipoIdentificacionTransportista = tipo; }
        // The module spells it "Tranportista"; the element keeps the SRI name.
        public String getRucTranportista() { return rucTransportista; }
        public void setRucTranportista(String rucTransportista) { this.rucTransportista = rucTransportista; }
        public String getObligadoContabilidad() { return obligadoContabilidad; }
        public void setObligadoContabilidad(String obligadoContabilidad) { this.obligadoContabilidad = obligadoContabilidad; }
        public String getContribuyenteEspecial() { return contribuyenteEspecial; }
        public void setContribuyenteEspecial(String contribuyenteEspecial) { this.contribuyenteEspecial = contribuyenteEspecial; }
        public String getFechaIniTransporte() { return fechaIniTransporte; }
        public void setFechaIniTransporte(String fechaIniTransporte) { this.fechaIniTransporte = fechaIniTransporte; }
        public String getFechaFinTransporte() { return fechaFinTransporte; }
        public void setFechaFinTransporte(String fechaFinTransporte) { this.fechaFinTransporte = fechaFinTransporte; }
        public String getPlaca() { return placa; }
        public void setPlaca(String placa) { this.placa = placa; }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"destinatario"})
    public static class Destinatarios {

        // Each entry becomes a repeated <destinatario>. A null list on a non-null holder writes an
        // empty <destinatarios/>.
        private List<Destinatario> destinatario;

        public void setDestinatario(List<Destinatario> destinatario) { this.destinatario = destinatario; }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"identificacionDestinatario", "razonSocialDestinatario", "dirDestinatario", "motivoTraslado",
                "codDocSustento", "numDocSustento", "numAutDocSustento", "fechaEmisionDocSustento", "detalles"})
        public static class Destinatario {

            // All recipient fields are Strings written as given, and a null one is omitted.
            private String identificacionDestinatario;
            private String razonSocialDestinatario;
            private String dirDestinatario;
            private String motivoTraslado;
            private String codDocSustento;
            private String numDocSustento;
            @XmlElement(name = "numAutDocSustento")
            private String numAutDocSustento;
            private String fechaEmisionDocSustento;
            // This Detalles is the type nested inside Destinatario, not Factura.Detalles. Its
            // lines carry codes, a description and a quantity, with no price or tax fields.
            private Detalles detalles;

            public void setIdentificacionDestinatario(String identificacion) { this.identificacionDestinatario = identificacion; }
            public void setRazonSocialDestinatario(String razonSocial) { this.razonSocialDestinatario = razonSocial; }
            public void setDirDestinatario(String dirDestinatario) { this.dirDestinatario = dirDestinatario; }
            public void setMotivoTraslado(String motivoTraslado) { this.motivoTraslado = motivoTraslado; }
            public void setCodDocSustento(String codDocSustento) { this.codDocSustento = codDocSustento; }
            public void setNumDocSustento(String numDocSustento) { this.numDocSustento = numDocSustento; }
            // The module spells it "NumAutdocSustento"; the element keeps the SRI name.
            public void setNumAutdocSustento(String numAutDocSustento) { this.numAutDocSustento = numAutDocSustento; }
            public void setFechaEmisionDocSustento(String fecha) { this.fechaEmisionDocSustento = fecha; }
            public void setDetalles(Detalles detalles) { this.detalles = detalles; }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"detalle"})
            public static class Detalles {

                // A null list writes an empty <detalles/>. Unlike Factura's detail list there is
                // no lazy getter, so the complete list must be handed in through the setter.
                @XmlElement(name = "detalle")
                private List<Detalle> detalle;

                // The module names the list setter setDetalles; the elements stay <detalle>.
                public void setDetalles(List<Detalle> detalle) { this.detalle = detalle; }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"codigoInterno", "codigoAdicional", "descripcion", "cantidad"})
                public static class Detalle {

                    private String codigoInterno;
                    private String codigoAdicional;
                    private String descripcion;
                    private String cantidad;

                    // Only codigoInterno has a getter. JAXB does not use it, because binding goes
                    // through the fields.
                    public String getCodigoInterno() { return codigoInterno; }
                    public void setCodigoInterno(String codigoInterno) { this.codigoInterno = codigoInterno; }
                    public void setCodigoAdicional(String codigoAdicional) { this.codigoAdicional = codigoAdicional; }
                    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
                    // A String here: the module passes the field's string value (the XSD type is decimal).
                    public void setCantidad(String cantidad) { this.cantidad = cantidad; }
                }
            }
        }
    }
}
