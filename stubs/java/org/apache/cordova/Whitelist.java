/*
 * Stand-in for org.apache.cordova.Whitelist of the modified Apache Cordova 3.7 Android framework,
 * which no registry serves: the URL patterns of config.xml's <access origin="..."> entries. "*"
 * allows every URL; otherwise an origin is scheme://host[/path] with "*" as a wildcard (no scheme
 * means http or https), and subdomains also allows any subdomain of the host.
 */
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Whitelist {
	private final List<Pattern> patterns = new ArrayList<Pattern>();
	private boolean allowAll = false;

	public void addWhiteListEntry(String origin, boolean subdomains) {
		if (origin == null) {
			return;
		}
		origin = origin.trim();
		if (origin.equals("*")) {
			allowAll = true;
			return;
		}
		String scheme = "https?";
		String rest = origin;
		int sep = origin.indexOf("://");
		if (sep >= 0) {
			scheme = glob(origin.substring(0, sep));
			rest = origin.substring(sep + 3);
		} else if (origin.indexOf(':') > 0) {
			// scheme-only forms such as "data:*" or "tel:*"
			patterns.add(Pattern.compile(glob(origin), Pattern.CASE_INSENSITIVE));
			return;
		}
		int slash = rest.indexOf('/');
		String host = slash >= 0 ? rest.substring(0, slash) : rest;
		String path = slash >= 0 ? rest.substring(slash) : null;
		String hostRegex = glob(host);
		if (subdomains) {
			hostRegex = "([^/]*\\.)?" + hostRegex;
		}
		String regex = scheme + "://" + hostRegex + "(:\\d+)?" + (path == null ? "(/.*)?" : glob(path));
		patterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
	}

	public boolean isUrlWhiteListed(String uri) {
		if (allowAll) {
			return true;
		}
		if (uri == null) {
			return false;
		}
		for (Pattern p : patterns) {
			if (p.matcher(uri).matches()) {
				return true;
			}
		}
		return false;
	}

	private static String glob(String s) {
		String[] parts = s.split("\\*", -1);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				b.append(".*");
			}
			b.append(Pattern.quote(parts[i]));
		}
		return b.toString();
	}
}
