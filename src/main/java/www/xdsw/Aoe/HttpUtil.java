/*
 * Runs HTTP GET requests off the calling thread and hands the body text or a failure message to an
 * OnRequestBack. get() returns one shared instance; its single-thread executor is created on the
 * first request, so requests run one after another in the order sent. Callbacks fire on that
 * worker thread, not the caller's.
 */
package www.xdsw.Aoe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {

    private static HttpUtil instance;
    private ExecutorService thread;

    private HttpUtil() {
    }

    public static HttpUtil get() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * In milliseconds and applied only as the connect timeout, so 30000 allows thirty seconds to
     * connect.
     */
    private int TIMEOUT = 30000;

    /**
     * back must not be null; exactly one of onBack or onFail is called for each request.
     */
    public void getRequest(final String url, final OnRequestBack back) {
        initThread();
        thread.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    URL mUrl = new URL(url);
                    connection = (HttpURLConnection) mUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT);
                    // 获取响应码
                    int responseCode = connection.getResponseCode();
                    // Only status 200 counts as success, so any other status, 204 included, goes
                    // to onFail.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 获取输入流
                        inputStream = connection.getInputStream();
                        // 从输入流中读取数据
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Reads the body in chunks of up to 1024 bytes until read returns -1, so a
                        // 3000-byte body takes three reads.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            baos.write(buffer, 0, length);
                        }
                        // Decoded with the platform default charset, since none is passed.
                        String content = new String(baos.toByteArray());
                        baos.close();
                        back.onBack(content);
                    } else {
                        // Gets the status as text, so a 404 reaches the callback as "404".
                        back.onFail(responseCode+"");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The message may be null for exceptions that carry none.
                    back.onFail(e.getMessage());
                } finally {
                    // 断开连接
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // 关闭输入流
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Not locked, and called on the caller's thread before each request is queued.
     */
    private void initThread() {
        if (thread == null) {
            thread = Executors.newSingleThreadExecutor();
        }
    }

    public interface OnRequestBack {
        void onBack(String responseBody);

        void onFail(String error);
    }
}
