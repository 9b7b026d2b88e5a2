/*
 * Turns free search text into a query for a remote patent search service, sends it as an
 * authenticated HTTP GET and maps the JSON hits to PatentDescriptor objects. search drives the
 * flow: createQuery builds and URL-encodes the query, getRequestUrl places it in the request URL,
 * IfiClaimsSearchResponse.fromJson parses the body and convert picks one title per hit. A failure
 * anywhere along the way yields an empty list rather than an exception.
 */
package com.beldetia.markushsuite.patent.ifi;

import com.beldetia.markush.gui.util.HttpConnectionUtils;
import com.beldetia.markushsuite.patent.PatentSearchProvider;
import com.beldetia.markushsuite.patent.ifi.IfiClaimsSearchResponse.DocumentDescriptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

public class IfiClaimsSearchProvider implements PatentSearchProvider {
    private static final Logger logger = Logger.getLogger(IfiClaimsSearchProvider.class.getName());

    /**
     * Requests only the ucid, ttl and ttl_en fields and at most eight rows; the two slots take the
     * server URL and the already encoded query.
     */
    private static final String IFI_CLAIMS_REQUEST_PATTERN = "%s/search/query?q=%s&fl=ucid,ttl,ttl_en&rows=8";
    /**
     * The same input searches three fields: the rewritten form wrapped in wildcards for ucid, and
     * the escaped text for ttl and ab.
     */
    private static final String QUERY_TEMPLATE = "ucid:*%s* OR ttl:%s OR ab:%s";
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[\\W,-/]");
    private static final Pattern DIGIT_TO_CHAR = Pattern.compile("(\\d)([a-zA-Z])");
    private static final Pattern CHAR_TO_DIGIT = Pattern.compile("([a-zA-Z])(\\d)");

    final String serverUrl;
    final String username;
    final String password;

    public IfiClaimsSearchProvider(String serverUrl, String username, String password) {
        // A null, empty or whitespace-only URL falls back to the built-in default server.
        this.serverUrl = StringUtils.isBlank(serverUrl)
                ? "https://cdws21.ificlaims.com"
                : serverUrl;
        this.username = username;
        this.password = password;
    }

    private static String getRequestUrl(String serverUrl, String searchText) {
        // Trailing slashes are stripped so the base and /search/query are joined by exactly one
        // slash.
        return String.format(IFI_CLAIMS_REQUEST_PATTERN, StringUtils.stripEnd(serverUrl, "/"), searchText);
    }

    @Override
    public List<PatentDescriptor> search(String searchText) {
        final String query = createQuery(searchText);
        HttpGet request = new HttpGet(getRequestUrl(serverUrl, query));
        request.addHeader(new BasicHeader("Accept", "application/json"));
        HttpConnectionUtils.setXAuthHeader(request, username, password);
        // Try-with-resources closes both response and client; a non-200 status or any exception,
        // parsing included, returns an empty list, so callers cannot tell a failure from no hits.
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
                CloseableHttpResponse response = httpClient.execute(request)) {
            String content = IOUtils.toString(response.getEntity().getContent());
            logger.log(Level.FINE, MessageFormat.format("Response content: {0}", content));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return Collections.emptyList();
            }
            return convert(IfiClaimsSearchResponse.fromJson(content));
        } catch (Exception e) {
            logger.log(Level.FINE, e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    private List<PatentDescriptor> convert(List<DocumentDescriptor> descriptors) {
        List<PatentDescriptor> result = new ArrayList<>();
        for (DocumentDescriptor desc : descriptors) {
            String title = "";
            // Prefers the first English title, then the first original title, and otherwise leaves
            // an empty string.
            if (!desc.getTitleEn().isEmpty()) {
                title = desc.getTitleEn().get(0);
            } else if (!desc.getTitle().isEmpty()) {
                title = desc.getTitle().get(0);
            }
            result.add(new PatentDescriptor(desc.getUcid(), title));
        }
        return result;
    }

    private static String createQuery(String searchText) {
        try {
            // Worked example for the ucid part: us-1234b1 becomes US-1234B1, then US*1234B1
            // because the dash is a non-word character, then US*1234?B1 at the digit-letter
            // boundary and US*1234?B?1 at the letter-digit boundary.
            String ucidQuery = searchText.toUpperCase();
            ucidQuery = SPECIAL_CHAR.matcher(ucidQuery).replaceAll("*");
            ucidQuery = DIGIT_TO_CHAR.matcher(ucidQuery).replaceAll("$1?$2");
            ucidQuery = CHAR_TO_DIGIT.matcher(ucidQuery).replaceAll("$1?$2");
            // Whitespace is escaped, so a phrase of several words stays one title or abstract term.
            searchText = searchText.replaceAll("\\s", "\\\\$0");
            String query = String.format(QUERY_TEMPLATE, ucidQuery, searchText, searchText);
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.log(Level.FINE, e.getMessage(), e);
        }
        // Reached only when UTF-8 is reported unsupported; the empty query is then still sent.
        return "";
    }
}
