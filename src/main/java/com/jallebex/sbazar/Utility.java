/*
 * Static helpers shared by the screens: a network check, phone and date checks and conversions, a
 * blocking form POST, and alert dialogs for results and for sharing an exported file. Dates are
 * shown to the user as dd-MM-yyyy and sent to the server as yyyy-MM-dd. The date picker writes
 * either form into a field, and change_format and change_format1 convert between the two.
 * Share_dialog leads to share, which offers the file to other apps through a FileProvider.
 */
package com.jallebex.sbazar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utility {

    public static boolean ConnectionDetector(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which gives false. A network
        // that is known but not connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // A mobile number is 10 digits
    public static boolean isValidPhone(String phone) {
        // matches must cover the whole string, so a leading +, a space or 11 digits fails. A null
        // phone throws NullPointerException.
        return phone.matches("\\d{10}");
    }

    // Shown dates are dd-MM-yyyy, change_format1 turns them into the server's yyyy-MM-dd
    public static void getDateDialog(Context context, EditText editText) {
        date_dialog(context, editText, "dd-MM-yyyy");
    }

    // Writes the server's yyyy-MM-dd, sent as written
    public static void getDateDialog1(Context context, EditText editText) {
        date_dialog(context, editText, "yyyy-MM-dd");
    }

    private static void date_dialog(Context context, EditText editText, String format) {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date. The month is zero-based both from the picker and in
        // Calendar.set, so it passes through unchanged. Locale.US keeps the digits ASCII whatever
        // the device language.
        new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            editText.setText(new SimpleDateFormat(format, Locale.US).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    // Server's yyyy-MM-dd (a time part may follow) to dd-MM-yyyy
    public static String change_format(String date) {
        return convert(date, "yyyy-MM-dd", "dd-MM-yyyy");
    }

    // dd-MM-yyyy to the server's yyyy-MM-dd
    public static String change_format1(String date) {
        return convert(date, "dd-MM-yyyy", "yyyy-MM-dd");
    }

    // Text that does not parse comes back unchanged
    private static String convert(String date, String from, String to) {
        SimpleDateFormat parser = new SimpleDateFormat(from, Locale.US);
        // Non-lenient parsing rejects a day 32 or a month 13 instead of rolling it into the next
        // month. parse still ignores text after the date, which is how a trailing time part is
        // accepted.
        parser.setLenient(false);
        try {
            return new SimpleDateFormat(to, Locale.US).format(parser.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // Posts the fields form-encoded and returns the answer's body
    public static String PostDataToServer(String url, HashMap<String, String> data) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are UTF-8 URL-encoded and joined by &, so mobile set to 98 76
            // becomes mobile=98+76. HashMap gives no fixed field order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write(body.toString().getBytes("UTF-8"));
        outputStream.close();
        // Any status other than 200, 201 and 204 included, becomes an IOException that names the
        // code and the URL.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder result = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            // Each line gets a newline back, so a non-empty body ends with one, and CRLF line
            // endings come back as a lone newline.
            result.append(line).append('\n');
        }
        reader.close();
        return result.toString();
    }

    public static void show_success(String title, String message, Context context) {
        show_dialog(title, message, R.drawable.checked, context);
    }

    public static void show_failure(String title, String message, Context context) {
        show_dialog(title, message, R.drawable.error, context);
    }

    private static void show_dialog(String title, String message, int icon, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false).setIcon(icon).setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.show();
        // The buttons exist only once the dialog is shown, so the color is set after show.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));
    }

    public static void Share_dialog(File file, String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The question is appended on a new line after the caller's message. SHARE dismisses the
        // dialog and hands the file to share.
        builder.setMessage(msg + "\nDo you want to share the exported data file ?").setCancelable(false).setPositiveButton("SHARE", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            share(file, context);

        }).setNegativeButton("CANCEL", (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Share Data");
        alertDialog.show();
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbutton.setTextColor(Color.parseColor("#FF4081"));
        nbutton.setTextColor(Color.parseColor("#FF4081"));
    }


    // Used to Share Exported data
    public static void share(File file, Context context) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.jallebex.sbazar.provider", file);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Send to...."));
    }
}
