/**
 * Sets the W3C XML Signature namespace as this package's JAXB schema namespace.
 */
@XmlSchema(namespace = "http://www.w3.org/2000/09/xmldsig#")
package com.torravio.billing.electronic.schema;

import javax.xml.bind.annotation.XmlSchema;
