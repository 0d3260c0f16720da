// Stand-ins for the native logins (core/auth/AuthService.kt). The real server trades a WeChat code, or
// checks an Apple or Google ID token, with the provider; here each login checks its input the same way
// the real one would (app id, one-time code, token claims) and then issues an openid and token through
// ctx.issueSession. Dev login stays refused, as the app ships with it off.
'use strict';

const crypto = require('crypto');
const { publicUser } = require('./user');

// The ids the app sends (core/config/AppConfig.kt).
const WECHAT_APP_ID = 'YOUR_WECHAT_APP_ID';
const MINI_PROGRAM_APP_ID = 'YOUR_MINI_PROGRAM_APP_ID';
const APPLE_CLIENT_ID = 'YOUR_APPLE_WEB_CLIENT_ID';
const GOOGLE_CLIENT_ID = 'YOUR_GOOGLE_WEB_CLIENT_ID';

function digest(text) {
  return crypto.createHash('sha256').update(text).digest('hex').slice(0, 20);
}

// Reads the claims of a JWT; the provider's signature is not checked by this stand-in.
function jwtClaims(token) {
  const parts = String(token || '').split('.');
  if (parts.length !== 3) return null;
  try {
    return JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
  } catch (error) {
    return null;
  }
}

module.exports = (router, ctx) => {
  // A WeChat code is good for one exchange only, as with WeChat's own API.
  const usedCodes = new Set();

  function session(openid, fields) {
    const user = ctx.issueSession(openid, fields);
    return { ...publicUser(user), token: user.token };
  }

  function exchangeCode(body, appId, prefix, loginType, nickname) {
    const code = String(body.code || '').trim();
    if (!code) ctx.fail(40029, 'invalid code');
    if (body.appId !== appId) ctx.fail(40013, 'invalid appid');
    if (usedCodes.has(`${appId}:${code}`)) ctx.fail(40163, 'code been used');
    usedCodes.add(`${appId}:${code}`);
    // The same code always stands for the same WeChat user, so a login can be repeated in tests.
    const openid = `${prefix}${digest(`${appId}:${code}`)}`;
    const existing = ctx.users.get(openid);
    return session(openid, { loginType, unionidReady: true, nickname: existing ? existing.nickname : nickname });
  }

  router.post('/api/wechat-native-login', 'none', ({ body }) =>
    exchangeCode(body, WECHAT_APP_ID, 'wx_', 'wechat', '微信用户'));

  router.post('/api/mini-program-native-login', 'none', ({ body }) =>
    exchangeCode(body, MINI_PROGRAM_APP_ID, 'mp_', 'mp', '小程序用户'));

  router.post('/api/apple-native-login', 'none', ({ body }) => {
    const claims = jwtClaims(body.identityToken);
    if (!claims) ctx.fail(401, 'invalid identity token');
    if (claims.iss !== 'https://appleid.apple.com') ctx.fail(401, 'invalid identity token issuer');
    if (body.clientId !== APPLE_CLIENT_ID || claims.aud !== APPLE_CLIENT_ID) ctx.fail(401, 'invalid client id');
    if (!claims.sub || claims.sub !== body.userIdentifier) ctx.fail(401, 'user identifier mismatch');
    if (claims.exp && claims.exp * 1000 < Date.now()) ctx.fail(401, 'identity token expired');
    return session(`apple_${digest(claims.sub)}`, { loginType: 'apple', email: body.email || claims.email || '' });
  });

  router.post('/api/google-native-login', 'none', ({ body }) => {
    const claims = jwtClaims(body.idToken);
    if (!claims) ctx.fail(401, 'invalid id token');
    if (claims.aud !== GOOGLE_CLIENT_ID) ctx.fail(401, 'invalid audience');
    if (!body.nonce || claims.nonce !== body.nonce) ctx.fail(401, 'nonce mismatch');
    if (claims.exp && claims.exp * 1000 < Date.now()) ctx.fail(401, 'id token expired');
    return session(`google_${digest(claims.sub || '')}`, {
      loginType: 'google', nickname: claims.name || '', avatar: claims.picture || '',
    });
  });

  // Dev login is off in the shipped app (AppConfig.enableDevLogin = false, empty secret).
  router.post('/api/dev-native-login', 'none', () => ctx.fail(403, 'dev login disabled'));
};
