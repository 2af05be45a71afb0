// Stand-in for the UpdateAppUtils library's UpdateConfig (not served by any registry here).
package model;

/**
 * Update settings. The stand-in uses the notification icon; it makes no Wi-Fi or MD5 check and
 * every update is shown alike, forced or not.
 */
public class UpdateConfig {

    private boolean checkWifi;
    private boolean needCheckMd5;
    private int notifyImgRes;
    private boolean force;

    public void setCheckWifi(boolean checkWifi) {
        this.checkWifi = checkWifi;
    }

    public void setNeedCheckMd5(boolean needCheckMd5) {
        this.needCheckMd5 = needCheckMd5;
    }

    public int getNotifyImgRes() {
        return notifyImgRes;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
