// Audio content (daily voice, Cantonese readers, poetry, crat articles): lists with tag and speech-rate
// filters, promotions, details with jyutping from to-jyutping, favourites, and the audio itself, spoken by
// espeak-ng (voice yue) from the item's text. Seed: stubs/data/audio.json.
'use strict';

const crypto = require('crypto');
const ToJyutping = require('to-jyutping');
const speech = require('./lib/audio-speech');

const PUNCTUATION = /^[\s。，！？：；、,.!?:;“”‘’『』「」《》（）()…—-]+$/;
// espeak-ng words per minute for each speech rate.
const SPEEDS = { slow: 120, normal: 160, fast: 200 };

// An item's licence: the list hands it out, the detail checks it.
function accessToken(uuid) {
  return crypto.createHash('sha256').update(`audio-content:${uuid}`).digest('hex').slice(0, 24);
}

const normalized = (value) => String(value || '').trim().replace(/_/g, '-').toLowerCase();

// Splits a line into segments, one per word of the gloss list (longest match, else one character),
// each holding one word per character, since the app plays a word by its single jyutping syllable.
// Punctuation goes to the word before it, or before the first word.
function segmentsOf(text, lineId, glosses) {
  const list = ToJyutping.getJyutpingList(text);
  const segments = [];
  let leading = '';
  for (let index = 0; index < list.length;) {
    if (PUNCTUATION.test(list[index][0])) {
      const last = segments[segments.length - 1];
      if (last) last.words[last.words.length - 1].trailingPunctuation += list[index][0];
      else leading += list[index][0];
      index += 1;
      continue;
    }
    let length = 1;
    for (let size = 4; size > 1; size--) {
      const word = list.slice(index, index + size).map((entry) => entry[0]).join('');
      if (word.length === size && glosses[word]) { length = size; break; }
    }
    const entries = list.slice(index, index + length);
    const word = entries.map((entry) => entry[0]).join('');
    const id = `${lineId}-s${index}`;
    segments.push({
      id,
      text: word,
      translation: glosses[word] || '',
      words: entries.map(([character, jyutping], offset) => ({
        id: `${id}-w${offset}`,
        text: character,
        pinyin: jyutping || '',
        translation: '',
        leadingPunctuation: offset === 0 ? leading : '',
        trailingPunctuation: '',
      })),
    });
    leading = '';
    index += length;
  }
  return segments;
}

module.exports = (router, ctx) => {
  const seed = ctx.seed.audio || { categories: [], tags: [], collections: [], promotions: [], items: [], glosses: {} };
  const isMember = (user) => Boolean(user && user.isVip);

  const categoryOf = (value) => {
    const key = normalized(value);
    return seed.categories.find((category) =>
      [category.slug, ...category.aliases].some((alias) => normalized(alias) === key)) || null;
  };
  const tagsOf = (item) => item.tags.map((slug) => seed.tags.find((tag) => tag.slug === slug)).filter(Boolean);
  const categoryInfo = (item) => {
    const category = categoryOf(item.category);
    return category ? { name: category.name, slug: category.slug, coverUrl: '' } : null;
  };
  const collectionOf = (item) => {
    const collection = seed.collections.find((entry) => entry.uuid === item.collection);
    return collection ? { ...collection, categoryInfo: categoryInfo(item) } : null;
  };
  // The spoken audio of the item, one clip per line; the timings come from the clips.
  const audioOf = (item) => speech.track(`audio-contents/${item.uuid}`,
    item.paragraphs.map((paragraph) => paragraph.text), SPEEDS[item.speechRate] || SPEEDS.normal);

  const listItem = (item, user) => ({
    uuid: item.uuid,
    title: item.title,
    summary: item.summary,
    category: item.category,
    duration: audioOf(item).duration,
    speechRate: item.speechRate,
    needVip: Boolean(item.needVip) && !isMember(user),
    isUpcoming: Boolean(item.isUpcoming),
    accessToken: accessToken(item.uuid),
    coverUrl: '',
    tags: tagsOf(item).map((tag) => ({ uuid: tag.uuid, name: tag.name, slug: tag.slug })),
    categoryInfo: categoryInfo(item),
    collection: collectionOf(item),
  });

  const detailOf = (item, user) => {
    const locked = Boolean(item.needVip) && !isMember(user);
    const audio = audioOf(item);
    return {
      ...listItem(item, user),
      mode: item.mode || '',
      modeLabel: item.modeLabel || '',
      // A members-only item is described but not playable.
      audio: { src: locked ? '' : audio.src },
      subtitleCapabilities: { supportsPinyin: true, supportsWordTranslation: true, supportsSentenceTranslation: true },
      article: item.paragraphs.map((paragraph, index) => {
        const id = `${item.uuid}-p${index}`;
        return {
          id,
          lineType: paragraph.lineType || '',
          metaType: '',
          translation: paragraph.translation || '',
          beginTime: audio.ranges[index][0],
          endTime: audio.ranges[index][1],
          segments: segmentsOf(paragraph.text, id, seed.glosses),
        };
      }),
    };
  };

  const matches = (item, query) => {
    if (query.category && (categoryOf(item.category) || {}).slug !== (categoryOf(query.category) || {}).slug) return false;
    if (query.collectionId && item.collection !== query.collectionId) return false;
    if (query.collection && (collectionOf(item) || {}).title !== query.collection) return false;
    if (query.tag && !item.tags.includes(query.tag)) return false;
    if (query.tagId && !tagsOf(item).some((tag) => tag.uuid === query.tagId)) return false;
    if (query.speechRate && item.speechRate !== query.speechRate) return false;
    return true;
  };

  router.get('/api/audio-contents', 'guest', ({ query, user }) => {
    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.max(1, Number(query.pageSize) || 10);
    // Guests see the first page only.
    if (!user && page > 1) ctx.fail(401, '登录后可查看更多内容', 401);
    const found = seed.items.filter((item) => matches(item, query));
    const list = found.slice((page - 1) * pageSize, page * pageSize).map((item) => listItem(item, user));
    const hasNext = page * pageSize < found.length;
    return { list, hasNext, isGuest: !user, pagination: { page, pageSize, total: found.length, hasNext } };
  });

  router.get('/api/audio-contents/tags', 'guest', ({ query }) => {
    const items = seed.items.filter((item) => matches(item, { category: query.category }));
    const list = seed.tags
      .map((tag) => ({ uuid: tag.uuid, name: tag.name, slug: tag.slug, count: items.filter((item) => item.tags.includes(tag.slug)).length }))
      .filter((tag) => tag.count > 0);
    const labels = { slow: '慢速', normal: '正常语速', fast: '快速' };
    const speechRates = Object.keys(labels)
      .map((value) => ({ value, label: labels[value], count: items.filter((item) => item.speechRate === value).length }))
      .filter((rate) => rate.count > 0);
    return { list, speechRates };
  });

  // Promotions of the audio pages (seed.promotions) are served by home.js's /api/promotions.

  router.get('/api/audio-contents/article-test-sample', 'user', ({ user }) => {
    const pick = (slug) => seed.items.find((item) => (categoryOf(item.category) || {}).slug === slug);
    const written = pick('crat_written_collection');
    const spoken = pick('crat_spoken_collection');
    return { list: [written, spoken].filter(Boolean).map((item) => detailOf(item, user)) };
  });

  router.get('/api/audio-contents/detail/:uuid', 'guest', ({ params, query, user }) => {
    const item = seed.items.find((entry) => entry.uuid === params.uuid);
    if (!item) ctx.fail(404, '内容不存在或已下架', 404);
    // A token, when sent, must be the one the list handed out for this item.
    if (query.accessToken && query.accessToken !== accessToken(item.uuid)) ctx.fail(403, '内容授权已失效', 403);
    return detailOf(item, user);
  });

  // Favourites (category audio-content) are favorites.js's, as for every other category.

  // Word audio: /files/audios/<voice folder>/<jyutping>.mp3, one syllable or a word's readings separated
  // by spaces (the player reads the format from the data, here WAV). The check-in card's words use it too.
  const wordAudio = ({ params, res }) => {
    const match = /^([a-z]+[1-6](?: [a-z]+[1-6])*)\.mp3$/.exec(params.file);
    const spoken = match && speech.syllable(match[1]);
    if (!spoken) ctx.fail(404, 'no such file', 404);
    speech.send(res, spoken);
  };
  router.get('/files/audios/neoi/:file', 'none', wordAudio);
  router.get('/files/audios/jyutnet/:file', 'none', wordAudio);

  router.get('/files/audio-contents/:file', 'none', ({ params, res }) => {
    const item = seed.items.find((entry) => `${entry.uuid}.wav` === params.file);
    if (!item) ctx.fail(404, 'no such file', 404);
    speech.send(res, audioOf(item));
  });
};
module.exports.accessToken = accessToken;
module.exports.SPEEDS = SPEEDS;
