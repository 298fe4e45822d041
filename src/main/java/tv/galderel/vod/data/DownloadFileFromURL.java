/*
 * Downloads the tenant list as text on an AsyncTask worker thread and passes it to TenantMgr for
 * parsing. It then reports either success or a coded connection error on the UI thread.
 * doInBackground takes the URL as its first argument and fetches the content through
 * readUrlContent, capped at about 1 MiB and decoded as UTF-8. Any exception is turned into a
 * DownloadResult message, and onPostExecute hands that result to the listener given to the
 * constructor.
 */
package tv.galderel.vod.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import tv.galderel.vod.data.models.tenant.DownloadResult;

public class DownloadFileFromURL extends AsyncTask<String, String, DownloadResult> {
    private static final String LOG_TAG = DownloadFileFromURL.class.getSimpleName();
    private TenantMgr.OnTaskCompleted listener;
    // Data downloaded from the URL.
    private String downloadedContent = null;

    // Constructor.
    public DownloadFileFromURL(TenantMgr.OnTaskCompleted listener) {
        this.listener = listener;
    }

    /**
     * Caps the accepted content at 1,048,576 bytes. The check runs before each chunk is added, so
     * the kept content can pass the cap by up to one 8 KiB read. Any further read makes
     * readUrlContent return an empty string.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private String readUrlContent(String fullUrl) throws Exception {
        if (fullUrl == null || fullUrl.isEmpty()) {
            new IllegalArgumentException("url is empty/null");
        }

        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream inputStream = null;

        try {
            String stringUrl = sanitizeUrl(fullUrl);
            URL url = new URL(stringUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000); // 5 sec.
            connection.setReadTimeout(5000);
            inputStream = connection.getInputStream();

            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            int totalBytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (totalBytesRead < BUFFER_SIZE) {
                    totalBytesRead += bytesRead;
                    content.write(buffer, 0, bytesRead);
                } else {
                    // Just in case the file is bigger than it should be...
                    return "";
                }
            }
            inputStream.close();
            // Bytes are decoded as UTF-8 only after the whole body is buffered, so a multi-byte
            // character split across two reads still decodes intact.
            return content.toString("UTF-8");
        } catch (Exception e) {
            // Rethrows the exception unchanged so that doInBackground can map its type to an error
            // code.
            throw e;
        } finally {
            // This close covers the early empty-string return and any exception thrown mid-read.
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Removes square brackets and turns spaces into %20, so "a b[1]" becomes "a%20b1". A null URL
     * comes back as null.
     */
    private String sanitizeUrl(String url) {
        if (url == null) return null;
        return url.replace("[", "").replace("]", "").replaceAll(" ", "%20");
    }

    /**
     * Before the background thread starts executing the task,
     * onPreExecute() is called on the UI thread.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... message) {
    }

    /**
     * When an async task is executing, the task executes the code in the doInBackground()
     * method, which runs on a background thread.
     */
    @Override
    protected DownloadResult doInBackground(String... fileUrl) {
        DownloadResult downloadResult = new DownloadResult();
        try {
            // The raw URL is used here without sanitizing. A URL with no known protocol throws
            // MalformedURLException at this point, which maps to 40001.
            URL url = new URL(fileUrl[0]);
            Log.d(LOG_TAG, "Trying to download tenants.json...");
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000); // 5 sec.
            connection.setReadTimeout(5000);
            // Connecting this first connection makes an unreachable or slow host fail before any
            // reading starts. That raises ConnectException or SocketTimeoutException, which map to
            // 40000. The content itself is read by readUrlContent over a second connection.
            connection.connect();

            downloadedContent = "";
            downloadedContent = readUrlContent(fileUrl[0]);
            Log.d(LOG_TAG, "tenants.json downloaded successfully.");
            // Parsing runs on the worker thread. An exception from parseTenants falls into the
            // same catch and is reported as a connection error.
            TenantMgr.getInstance().parseTenants(downloadedContent);
            downloadResult.success = true;
            downloadResult.message = "tenants.json downloaded successfully.";
            downloadedContent = null;
        } catch (Exception e) {
            e.printStackTrace();

            // Assume bad URL.
            if (e instanceof IllegalArgumentException || e instanceof MalformedURLException) {
                downloadResult.message = "Connection error (" + 40001 + ")";
            // Probably couldn't connect.
            } else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                downloadResult.message = "Connection error (" + 40000 + ")";
                // Got invalid response code, probably 404 not found.
            } else if (e instanceof FileNotFoundException) {
                downloadResult.message = "Connection error (" + 40002 + ")";
                // Probably unknown exception.
            } else {
                downloadResult.message = "Connection error (" + 40100 + ")";
            }
            Log.e(LOG_TAG, String.valueOf(e.getMessage()));
            downloadResult.success = false;
        }
        return downloadResult;
    }

    /**
     * Passes the result to the listener.
     **/
    @Override
    protected void onPostExecute(DownloadResult downloadResult) {
        super.onPreExecute();
        // Runs on the UI thread with the result from doInBackground. The listener must be
        // non-null.
        listener.onTaskCompleted(downloadResult);
    }
}
