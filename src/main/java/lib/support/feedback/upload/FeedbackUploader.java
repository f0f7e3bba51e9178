/*
 * Builds one multipart form request from the feedback text and an optional log zip, sends it
 * synchronously with OkHttp, and reports only whether the server accepted it.
 */
package lib.support.feedback.upload;

import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a feedback to the feedback server: a multipart POST of the e-mail, the text and, when
 * there is one, the zip of the logs.
 */
public class FeedbackUploader {
    private static final String TAG = "FeedbackUploader";
    /**
     * One client is shared by all uploads, so they reuse its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The feedback endpoint; the system property feedback.url points it at another server.
     */
    public static String getUrl() {
        // Read on every call, so setting the property takes effect from the next upload on.
        return System.getProperty("feedback.url", "https://feedback.example/api/feedbacks");
    }

    /**
     * Blocks until the server answers, so call it off the main thread. True on a 2xx answer. The
     * zip (parts "email", "content", "file") is sent only when zipPath names a file; with deleteZip
     * it is removed afterwards.
     */
    public static boolean upload(String email, String content, String zipPath, boolean deleteZip) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("content", content);
        File zip = zipPath == null ? null : new File(zipPath);
        // If zipPath is null, names no file or names a folder, the file part is left out. The two
        // text parts are still sent.
        if (zip != null && zip.isFile()) {
            body.addFormDataPart("file", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip));
        }
        Request request = new Request.Builder().url(getUrl()).post(body.build()).build();
        // try-with-resources closes the response, whose body is never read here.
        try (Response response = client.newCall(request).execute()) {
            Logger.d(TAG, "upload: " + response.code());
            return response.isSuccessful();
        } catch (IOException e) {
            Logger.e(e, TAG + " upload failed");
            return false;
        } finally {
            // Runs after success, after a failed answer and after an IOException alike, once the
            // call has finished. It runs whenever zipPath was given, even if no file part was
            // sent.
            if (deleteZip && zip != null) {
                zip.delete();
            }
        }
    }
}
