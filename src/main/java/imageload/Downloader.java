/*
 * Fetches an OkHttp Request as a Response; failures surface as IOException.
 */
package imageload;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface Downloader {
    Response load(Request request) throws IOException;
}
