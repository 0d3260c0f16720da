// The profile area: the "my page" entry switches, membership rights and products, favourites,
// translate favourites, notifications, received likes, orders, WeChat Pay orders, redeem codes and
// the Google Play check. Seed data: stubs/data/profile.json (ctx.seed.profile). What the app writes
// is kept in memory on ctx (ctx.favorites, ctx.userTranslates, ...) so other route files can share it.
//
// Payment answers as a real server would before any money moves: an order is created unpaid, no
// seed user is a member, the shipped seed has no valid redeem code and Google Play purchases are
// refused. A member comes only from a user record with isVip (a test's own seed folder) or from a
// redeem code listed in a test's seed.
'use strict';

const crypto = require('crypto');

const DAY_MS = 24 * 60 * 60 * 1000;

function seedMap(source) {
  const map = new Map();
  for (const [openid, list] of Object.entries(source || {})) map.set(openid, list.map((item) => ({ ...item })));
  return map;
}

function listOf(map, openid) {
  if (!map.has(openid)) map.set(openid, []);
  return map.get(openid);
}

// page from 1, pageSize clamped to 1..max; hasNext when more items follow this page.
function pageOf(items, query, max) {
  const page = Math.max(1, parseInt(query.page, 10) || 1);
  const pageSize = Math.min(max, Math.max(1, parseInt(query.pageSize, 10) || 20));
  const start = (page - 1) * pageSize;
  return { list: items.slice(start, start + pageSize), hasNext: start + pageSize < items.length };
}

// The redeem page with the code filled in: where a claimed code is used.
function redeemPath(code) {
  return `/profile/redeem?code=${encodeURIComponent(code)}`;
}

function dateText(ms) {
  return new Date(ms).toISOString().slice(0, 10);
}

module.exports = (router, ctx) => {
  const seed = ctx.seed.profile || {};
  ctx.userTranslates = ctx.userTranslates || seedMap(seed.userTranslates);
  ctx.notifications = ctx.notifications || seedMap(seed.notifications);
  ctx.receivedLikes = ctx.receivedLikes || seedMap(seed.likes);
  ctx.orders = ctx.orders || seedMap(seed.orders);
  const redeemCodes = new Map((seed.redeemCodes || []).map((entry) => [entry.code, { ...entry }]));
  const claims = new Map();

  function rightInfo(user) {
    const expiry = user.vipExpiryDate || '';
    const active = Boolean(user.isVip) && (!expiry || Date.parse(expiry) + DAY_MS > Date.now());
    return { status: active, expiryDate: expiry, tips: '', isLegacyUser: false, showAd: !active };
  }

  router.get('/api/common-data/key/my_page_entry', 'none', () => seed.pageEntry || { showRedeemEntry: true });

  router.get('/api/user-right/getRightInfo', 'user', ({ user }) => rightInfo(user));

  // Favourites are favorites.js's.

  router.get('/api/user-translates', 'user', ({ query, user }) => pageOf(listOf(ctx.userTranslates, user.openid), query, 30));

  router.delete('/api/user-translates/:uuid', 'user', ({ params, user }) => {
    const items = listOf(ctx.userTranslates, user.openid);
    const index = items.findIndex((entry) => entry.uuid === params.uuid);
    if (index < 0) ctx.fail(404, '翻译收藏不存在或已删除');
    items.splice(index, 1);
    return null;
  });

  router.get('/api/notifications/mine', 'user', ({ query, user }) => pageOf(listOf(ctx.notifications, user.openid), query, 50));

  router.post('/api/notifications/mark-read', 'user', ({ body, user }) => {
    const item = listOf(ctx.notifications, user.openid).find((entry) => entry.id === Number(body.id));
    if (!item) ctx.fail(404, '通知不存在');
    if (!item.isRead) Object.assign(item, { isRead: true, readAt: new Date().toISOString().slice(0, 19) });
    return null;
  });

  router.post('/api/notifications/mark-all-read', 'user', ({ user }) => {
    const readAt = new Date().toISOString().slice(0, 19);
    for (const item of listOf(ctx.notifications, user.openid)) {
      if (!item.isRead) Object.assign(item, { isRead: true, readAt });
    }
    return null;
  });

  // Likes the user's check-ins received, newest first.
  router.get('/api/likes', 'user', ({ query, user }) => pageOf(listOf(ctx.receivedLikes, user.openid), query, 30));

  router.get('/api/common-data/key/native_wechat_pay_products', 'none', () => seed.wechatProducts || { products: [] });

  router.get('/api/common-data/key/native_google_play_membership_products', 'none', () => seed.googlePlayProducts || { products: [] });

  // Creates an unpaid order and the parameters the WeChat SDK needs to start paying it. Nothing
  // here marks the order paid: only WeChat's notification would, and none can arrive.
  router.post('/api/order/nativeWechatPay', 'user', ({ body, user }) => {
    const goodsId = String(body.goodsId || '').trim();
    const product = ((seed.wechatProducts || {}).products || []).find((entry) => entry.id === goodsId);
    if (!product) ctx.fail(400, '会员方案不存在', 400);
    const outTradeNo = `wx${Date.now()}${crypto.randomBytes(2).toString('hex')}`;
    const prepayId = `wx${crypto.randomBytes(14).toString('hex')}`;
    listOf(ctx.orders, user.openid).unshift({
      uuid: ctx.nextId('order-'), desc: product.name, amount: product.amount, success_time: '', transaction_id: '',
      out_trade_no: outTradeNo, status: 'prepay', currency: 'CNY', payer_currency: '',
    });
    const params = {
      appId: 'wx0000000000000000', partnerId: '1600000000', prepayId, package: 'Sign=WXPay',
      nonceStr: crypto.randomBytes(8).toString('hex'), timeStamp: String(Math.floor(Date.now() / 1000)), signType: 'MD5',
    };
    const signed = Object.keys(params).sort().map((key) => `${key.toLowerCase()}=${params[key]}`).join('&');
    params.sign = crypto.createHash('md5').update(signed).digest('hex').toUpperCase();
    return params;
  });

  router.get('/api/order/list', 'user', ({ query, user }) => pageOf(listOf(ctx.orders, user.openid), query, 30));

  // A code from the seed's redeemCodes (none in the shipped seed) adds its days to the membership.
  router.post('/api/redeem', 'user', ({ body, user }) => {
    const entry = redeemCodes.get(String(body.code || '').trim().toUpperCase());
    if (!entry || entry.usedBy) ctx.fail(1, '兑换码无效或已被使用');
    entry.usedBy = user.openid;
    const current = rightInfo(user).status && user.vipExpiryDate ? Date.parse(user.vipExpiryDate) : Date.now();
    Object.assign(user, { isVip: true, vipExpiryDate: dateText(current + (entry.days || 31) * DAY_MS) });
    return { days: entry.days || 31, expiryDate: user.vipExpiryDate };
  });

  // Hands out one code of a claim campaign (seed redeemClaims) per user.
  router.post('/api/redeem/claim', 'user', ({ body, user }) => {
    const claimKey = String(body.claimKey || 'default').trim() || 'default';
    const campaign = (seed.redeemClaims || {})[claimKey];
    if (!campaign) ctx.fail(1, '领取活动不存在或已结束');
    const key = `${claimKey}:${user.openid}`;
    if (claims.has(key)) {
      const code = claims.get(key);
      return { status: 'already_claimed', code, claimKey, used: Boolean((redeemCodes.get(code) || {}).usedBy), deliveryTargetPath: redeemPath(code) };
    }
    const code = (campaign.codes || []).find((candidate) => ![...claims.values()].includes(candidate));
    if (!code) ctx.fail(1, '兑换码已领完');
    claims.set(key, code);
    return { status: 'claimed', code, claimKey, used: false, deliveryTargetPath: redeemPath(code) };
  });

  // No purchase can be checked with Google here, so every token is refused as the real check
  // refuses an unknown one.
  router.post('/api/google-play-billing/verify', 'user', () => ctx.fail(400, 'invalid purchase token', 400));
};
