/*
 * Uploads one file to the bulk employee endpoint as a multipart POST on a background thread and
 * hands the server's reply to the caller. The constructor prepares a progress dialog that
 * onPreExecute shows and onPostExecute dismisses just before invoking the callback.
 */
package com.jallebex.sbazar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFiletoServer extends AsyncTask <Object, Object, String>{

    String response_str;
    private ProgressDialog progressdialog;
    UploadFiletoServer.OnAsyncRequestComplete caller;
    Context context;
    String filepath;
    /**
     * Receives either the response body or, when the upload throws, the exception's text.
     */
    public interface OnAsyncRequestComplete {
        void asyncResponeUpload(String response);
    }
    public UploadFiletoServer(Context context,String filepath,UploadFiletoServer.OnAsyncRequestComplete caller) {
        this.caller = caller;
        this.context = context;
        this.filepath = filepath;
        progressdialog = new ProgressDialog(this.context);
        progressdialog.setMessage("Please Wait....");
        progressdialog.setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressdialog.show();
    }

    @Override
    protected String doInBackground(Object... objects) {


        HttpClient client = new DefaultHttpClient();
        String line="http://shop-backend.example/services/hyper_mart/update_bulk_employee.php?";
        HttpPost post = new HttpPost(line);
        try {
            MultipartEntity entity = new MultipartEntity();


            File file = new File(filepath);
            // The file is sent as a single part named "file".
            entity.addPart("file", new FileBody(file));
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            HttpEntity entityResponse = response.getEntity();

            response_str = EntityUtils.toString(entityResponse);

        } catch (Exception e) {
            // Errors are returned as the exception's string form, so the caller sees them through
            // the same callback as a normal reply.
            return String.valueOf(e);
        } finally {
            // Runs on both success and failure, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
        return response_str;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is closed before the caller receives the reply.
        progressdialog.dismiss();
        caller.asyncResponeUpload(s);
    }
}
