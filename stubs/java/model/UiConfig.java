// Stand-in for the UpdateAppUtils library's UiConfig (not served by any registry here).
package model;

/**
 * The look of the update prompt. The stand-in shows a notification whatever the type.
 */
public class UiConfig {

    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
