package top.solriza.yyp.core.auth

/** 用户取消 Google 登录时使用的异常。 */
class GoogleLoginCancelledException : Exception()
