// Listening playlists (听单) of the signed-in user: /api/listening-playlists* (features/listening/
// ListeningService.kt). Playlists and their items are kept in memory per openid, starting from
// stubs/data/listening.json. An item refers to a daily-voice/reader/poem (audio.json), a video
// episode (video.json) or a check-in card (checkins.json) and variant; its title, source label and
// duration are read from that content when the playlist is answered, and an item whose content is
// gone is answered unavailable. Playing an item is the app's business: it opens the content's own
// detail route, where the members-only gate applies.
'use strict';

const crypto = require('crypto');
const speech = require('./lib/audio-speech');

const AUDIO = 'api::audio-content.audio-content';
const VIDEO = 'api::media-episode.media-episode';
const CHECKIN = 'api::checkin.checkin';
const VARIANTS = ['default', 'original', 'slow'];
// audio.js speaks each item at these words per minute; the same track gives the same duration.
const SPEEDS = { slow: 120, normal: 160, fast: 200 };

module.exports = (router, ctx) => {
  const audio = ctx.seed.audio || { categories: [], items: [] };
  const video = ctx.seed.video || { episodes: [] };
  const checkins = ctx.seed.checkins || [];
  const byOpenid = new Map();
  (ctx.seed.listening || { playlists: [] }).playlists.forEach((seed) => {
    const list = byOpenid.get(seed.openid) || [];
    list.push({
      uuid: seed.uuid,
      name: seed.name,
      description: seed.description || '',
      revision: 1,
      items: seed.items.map((item) => ({ uuid: item.uuid, targetUid: item.targetUid, targetUuid: item.targetUuid, trackVariant: item.trackVariant })),
    });
    byOpenid.set(seed.openid, list);
  });

  const mine = (user) => {
    if (!byOpenid.has(user.openid)) byOpenid.set(user.openid, []);
    return byOpenid.get(user.openid);
  };
  const playlistOf = (user, uuid) => mine(user).find((playlist) => playlist.uuid === uuid) || ctx.fail(404, '听单不存在', 404);

  // What the item's content says about it, or null when the content is gone.
  function contentOf(item) {
    if (item.targetUid === AUDIO) {
      const found = audio.items.find((entry) => entry.uuid === item.targetUuid);
      if (!found) return null;
      const category = audio.categories.find((entry) => entry.slug === found.category);
      const track = speech.track(`audio-contents/${found.uuid}`, found.paragraphs.map((p) => p.text), SPEEDS[found.speechRate] || SPEEDS.normal);
      return { bizType: 'audio-content', title: found.title, subtitle: found.summary, sourceLabel: category ? category.name : '', coverUrl: '', duration: track.duration };
    }
    if (item.targetUid === VIDEO) {
      const found = video.episodes.find((entry) => entry.uuid === item.targetUuid);
      if (!found) return null;
      return { bizType: 'media-episode', title: found.title, subtitle: found.summary, sourceLabel: '视频', coverUrl: `/files/video/covers/${found.uuid}.png`, duration: found.duration * 1000 };
    }
    if (item.targetUid === CHECKIN) {
      const found = checkins.find((card) => card.uuid === item.targetUuid && card.dayOffset <= 0);
      if (!found) return null;
      return { bizType: 'checkin', title: found.title, subtitle: found.translations.join(''), sourceLabel: '', coverUrl: '', duration: 0 };
    }
    return null;
  }

  const sameTarget = (item, target) => item.targetUid === target.targetUid
    && item.targetUuid === target.targetUuid && item.trackVariant === target.trackVariant;

  function playlistJson(playlist, target) {
    return {
      uuid: playlist.uuid,
      name: playlist.name,
      description: playlist.description,
      itemCount: playlist.items.length,
      containsTarget: Boolean(target) && playlist.items.some((item) => sameTarget(item, target)),
      revision: playlist.revision,
    };
  }

  function itemJson(item, index) {
    const content = contentOf(item);
    return {
      uuid: item.uuid,
      targetUid: item.targetUid,
      targetUuid: item.targetUuid,
      targetBizType: content ? content.bizType : '',
      trackVariant: item.trackVariant,
      sortOrder: index,
      title: content ? content.title : '',
      subtitle: content ? content.subtitle : '',
      sourceLabel: content ? content.sourceLabel : '',
      coverUrl: content ? content.coverUrl : '',
      durationMilliseconds: content ? content.duration : 0,
      isAvailable: Boolean(content),
    };
  }

  const nameOf = (body) => {
    const name = String(body.name || '').trim();
    if (!name) ctx.fail(400, '请填写听单名称', 400);
    return name;
  };

  // With targetUid, targetUuid and trackVariant, each playlist says whether it holds that target.
  router.get('/api/listening-playlists', 'user', ({ query, user }) => {
    const target = query.targetUid && query.targetUuid
      ? { targetUid: query.targetUid, targetUuid: query.targetUuid, trackVariant: query.trackVariant || 'default' }
      : null;
    return { list: mine(user).map((playlist) => playlistJson(playlist, target)) };
  });

  router.post('/api/listening-playlists', 'user', ({ body, user }) => {
    const playlist = { uuid: crypto.randomUUID(), name: nameOf(body), description: String(body.description || '').trim(), revision: 1, items: [] };
    mine(user).unshift(playlist);
    return playlistJson(playlist, null);
  });

  router.get('/api/listening-playlists/:uuid', 'user', ({ params, user }) => {
    const playlist = playlistOf(user, params.uuid);
    return { playlist: playlistJson(playlist, null), items: playlist.items.map(itemJson) };
  });

  router.put('/api/listening-playlists/:uuid', 'user', ({ params, body, user }) => {
    const playlist = playlistOf(user, params.uuid);
    playlist.name = nameOf(body);
    playlist.description = String(body.description || '').trim();
    playlist.revision += 1;
    return playlistJson(playlist, null);
  });

  router.delete('/api/listening-playlists/:uuid', 'user', ({ params, user }) => {
    const list = mine(user);
    const index = list.findIndex((playlist) => playlist.uuid === params.uuid);
    if (index < 0) ctx.fail(404, '听单不存在', 404);
    list.splice(index, 1);
    return null;
  });

  // Adding a target the playlist holds already answers that item with alreadyExists.
  router.post('/api/listening-playlists/:uuid/items', 'user', ({ params, body, user }) => {
    const playlist = playlistOf(user, params.uuid);
    const target = {
      targetUid: String(body.targetUid || ''),
      targetUuid: String(body.targetUuid || '').trim(),
      trackVariant: VARIANTS.includes(body.trackVariant) ? body.trackVariant : 'default',
    };
    if (!contentOf(target)) ctx.fail(404, '内容不存在或已下架', 404);
    const existing = playlist.items.find((item) => sameTarget(item, target));
    if (existing) return { uuid: existing.uuid, alreadyExists: true };
    const item = { uuid: crypto.randomUUID(), ...target };
    playlist.items.push(item);
    playlist.revision += 1;
    return { uuid: item.uuid, alreadyExists: false };
  });

  router.delete('/api/listening-playlists/:uuid/items/:itemUuid', 'user', ({ params, user }) => {
    const playlist = playlistOf(user, params.uuid);
    const index = playlist.items.findIndex((item) => item.uuid === params.itemUuid);
    if (index < 0) ctx.fail(404, '听单里没有这条内容', 404);
    playlist.items.splice(index, 1);
    playlist.revision += 1;
    return null;
  });

  // The listed items come first in the given order; items left out keep theirs after them.
  router.put('/api/listening-playlists/:uuid/items/order', 'user', ({ params, body, user }) => {
    const playlist = playlistOf(user, params.uuid);
    const ids = Array.isArray(body.itemIds) ? body.itemIds.map(String) : ctx.fail(400, '缺少排序', 400);
    const listed = ids.map((id) => playlist.items.find((item) => item.uuid === id)).filter(Boolean);
    playlist.items = [...new Set(listed)].concat(playlist.items.filter((item) => !ids.includes(item.uuid)));
    playlist.revision += 1;
    return { revision: playlist.revision };
  });
};
