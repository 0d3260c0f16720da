package top.solriza.yyp.ui.screens

/**
 * The login rows' icons (LoginScreen); any exhaustive when over it must list every constant.
 */
internal enum class LoginMethodIcon {
    Google,
    Apple,
    Wechat,
    Huawei,
    Debug,
}
