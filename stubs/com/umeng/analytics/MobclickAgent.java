// Stand-in for Umeng's MobclickAgent: the scenario type the app names.
package com.umeng.analytics;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_GAME
    }
}
