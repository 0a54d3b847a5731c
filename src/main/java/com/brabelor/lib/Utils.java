/*
 * Runs commands that a WebView page sends as URLs starting with "app_cmd>", and reports some
 * results back to the page through "javascript:" URLs. isAppCommand must run first: it splits the
 * URL into key/value pairs and stores them in mParams. doAlert then reads the "action" key and
 * opens the browser or market, closes the activity, sends a device or advertising id, shows
 * toasts, copies to the clipboard, launches apps, or records package and popup data in
 * SharedPreferences. The context and WebView are static, so every instance uses the ones from the
 * most recent constructor call. Static helpers build a MAC-based device id and show debug-only
 * error toasts.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.brabelor.http.api.BaseResult;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Utils {
    /**
     * A URL counts as a command only if it starts with exactly these characters; everything after
     * them is parsed as the query part.
     */
    public static final String CMD_PREFIX = "app_cmd>";

    /**
     * Static, so a later constructor call replaces it for all instances. The "close" and "browse"
     * actions expect it to be an Activity.
     */
    private static Context context;
    private static WebView mWebView;
    private String mAdNo;
    private static AdvertisingIdClient.AdInfo adInfo = null;

    private static String advertising_id =  null;

    /**
     * Filled by isAppCommand and read by doAlert. Entries are never removed, so keys from earlier
     * commands stay until a later command overwrites them.
     */
    public Hashtable<String, String> mParams = new Hashtable<String, String>();
    private PackageManager pm;
    public Utils(Context context, PackageManager pm, WebView webView){
        this.context = context;
        this.pm = pm;
        this.mWebView = webView;
    }

    /**
     * Example: "app_cmd>action=toast&text=hi" gives cmd "action=toast&text=hi", which stores
     * action=toast and text=hi and returns true. Any URL without the prefix returns false and
     * leaves mParams unchanged.
     */
    public boolean isAppCommand(String url){
        boolean result = false;
        if (url.startsWith(CMD_PREFIX)) {
            //command format => "app_cmd>command=?&param1=?&param2=?";
            String cmd = url.substring(CMD_PREFIX.length());
            String rec[] =  cmd.split("\\&");
            for(int i=0; i < rec.length; i++){
                // Only the first two pieces are kept, so "a=b=c" stores a=b. A piece with no '='
                // such as "flag" is skipped. Because split drops trailing empty strings, Base64
                // padding '=' at the end of a value is cut off.
                String pairs[] = rec[i].split("\\=");
                if(pairs.length >= 2)
                    mParams.put(pairs[0], pairs[1]);
            }
            result = true;
        }
        return result;
    }

    public Hashtable<String, String> getParam(){
        return this.mParams;
    }

    /**
     * Tells the page whether the package is installed by calling its confirm_coupon function with
     * true or false.
     */
    public void InstalledAppCheck(String package_name){
        //패키지명을 가지고체크
        boolean is_installed = isPackageInstalled(package_name);
        LogUtil.d("javascript:confirm_coupon("+is_installed+");");
        this.mWebView.loadUrl("javascript:confirm_coupon("+is_installed+");");
    }

    /**
     * Goes through every installed package and matches the name only among those with FLAG_SYSTEM
     * set. A NameNotFoundException ends the loop and returns false, unless a match was already
     * found.
     */
    private boolean isSystemPackage(String package_name){
        boolean Is_Installed = false;
        LogUtil.d("isSystemPackage");
        List<PackageInfo> list = pm.getInstalledPackages(0);
        try{
            for(PackageInfo pi: list){
               ApplicationInfo ai = pm.getApplicationInfo(pi.packageName, 0);
               //시스템에 설치된 앱 전체 순회하여 확인
                if((ai.flags & ai.FLAG_SYSTEM) !=0){
                    if(pi.packageName.equals(package_name)) {
                        Is_Installed = true;
                        break;
                    }
                }
            }
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return Is_Installed;
    }


    /**
     * Returns "" for null or empty input. Otherwise it decodes the Base64 and builds the string
     * with the platform default charset.
     */
    public String base64toString(String base64){
        String result = "";
        if(base64 != null && base64.length() >= 1){
            byte[] convertedByte = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            result = new String(convertedByte);
        }
        return result;
    }


    /**
     * Dispatches on the "action" parameter. Run isAppCommand first so mParams holds this command's
     * values; an unknown action does nothing.
     */
    public void doAlert(){
        String action = mParams.get("action");
        LogUtil.e("action=["+action+"]");
        if(action == null) return;
        switch(action){

            case "browse":{
                String toUrl = base64toString(mParams.get("url"));
                Log.d("devlog", "toUrl = " +toUrl);
                Uri uriUrl = Uri.parse(toUrl);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                // If no activity can handle the URL, the alert appears only when the URL starts
                // with "tstore:". Any other URL is dropped without notice.
                try {
                    context.startActivity(launchBrowser);
                }catch ( Exception e){
                    if(toUrl.startsWith("tstore:") == false) return;
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("알림")
                            .setMessage("티스토어가 설치되어 있지 않습니다.\n티스토어 설치 후 다시 하십시오")
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(false);
                    alert.create();
                    alert.show();
                }
            }break;

            case "market":{
                Intent MarketLaunch = new Intent(Intent.ACTION_VIEW);
                String toUrl = base64toString(mParams.get("url"));
                LogUtil.d("WebCommand "+String.format("market=> %s", toUrl));
                if(toUrl.startsWith("market://")){
                    MarketLaunch.setData(Uri.parse(toUrl));
                    MarketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(MarketLaunch);
                }
            }
                break;
            // Casts the context, so it only works when the context given to the constructor is an
            // Activity.
            case "close":
                ((Activity)context).finish();
                break;

            case"device_id":{
                // Pipeline: MAC-based id, then AES_Util.encrypt, then URL encoding, then
                // setDeviceID in the page. URL encoding turns quotes into %27, so the value cannot
                // break the single-quoted JavaScript string. Any exception skips the page call.
                String device_id = getDeviceId(context.getApplicationContext());
                LogUtil.d("device_id: " + String.format("origin => %s", device_id));
                try{
                    device_id = AES_Util.encrypt(device_id);

                    //url 인코딩
                    device_id = URLEncoder.encode(device_id, "UTF-8");
                    LogUtil.e("device_id=["+device_id+"]");
                    mWebView.loadUrl("javascript:setDeviceID('" +device_id +"');");

                }catch(Exception e){
                   e.printStackTrace();
                }

            }break;

            case "advertising_id":{

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String adid = pref.getString("pref_key_adver_id","");
                LogUtil.d("case adid = "  + adid);

                // The id is read from default preferences under "pref_key_adver_id". The page is
                // called only if that value is non-empty, and the value is not encoded first.
                if(adid.length() > 0){
                    mWebView.loadUrl("javascript:setAdvertisingID('" +adid +"');");
                }
            }break;



            case "installed":
            {
                String package_name = mParams.get("package_name");
                InstalledAppCheck(package_name);
            }break;

            //토스트 메세지
            case "toast":
               try{
                String ToastMesg = mParams.get("text");
                // The text arrives URL-encoded and is decoded as UTF-8 before it is shown.
                ToastMesg = URLDecoder.decode(ToastMesg, "utf8");
                showToast(ToastMesg);
               }catch(UnsupportedEncodingException e){
                  e.printStackTrace();
               }
                break;

            case "clipboard":
                // Runs only on Honeycomb or later; older devices do nothing. A toast confirms the
                // copy.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    try {
                        String ClipText = mParams.get("text");
                        ClipText = URLDecoder.decode(ClipText, "utf8");

                        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("text",ClipText);
                        myClipboard.setPrimaryClip(myClip);
                        showToast("클립보드에 복사되었습니다.");
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "intent":
                String packageName = mParams.get("package_name");

                // 이미 설치되었는지 알아보고 설치되어 있다면 바로 실행합니다
                if (isPackageInstalled(packageName)) {
                    // Returns null if the package has no launcher activity; in that case nothing
                    // is started.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) context.startActivity(intent);

                    // 그렇지 않다면 플레이 스토어에서 검색해서 보여줍니다
                } else {
                    // Opens the store page when the package is not installed, whatever that page
                    // shows.
                    goMarket(packageName);

                }
                break;
            case "set_ad":
                // Keeps the value only in memory, in this instance; getAdNo returns it.
                mAdNo = mParams.get("ad_no");
                break;

            case "packadd":
                String VPackage = mParams.get("package_name");
                // 쉐어드 프리퍼런스를 이용하여 로컬에 저장된 package list 값을 가져온다.
                SharedPreferences PackInfo = context.getSharedPreferences("PackageList", Context.MODE_PRIVATE);
                ArrayList<String> pack_list = new ArrayList<String>();
                // The list is stored as PL_size plus keys PN_0 to PN_(PL_size-1). Example: with
                // PL_size 2, this reads PN_0 and PN_1, appends the new name as PN_2 and writes
                // PL_size 3. Duplicates are not checked.
                int PL_size = PackInfo.getInt("PL_size",0);
                for(int j = 0; j < PL_size; j++){
                    String PN = "PN_" +Integer.toString(j);
                    pack_list.add(PackInfo.getString(PN,null));
                }

                LogUtil.d("doAlert>> PackageList: " + pack_list.toString());
                pack_list.add(VPackage);

                LogUtil.d("doAlert>> PackageList + package_name: " + pack_list.toString());
                // 값 저장 작업
                SharedPreferences.Editor PackInfoEdit = PackInfo.edit();

                // Clearing wipes every key in the "PackageList" file, so only the rewritten
                // entries remain. commit writes synchronously.
                PackInfoEdit.clear();
                String opPN = null;
                PackInfoEdit.putInt("PL_size", pack_list.size());

                for(int i = 0; i < pack_list.size(); i++){
                    opPN = "PN_" + Integer.toString(i);
                    PackInfoEdit.remove(opPN);
                    PackInfoEdit.putString(opPN, pack_list.get(i));
                }

                PackInfoEdit.commit();
                break;

            case "popopen":
                // 매개변수 : pno
                String pno = mParams.get("pno");
                LogUtil.d("doAlert>> popopen.pno: " + pno);

                // 쉐어드 프리퍼런스를 이용하여 로컬에 저장된 Popup List 값을 가져온다.
                SharedPreferences PopInfo = context.getSharedPreferences("PopupData", Context.MODE_PRIVATE);
                // Read only for logging; the stored value is replaced, not added to.
                String POLIST = PopInfo.getString("PopupNo", null);
                LogUtil.d("doAlert>> PopupData.PopupNo: " + POLIST);
                SharedPreferences.Editor PopInfoEdit = PopInfo.edit();

                // Leaves the "PopupData" file holding just one PopupNo, the latest pno.
                PopInfoEdit.clear();
                PopInfoEdit.remove("PopupNo");
                PopInfoEdit.putString("PopupNo", pno);
                PopInfoEdit.commit();
                break;

            // Accepted, but has no effect.
            case "popclose":
                break;
        }
    }
    /**
     * Returns true unless the package manager throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean isInstalled = true;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * 구글 마켓으로 연결해 줍니다
     * @param packageName
     */
    private void goMarket(String packageName) {
        String url = "market://details?id=" + packageName;
        Intent inMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(inMarket);
    }

    /**
     * Null until a "set_ad" command or setAdNo supplies a value.
     */
    public String getAdNo() {
        return mAdNo;
    }

    public void setAdNo(String adNo) {
        this.mAdNo = adNo;
    }

    /**
     * Uses the application context, so the toast does not depend on the activity's lifetime.
     */
    public void showToast(String mesg){
        Toast.makeText(context.getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
    }


    /**
     * On Marshmallow or later it reads the MAC of "wlan0", falling back to "eth0" when that is
     * empty. Earlier versions ask WifiManager for the connected Wi-Fi MAC.
     */
    public static String getDeviceId(Context ctx){
        String result = "";
        //Marshmallow 이상 부터는
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
            result = getMACAddress("wlan0");
            if(result.isEmpty()){
               result = getMACAddress("eth0");
            }

        }

        else{
            WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            result = wm.getConnectionInfo().getMacAddress();
        }
        return result;
    }

    /**
     * Returns the MAC of the first interface whose name matches, ignoring case, or of the first
     * interface when the name is null. It returns "" when the interface has no hardware address or
     * none matches.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                // Each byte becomes two uppercase hex digits and a colon: bytes 0x0A, 0xFF give
                // "0A:FF:", and removing the final colon gives "0A:FF".
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        // Also reached when enumeration throws, because the catch is empty.
        return "";
    }

    /**
     * Shows nothing unless LogUtil.isDebug() is true.
     */
    public static void showErrorToast(Context ctx, BaseResult res) {
        if(LogUtil.isDebug()) {
            String msg;
            // A positive getResultOpen shows the server's message after the result code. Otherwise
            // a fixed support message follows the code.
            if(res.getResultOpen() > 0) {
                msg = "["+res.getResultCode()+"] "+res.getResultMesg();
            } else {
                msg = "["+res.getResultCode()+"] 궁금한 사항이 있으면 support@company.example로 문의바랍니다.";
            }
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
