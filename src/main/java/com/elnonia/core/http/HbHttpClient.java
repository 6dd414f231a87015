/*
 * Sends GET, POST, PUT and DELETE requests with caller-supplied headers and returns the response
 * body as a string, or null when the status code does not map to Ok. The text-request methods
 * share one pooled, thread-safe client built in the constructor. Each varargs overload drops
 * null-valued pairs and then delegates to its List overload. Responses that are not Ok are drained
 * before returning so that their pooled connection is freed. The two multipart uploads instead
 * build a throwaway client for each call, attach form fields plus one file, and shut that client
 * down after the reply is read.
 */
package com.elnonia.core.http;

import com.elnonia.core.utils.Logger;
import com.elnonia.data.executor.CustomMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HbHttpClient {

    /**
     * Shared by every method except the two multipart uploads; because it is backed by a
     * thread-safe connection manager, one instance can serve several threads.
     */
    private HttpClient client;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Cap on total pooled connections; any response left undrained keeps holding one of these.
     */
    private static final int max_conn = 10;

    /**
     * Connect timeout in milliseconds: 10 × 1000 = 10,000 ms, or ten seconds.
     */
    private static final int max_conn_timeout = 10 * 1000;

    /**
     * Socket read timeout in milliseconds: 5 × 60 × 1000 = 300,000 ms, so a read fails after five
     * minutes without data.
     */
    private static final int max_so_timeout = 5 * 60 * 1000;

    /**
     * Socket buffer size in bytes: 16 × 1024 = 16,384.
     */
    private static final int max_buffer_size = 16 * 1024;

    /**
     * Maps http URIs to plain sockets on port 80 and https URIs to the default SSL factory on port
     * 443, then builds the pooled client, which follows redirects automatically.
     */
    public HbHttpClient() {
        SchemeRegistry supportedSchemes = new SchemeRegistry();

        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        SSLSocketFactory sslsf = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", sslsf, 443));

        HttpParams httpParams = createHttpParams();
        HttpClientParams.setRedirecting(httpParams, true);

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        this.client = new DefaultHttpClient(ccm, httpParams);
    }

    private final HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        // With stale checking off, a pooled connection is reused without first being probed, which
        // saves that probe on each request.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        ConnManagerParams.setMaxTotalConnections(params, max_conn);
        HttpConnectionParams.setConnectionTimeout(params, max_conn_timeout);
        HttpConnectionParams.setSoTimeout(params, max_so_timeout);
        HttpConnectionParams.setSocketBufferSize(params, max_buffer_size);

        return params;
    }

    /**
     * Varargs convenience overload; pairs whose value is null are dropped before the form is
     * encoded.
     */
    public String doPost(String uri, List<NameValuePair> headers, NameValuePair... params) throws IOException {
        return doPost(uri, headers, convertToList(params));
    }

    /**
     * Sends params as a UTF-8 form-urlencoded body. Headers are added and never replace one of the
     * same name, so headers must be non-null, though it may be empty. A status other than Ok
     * yields null rather than an exception, while I/O failures still throw.
     */
    public String doPost(String uri,List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        Logger.debug("http_url_post", uri);
        HttpPost post = new HttpPost(uri);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        for (NameValuePair header : headers) {
            post.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(post);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        // Draining a rejected response's body returns its connection to the pool; without this the
        // connection stays leased, and later requests can stall waiting for a free one.
        if (code != HbHttpStatusCode.Ok) discard(response);
        // On Ok the whole body is read into a String, decoded with the charset the response
        // declares or ISO-8859-1 if it declares none; reading it fully also frees the connection.
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
    }

    /**
     * Same flow as the form variant, but the body is the raw string encoded as UTF-8. A
     * Content-Type header in the list takes precedence over the entity's own type.
     */
    public String doPost(String uri, List<NameValuePair> headers, String body) throws IOException {
        Logger.debug("http_url_post", uri);
        HttpPost post = new HttpPost(uri);
        post.setEntity(new StringEntity(body, "UTF-8"));
        for (NameValuePair header : headers) {
            post.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(post);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
    }


    /**
     * Varargs form of doPut; pairs with null values are skipped.
     */
    public String doPut(String uri, List<NameValuePair> headers, NameValuePair... params) throws IOException {
        return doPut(uri, headers, convertToList(params));
    }

    /**
     * Same as the form POST, but sent with the PUT method.
     */
    public String doPut(String uri, List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        Logger.debug("http_url_put", uri);
        HttpPut put = new HttpPut(uri);
        put.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        for (NameValuePair header : headers) {
            put.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(put);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
    }

    /**
     * Same as the raw-string POST, but sent with the PUT method.
     */
    public String doPut(String uri, List<NameValuePair> headers, String body) throws IOException {
        Logger.debug("http_url_put", uri);
        HttpPut put = new HttpPut(uri);
        put.setEntity(new StringEntity(body, "UTF-8"));
        for (NameValuePair header : headers) {
            put.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(put);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;

    }

    public String doGet(String uri,List<NameValuePair> headers, NameValuePair... params) throws IOException {
        return doGet(uri, headers, convertToList(params));
    }

    /**
     * Puts params in the query string instead of a body. For example, [(q, "a b"), (page, "2")]
     * appends "?q=a+b&page=2" to uri, and an empty list leaves uri unchanged.
     */
    public String doGet(String uri, List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        String query = URLEncodedUtils.format(params, "UTF-8");
        if (query.length() > 0) {
            query = "?" + query;
        }
        Logger.debug("http_url_get", uri + query);
        HttpGet get = new HttpGet(uri + query);
        for (NameValuePair header : headers) {
            get.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(get);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
    }
    
    public String doDelete(String uri, List<NameValuePair> headers, NameValuePair... params) throws IOException {
        return doDelete(uri, headers, convertToList(params));
    }

    /**
     * Builds the URL the same way as doGet, testing for the empty string instead of checking the
     * length; no body is sent.
     */
    public String doDelete(String uri, List<NameValuePair> headers, List<NameValuePair> params) throws IOException {
        String query = URLEncodedUtils.format(params, "UTF-8");
        String uri_;
        if ("".equals(query)) {
            uri_=uri;
        } else {
            uri_=uri +"?"+query;
        }
        Logger.debug("http_url_delete", uri_);
        HttpDelete delete = new HttpDelete(uri_);
        for (NameValuePair header : headers) {
            delete.addHeader(header.getName(), header.getValue());
        }
        HttpResponse response = client.execute(delete);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
    }

    /**
     * For an Ok response, returns the unread content stream, so the pooled connection stays leased
     * until the caller reads it to the end or closes it; any other status gives null. No headers
     * are sent and nothing is logged.
     */
    public InputStream doFileGet(String uri) throws IOException {
        HttpGet get = new HttpGet(uri);
        HttpResponse response = client.execute(get);
        HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
        if (code != HbHttpStatusCode.Ok) discard(response);
        return code == HbHttpStatusCode.Ok ? response.getEntity().getContent() : null;
    }

    /**
     * A response may carry no entity at all; consumeContent reads and throws away whatever remains
     * of the stream.
     */
    private static void discard(HttpResponse response) throws IOException {
        if (response.getEntity() != null) {
            response.getEntity().consumeContent();
        }
    }

    /**
     * Uploads one file as a multipart form along with descriptive text fields.
     * type_taskorpostorfile chooses the field name under which folderid_taskid_postid_fileid is
     * sent. The listener is handed to CustomMultipartEntity. This call uses its own client, which
     * has none of the shared client's timeouts or pool limits.
     */
    public String doFilePost(CustomMultipartEntity.ProgressListener listener,
                             String uri,
                             List<NameValuePair> headers,
                             File file,
                             String pid,
                             int type_taskorpostorfile,
                             String folderid_taskid_postid_fileid,
                             String target,
                             String type) throws IOException {

        // The part is always labelled image/jpeg, whatever the file contains.
        FileBody fileBody = new FileBody(file, "image/jpeg", "UTF-8");

        // This local client hides the field of the same name; its connection manager is shut down
        // in the finally block.
        HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);
		
		
        HttpPost post = new HttpPost(uri);

            CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                    null, UTF8, listener);
	
		    entity.addPart("target",
                new StringBody(target));
		
		    entity.addPart("type",
                new StringBody(type));
		
            entity.addPart("pid",
                    new StringBody(pid));
			
			// 0 sends the id as tid, 1 as post_id, 2 as folder_id, 3 as event_id and 4 as fid; any
			// other value sends no id field.
			switch (type_taskorpostorfile){
                case 0:
                    entity.addPart("tid",
                            new StringBody(folderid_taskid_postid_fileid));
                    break;
                case 1:
                    entity.addPart("post_id",
                               new StringBody(folderid_taskid_postid_fileid));
                    break;
                case 2:
                    entity.addPart("folder_id",
                               new StringBody(folderid_taskid_postid_fileid));
                       break;
                case 3:
                    entity.addPart("event_id",
                            new StringBody(folderid_taskid_postid_fileid));
                    break;
                case 4:
                    entity.addPart("fid",
                               new StringBody(folderid_taskid_postid_fileid));
                       break;
			}
		
            // The length in bytes as decimal text; for example, a 2048-byte file gives "2048", and
            // a file that does not exist gives "0".
            entity.addPart("size",
                    new StringBody("" + file.length()));

            entity.addPart("files[]", fileBody);


		
        post.setEntity(entity);
        for (NameValuePair header : headers) {
            post.addHeader(header.getName(), header.getValue());
        }
        // The body is read into a String before the finally block runs, so shutting down the
        // client cannot cut off the returned value; a status other than Ok returns null.
        try {
            HttpResponse response = client.execute(post);
            HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
            return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Same upload flow as doFilePost, but target is fixed to avatar and the type, pid and id
     * fields are not sent.
     */
    public String doAvatarPost(CustomMultipartEntity.ProgressListener listener,
                             String uri,
                             List<NameValuePair> headers,
                             File file)throws IOException {

        FileBody fileBody = new FileBody(file, "image/jpeg", "UTF-8");

        HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);


        HttpPost post = new HttpPost(uri);

        CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                null, UTF8, listener);

        entity.addPart("target",
                new StringBody("avatar"));

        entity.addPart("size",
                new StringBody("" + file.length()));

        entity.addPart("files[]", fileBody);

        post.setEntity(entity);
        for (NameValuePair header : headers) {
            post.addHeader(header.getName(), header.getValue());
        }
        try {
            HttpResponse response = client.execute(post);
            HbHttpStatusCode code = HbHttpStatusCode.valueOf(response.getStatusLine().getStatusCode());
            return code == HbHttpStatusCode.Ok ? EntityUtils.toString(response.getEntity()) : null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

	/**
	 * Keeps pairs in their given order and drops any whose value is null; for example,
	 * (a,1),(b,null),(c,3) gives [(a,1),(c,3)]. An empty array gives an empty list.
	 */
	private List<NameValuePair> convertToList(NameValuePair... params) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        for (int i = 0; i < params.length; i++) {
            NameValuePair param = params[i];
            if (param.getValue() != null) {
                result.add(param);
            }
        }
        return result;
    }
}
