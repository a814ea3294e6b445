package app.tls;

import java.net.InetAddress;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import com.google.common.net.InetAddresses;

/**
 * A {@link HostnameVerifier} implementation that verifies hostnames against the
 * subject alternative names of the peer certificate.
 * <p>
 * This class extracts the names from Subject Alternative Name extension. It does <em>not</em>
 * fall back to the Common Name of the certificate subject.
 * </p>
 */
public final class CertificateHostnameVerifier implements HostnameVerifier {

    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    /**
     * IP addresses (type 7) come first, then DNS names (type 2); the list is empty if the
     * certificate has neither or cannot be parsed.
     */
    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        List<String> altIpAddresses = getSubjectAltNamesOfType(certificate, 7);
        List<String> altDnsNames= getSubjectAltNamesOfType(certificate, 2);
        List<String> altNames = new ArrayList<>(
                altIpAddresses.size() + altDnsNames.size());
        altNames.addAll(altIpAddresses);
        altNames.addAll(altDnsNames);
        return altNames;
    }

    /**
     * Returns the list of subjectAlt names of the subjectAltNameType
     * type from the <code>certificate</code>. Subject alt names of
     * other types are ignored.
     *
     * @param certificate a valid <code>X509Certificate</code>.
     * @param subjectAltNameType the general name type tag, 2 for DNS names or 7 for IP addresses.
     * @return a list of subject alt names identified by <code>subjectAltNameType</code>,
     * an empty list if the <code>certificate</code> doesn't have any
     * subject alt names.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int subjectAltNameType) {
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> allAltNames = certificate.getSubjectAlternativeNames();
            if (allAltNames == null) {
                // certificate doesn't have any SANs
                return Collections.emptyList();
            }
            for (List<?> altName : allAltNames) {
                if (altName == null || altName.size() < 2) {
                    /*
                     * The argument has size 2, the first element is a Integer,
                     * the second is a String or a byte[].
                     */
                    continue;
                }
                Integer type = (Integer)altName.get(0);
                // The null check must come first, since comparing with an int unboxes type.
                if (type == null || type != subjectAltNameType) {
                    // altName does not has desired type
                    continue;
                }
                // For DNS and IP entries the value is a String, so this cast holds for the two
                // types requested here.
                String altNameString = (String)altName.get(1);
                if (altNameString != null) {
                    result.add(altNameString);
                    continue;
                }
            }
            return result;
        }
        catch (CertificateParsingException e) {
            // A parse failure yields no names, so verification returns false instead of throwing.
            return Collections.emptyList();
        }
    }

    private boolean verifyDnsName(String hostname, X509Certificate certificate) {
        // Locale.US keeps lowercasing of ASCII names independent of the device locale;
        // verifyHostname lowercases only the pattern.
        String canonicalHostname = hostname.toLowerCase(Locale.US);

        List<String> altDnsNames = getSubjectAltNamesOfType(certificate, 2);
        for (String altDnsName : altDnsNames) {
            if (verifyHostname(canonicalHostname, altDnsName)) {
                return true;
            }
        }
        return false;
    }

    private boolean verifyIpAddress(String hostname, X509Certificate certificate) {
        List<String> altIpAddresses = getSubjectAltNamesOfType(certificate, 7);
        InetAddress address = InetAddresses.forString(hostname);
        int size = altIpAddresses.size();
        for (int i = 0; i < size; i++) {
            // Compared as addresses, so compressed and expanded IPv6 spellings of one address match.
            if (address.equals(InetAddresses.forString(altIpAddresses.get(i)))) {
                return true;
            }
        }
        return false;
    }

    public boolean verifyCertificate(String hostname, X509Certificate certificate) {
        // When the test passes only IP entries are checked, otherwise only DNS entries; names of
        // the other kind are never tried.
        return (InetAddresses.isInetAddress(hostname))
                ? verifyIpAddress(hostname, certificate) : verifyDnsName(hostname, certificate);
    }

    @SuppressWarnings("nls")
    public boolean verifyHostname(String host, String name) {
        if ((host == null) || (host.length() == 0) || (host.startsWith(".")) ||
                host.endsWith("..")) {
            return false;
        }
        if ((name == null) || (name.length() == 0) || (name.startsWith(".")) ||
                name.endsWith("..")) {
            return false;
        }

        // Make sure both host and name end in a '.'.
        if (!host.endsWith(".")) {
            // This lets "example.com" and "example.com." compare equal.
            host += ".";
        }
        if (!name.endsWith(".")) {
            name += ".";
        }

        // host is not lowercased here, so callers must pass it lowercase, as verifyDnsName does.
        name = name.toLowerCase(Locale.US);

        if (!name.contains("*")) {
            return host.equals(name);
        }

        // The wildcard must be the whole leftmost label: "*.example.com" passes, "w*.example.com"
        // and "*.*.com" do not.
        if (!(name.startsWith("*.") && name.indexOf('*', 1) == -1)) {
            return false;
        }

        // The hostname can't be shorter than the domain name, plus the *, plus a '.'
        if (host.length() < name.length()) {
            return false;
        }

        // A bare "*" pattern would otherwise match every single-label host.
        if ("*.".equals(name)) {
            return false;
        }

        // Strip off the wildcard from the name; it will look similar to a domain name
        name = name.substring(1);

        // See if the end of the hostname is the same as the domain name.
        if (!host.endsWith(name)) {
            return false;
        }

        // Make sure that there's no other '.' in the matched prefix.
        int idx = host.length() - name.length();
        // Example: pattern ".example.com." leaves prefix "foo" for "foo.example.com." (match) but
        // "a.foo" for "a.foo.example.com." (no match), so a wildcard covers exactly one label.
        return idx <= 0 || host.lastIndexOf('.', idx - 1) == -1;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // The first entry is the peer's own certificate; the rest of the chain is not
            // consulted.
            X509Certificate x509 = (X509Certificate) certificates[0];
            return verifyCertificate(hostname, x509);
        } catch (SSLException e) {
            return false;
        }
    }

    private CertificateHostnameVerifier() {
    }

}
