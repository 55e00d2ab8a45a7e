/*
 * Builds the main service URL from stored preferences, app data and device data, then appends a
 * timestamp parameter and the saved error keys. collectRequestParams gathers ten values in a fixed
 * order, and buildServiceUrl maps them by index onto its query placeholders. Building a URL has
 * side effects: it clears the stored error keys and, if no auto-login flag is stored, saves "1".
 * The class also holds fixed content URLs and a no-contents marker string.
 */
package app.service.urls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.VersionCheckUseCase;
import jp.co.rallaza.jpokusuri.MyApplication;

import app.util.PrefsUtil;

import device.DeviceInfo;

public class ServiceUrls
{
  public static String commonListUrl = "https://www.medapp.example/mental/commonList?health_contents_group_id=2001";
  public static String infectionUrl = "https://www.medapp.example/mental/infectionInformation";
  public static String influenzaUrl = "https://www.medapp.example/mental/influenzaWarning";
  public static String noContentsMarker = "<!--NoContents-->";
  public static String pollinosisUrl = "https://www.medapp.example/mental/pollinosisWarning";
  public static String questionUrl = "https://www.medapp.example/mental/questionWarning";
  
  public static String buildServiceUrl()
  {
    // Index order matters: 0 is uuid, 1 user id, 2 device token, 3 version and 9 advertising id.
    // Inserting a value in collectRequestParams shifts every later parameter.
    ArrayList params = collectRequestParams();
    String url = "https://www.medapp.example/medapp/";
    // Only the version name and the device model are Uri-encoded; the other values go into the
    // query as stored.
    url = url + String.format("?uuid=%s&jpo_user_id=%s&device_token=%s&version=%s&auto_login_flag=%s&initial_flag=%s&device_name=%s&device_type=%s&android_id=%s&gps_adid=%s", new Object[] { params.get(0), params.get(1), params.get(2), params.get(3), params.get(4), params.get(5), params.get(6), params.get(7), params.get(8), params.get(9) });
    String timestampParam = VersionCheckUseCase.getInstance().getTimestampParam();
    return url + timestampParam + buildErrorKeysParam();
  }
  
  // The stored error keys are cleared once they have been put into a URL.
  private static String buildErrorKeysParam()
  {
    String param = "&err_keys=" + PrefsUtil.getErrorKeys();
    PrefsUtil.clearErrorKeys();
    return param;
  }
  
  private static String getAppVersionName(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    try
    {
      return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    // An unknown package yields an empty version, so the version parameter is sent blank instead
    // of the build failing.
    return "";
  }
  
  private static String getAutoLoginFlag()
  {
    String flag = PrefsUtil.getPreference("AUTO_LOGIN_KEY", MyApplication.getAppContext());
    if (flag.isEmpty())
    {
      // A missing flag defaults to 1 and is saved, so later calls read it back.
      PrefsUtil.putPreference("AUTO_LOGIN_KEY", "1", MyApplication.getAppContext());
      return "1";
    }
    return flag;
  }
  
  private static ArrayList<String> collectRequestParams()
  {
    ArrayList params = new ArrayList();
    params.add(PrefsUtil.getPreference("UUID_KEY", MyApplication.getAppContext()));
    params.add(PrefsUtil.getPreference("JPO_USER_ID_KEY", MyApplication.getAppContext()));
    params.add(PrefsUtil.getPreference("DEVICE_TOKEN_KEY", MyApplication.getAppContext()));
    params.add(Uri.encode(getAppVersionName(MyApplication.getAppContext())));
    params.add(getAutoLoginFlag());
    params.add(PrefsUtil.getPreference("INITIAL_KEY", MyApplication.getAppContext()));
    params.add(Uri.encode(Build.MODEL));
    // device_type is always the literal 1.
    params.add("1");
    DeviceInfo deviceInfo = DeviceInfo.getInstance();
    params.add(deviceInfo.getAndroidId());
    params.add(deviceInfo.getAdvertisingId());
    return params;
  }
}
