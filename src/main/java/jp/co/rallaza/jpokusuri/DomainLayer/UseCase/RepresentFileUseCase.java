/*
 * Moves medication records between the app and files. Exports fetch data through ApiClient or
 * MynaportalApiClient and write it to a local file or an Intent target. Imports read a local file
 * and either return its text or upload it to Mynaportal. Each export first resolves the target
 * path into fileName, and the asynchronous response later reads that field along with intent, so
 * an instance handles one export at a time. File reads and writes run on the RxJava io scheduler,
 * with callbacks on the Android main thread. Results reach the export, import or Mynaportal import
 * listener, which must be set beforehand; status 0 means success, -1 failure and 2 an existing
 * file.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseData;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.GatewayResponseListener;
import jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository.MynaportalResponseListener;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.interfaces.RepresentListener;
import jp.co.rallaza.jpokusuri.MyApplication;
import jp.co.rallaza.jpokusuri.R;

import app.util.ApiClient;
import app.util.FileUtil;
import util.MynaportalApiClient;

public class RepresentFileUseCase {
  /**
   * Set by each export call. When true, an existing file at the target path is not reported as a
   * conflict.
   */
  private boolean skipExistingFileCheck = false;
  /**
   * The resolved export path with its extension. Only validateTxtPath and validateXmlPath set it,
   * and it is read when the server response arrives, so a second export started before then
   * replaces it.
   */
  private String fileName = "";
  /**
   * Shared by text and XML exports, including validation failures, so it must be set even when no
   * request is ever sent.
   */
  private RepresentListener.RepresentExportListener exportListener = null;
  private RepresentListener.RepresentImportListener importListener = null;
  private RepresentListener.RepresentMynaportalImportListener mynaportalImportListener = null;
  /**
   * When non-null, handleExportResponse writes through this Intent instead of to fileName.
   * exportTxt resets it to null.
   */
  private Intent intent = null;

  /**
   * Each export builds a fresh listener. A failed request reports -1 with an empty message, and a
   * response goes on to handleExportResponse.
   */
  private GatewayResponseListener createGatewayListener() {
    return new GatewayResponseListener() {
      @Override
      public void didFailed(Object o) {
        exportListener.didFailed(-1, "");
      }

      @Override
      public void didFinish(GatewayResponseData gatewayResponseData) {
        handleExportResponse(gatewayResponseData);
      }
    };
  }

  private MynaportalResponseListener createMynaportalListener() {
    return new MynaportalResponseListener() {
      @Override
      public void didExportFailed(Object o) {
        final Context ctx = MyApplication.getAppContext();
        // The literal "\\n" yields a backslash followed by n, not a line break, between the two
        // resource strings.
        String msg = ctx.getString(R.string.mynaportal_api_error_msg) + "\\n" + ctx.getString(R.string.mynaportal_export_api_error_code);
        exportListener.didFailed(-1, msg);
      }

      @Override
      public void didExportFinish(GatewayResponseData gatewayResponseData) {
        handleMynaportalExportResponse(gatewayResponseData);
      }

      @Override
      public void didImportFailed(Object o) {
        final Context ctx = MyApplication.getAppContext();
        String msg = ctx.getString(R.string.mynaportal_api_error_msg) + "\\n" + ctx.getString(R.string.mynaportal_import_api_error_code);
        mynaportalImportListener.didFailed(-1, msg);
      }

      @Override
      public void didImportFinish(GatewayResponseData gatewayResponseData) {
        handleMynaportalImport(gatewayResponseData);
      }
    };
  }

  /**
   * おくすりプラスのファイル出力実処理.
   * @param filePath ファイル保存パス.
   * @param exportToken リクエストパラメータ.
   */
  public void exportTxt(String filePath, String exportToken, boolean skip) {
    // Clears any Intent left by exportTxtWithIntent, so this export writes to fileName.
    this.intent = null;
    skipExistingFileCheck = skip;
    // On a name clash, validation has already sent code 2 to the export listener, so nothing more
    // is done.
    if (validateTxtPath(filePath) == false) {
      return;
    }
    ApiClient apiClient = new ApiClient();
    apiClient.setListener(createGatewayListener());
    apiClient.requestExport(exportToken);
  }

  /**
   * おくすりプラスのファイル出力実処理.
   * @param filePath ファイル保存パス.
   * @param exportToken リクエストパラメータ.
   * @param intent ファイル保存用Intent.
   */
  public void exportTxtWithIntent(String filePath, String exportToken, boolean skip, Intent intent) {
    // The Intent decides where the data goes, but filePath still passes the same existence check
    // and still sets fileName.
    this.intent = intent;
    skipExistingFileCheck = skip;
    if (validateTxtPath(filePath) == false) {
      return;
    }
    ApiClient apiClient = new ApiClient();
    apiClient.setListener(createGatewayListener());
    apiClient.requestExport(exportToken);
  }

  /**
   * おくすりプラスのファイル入力処理
   * @param dir 読み込み対象ディレクトリ.
   * @param fileName ファイル名.
   */
  public void importTxt(String dir, final String fileName) {
    // dir and fileName are joined directly, so dir needs a trailing separator. The file is decoded
    // as Shift_JIS, and read errors reach onImportFailure with -1.
    FileUtil.readFileShiftJis(dir + fileName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(text -> finishImport(fileName, text), e -> onImportFailure(e));
  }

  /**
   * マイナポータルのファイル出力処理.
   * @param filePath ファイル保存パス.
   * @param accessToken リクエストパラメータ.
   * @param alignmentId リクエストパラメータ.
   * @param isImport リクエストパラメータ.
   */
  public void exportXml(String filePath, String accessToken, String alignmentId, String isImport, boolean skip) {
    // Leaves intent untouched; the Mynaportal response path never reads it.
    skipExistingFileCheck = skip;
    if (validateXmlPath(filePath) == false) {
      return;
    }
    MynaportalApiClient apiClient = new MynaportalApiClient();
    apiClient.setListener(createMynaportalListener());
    // The reply comes back through didExportFinish or didExportFailed of the Mynaportal listener.
    apiClient.sendExport(accessToken, alignmentId, isImport);
  }

  /**
   * マイナポータルのファイル入力処理
   * @param url リクエストURL.
   * @param dir 読み込み対象ディレクトリ.
   * @param fileName ファイル名.
   */
  public void importMynaportalFile(String url, String dir, String fileName) {
    final String filePath = dir + fileName;
    final Context ctx = MyApplication.getAppContext();
    // This message is used only when the local file can't be opened; upload failures use the
    // import API error text instead.
    String msg = ctx.getString(R.string.mynaportal_import_common_error_msg) + "\\n" + ctx.getString(R.string.mynaportal_importfile_error_code);
    FileUtil.fileObservable(filePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(file -> importFile(url, file), e -> onMynaportalImportFailure(msg, e));
  }

  /**
   * エクスポートリスナーのセット.
   * @param exportListener リスナー.
   */
  public void setExportListener(RepresentListener.RepresentExportListener exportListener) {
    this.exportListener = exportListener;
  }

  /**
   * インポートリスナーのセット.
   * @param listener リスナー.
   */
  public void setImportListener(RepresentListener.RepresentImportListener listener) {
    importListener = listener;
  }

  /**
   * マイナポータルインポートリスナーのセット.
   * @param listener リスナー.
   */
  public void setMynaportalImportListener(RepresentListener.RepresentMynaportalImportListener listener) {
    mynaportalImportListener = listener;
  }

  /**
   * "report" becomes "report.txt". If that file exists and skipping is off, code 2 is sent and
   * fileName keeps its previous value.
   */
  private boolean validateTxtPath(String src) {
    final String dst = withTxtExtension(src);
    if (skipExistingFileCheck == false && FileUtil.fileExists(dst)) {
      exportListener.didFailed(2, "");
      return false;
    }
    fileName = dst;
    return true;
  }

  private boolean validateXmlPath(String src) {
    final String dst = withXmlExtension(src);
    if (skipExistingFileCheck == false && FileUtil.fileExists(dst)) {
      exportListener.didFailed(2, "");
      return false;
    }
    fileName = dst;
    return true;
  }

  private void finishImport(final String fileName, final String text) {
    notifyImportFinished(fileName, text);
  }

  private void onImportFailure(final Throwable t) {
    importListener.didFailed(-1, "");
  }

  private void onMynaportalImportFailure(final String msg, final Throwable t) {
    mynaportalImportListener.didFailed(-1, msg);
  }

  private void notifyImportFinished(final String fileName, final String fullText) {
    // Drops the CR LF after the last line. An empty file throws StringIndexOutOfBoundsException,
    // which reaches onImportFailure.
    final String text = fullText.substring(0, fullText.length() - 2);
    importListener.didFinishImport(0, fileName, text);
  }

  /**
   * An error message has the form server message, literal \n, then the code in brackets. On
   * success the listener gets an empty URL string.
   */
  private void handleMynaportalImport(GatewayResponseData response) {
    final GatewayResponseData.ResponseData data = response.getResponse();
    if (data == null) {
      // エラー
      String msg = response.getErrorData().getErrMessage() + "\\n[" + response.getErrorData().getErrCode() + "]";
      mynaportalImportListener.didFailed(-1, msg);
    } else {
      final String url = "";
      mynaportalImportListener.didFinishImport(0, url);
    }
  }

  private void onExportSuccess(Boolean res) throws Exception {
    exportListener.didFinishExport(0, "");
  }

  private void onExportFailure(Throwable t) throws Exception {
    exportListener.didFailed(-1, "");
  }

  private void onSaveSuccess(Boolean res) throws Exception {
    exportListener.didFinishExport(0, "");
  }

  private void onSaveFailure(Throwable t) throws Exception {
    exportListener.didFailed(-1, "");
  }

  /**
   * A null response body means the server reported an error, which is passed on with its message
   * and -1.
   */
  private void handleExportResponse(GatewayResponseData response) {
    final GatewayResponseData.ResponseData data = response.getResponse();
    if (data == null) {
      // エラー
      String errorMessage = response.getErrorData().getErrMessage();
      exportListener.didFailed(-1, errorMessage);
    } else {
      final String message = data.getExportData();
      final Observable<Boolean> observable;
      // With an Intent, the export text goes to that target; otherwise it is written to fileName
      // as Shift_JIS. Either way the listener gets 0 on success and -1 on failure.
      if(intent != null) {
        observable = FileUtil.writeToUri(message, intent);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onExportSuccess(res), t -> onExportFailure(t));
      } else {
        observable = FileUtil.writeFileShiftJis(message, fileName);
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onSaveSuccess(res), t -> onSaveFailure(t));
      }
    }
  }

  private void onMedicineExportSuccess(Boolean res) throws Exception {
    exportListener.didFinishExport(0, "");
  }

  private void onMedicineExportFailure(String msg, Throwable e) throws Exception {
    exportListener.didFailed(-1, msg);
  }

  private void handleMynaportalExportResponse(GatewayResponseData response) {
    final GatewayResponseData.ResponseData data = response.getResponse();
    if (data == null) {
      // エラー
      String msg = response.getErrorData().getErrMessage() + "\\n[" + response.getErrorData().getErrCode() + "]";
      exportListener.didFailed(-1, msg);
    } else {
      final String message = data.getMedicineInfo();
      final Context ctx = MyApplication.getAppContext();
      // Prepared for a failed write. The XML medicine info is written as UTF-8, unlike the
      // Shift_JIS text export.
      String msg = ctx.getString(R.string.mynaportal_export_common_error_msg) + "\\n" + ctx.getString(R.string.mynaportal_export_failure_error_code);
      FileUtil.writeFileUtf8(message, fileName)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(res -> onMedicineExportSuccess(res), e -> onMedicineExportFailure(msg, e));
    }
  }

  private void importFile(String url, File file) throws Exception {
    uploadFile(url, file);
  }

  /**
   * Public entry for uploading a file the caller already has. The outcome goes to didImportFinish
   * or didImportFailed, so the Mynaportal import listener must be set first.
   */
  public void uploadFile(String url, File file) {
    MynaportalApiClient apiClient = new MynaportalApiClient();
    apiClient.setListener(createMynaportalListener());
    apiClient.uploadFile(url, file);
  }

  /**
   * The suffix check is case-sensitive, so "a.TXT" becomes "a.TXT.txt".
   */
  private String withTxtExtension(String path) {
    String ret = path;
    // ファイル名がtxt以外の場合
    if (!path.endsWith(".txt")) {
      ret = path + ".txt";
    }
    return ret;
  }

  private String withXmlExtension(String path) {
    String ret = path;
    // ファイル名がxml以外の場合
    if (!path.endsWith(".xml")) {
      ret = path + ".xml";
    }
    return ret;
  }

  /**
   * The timestamp is 14 fixed-width digits, to the second, in the default time zone, so these
   * names sort by time. Two calls within the same second give the same name, which validateTxtPath
   * then reports unless skipping is on.
   */
  public static String createOkusuriFileName() {
    Date date = new Date();
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
    String formattedDate = format.format(date);
    return "Okusuriplus_" + formattedDate + ".txt";
  }

  public static String createMynaportalFileName() {
    Date date = new Date();
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
    String formattedDate = format.format(date);
    return "Mynaportal_" + formattedDate + ".xml";
  }

  /**
   * When listFiles gives null, the result is an empty list. Names are sorted as plain strings,
   * which keeps timestamped names in time order.
   */
  public static List<String> listTxtFiles(String dir) {
    final List<String> resultList = new ArrayList<>();
    final File[] files = FileUtil.listFiles(dir);
    if (files == null) {
      return resultList;
    }
    for (File file : files) {
      if (isTxtFile(file)) {
        resultList.add(file.getName());
      }
    }
    Collections.sort(resultList);
    return resultList;
  }

  public static List<String> listXmlFiles(String dir) {
    final List<String> resultList = new ArrayList<>();
    final File[] files = FileUtil.listFiles(dir);
    if (files == null) {
      return resultList;
    }
    for (File file : files) {
      if (isXmlFile(file)) {
        resultList.add(file.getName());
      }
    }
    Collections.sort(resultList);
    return resultList;
  }

  /**
   * Hidden files and directories are skipped, and the extension must match in lowercase.
   */
  private static boolean isTxtFile(File file) {
    return file.isFile() && (file.isHidden() == false) && file.getName().endsWith(".txt");
  }

  private static boolean isXmlFile(File file) {
    return file.isFile() && (file.isHidden() == false) && file.getName().endsWith(".xml");
  }
}
