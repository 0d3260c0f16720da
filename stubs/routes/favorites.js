// Favourites of the signed-in user, any category ("video", "checkin", ...): /api/favorites*. Kept in
// memory per openid in ctx.favorites; ids are numbers, as the app reads them (optFlexibleInt("id")).
'use strict';

module.exports = (router, ctx) => {
  ctx.favorites = ctx.favorites || new Map();
  let lastId = 0;
  const mine = (user) => {
    if (!ctx.favorites.has(user.openid)) ctx.favorites.set(user.openid, []);
    return ctx.favorites.get(user.openid);
  };

  // data is null when the item is not a favourite.
  router.get('/api/favorites/:category/:bid', 'user', ({ params, user }) =>
    mine(user).find((item) => item.category === params.category && item.bid === params.bid) || null);

  // Adding the same item twice answers the favourite that exists.
  router.post('/api/favorites', 'user', ({ body, user }) => {
    const bid = String(body.bid || '').trim();
    const category = String(body.category || '').trim();
    if (!bid || !category) ctx.fail(400, '缺少收藏内容', 400);
    const list = mine(user);
    const existing = list.find((item) => item.category === category && item.bid === bid);
    if (existing) return existing;
    lastId += 1;
    const favorite = { id: lastId, category, bid, createdAt: new Date().toISOString() };
    list.push(favorite);
    return favorite;
  });

  router.delete('/api/favorites/:id', 'user', ({ params, user }) => {
    const list = mine(user);
    const index = list.findIndex((item) => String(item.id) === params.id);
    if (index < 0) ctx.fail(404, '收藏不存在', 404);
    list.splice(index, 1);
    return null;
  });
};
