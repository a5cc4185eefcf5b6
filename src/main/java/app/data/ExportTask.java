package app.data;

import H1.s_2;

import M1.j0_2;

import N1.q_2;

import O1.B0_2;
import O1.U_2;
import O1.c1_2;
import O1.d1_2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import util.StringUtil;

public final class ExportTask extends AsyncTask {
    public static final String[] columnNames = {"学号", "素质分数", "技评分数", "理论分数", "平时分数", "加分", "总成绩"};
    public Pedometer pedometer;
    public ProgressDialog progressDialog;
    public ArrayList rows;
    public String uploadTag;

    public static void ensureDir(File file) {
        if (!file.getParentFile().exists()) {
            ensureDir(file.getParentFile());
        }
        file.mkdir();
    }

    public final void onCancelled() {
        System.out.println("cancle");
    }

    public final void onPostExecute(Object obj) {
        String result = (String) obj;
        progressDialog.dismiss();
        if (result.equals("网络通讯异常") || result.equals("failed")) {
            Toast.makeText(pedometer, result, 0).show();
        } else {
            File file = new File(StoragePaths.attUploadDir);
            ensureDir(file);
            String dirPath = file.toString();
            String filePath = dirPath + "/成绩表.xls";
            String[] headers = columnNames;
            try {
                N1.n_2 titleFont = new N1.n_2(14);
                HttpHelper.titleFont = titleFont;
                int colour = L1.e_2.j.a;
                // a font that is already referenced by a format may not be changed
                boolean referenced = titleFont.n;
                if (referenced) {
                    throw new U_2("Attempt to modify a referenced format");
                }
                s2.l_2.b0(!referenced);
                titleFont.e = colour;
                N1.l_2 titleFormat = new N1.l_2(HttpHelper.titleFont);
                HttpHelper.titleFormat = titleFormat;
                L1.a_2 alignment = L1.a_2.d;
                titleFormat.L(alignment);
                HttpHelper.titleFormat.N(L1.c_2.e);
                HttpHelper.titleFormat.M(L1.e_2.i);
                N1.n_2 headerFont = new N1.n_2(10);
                HttpHelper.headerFont = headerFont;
                N1.l_2 headerFormat = new N1.l_2(headerFont);
                HttpHelper.headerFormat = headerFormat;
                headerFormat.L(alignment);
                HttpHelper.headerFormat.N(L1.c_2.e);
                HttpHelper.headerFormat.M(L1.e_2.l);
                N1.n_2 cellFont = new N1.n_2(10, N1.n_2.q, L1.j_2.c, L1.e_2.d, L1.i_2.c);
                HttpHelper.cellFont = cellFont;
                HttpHelper.cellFormat = new N1.l_2(cellFont);
                HttpHelper.headerFormat.L(alignment);
                HttpHelper.cellFormat.N(L1.c_2.e);
            } catch (U_2 e) {
                e.printStackTrace();
            }
            // write the header row into a new workbook
            d1_2 workbook = null;
            try {
                File excelFile = new File(filePath);
                if (!excelFile.exists()) {
                    excelFile.createNewFile();
                }
                workbook = s2.d_2.w(excelFile);
                c1_2 sheet = workbook.h("成绩表", true, 0);
                sheet.d(new N1.g_2(0, 0, filePath, HttpHelper.titleFormat));
                for (int i = 0; i < 7; i++) {
                    sheet.d(new N1.g_2(i, 0, headers[i], HttpHelper.headerFormat));
                }
                B0_2 row = sheet.e(0);
                row.e = 340;
                row.f = false;
                row.k = false;
                row.l = 0;
                row.m = false;
                sheet.i = Math.max(sheet.i, 1);
                workbook.l();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (workbook != null) {
                    try {
                        workbook.f();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String path = StringUtil.concat(new StringBuilder(), StoragePaths.attUploadDir, "/成绩表.xls");
            ArrayList rowList = rows;
            Pedometer pedometer = Pedometer.instance;
            if (rowList != null && rowList.size() > 0) {
                // reopen the file and append the downloaded rows below the header
                d1_2 dataWorkbook = null;
                FileInputStream fileInputStream = null;
                try {
                    s_2 settings = new s_2();
                    settings.n = "UTF-8";
                    fileInputStream = new FileInputStream(new File(path));
                    j0_2 source = s2.d_2.L(fileInputStream);
                    dataWorkbook = s2.d_2.x(new File(path), source);
                    q_2 sheet = dataWorkbook.j(0);
                    for (int i2 = 0; i2 < rowList.size(); i2++) {
                        ArrayList cells = (ArrayList) rowList.get(i2);
                        for (int i3 = 0; i3 < cells.size(); i3++) {
                            ((c1_2) sheet).d(new N1.g_2(i3, i2 + 1, (String) cells.get(i3), HttpHelper.cellFormat));
                            if (((String) cells.get(i3)).length() <= 5) {
                                ((c1_2) sheet).g(i3, ((String) cells.get(i3)).length() + 8);
                            } else {
                                ((c1_2) sheet).g(i3, ((String) cells.get(i3)).length() + 5);
                            }
                        }
                        B0_2 row = ((c1_2) sheet).e(i2 + 1);
                        row.e = 350;
                        row.f = false;
                        row.k = false;
                        row.l = 0;
                        row.m = false;
                        ((c1_2) sheet).i = Math.max(((c1_2) sheet).i, (i2 + 1) + 1);
                    }
                    dataWorkbook.l();
                    Toast.makeText(pedometer, "导出到手机存储中文件夹Record成功", 0).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dataWorkbook != null) {
                        try {
                            dataWorkbook.f();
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

    public final void onPreExecute() {
        ProgressDialog progressDialog = new ProgressDialog(pedometer);
        this.progressDialog = progressDialog;
        progressDialog.setProgressStyle(0);
        this.progressDialog.setMessage("正在导出请稍候...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    public final void onProgressUpdate(Object[] params) {
        this.progressDialog.setProgress(((Integer[]) params)[0].intValue());
    }

    public final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        String result = "网络通讯异常";
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("http://203.0.113.10:8080/DflyServer").openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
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
            dataOutputStream.writeBytes("name=" + URLEncoder.encode("['excel','" + schoolNo + "','" + this.uploadTag + "']", "UTF-8"));
            dataOutputStream.flush();
            dataOutputStream.close();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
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
                        ArrayList row = new ArrayList();
                        for (String cell : result.split(";")) {
                            row.add(cell);
                        }
                        rows.add(row);
                    }
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
