// Stand-in for the ad SDK's Result (com.lorretec, not served by any registry here): what a played
// ad reports when it closes.
package com.lorretec.support.mode;

public class Result {
    private final String adCode;
    private final int platformId;
    private final String customData;
    private final String cpmInfo;

    public Result(String adCode, int platformId, String customData, String cpmInfo) {
        this.adCode = adCode;
        this.platformId = platformId;
        this.customData = customData;
        this.cpmInfo = cpmInfo;
    }

    public String getAdCode() {
        return adCode;
    }

    public int getPlatformId() {
        return platformId;
    }

    /** JSON with the play's "code". */
    public String getCustomData() {
        return customData;
    }

    /** JSON with the ad's "price". */
    public String getCpmInfo() {
        return cpmInfo;
    }
}
