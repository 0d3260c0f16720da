// The Cantonese book (hambaanglaang): a paged book list and each book's content, sentence by sentence, as
// word groups with their jyutping (to-jyutping), timed against the book's audio, which espeak-ng speaks from
// the text (lib/audio-speech.js). Seed: stubs/data/audio-books.json.
'use strict';

const crypto = require('crypto');
const ToJyutping = require('to-jyutping');
const speech = require('./lib/audio-speech');

const PUNCTUATION = /^[\s。，！？：；、,.!?:;“”‘’『』「」《》（）()…—-]+$/;

function accessToken(uuid) {
  return crypto.createHash('sha256').update(`hambaanglaang:${uuid}`).digest('hex').slice(0, 24);
}

module.exports = (router, ctx) => {
  const seed = ctx.seed['audio-books'] || { books: [], glosses: {} };
  const isMember = (user) => Boolean(user && user.isVip);
  const sentencesOf = (book) => book.paragraphs.flat();
  const audioOf = (book) => speech.track(`cantonese-books/${book.uuid}`, sentencesOf(book).map((words) => words.join('')), 150);

  // A word group: its characters and one syllable each; punctuation stands alone.
  const group = (word) => (PUNCTUATION.test(word)
    ? { text: word, pinyin: [] }
    : { text: word, pinyin: ToJyutping.getJyutpingList(word).map(([, jyutping]) => jyutping || ''), translation: seed.glosses[word] || '' });

  const listItem = (book, user) => ({
    uuid: book.uuid,
    title: book.title,
    days: book.days === undefined ? null : book.days,
    needVip: Boolean(book.needVip) && !isMember(user),
    accessToken: accessToken(book.uuid),
  });

  router.get('/api/hambaanglaangs', 'guest', ({ query, user }) => {
    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.max(1, Number(query.pageSize) || 20);
    // Guests see the first page only.
    if (!user && page > 1) ctx.fail(401, '登录后可查看更多读本', 401);
    const list = seed.books.slice((page - 1) * pageSize, page * pageSize).map((book) => listItem(book, user));
    const hasNext = page * pageSize < seed.books.length;
    return { list, hasNext, isGuest: !user, pagination: { page, pageSize, total: seed.books.length, hasNext } };
  });

  router.get('/api/hambaanglaangs/detail/:uuid', 'guest', ({ params, query, user }) => {
    const book = seed.books.find((entry) => entry.uuid === params.uuid);
    if (!book) ctx.fail(404, '读本不存在或已下架', 404);
    if (query.accessToken && query.accessToken !== accessToken(book.uuid)) ctx.fail(403, '读本授权已失效', 403);
    const locked = Boolean(book.needVip) && !isMember(user);
    const audio = audioOf(book);
    let index = 0;
    const content = book.paragraphs.map((paragraph) => paragraph.map((words) => {
      const range = audio.ranges[index++];
      return { time: range, sentence: words.map(group) };
    }));
    return { ...listItem(book, user), audio: { src: locked ? '' : audio.src }, sharePic: book.sharePic || '', content };
  });

  router.get('/files/cantonese-books/:file', 'none', ({ params, res }) => {
    const book = seed.books.find((entry) => `${entry.uuid}.wav` === params.file);
    if (!book) ctx.fail(404, 'no such file', 404);
    speech.send(res, audioOf(book));
  });
};
