// CRAT practice (features/crat/CratService.kt): characters and words in buckets of 100, one page of
// each with its readings, and random samples for the two-minute speed test. Readings come from
// to-jyutping; the seed lists are stubs/data/crat-chars.json and crat-words.json. Without membership
// only the first bucket is open, batch play stops after 10 items, repeat and pause keep their
// defaults and there is no prebuilt TTS. The pages each user opened and the samples drawn for them
// are kept in memory.
'use strict';

const ToJyutping = require('to-jyutping');
const speech = require('./lib/audio-speech');

const PAGE_SIZE = 100;
const FREE_BUCKETS = 1;
const MAX_READINGS = 2;

module.exports = (router, ctx) => {
  const commonChars = Array.from(ctx.seed['crat-chars'].chars);
  const commonRank = new Map(commonChars.map((hanzi, index) => [hanzi, index + 1]));
  // The PDF list is in code point order, which is the radical and stroke order of the CJK block.
  const pdfChars = [...commonChars].sort((a, b) => a.codePointAt(0) - b.codePointAt(0));
  const pdfRank = new Map(pdfChars.map((hanzi, index) => [hanzi, index + 1]));
  const words = ctx.seed['crat-words'].words.map((textTrad, index) => ({
    id: index + 1,
    textTrad,
    displayOrder: index + 1,
    headChar: Array.from(textTrad)[0],
    commonCharOrder: commonRank.get(Array.from(textTrad)[0]) || 9999,
  }));
  const history = new Map(); // openid -> { pages: {char, word}, samples: [{mode, texts, at}] }

  const isVip = (user) => Boolean(user && user.isVip);
  const recordOf = (user) => {
    if (!history.has(user.openid)) history.set(user.openid, { pages: {}, samples: [] });
    return history.get(user.openid);
  };

  const access = (user) => {
    const vip = isVip(user);
    return {
      isVip: vip,
      needVip: !vip,
      trialMode: false,
      freeBucketCount: FREE_BUCKETS,
      batchPlayLimit: vip ? 0 : 10,
      canCustomizeRepeat: vip,
      canCustomizePause: vip,
      defaultRepeatCount: 1,
      defaultPauseSeconds: 1,
    };
  };

  const pronunciation = (id, index, jyutping, ttsAudioUrl) => {
    const syllables = jyutping.split(' ');
    const single = /^([^aeiou]*?)([aeiou].*?)([1-6])$/.exec(syllables[0]) || [];
    return {
      id,
      pronunciationIndex: index,
      jyutpingRaw: jyutping,
      jyutpingNormalized: jyutping,
      initialPart: syllables.length === 1 ? single[1] || '' : '',
      finalPart: syllables.length === 1 ? single[2] || '' : '',
      tone: syllables.length === 1 ? Number(single[3] || 0) : 0,
      syllableCount: syllables.length,
      isPrimary: index === 0,
      ttsAudioUrl,
    };
  };

  // A character's readings, most usual first; a few characters have more than two listed.
  const charReadings = (hanzi) => {
    const candidates = (ToJyutping.getJyutpingCandidates(hanzi)[0] || [hanzi, []])[1];
    return candidates.slice(0, MAX_READINGS).map((jyutping, index) =>
      pronunciation(pdfRank.get(hanzi) * 10 + index, index, jyutping, ''));
  };
  const charRow = (hanzi) => ({
    hanzi,
    cratOrder: pdfRank.get(hanzi),
    commonCharOrder: commonRank.get(hanzi),
    pronunciations: charReadings(hanzi),
  });

  // A word's reading; members get the prebuilt TTS clip of the whole word.
  const wordRow = (word, user) => {
    const jyutping = ToJyutping.getJyutpingText(word.textTrad) || '';
    const tts = isVip(user) ? `/files/crat-words/${word.id}.wav` : '';
    return { ...word, pronunciations: jyutping ? [pronunciation(word.id, 0, jyutping, tts)] : [] };
  };

  const buckets = (total, user) => {
    const list = [];
    for (let page = 1; (page - 1) * PAGE_SIZE < total; page += 1) {
      const start = (page - 1) * PAGE_SIZE + 1;
      const end = Math.min(total, page * PAGE_SIZE);
      list.push({ page, start, end, label: `${start}-${end}`, needVip: page > FREE_BUCKETS });
    }
    return { total, list, access: access(user) };
  };

  const pageOf = (query, kind, total, user) => {
    const page = Math.max(1, parseInt(query.page, 10) || 1);
    const pageSize = Math.max(1, parseInt(query.pageSize, 10) || PAGE_SIZE);
    if (page > FREE_BUCKETS && !isVip(user)) ctx.fail(4030, '该分组为会员专享，开通会员后可学习', 403);
    recordOf(user).pages[kind] = page;
    return { page, pageSize, from: (page - 1) * pageSize, hasNext: page * pageSize < total };
  };

  const sample = (list, count) => {
    const pool = [...list];
    for (let index = pool.length - 1; index > 0; index -= 1) {
      const other = Math.floor(Math.random() * (index + 1));
      [pool[index], pool[other]] = [pool[other], pool[index]];
    }
    return pool.slice(0, Math.min(Math.max(1, count), pool.length));
  };

  router.get('/api/crat-char/buckets', 'user', ({ user }) => buckets(commonChars.length, user));
  router.get('/api/crat-word/buckets', 'user', ({ user }) => buckets(words.length, user));

  router.get('/api/crat-char/list', 'user', ({ query, user }) => {
    const { page, pageSize, from, hasNext } = pageOf(query, 'char', commonChars.length, user);
    const ordered = query.sort === 'pdf' ? pdfChars : commonChars;
    const list = ordered.slice(from, from + pageSize).map(charRow);
    return { page, pageSize, total: commonChars.length, hasNext, list, access: access(user) };
  });

  router.get('/api/crat-word/list', 'user', ({ query, user }) => {
    const { page, pageSize, from, hasNext } = pageOf(query, 'word', words.length, user);
    const ordered = query.sort === 'common'
      ? [...words].sort((a, b) => a.commonCharOrder - b.commonCharOrder || a.displayOrder - b.displayOrder)
      : words;
    const list = ordered.slice(from, from + pageSize).map((word) => wordRow(word, user));
    return {
      page, pageSize, total: words.length, hasNext, list, access: access(user),
      ttsPrebuilt: { enabled: isVip(user), defaultVoice: 'yue', defaultRate: '1.0' },
    };
  });

  router.get('/api/crat-char/sample', 'user', ({ query, user }) => {
    const list = sample(commonChars, parseInt(query.count, 10) || 40)
      .map((hanzi, index) => ({ index: index + 1, ...charRow(hanzi) }));
    recordOf(user).samples.push({ mode: 'char', texts: list.map((row) => row.hanzi), at: Date.now() });
    return { count: list.length, list };
  });

  router.get('/api/crat-word/sample', 'user', ({ query, user }) => {
    const list = sample(words, parseInt(query.count, 10) || 30)
      .map((word, index) => ({ index: index + 1, ...wordRow(word, user) }));
    recordOf(user).samples.push({ mode: 'word', texts: list.map((row) => row.textTrad), at: Date.now() });
    return { count: list.length, list };
  });

  // Prebuilt TTS of a whole word (members' lists link here), spoken by espeak-ng.
  router.get('/files/crat-words/:file', 'none', ({ params, res }) => {
    const word = words.find((entry) => `${entry.id}.wav` === params.file);
    if (!word) ctx.fail(404, 'no such file', 404);
    speech.send(res, speech.track(`crat-words/${word.id}`, [word.textTrad], 150));
  });
};
