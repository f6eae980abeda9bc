// Stand-in for the Torravio platform's SignatureUtil: signs a voucher file for real (enveloped XML signature over #comprobante, prefix ds, JDK XML signature API) with a key of a key store.
package com.torravio.general.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class SignatureUtil {

    private final String keystoreType;
    private final String keystorePath;
    private final String keystorePassword;
    private final String privateKeyPassword;
    private final String alias;

    public SignatureUtil(String keystoreType, String keystorePath, String keystorePassword, String privateKeyPassword,
            String alias) throws Exception {
        this.keystoreType = keystoreType;
        this.keystorePath = keystorePath;
        this.keystorePassword = keystorePassword;
        this.privateKeyPassword = privateKeyPassword;
        this.alias = alias;
    }

    /** Signs the voucher in file source and writes the signed voucher to file target. */
    public void processXMLString(String source, String target) throws Exception {
        KeyStore store = KeyStore.getInstance(keystoreType);
        try (InputStream in = new FileInputStream(keystorePath)) {
            store.load(in, keystorePassword.toCharArray());
        }
        PrivateKey key = (PrivateKey) store.getKey(alias, privateKeyPassword.toCharArray());
        X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document voucher = factory.newDocumentBuilder().parse(new File(source));
        voucher.getDocumentElement().setIdAttribute("id", true);

        XMLSignatureFactory signatures = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = List.of(signatures.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
        Reference reference = signatures.newReference("#comprobante", signatures.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
        SignedInfo info = signatures.newSignedInfo(
                signatures.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                signatures.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(reference));
        KeyInfoFactory keys = signatures.getKeyInfoFactory();
        DOMSignContext context = new DOMSignContext(key, voucher.getDocumentElement());
        context.setDefaultNamespacePrefix("ds");
        signatures.newXMLSignature(info, keys.newKeyInfo(List.of(keys.newX509Data(List.of(certificate))))).sign(context);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(voucher), new StreamResult(new File(target)));
    }
}
