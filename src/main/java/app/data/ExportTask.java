/*
 * Downloads a school's score rows from a server in the background and saves them as a one-sheet
 * .xls file with a styled header row. onPreExecute shows a blocking spinner. doInBackground posts
 * a form request and splits the plain-text reply into the rows field. onPostExecute then runs on
 * the UI thread, dismisses the spinner, and either toasts the error string or writes the workbook.
 * The caller must set pedometer, which is the dialog and toast context, and data before execute.
 * Cell styles are built into static fields of HttpHelper and read back when the data rows are
 * written.
 */
package app.data;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.hongqingting.MainActivity;
import com.example.hongqingting.Pedometer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.text.StringUtil;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public final class ExportTask extends AsyncTask {
    /**
     * Seven header captions. The header loop writes exactly indices 0 to 6, so the array must keep
     * at least seven entries.
     */
    public static final String[] columnNames = {"学号", "素质分数", "技评分数", "理论分数", "平时分数", "加分", "总成绩"};
    public Pedometer pedometer;
    public ProgressDialog progressDialog;
    /**
     * Filled by doInBackground with one ArrayList of String cells per row, and read by
     * onPostExecute. It stays null if the request fails or the reply is "failed".
     */
    public ArrayList rows;
    /**
     * Third item of the bracketed list sent to the server. The caller sets it before execute.
     */
    public String data;
    public static final Object lock = new Object();

    /**
     * Recurses up to the first existing ancestor, then mkdir runs on the way back down. For /a/b/c
     * with only /a present, this creates /a/b and then /a/b/c; mkdir's boolean result is ignored.
     */
    public static void ensureDir(File file) {
        if (!file.getParentFile().exists()) {
            ensureDir(file.getParentFile());
        }
        file.mkdir();
    }

    public final void onCancelled() {
        System.out.println("cancle");
    }

    /**
     * The two error strings only produce a toast. Any other reply, including an empty one, goes on
     * to build the file.
     */
    public final void onPostExecute(Object obj) {
        String result = (String) obj;
        progressDialog.dismiss();
        if (result.equals("网络通讯异常") || result.equals("failed")) {
            Toast.makeText(pedometer, result, Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(StoragePaths.attUploadDir);
            ensureDir(file);
            String dirPath = file.toString();
            String filePath = dirPath + "/成绩表.xls";
            String[] headers = columnNames;
            try {
                // Each format is built from its font and then given alignment, border and
                // background. A WriteException here is only logged, which leaves the later
                // HttpHelper fields holding whatever they held before.
                WritableFont titleFont = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
                HttpHelper.titleFont = titleFont;
                // a font that is already referenced by a format may not be changed
                titleFont.setColour(Colour.LIGHT_BLUE);
                WritableCellFormat titleFormat = new WritableCellFormat(HttpHelper.titleFont);
                HttpHelper.titleFormat = titleFormat;
                Alignment alignment = Alignment.CENTRE;
                titleFormat.setAlignment(alignment);
                HttpHelper.titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
                HttpHelper.titleFormat.setBackground(Colour.VERY_LIGHT_YELLOW);
                WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
                HttpHelper.headerFont = headerFont;
                WritableCellFormat headerFormat = new WritableCellFormat(headerFont);
                HttpHelper.headerFormat = headerFormat;
                headerFormat.setAlignment(alignment);
                HttpHelper.headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
                HttpHelper.headerFormat.setBackground(Colour.GRAY_25);
                // Data cells get a plain 10-point font, centred, with thin borders and no
                // background colour.
                WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10);
                HttpHelper.cellFont = cellFont;
                HttpHelper.cellFormat = new WritableCellFormat(cellFont);
                HttpHelper.cellFormat.setAlignment(alignment);
                HttpHelper.cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            } catch (WriteException e) {
                e.printStackTrace();
            }
            // write the header row into a new workbook
            WritableWorkbook workbook = null;
            try {
                // createNewFile runs only when the file is absent. Workbook.createWorkbook then
                // writes fresh contents to the path, so an earlier export is replaced.
                File excelFile = new File(filePath);
                if (!excelFile.exists()) {
                    excelFile.createNewFile();
                }
                workbook = Workbook.createWorkbook(excelFile);
                WritableSheet sheet = workbook.createSheet("成绩表", 0);
                sheet.addCell(new Label(0, 0, filePath, HttpHelper.titleFormat));
                for (int i = 0; i < 7; i++) {
                    sheet.addCell(new Label(i, 0, headers[i], HttpHelper.headerFormat));
                }
                sheet.setRowView(0, 340);
                // The header file must be written and closed here, because the next block reads it
                // back from disk.
                workbook.write();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(pedometer, "导出失败", Toast.LENGTH_SHORT).show();
                // Returning here skips the data pass, so a failed header write never attempts the
                // append.
                return;
            } finally {
                if (workbook != null) {
                    try {
                        workbook.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rebuilds the same path that filePath holds, from the same directory constant.
            String path = StringUtil.concat(new StringBuilder(), StoragePaths.attUploadDir, "/成绩表.xls");
            ArrayList rowList = rows;
            // This local shadows the pedometer field, so the toasts below use the static
            // Pedometer.instance instead of the context this task was given.
            Pedometer pedometer = Pedometer.instance;
            // With no rows, the file keeps only its header and no success toast is shown.
            if (rowList != null && rowList.size() > 0) {
                // reopen the file and append the downloaded rows below the header
                WritableWorkbook dataWorkbook = null;
                FileInputStream fileInputStream = null;
                try {
                    WorkbookSettings settings = new WorkbookSettings();
                    settings.setEncoding("UTF-8");
                    fileInputStream = new FileInputStream(new File(path));
                    // jxl cannot edit a file in place. The saved file is read as a read-only
                    // source, and createWorkbook(file, source) makes a writable copy that
                    // overwrites the same path on write.
                    Workbook source = Workbook.getWorkbook(fileInputStream);
                    dataWorkbook = Workbook.createWorkbook(new File(path), source);
                    WritableSheet sheet = dataWorkbook.getSheet(0);
                    // Data row i goes to sheet row i+1, below the header in row 0. Every cell is
                    // written as a text label, even when it holds a number.
                    for (int row = 0; row < rowList.size(); row++) {
                        ArrayList cells = (ArrayList) rowList.get(row);
                        for (int col = 0; col < cells.size(); col++) {
                            sheet.addCell(new Label(col, row + 1, (String) cells.get(col), HttpHelper.cellFormat));
                            // Short values get more padding. "95" (length 2) sets width 10, and
                            // "2019123456" (length 10) sets 15. Every cell resets its column, so
                            // the last row that has that column decides the final width.
                            if (((String) cells.get(col)).length() <= 5) {
                                sheet.setColumnView(col, ((String) cells.get(col)).length() + 8);
                            } else {
                                sheet.setColumnView(col, ((String) cells.get(col)).length() + 5);
                            }
                        }
                        sheet.setRowView(row + 1, 350);
                    }
                    dataWorkbook.write();
                    Toast.makeText(pedometer, "导出到手机存储中文件夹Record成功", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(pedometer, "导出失败", Toast.LENGTH_SHORT).show();
                } finally {
                    // The two resources are closed in separate try blocks, so a failure closing
                    // the workbook still lets the input stream close.
                    if (dataWorkbook != null) {
                        try {
                            dataWorkbook.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs pedometer already set, since it is the dialog's context. setCancelable(false) keeps
     * the spinner up until onPostExecute dismisses it.
     */
    public final void onPreExecute() {
        ProgressDialog progressDialog = new ProgressDialog(pedometer);
        this.progressDialog = progressDialog;
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("正在导出请稍候...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    public final void onProgressUpdate(Object[] params) {
        this.progressDialog.setProgress(((Integer[]) params)[0].intValue());
    }

    /**
     * result starts as the network-error string and is replaced only by a body read after HTTP
     * 200. A refused connection, a timeout or any non-200 status therefore all return that string.
     */
    public final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        String result = "网络通讯异常";
        try {
            // The server URL is read from default shared preferences under export_server_url, with
            // a built-in address used when the key is absent.
            String serverUrl = PreferenceManager.getDefaultSharedPreferences(pedometer).getString("export_server_url", "http://203.0.113.10:8080/DflyServer");
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(serverUrl).openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            // Connect and read each give up after 5000 ms, and the exception lands in the catch
            // below.
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            String schoolNo = MainActivity.store.getSchoolNo();
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.connect();
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            // With school number S1 and data D, the body is "name=" followed by the URL-encoded
            // text ['excel','S1','D'].
            dataOutputStream.writeBytes("name=" + URLEncoder.encode("['excel','" + schoolNo + "','" + this.data + "']", "UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads the whole body in 1024-byte chunks until read returns -1. new String then
                // decodes it with the platform default charset.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
                byteArrayOutputStream.close();
                result = new String(byteArrayOutputStream.toByteArray());
                // rows are separated by '@', cells by ';'
                if (!result.equals("failed")) {
                    rows = new ArrayList();
                    if (result.contains("@")) {
                        for (String line : result.split("@")) {
                            ArrayList row = new ArrayList();
                            for (String cell : line.split(";")) {
                                row.add(cell);
                            }
                            rows.add(row);
                        }
                    } else {
                        // With no '@', the whole reply becomes one row: "1;90" gives [[1, 90]].
                        ArrayList row = new ArrayList();
                        for (String cell : result.split(";")) {
                            row.add(cell);
                        }
                        rows.add(row);
                    }
                }
            }
        } catch (Exception e) {
            // A failure after result was assigned returns the body unparsed. A failure before that
            // returns the initial error string.
            return result;
        }
        return result;
    }
}
