/*
 * Sends a JSON body by HTTPS POST on a background thread and hands the reply text to a
 * ResponseCallback on the main thread. doInBackground takes the URL and body as its first two
 * arguments and calls post. When post returns a negative status, doInBackground turns that status
 * into the reply string itself, so the callback gets either the server's body or text such as
 * "-2". Each call to post builds a fresh client through createHttpClient, so tasks share no
 * connection state.
 */
package com.draneza.android.unibox;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

    class HttpPostTask extends AsyncTask {
        /**
         * Null is allowed; onPostExecute then drops the result.
         */
        private ResponseCallback callback = null;
        public HttpPostTask( final ResponseCallback callback) {
            this.callback = callback;
        }

        /**
         * Builds a client whose scheme registry holds only https on port 443, with the
         * browser-compatible hostname verifier set on the default SSL socket factory. The first
         * DefaultHttpClient only lends its parameters to the connection manager and to the
         * returned client.
         */
        private HttpClient createHttpClient() {
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            HttpClient client = new DefaultHttpClient();

            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, 443));
            SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
            DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

            return httpClient;
        }

        /**
         * Returns 0 after appending the whole reply body to res. Returns -1 when res is null or
         * the protocol fails, and -2 on an I/O failure.
         */
        public int post( final String url, final String data, StringBuilder res) {
            if (null == res) {
                return -1;
            }
            HttpClient client = createHttpClient();
            HttpPost poster = new HttpPost(url);
            BufferedReader reader = null;
            try {
                poster.setHeader("Accept", "application/json");
                poster.setHeader("Content-type", "application/json");
                StringEntity se = new StringEntity(data, "UTF-8");
                poster.setEntity(se);
                HttpResponse response = client.execute(poster);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a multi-line body arrives joined into one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                res.append(sb.toString());
            } catch (ClientProtocolException ex) {
                return -1;
            } catch (UnsupportedEncodingException ex) {
            } catch (IOException ex) {
                return -2;
            } finally {
                // The finally block also runs on the early returns in the catch blocks, so the
                // reader is closed on those paths too.
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (Exception ex) {
                        Log.d("CHttp", ex.getMessage());
                    }
                }
            }
            return 0;
        }
        @Override
        protected Object doInBackground(Object... args) {
            String url = (String) args[0];
            String data = (String) args[1];
            StringBuilder builderRes = new StringBuilder();
            int getRes = post(url, data, builderRes);
            // For example, a failed connection makes post return -2, and the builder is replaced
            // so the result is exactly "-2".
            if (0 > getRes) {
                builderRes = new StringBuilder();
                builderRes.append(getRes);
            }
            return builderRes.toString();
        }

        @Override
        protected void onPostExecute(Object res) {
            if(null == callback){
                return;
            }
            // AsyncTask runs this on the main thread, so the callback may touch views directly.
            String strRes = (String) res;
            Log.i("CHttp.onPostExecute()", strRes);
            callback.onResponse(strRes);
        }
    }
