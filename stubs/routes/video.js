// Video episodes: /api/media-episodes/* (features/video/VideoEpisodeService.kt). The episodes, their tags
// and their subtitle lines come from stubs/data/video.json; each line's words get their jyutping from
// to-jyutping (read on the Traditional text, which gives the Cantonese readings of characters such as 几).
// VIP episodes are locked for users who are not members, unless the request carries the episode's
// accessToken; guests get the first page of the list only.
'use strict';

const OpenCC = require('opencc-js');
const ToJyutping = require('to-jyutping');
const speech = require('./lib/audio-speech');
const { encodePng } = require('./texttojyutping');
// espeak-ng words per minute for each speech rate, as for the audio items.
const { SPEEDS } = require('./audio');

const toTraditional = OpenCC.Converter({ from: 'cn', to: 'hk' });

const isMember = (user) => Boolean(user && user.isVip);

// A plain 16:9 cover in one solid colour, taken from the name so that covers tell episodes apart.
function coverPng(name) {
  const hash = [...name].reduce((sum, character) => (sum * 31 + character.charCodeAt(0)) >>> 0, 7);
  const rgb = [0x30 + (hash & 0x7f), 0x30 + ((hash >> 8) & 0x7f), 0x30 + ((hash >> 16) & 0x7f)];
  const [width, height] = [320, 180];
  const row = Buffer.from([0, ...Array.from({ length: width }, () => rgb).flat()]);
  return encodePng(width, height, Buffer.concat(Array.from({ length: height }, () => row)));
}

// Reads each character of a phrase on its Traditional form; the conversion keeps one character for one.
function characterReadings(text) {
  const traditional = toTraditional(text);
  const list = ToJyutping.getJyutpingList(traditional.length === text.length ? traditional : text);
  return Array.from(text).map((character, i) => [character, (list[i] && list[i][1]) || '']);
}

// A seed line is a list of segments ([phrase, gloss]) and punctuation strings; punctuation goes to the
// word before it, or to the first word after it when the line starts with it.
function buildParagraph(episode, line, index) {
  const id = `${episode.uuid}-p${index + 1}`;
  const segments = [];
  let leading = '';
  line.seg.forEach((item) => {
    if (typeof item === 'string') {
      const last = segments.length ? segments[segments.length - 1].words.slice(-1)[0] : null;
      if (last) last.trailingPunctuation += item;
      else leading += item;
      return;
    }
    const [text, gloss] = item;
    const segmentId = `${id}-s${segments.length + 1}`;
    const words = characterReadings(text).map(([character, pinyin], i) => ({
      id: `${segmentId}-w${i + 1}`,
      text: character,
      pinyin,
      translation: '',
      leadingPunctuation: '',
      trailingPunctuation: '',
    }));
    if (leading && words.length) {
      words[0].leadingPunctuation = leading;
      leading = '';
    }
    segments.push({ id: segmentId, text, translation: gloss || '', words });
  });
  return {
    id,
    lineType: line.title ? 'title' : 'text',
    metaType: '',
    translation: line.tr || '',
    beginTime: line.at[0],
    endTime: line.at[1],
    segments,
  };
}

module.exports = (router, ctx) => {
  const seed = ctx.seed.video || { tags: [], episodes: [] };
  const tagsBySlug = new Map(seed.tags.map((tag) => [tag.slug, tag]));

  const episodeTags = (episode) => episode.tags.map((slug) => tagsBySlug.get(slug)).filter(Boolean)
    .map((tag) => ({ uuid: tag.uuid, name: tag.name, slug: tag.slug }));
  // A VIP episode with an accessToken is free to open through that token (a trial episode).
  const isAccessFree = (episode) => !episode.vip || Boolean(episode.accessToken);
  const needVip = (episode, user, accessToken) =>
    Boolean(episode.vip) && !isMember(user) && !(episode.accessToken && accessToken === episode.accessToken);
  const media = (episode, kind) => `/files/video/${episode.uuid}.${kind}`;
  const course = { ...seed.collection };

  const listItem = (episode, user) => ({
    uuid: episode.uuid,
    title: episode.title,
    summary: episode.summary,
    coverUrl: `/files/video/covers/${episode.uuid}.png`,
    duration: episode.duration,
    speechRate: episode.speechRate,
    needVip: needVip(episode, user, episode.accessToken),
    isVipOnly: Boolean(episode.vip),
    isUpcoming: false,
    accessToken: episode.accessToken || '',
    tags: episodeTags(episode),
    collection: course,
  });

  // Filters by tag slug or tag uuid and by speech rate; only videos are kept here.
  const filtered = (query) => seed.episodes.filter((episode) => {
    if ((query.mediaType || 'video') !== 'video') return false;
    if (query.tag && !episode.tags.includes(query.tag)) return false;
    if (query.tagId && !episode.tags.some((slug) => (tagsBySlug.get(slug) || {}).uuid === query.tagId)) return false;
    if (query.speechRate && episode.speechRate !== query.speechRate) return false;
    return true;
  });

  router.get('/api/media-episodes', 'guest', ({ query, user }) => {
    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.min(50, Math.max(1, Number(query.pageSize) || 10));
    if (!user && page > 1) ctx.fail(401, '登录后查看更多视频', 401);
    const all = filtered(query);
    const list = all.slice((page - 1) * pageSize, page * pageSize).map((episode) => listItem(episode, user));
    const hasNext = page * pageSize < all.length;
    return { list, hasNext, isGuest: !user, pagination: { page, pageSize, total: all.length, hasNext } };
  });

  router.get('/api/media-episodes/tags', 'guest', ({ query }) => {
    const episodes = filtered({ mediaType: query.mediaType });
    const count = (test) => episodes.filter(test).length;
    const rates = [['slow', '慢速'], ['normal', '正常语速'], ['fast', '快速']];
    return {
      list: seed.tags.map((tag) => ({ ...tag, count: count((episode) => episode.tags.includes(tag.slug)) }))
        .filter((tag) => tag.count > 0),
      speechRates: rates.map(([value, label]) => ({ value, label, count: count((episode) => episode.speechRate === value) }))
        .filter((rate) => rate.count > 0),
    };
  });

  router.get('/api/media-episodes/detail/:uuid', 'guest', ({ params, query, user }) => {
    const episode = seed.episodes.find((item) => item.uuid === params.uuid);
    if (!episode) ctx.fail(404, '视频不存在', 404);
    const accessToken = query.accessToken || '';
    if (accessToken && accessToken !== episode.accessToken) ctx.fail(403, '访问凭证无效', 403);
    const locked = needVip(episode, user, accessToken);
    return {
      uuid: episode.uuid,
      title: episode.title,
      summary: episode.summary,
      coverUrl: `/files/video/covers/${episode.uuid}.png`,
      // A locked episode's media is not handed out.
      video: locked ? null : { src: media(episode, 'mp4'), audioSrc: media(episode, 'mp3') },
      duration: episode.duration,
      speechRate: episode.speechRate,
      needVip: locked,
      isGuest: !user,
      tags: episodeTags(episode),
      collection: course,
      categoryInfo: { name: '视频', slug: 'video', coverUrl: '' },
      episodes: seed.episodes.map((item) => ({
        uuid: item.uuid,
        title: item.title,
        duration: item.duration,
        isAccessFree: isAccessFree(item),
        needVip: needVip(item, user, item.accessToken),
        accessToken: item.accessToken || '',
      })),
      subtitleCapabilities: { supportsPinyin: true, supportsWordTranslation: true, supportsSentenceTranslation: true },
      article: episode.lines.map((line, index) => buildParagraph(episode, line, index)),
    };
  });

  // The episode's media, video and audio alike: its lines spoken into their subtitle times (a WAV, which
  // the player tells by its content). A locked episode's media is not handed out, so it is not checked here.
  router.get('/files/video/:file', 'none', ({ params, res }) => {
    const match = /^(.+)\.(mp4|mp3)$/.exec(params.file);
    const episode = match && seed.episodes.find((item) => item.uuid === match[1]);
    if (!episode) ctx.fail(404, 'no such file', 404);
    const lines = episode.lines.map((line) => ({
      text: line.seg.map((item) => (typeof item === 'string' ? item : item[0])).join(''),
      begin: line.at[0],
      end: line.at[1],
    }));
    speech.send(res, speech.timed(`video/${episode.uuid}`, lines, SPEEDS[episode.speechRate] || SPEEDS.normal));
  });

  router.get('/files/video/covers/:file', 'none', ({ params, res }) => {
    if (!/\.png$/.test(params.file)) ctx.fail(404, 'no such file', 404);
    const png = coverPng(params.file);
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': png.length });
    res.end(png);
  });
};
