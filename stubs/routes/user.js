// The signed-in user's own record: /api/mpusers/*. Users live in ctx.users (seed: stubs/data/users.json),
// logins add to it. Profile edits land here too: the nickname, and the avatar, kept in memory and
// served back under /files/avatars/.
'use strict';

const MAX_AVATAR_BYTES = 2 * 1024 * 1024;
const AVATAR_TYPES = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', webp: 'image/webp' };

function publicUser(user) {
  const { token, ...fields } = user;
  return { checkinDays: 0, days: user.checkinDays || 0, isDelete: false, ...fields };
}

module.exports = (router, ctx) => {
  const avatars = new Map();

  router.get('/api/mpusers/getUser', 'user', ({ user }) => publicUser(user));

  // {nickname, base64Buffer?, extName?}: at least one of nickname and picture; answers the saved pair.
  router.post('/api/mpusers/updateUser', 'user', ({ body, user }) => {
    const nickname = String(body.nickname || '').trim();
    const base64 = String(body.base64Buffer || '').trim();
    if (!nickname && !base64) ctx.fail(400, '昵称和头像不能都为空');
    if ([...nickname].length > 20) ctx.fail(400, '昵称不能超过 20 个字');
    if (base64) {
      const ext = String(body.extName || 'jpg').trim().toLowerCase();
      if (!AVATAR_TYPES[ext]) ctx.fail(400, '头像格式不支持');
      const bytes = Buffer.from(base64, 'base64');
      if (bytes.length === 0) ctx.fail(400, '头像数据无效');
      if (bytes.length > MAX_AVATAR_BYTES) ctx.fail(400, '头像不能超过 2MB');
      const name = `${user.openid}-${ctx.nextId()}.${ext}`;
      avatars.set(name, { bytes, type: AVATAR_TYPES[ext] });
      user.avatar = `/files/avatars/${name}`;
    }
    if (nickname) user.nickname = nickname;
    return { nickname: user.nickname, avatar: user.avatar };
  });

  // Deletes the account: the record (so its token stops working) and what the profile area kept for it.
  router.post('/api/mpusers/delUser', 'user', ({ user }) => {
    ctx.users.delete(user.openid);
    for (const store of [ctx.favorites, ctx.userTranslates, ctx.notifications, ctx.receivedLikes, ctx.orders]) {
      if (store) store.delete(user.openid);
    }
    return null;
  });

  router.get('/files/avatars/:name', 'none', ({ params, res }) => {
    const avatar = avatars.get(params.name);
    if (!avatar) ctx.fail(404, 'not found', 404);
    res.writeHead(200, { 'Content-Type': avatar.type, 'Content-Length': avatar.bytes.length });
    res.end(avatar.bytes);
  });
};
module.exports.publicUser = publicUser;
