package top.solriza.yyp.ui.screens

/**
 * Private to this file; any exhaustive when over it must list every constant.
 */
private enum class LoginMethodIcon {
    Google,
    Apple,
    Wechat,
    Huawei,
    Debug,
}
