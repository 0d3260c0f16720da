// Favourites of the signed-in user, any category ("audio-content", "video", "checkin", "song", ...):
// /api/favorites*. Kept in memory per openid in ctx.favorites, starting from stubs/data/profile.json's
// favorites; ids are numbers, as the app reads them (optFlexibleInt("id")). A new favourite takes its
// title from the seed content it points at, as the real server joins it.
'use strict';

// The first object anywhere in the seed data whose uuid or id is this target.
function findTarget(value, bid) {
  if (Array.isArray(value)) {
    for (const item of value) {
      const found = findTarget(item, bid);
      if (found) return found;
    }
  } else if (value && typeof value === 'object') {
    if ((value.uuid === bid || value.id === bid) && (value.title || value.name)) return value;
    for (const item of Object.values(value)) {
      const found = findTarget(item, bid);
      if (found) return found;
    }
  }
  return null;
}

function pageOf(items, query, maxPageSize) {
  const page = Math.max(1, parseInt(query.page, 10) || 1);
  const pageSize = Math.min(maxPageSize, Math.max(1, parseInt(query.pageSize, 10) || 20));
  const start = (page - 1) * pageSize;
  return { list: items.slice(start, start + pageSize), hasNext: start + pageSize < items.length };
}

module.exports = (router, ctx) => {
  const profile = ctx.seed.profile || {};
  const categories = [
    ...(profile.audioCategories || []),
    ...((ctx.seed.audio || {}).categories || []).map(({ slug, name }) => ({ slug, name })),
  ];
  ctx.favorites = ctx.favorites || new Map(Object.entries(profile.favorites || {}).map(([openid, items]) => [
    openid,
    items.map(({ favoriteId, targetUuid, ...item }) => ({ ...item, id: favoriteId, bid: targetUuid })),
  ]));
  let lastId = 1000;
  const mine = (user) => {
    if (!ctx.favorites.has(user.openid)) ctx.favorites.set(user.openid, []);
    return ctx.favorites.get(user.openid);
  };

  // What the profile's lists show of a favourite.
  function listItem(item) {
    const category = categories.find((entry) => entry.slug === item.categorySlug);
    return {
      favoriteId: item.id,
      uuid: item.uuid || `fav-${item.id}`,
      title: item.title || '',
      name: item.name || '',
      singer: item.singer || '',
      needVip: Boolean(item.needVip),
      accessToken: item.accessToken || '',
      targetUid: item.targetUid || '',
      targetUuid: item.bid,
      targetBizType: item.targetBizType || item.category,
      categoryInfo: category ? { name: category.name, slug: category.slug } : null,
    };
  }

  // Favourites other than audio content, by category (checkin, video, song).
  router.get('/api/favorites', 'user', ({ query, user }) => {
    const category = String(query.category || '').trim();
    const { list, hasNext } = pageOf(mine(user).filter((item) => item.category === category), query, 29);
    return { list: list.map(listItem), hasNext };
  });

  // Audio favourites with the content categories they come from; categorySlug narrows the list.
  router.get('/api/favorites/audio-content/items', 'user', ({ query, user }) => {
    const all = mine(user).filter((item) => item.category === 'audio-content');
    const slug = String(query.categorySlug || '').trim().toLowerCase();
    const { list, hasNext } = pageOf(slug ? all.filter((item) => item.categorySlug === slug) : all, query, 29);
    const used = categories.filter((entry, index) =>
      categories.findIndex((other) => other.slug === entry.slug) === index &&
      all.some((item) => item.categorySlug === entry.slug));
    return { list: list.map(listItem), categories: used, hasNext };
  });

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
    const target = findTarget(ctx.seed, bid) || {};
    lastId += 1;
    const favorite = {
      id: lastId, category, bid, createdAt: new Date().toISOString(),
      title: target.title || String(body.title || ''), name: target.name || '', singer: target.singer || '',
      needVip: Boolean(target.needVip), categorySlug: category === 'audio-content' ? target.category || '' : '',
    };
    list.unshift(favorite);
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
