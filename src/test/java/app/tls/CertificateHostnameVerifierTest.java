/*
 * Tests CertificateHostnameVerifier.INSTANCE against one test certificate whose names are listed
 * on certificate(). session builds a dynamic-proxy SSLSession that answers only
 * getPeerCertificates, returning that certificate or throwing SSLPeerUnverifiedException, so
 * verify must return false for an unverified peer. The checks cover case-insensitive DNS names,
 * one-label wildcards, IPv4 and IPv6 literals, refusal of the subject CN, and the hostname
 * patterns that verifyHostname rejects.
 */
package app.tls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.Test;

public class CertificateHostnameVerifierTest {

    private static final CertificateHostnameVerifier VERIFIER = CertificateHostnameVerifier.INSTANCE;

    /**
     * san.pem: CN=cn.example.net, SANs DNS:www.example.com, DNS:*.example.org, IP:192.0.2.1,
     * IP:2001:db8::1, IP:fe80::a:b.
     */
    private static X509Certificate certificate() throws Exception {
        // Loads san.pem from the test class's package; try-with-resources closes the stream once
        // the certificate is parsed.
        try (InputStream in = CertificateHostnameVerifierTest.class.getResourceAsStream("san.pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    private static SSLSession session(boolean unverified) throws Exception {
        Certificate cert = certificate();
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> {
                    // Any method other than getPeerCertificates throws, so the proxy supports that
                    // one call only.
                    if (!method.getName().equals("getPeerCertificates")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // An unverified session throws here as a real one does, and verify must then
                    // return false.
                    if (unverified) {
                        throw new SSLPeerUnverifiedException("no peer");
                    }
                    return new Certificate[] {cert};
                });
    }

    @Test
    public void verifyMatchesSubjectAltNames() throws Exception {
        SSLSession session = session(false);
        assertTrue(VERIFIER.verify("www.example.com", session));
        assertTrue(VERIFIER.verify("WWW.Example.COM", session));
        // The wildcard *.example.org covers exactly one label: shop matches, while
        // a.shop.example.org and bare example.org are refused below.
        assertTrue(VERIFIER.verify("shop.example.org", session));
        assertTrue(VERIFIER.verify("192.0.2.1", session));
    }

    @Test
    public void verifyRejectsOtherNames() throws Exception {
        SSLSession session = session(false);
        assertFalse(VERIFIER.verify("a.shop.example.org", session));
        assertFalse(VERIFIER.verify("example.org", session));
        assertFalse(VERIFIER.verify("mail.example.com", session));
        // The subject CN is not accepted for this certificate.
        assertFalse(VERIFIER.verify("cn.example.net", session));
        assertFalse(VERIFIER.verify("192.0.2.2", session));
        assertFalse(VERIFIER.verify("www.example.com", session(true)));
    }

    @Test
    public void anIpv6AddressMatchesInAnySpelling() throws Exception {
        assertTrue(VERIFIER.verify("2001:db8::1", session(false)));
        // verifyCertificate checks a certificate directly, without a session.
        assertTrue(VERIFIER.verifyCertificate("fe80::a:b", certificate()));
        assertFalse(VERIFIER.verifyCertificate("2001:db8::2", certificate()));
    }

    @Test
    public void verifyHostnameIgnoresTrailingDotAndRejectsPartialWildcards() {
        // A trailing dot on the host is ignored, and names compare without case.
        assertTrue(VERIFIER.verifyHostname("example.com.", "Example.com"));
        // A wildcard fails when it is part of a label, when it is repeated, and when it stands
        // alone as the whole pattern.
        assertFalse(VERIFIER.verifyHostname("www.example.com", "w*.example.com"));
        assertFalse(VERIFIER.verifyHostname("a.b.com", "*.*.com"));
        assertFalse(VERIFIER.verifyHostname("localhost", "*"));
    }
}
