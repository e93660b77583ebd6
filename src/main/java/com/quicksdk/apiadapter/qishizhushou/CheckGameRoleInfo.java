/*
 * Keeps the latest role info and logs one warning for each listed field that is empty.
 */
package com.quicksdk.apiadapter.qishizhushou;

import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * 保存游戏角色信息，空字段记警告日志
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        // The info is stored even when fields are empty, since the check only warns; a null info
        // throws on the getters below.
        gameRoleInfo = info;
        // Pairs of label and value; TextUtils.isEmpty treats null and empty strings the same way.
        String[][] fields = {{"GameRoleID", info.getGameRoleID()}, {"GameRoleName", info.getGameRoleName()},
                {"Profession", info.getProfession()}, {"GameRoleLevel", info.getGameRoleLevel()},
                {"PartyName", info.getPartyName()}, {"GameBalance", info.getGameBalance()},
                {"VipLevel", info.getVipLevel()}, {"ServerName", info.getServerName()}};
        for (String[] field : fields) {
            if (TextUtils.isEmpty(field[1])) {
                Log.w(ActivityAdapter.tag, "GameRoleInfo." + field[0] + " is empty");
            }
        }
    }
}
