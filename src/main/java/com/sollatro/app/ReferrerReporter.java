/*
 * Runs in the background as an AsyncTask and posts install data to a fixed HTTP endpoint. It reads
 * the Google advertising id once. It then loops, building a form of referrer, advertising id, IMEI
 * text, app and OS versions, device model and a step number, and posts each form through
 * sendDataToServer and postRequest. The shared singleton holds the context, referrer and flags
 * that callers set before execution. setContext must get a non-null context first, since the
 * background work reads it for the advertising id, package info and telephony service. The loop
 * runs until userId is non-empty, and the step counter decides which passes post.
 */
package com.sollatro.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReferrerReporter extends AsyncTask<Void, Integer, Integer> {
    private Context context = null;
    private Boolean initialized=false;
    private String referer = "";
    /**
     * The loop compares this with the empty string on every pass: while it is empty the loop keeps
     * polling, and once it is set the next pass posts as step 4 and ends.
     */
    private String userId = "";

    /**
     * Read by both the skip rule and the advance rule in the reporting loop.
     */
    private Boolean retryEnabled = false; //是否允许重新上报数据
    private Boolean newWays = false;
    private static ReferrerReporter instance;

    ReferrerReporter()
    {
    }

    /**
     * Creates the instance lazily on first call and returns that same object afterwards; as an
     * AsyncTask, that object can be executed only once.
     */
    public static ReferrerReporter getInstance() {
        if (null == instance) {
            instance = new ReferrerReporter();
        }
        return instance;
    }

    /**
     * Keeps only the first non-null context. A null argument leaves the object uninitialized, and
     * once a context is stored every later call has no effect, so it cannot be replaced.
     */
    public void setContext(Context mContext)
    {
        if(!initialized) {
            if(null!=mContext) {
                context = mContext;
                initialized = true;
            }
        }
    }



    public Boolean getInitialized()
    {
        return initialized;
    }


    //在doInBackground()执行前执行，通常用于初始化一些工具
    @Override
    protected void onPreExecute() {
        Log.d("s2sReferrerReceiver", "onPreExecute");
    }

    //在后台执行，然后返回结果给onPostExecute()执行
    @Override
    protected Integer doInBackground(Void... voids) {
        Log.d("s2sReferrerReceiver", "doInBackground");
        checkAndSendData();
        // Returns null, so onPostExecute always receives null.
        return null;
    }

    //在doInBackground()执行后执行，它的输入参数就是doInBackground()方法的返回结果
    @Override
    protected void onPostExecute(Integer integer) {
        Log.d("s2sReferrerReceiver", "onPostExecute");
    }

    //调用publishProgress()方法时会触发此方法的执行，可做刷新UI进度条使用
    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d("s2sReferrerReceiver", "onProgressUpdate");
    }



    private void checkAndSendData(){
        Log.d("s2sReferrerReceiver", "checkAndSendDataToServer");
        try{
            // Stays null when the advertising id cannot be read. rdid keeps its empty value for
            // every post.
            String advertId = null;
            String rdid = "";
            String imeiInfo = "";
            // Numbers the report sent in a pass: 1 on the first pass, 2 and 3 for repeat posts,
            // and 4 for the final post once userId is known. A skipped pass leaves it unchanged.
            Integer step = 1;

            //获取google的广告id
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the lookup above failed, adInfo is null and getId throws NullPointerException,
            // which is caught so advertId stays null.
            try {
                advertId = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            Log.d("s2sReferrerReceiver", " advertId : "+advertId);

            boolean gotImeiInfo = false;
            boolean exitLoop;
            do
            {
                // The first pass runs at once. Every later pass, skipped ones included, waits one
                // second first, so userId is polled about once a second.
                if(step==1) {

                }else {
                    Thread.sleep(1000);
                }

                //先检查是否已经获取到登录id
                exitLoop = !userId.equals("");

                Log.d("s2sReferrerReceiver", "doInBackground UserId:" + userId);

                if (!exitLoop) {
                    //检查是否有获取到imei信息，没有重新获取
                    imeiInfo = getImeiInfo();

                    // The IMEI text counts as obtained unless it matches one of these texts. When
                    // neither slot is readable, getImeiInfo yields imei1:null&imei2:null, the
                    // first case.
                    gotImeiInfo = !(imeiInfo.equals("imei1:null&imei2:null") || imeiInfo.equals("") || imeiInfo.equals("imei1:null&imei2:null&imei:"));

                    // Example with retryEnabled false: step 1 posts and becomes 2, then every
                    // later pass skips at step 2 until userId appears. With retryEnabled true and
                    // no IMEI at step 1: step 2 posts, step 3 posts only once an IMEI is read, and
                    // any step above 3 skips.
                    if ((step == 2 && !retryEnabled) || (step > 2 && !gotImeiInfo) || step > 3)//不满足上报条件时跳过本次发送，step不变
                    {
                        // In a do-while, continue jumps to the exitLoop test. That test is false
                        // on this path, so the loop goes round again.
                        continue;
                    }
                } else {
                    //已获取到登录id，作为最后一步发送
                    step = 4;
                }

                //发送数据到服务器
                String app_version = null;
                // If package info cannot be read, app_version stays null and postRequest sends it
                // empty; the same value also fills sdk_version.
                try {
                    String packageName = context.getPackageName();
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    app_version = packageInfo.versionName;
                } catch (Exception e) {
                }

                String os_version = Build.VERSION.RELEASE;

                HashMap<String, String> params = new HashMap<String, String>();

                params.put("referer", referer);
                // advertId may be null here if no advertising id could be read; it is sent empty.
                params.put("aid", advertId);
                params.put("rdid", rdid);
                params.put("imeiInfo", imeiInfo);
                params.put("app_version", app_version);
                params.put("os_version", os_version);
                params.put("sdk_version", app_version);
                params.put("step", step.toString());
                params.put("user_id", userId);
                params.put("model", Build.MODEL);
                params.put("new_ways", newWays.toString());

                Log.d("s2sReferrerReceiver", "sendDataToServer step:" + step.toString());

                // Each post runs synchronously on this background thread and can take up to the
                // connect and read timeouts set in postRequest.
                sendDataToServer(params);

                //第一次已获取到imei信息且允许重新上报时，跳过第二步
                if(step==1 && gotImeiInfo && retryEnabled)
                {
                    // With retryEnabled true and an IMEI read at step 1, step jumps from 1 to 3
                    // and skips the step-2 post. Step 3 then posts, and passes at step 4 skip.
                    step += 1;
                }

                step += 1;

            }while( !exitLoop );

        }catch(Exception ex){
            // An interrupted sleep also lands here and ends the loop; parseReferrer still runs
            // afterwards.
            ex.printStackTrace();
        }

        parseReferrer(referer);


    }


    //发送数据到服务器
    private void sendDataToServer( HashMap<String, String> params) {
        try {
            Log.d("s2sReferrerReceiver", "sendDataToServer :" + params.toString());
            String url = "https://ads.example/threepoker/Application/api.ad.php?m=Googlead&a=akapp";
            // The callback only logs the reply, so the server response has no effect on the
            // reporting loop.
            postRequest(url, params, new ResultCallback() {
                @Override
                public void onResult(int resultCode, String jsonResponse) {
                    Log.d("s2sReferrerReceiver", "OnResponse: " + jsonResponse);
                }
            });
        }catch(Exception ex){
            Log.e("s2sReferrerReceiver", ex.getMessage().toString());
        }
    }

    private String getImeiInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Joins both SIM slots into text such as imei1:X&imei2:Y. An unreadable slot shows as the
        // text null, because string concatenation renders a null reference that way.
        return "imei1:" + getImei(telephonyManager, 0) + "&imei2:" + getImei(telephonyManager, 1);
    }

    /**
     * The slot's IMEI, or null when the app may not read it.
     */
    private String getImei(TelephonyManager telephonyManager, int slot) {
        try {
            return telephonyManager.getImei(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Checks for utm_source= first and for campaignid= only when it is absent; a referrer with
     * neither key is left alone.
     */
    private void parseReferrer(String referrer){
        if( referrer.indexOf("utm_source=") != -1)
        {
            if(referrer.indexOf("&")!=-1) {
                Integer idx = referrer.indexOf("utm_source=");
                referrer.substring(idx + "utm_source=".length(), referrer.indexOf("&", idx));
            }else{
                referrer.substring(referrer.indexOf("utm_source=") + "utm_source=".length(), referrer.length());
            }
        }
        else if( referrer.indexOf("campaignid=") != -1)
        {
            if(referrer.indexOf("&")!=-1) {
                Integer idx = referrer.indexOf("campaignid=");
                referrer.substring(idx + "campaignid=".length(), referrer.indexOf("&", idx));
            }else{
                referrer.substring(referrer.indexOf("campaignid=") + "campaignid=".length(), referrer.length());
            }
        }
    }

    public void setReferer(String refer)
    {
        // A broadcast without a referrer extra gives null; the report then carries an empty one.
        referer = refer == null ? "" : refer;
    }
    /**
     * Goes out as the new_ways field, true or false, in every post.
     */
    public void setNewWays(boolean isNewWays)
    {
        newWays = isNewWays;
    }


    /**
     * Builds an x-www-form-urlencoded body from params. HashMap gives no fixed key order. A null
     * value, such as a missing advertising id, is sent empty.
     */
    private void postRequest(String requestUrl, HashMap<String, String> params, ResultCallback callback) {
        // The connection is disconnected in finally whatever happens. Any exception is logged
        // rather than thrown, and the callback is then not called.
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder sb = new StringBuilder();
            int idx=0;
            for (String key : params.keySet()) {
                if (idx > 0) {
                    sb.append("&");
                }
                String value = params.get(key);
                // Only values are URL-encoded, since the keys are fixed ASCII names; for example,
                // step 1 becomes step=1.
                sb.append(String.format("%s=%s", key, URLEncoder.encode(value == null ? "" : value, "utf-8")));
                idx++;
            }
            String param = sb.toString();
            Log.d("s2sReferrerReceiver", "requestPost-param: " + param);

            // The body is already percent-encoded ASCII, so the default charset of getBytes leaves
            // it unchanged.
            byte[] paramData = param.getBytes();

            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);  //设置连接超时时间
            urlConnection.setReadTimeout(5000);     //设置读取超时时间
            urlConnection.setDoOutput(true);        //设置输出流
            urlConnection.setDoInput(true);         //设置输入流
            urlConnection.setUseCaches(false);      //设置不用缓存
            urlConnection.setRequestMethod("POST"); //设置请求方式
            urlConnection.setInstanceFollowRedirects(true); //兼容302重定向
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); //设置请求信息格式
            urlConnection.connect();                //设置连接
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());

            dos.write(paramData);    //将请求参数写入服务端

            dos.flush();
            dos.close();

            int responseCode = urlConnection.getResponseCode();
            String result = "";
            // Only a 200 reply has its body read. Any other status leaves result empty, and the
            // callback still runs with that status.
            if (responseCode == 200) {
                InputStream is = urlConnection.getInputStream();
                result = readStream(is);

                Log.i("s2sReferrerReceiver", "requestPost: data=" + result);
            } else {
                Log.e("s2sReferrerReceiver", "requestPost: error=" + requestUrl);
            }

            // This reads the status again; the connection already holds it.
            callback.onResult(urlConnection.getResponseCode(), result);
        } catch (Exception e) {
            Log.e("s2sReferrerReceiver", e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    //读取返回的数据
    public String readStream(InputStream inputStream) {
        // Reads in 1024-byte chunks until read returns -1 and decodes the bytes with the platform
        // default charset; returns null if reading fails.
        String resultData = null;
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inputStream.close();
            byte[] data = outSteam.toByteArray();
            resultData = new String(data);
        }catch (Exception e) {
            Log.e("s2sReferrerReceiver", e.toString());
        }
        return  resultData;
    }

}
