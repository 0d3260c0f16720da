// Daily check-in: the cards (/api/checkins...), the calendar, readers' submitted readings
// (/api/user-checkins...), likes, and the upload of a recording. The favourite is favorites.js's.
// Cards come from stubs/data/checkins.json (dates are offsets from today, so the card of the day is
// always today's); jyutping is computed with to-jyutping, audio is spoken by espeak-ng (voice yue).
// The object store the app uploads to is this server too: /api/alioss/generatePostPolicy hands out
// a V1 PostObject policy pointing at /oss/checkin, which checks it and keeps the file in memory.
'use strict';

const crypto = require('crypto');
const { execFile } = require('child_process');
const OpenCC = require('opencc-js');
const ToJyutping = require('to-jyutping');

const toTraditional = OpenCC.Converter({ from: 'cn', to: 'hk' });
const PUNCTUATION = /^[，。！？、；：,.!?;:…—“”‘’（）()《》]+$/;
const OSS_SECRET = 'yyp-stub-oss-secret';
const OSS_ACCESS_KEY = 'yyp-stub-access-key';
const MAX_UPLOAD_BYTES = 5 * 1024 * 1024;
const MAX_CHECKIN_LIMIT = 3;

function dayString(offset) {
  const date = new Date();
  date.setDate(date.getDate() + offset);
  const pad = (n) => String(n).padStart(2, '0');
  return `${date.getFullYear()}-${pad(date.getMonth() + 1)}-${pad(date.getDate())}`;
}

function baseUrl(headers) {
  return `http://${headers.host}`;
}

// One line of a card: words separated by spaces, punctuation as its own word. Jyutping is read for
// the whole line (in Traditional script, which to-jyutping knows best) and handed to the words by
// character position.
function buildParagraph(line, translation) {
  const words = line.split(/\s+/).filter(Boolean);
  const readings = ToJyutping.getJyutpingList(toTraditional(words.join('')));
  let position = 0;
  const built = [];
  for (const word of words) {
    const syllables = readings.slice(position, position + word.length).map(([, jyutping]) => jyutping).filter(Boolean);
    position += word.length;
    if (PUNCTUATION.test(word) && built.length > 0) {
      built[built.length - 1].trailingPunctuation += word;
    } else {
      built.push({ text: word, pinyin: syllables.join(' '), translation: '', trailingPunctuation: '' });
    }
  }
  return {
    lineType: 'text',
    translation,
    segments: [{ text: words.join(''), translation, words: built }],
  };
}

function plainText(card) {
  return card.lines.map((line) => line.split(/\s+/).join('')).join('\n');
}

module.exports = (router, ctx) => {
  const cards = (ctx.seed.checkins || []).map((card) => ({
    ...card,
    article: card.lines.map((line, index) => buildParagraph(line, card.translations[index] || '')),
  }));
  const submissions = (ctx.seed['checkin-submissions'] || []).map((seed) => ({
    ...seed,
    likes: new Set(seed.likes || []),
    createdAt: Date.now() - (seed.minutesAgo || 0) * 60000,
    file: null,
  }));
  const uploads = new Map(); // object key -> Buffer
  const audioCache = new Map(); // file name -> Promise<Buffer>

  const isMember = (user) => Boolean(user && user.isVip);
  // A lesson's card (stubs/data/checkins.json's "lesson", opened from the beginner and jyutping lessons)
  // has no day: it is left out of the history and the calendar.
  const dateOf = (card) => (card.lesson ? '' : dayString(card.dayOffset));
  const today = () => dayString(0);
  const findCard = (id) => (String(id).trim() === '1'
    ? cards.find((card) => card.dayOffset === 0)
    : cards.find((card) => card.uuid === String(id).trim()));
  const isChecked = (card, user) => Boolean(user) && submissions.some((s) => s.checkinUuid === card.uuid && s.openid === user.openid);
  const locked = (card, user) => Boolean(card.vip) && !isMember(user);

  // Spoken audio for the cards and the seeded readings, made once per file name.
  function speech(name) {
    const match = /^(.+?)(-slow)?\.wav$/.exec(name);
    if (!match) return null;
    const card = findCard(match[1]);
    const reading = submissions.find((s) => s.uuid === match[1] && !s.file);
    const text = card ? plainText(card) : reading && findCard(reading.checkinUuid) && plainText(findCard(reading.checkinUuid));
    if (!text) return null;
    if (!audioCache.has(name)) {
      const args = ['-v', 'yue', '--stdout', '-s', match[2] ? '95' : '150'];
      if (reading) args.push('-p', String(30 + (reading.checkinNum % 40)));
      audioCache.set(name, new Promise((resolve, reject) => {
        execFile('espeak-ng', [...args, text], { encoding: 'buffer', maxBuffer: 16 * 1024 * 1024 }, (error, stdout) => (
          error ? reject(error) : resolve(stdout)));
      }));
    }
    return audioCache.get(name);
  }

  function sendBytes(res, type, bytes) {
    res.writeHead(200, { 'Content-Type': type, 'Content-Length': bytes.length });
    res.end(bytes);
  }

  function detailJson(card, user, headers) {
    const hidden = locked(card, user);
    const base = baseUrl(headers);
    return {
      uuid: card.uuid,
      date: dateOf(card),
      title: card.title,
      needVip: hidden,
      isToday: card.dayOffset === 0,
      earlyCheckIn: false,
      maxCheckinLimit: MAX_CHECKIN_LIMIT,
      maxRecordTime: 60000,
      mediaEpisodeUuid: card.mediaEpisodeUuid || '',
      canAddSlowToListening: !hidden,
      isGuest: !user,
      showSubmissionReport: true,
      ext: { desc: card.notice || '' },
      overallTranslation: hidden ? '' : card.translations.join(''),
      sound: hidden ? '' : `${base}/files/checkin-audio/${card.uuid}.wav`,
      slowSound: hidden ? '' : `${base}/files/checkin-audio/${card.uuid}-slow.wav`,
      vocabularies: hidden ? [] : card.vocabularies,
      article: hidden ? [] : card.article,
    };
  }

  function historyJson(card, user) {
    return {
      uuid: card.uuid,
      date: dateOf(card),
      title: card.title,
      chinese: locked(card, user) ? '' : plainText(card).replace(/\n/g, ''),
      needVip: locked(card, user),
      showVipBadge: Boolean(card.vip),
      checked: isChecked(card, user),
      isPast: card.dayOffset < 0,
      accessToken: '',
    };
  }

  function page(list, query, maxSize) {
    const number = Math.max(1, Number(query.page) || 1);
    const size = Math.min(maxSize, Math.max(1, Number(query.pageSize) || 10));
    return { items: list.slice((number - 1) * size, number * size), hasNext: list.length > number * size, number };
  }

  function submissionJson(submission, user, headers) {
    const mine = Boolean(user) && submission.openid === user.openid;
    const created = new Date(submission.createdAt);
    const pad = (n) => String(n).padStart(2, '0');
    return {
      uuid: submission.uuid,
      openid: submission.openid,
      nickname: mine ? user.nickname : submission.nickname,
      avatar: mine ? user.avatar || '' : submission.avatar || '',
      sound: submission.file
        ? `${baseUrl(headers)}/files/${submission.file}`
        : `${baseUrl(headers)}/files/checkin-audio/${submission.uuid}.wav`,
      displayTime: `${pad(created.getMonth() + 1)}-${pad(created.getDate())} ${pad(created.getHours())}:${pad(created.getMinutes())}`,
      like: submission.likes.size,
      checkinNum: mine ? submissions.filter((s) => s.openid === user.openid).length : submission.checkinNum || 0,
      duration: submission.duration,
      isGood: Boolean(submission.isGood),
      hasLiked: Boolean(user) && submission.likes.has(user.openid),
      isCurrentUser: mine,
      isVip: mine ? isMember(user) : Boolean(submission.isVip),
    };
  }

  router.get('/api/checkins/detail/:uuid', 'guest', ({ params, user, headers }) => {
    const card = findCard(params.uuid);
    if (!card || card.dayOffset > 0) ctx.fail(404, '打卡内容不存在');
    return detailJson(card, user, headers);
  });

  router.get('/api/checkins', 'guest', ({ query, user }) => {
    const filter = Number(query.filter) || 0;
    const list = cards
      .filter((card) => !card.lesson && card.dayOffset <= 0)
      .filter((card) => filter === 0 || (filter === 2) === isChecked(card, user))
      .sort((a, b) => (Number(query.sort) === 1 ? a.dayOffset - b.dayOffset : b.dayOffset - a.dayOffset));
    const result = page(list, query, 50);
    if (!user && result.number > 1) ctx.fail(401, '登录后查看更多', 401);
    return { list: result.items.map((card) => historyJson(card, user)), hasNext: result.hasNext, isGuest: !user };
  });

  router.get('/api/checkin-calendar', 'guest', ({ query, user }) => {
    const year = Math.max(2020, Number(query.year) || new Date().getFullYear());
    const month = Math.min(12, Math.max(1, Number(query.month) || new Date().getMonth() + 1));
    const summary = { checkedDays: 0, missedDays: 0, availableDays: 0, lockedDays: 0 };
    const days = [];
    const length = new Date(year, month, 0).getDate();
    for (let day = 1; day <= length; day += 1) {
      const date = `${year}-${String(month).padStart(2, '0')}-${String(day).padStart(2, '0')}`;
      const card = cards.find((item) => dateOf(item) === date);
      const isFuture = date > today();
      let status = 'empty';
      if (isFuture) status = 'future';
      else if (card && locked(card, user)) status = 'locked';
      else if (card && isChecked(card, user)) status = 'checked';
      else if (card) status = date === today() ? 'available' : 'missed';
      if (status === 'checked') summary.checkedDays += 1;
      if (status === 'missed') summary.missedDays += 1;
      if (status === 'available') summary.availableDays += 1;
      if (status === 'locked') summary.lockedDays += 1;
      days.push({
        date,
        status,
        checkinId: card && !isFuture ? card.uuid : '',
        checked: status === 'checked',
        needVip: Boolean(card) && locked(card, user),
        showVipBadge: Boolean(card && card.vip),
        canMakeup: status === 'missed',
        isToday: date === today(),
        isPast: date < today(),
        isFuture,
        title: card ? card.title : '',
        chinese: card && !locked(card, user) ? plainText(card).replace(/\n/g, '') : '',
        accessToken: '',
      });
    }
    return { year, month, currentDate: today(), visibleDate: `${year}-${String(month).padStart(2, '0')}-01`, isGuest: !user, summary, days };
  });

  router.get('/api/user-checkins/getMyCheckins', 'user', ({ query, user }) => {
    const mine = submissions.filter((s) => s.openid === user.openid).sort((a, b) => b.createdAt - a.createdAt);
    const result = page(mine, query, 50);
    return {
      list: result.items.map((submission) => {
        const card = findCard(submission.checkinUuid);
        return {
          uuid: submission.checkinUuid,
          userCheckinId: submission.uuid,
          date: card ? dateOf(card) : '',
          chinese: card ? plainText(card).replace(/\n/g, '') : '',
          newAnswer: Boolean(submission.newAnswer),
        };
      }),
      hasNext: result.hasNext,
    };
  });

  router.get('/api/user-checkins', 'guest', ({ query, user, headers }) => {
    const card = findCard(query.checkinId || '');
    if (!card) ctx.fail(404, '打卡内容不存在');
    const list = submissions
      .filter((s) => s.checkinUuid === card.uuid)
      .sort((a, b) => Number(Boolean(b.isGood)) - Number(Boolean(a.isGood)) || b.createdAt - a.createdAt);
    const result = page(list, query, 30);
    if (!user && result.number > 1) ctx.fail(401, '登录后查看更多', 401);
    return {
      list: result.items.map((submission) => submissionJson(submission, user, headers)),
      hasNext: result.hasNext,
      isGuest: !user,
      checkined: isChecked(card, user),
      allowDelete: Boolean(user),
    };
  });

  router.post('/api/user-checkins/add', 'user', ({ body, user }) => {
    const card = findCard(body.checkinId || '');
    if (!card || card.dayOffset > 0) ctx.fail(404, '打卡内容不存在');
    if (locked(card, user)) ctx.fail(403, '开通会员后才能打卡');
    const key = String(body.tempFile || '');
    if (!uploads.has(key)) ctx.fail(1, '录音文件不存在，请重新上传');
    const mine = submissions.filter((s) => s.checkinUuid === card.uuid && s.openid === user.openid);
    if (mine.length >= MAX_CHECKIN_LIMIT) ctx.fail(-2, '今天的打卡次数已达上限');
    const submission = {
      uuid: crypto.randomUUID(),
      checkinUuid: card.uuid,
      openid: user.openid,
      nickname: user.nickname,
      duration: Math.max(0, Number(body.duration) || 0),
      likes: new Set(),
      createdAt: Date.now(),
      file: key,
    };
    submissions.push(submission);
    return { uuid: submission.uuid };
  });

  router.delete('/api/user-checkins/:uuid', 'user', ({ params, user }) => {
    const index = submissions.findIndex((s) => s.uuid === params.uuid);
    if (index < 0) ctx.fail(404, '跟读记录不存在');
    if (submissions[index].openid !== user.openid) ctx.fail(403, '只能删除自己的跟读');
    if (submissions[index].isGood) ctx.fail(1, '精选跟读不能删除');
    submissions.splice(index, 1);
    return null;
  });

  router.post('/api/likes', 'user', ({ body, user }) => {
    const submission = submissions.find((s) => s.uuid === body.userCheckinId);
    if (!submission) ctx.fail(404, '跟读记录不存在');
    submission.likes.add(user.openid);
    return { like: submission.likes.size };
  });

  router.delete('/api/likes/:uuid', 'user', ({ params, user }) => {
    const submission = submissions.find((s) => s.uuid === params.uuid);
    if (!submission) ctx.fail(404, '跟读记录不存在');
    submission.likes.delete(user.openid);
    return { like: submission.likes.size };
  });

  // OSS V1 PostObject credentials: the policy limits the key to the dir and the size to 5 MB, the
  // signature is HMAC-SHA1 of the Base64 policy with the stub's secret.
  router.get('/api/alioss/generatePostPolicy', 'user', ({ query, headers }) => {
    if (String(query.biz || 'checkin') !== 'checkin') ctx.fail(400, 'unknown biz');
    const dir = 'checkin/';
    const policy = Buffer.from(JSON.stringify({
      expiration: new Date(Date.now() + 30 * 60000).toISOString(),
      conditions: [['starts-with', '$key', dir], ['content-length-range', 0, MAX_UPLOAD_BYTES]],
    })).toString('base64');
    const signature = crypto.createHmac('sha1', OSS_SECRET).update(policy).digest('base64');
    return { host: `${baseUrl(headers)}/oss/checkin`, dir, policy, OSSAccessKeyId: OSS_ACCESS_KEY, signature };
  });

  // The object store's side of the upload: a multipart form whose fields carry the policy and its
  // signature, the file last. Field names are matched without case, as OSS does.
  router.post('/oss/checkin', 'none', ({ body, headers, res }) => {
    const boundary = /boundary=([^;]+)/i.exec(headers['content-type'] || '');
    if (!boundary || !Buffer.isBuffer(body.raw)) ctx.fail(400, 'multipart form expected', 400);
    const fields = {};
    let file = null;
    for (const part of splitMultipart(body.raw, boundary[1])) {
      const name = /name="([^"]*)"/i.exec(part.head);
      if (!name) continue;
      if (/filename="/i.test(part.head)) file = part.data;
      else fields[name[1].toLowerCase()] = part.data.toString('utf8');
    }
    const expected = crypto.createHmac('sha1', OSS_SECRET).update(fields.policy || '').digest('base64');
    if (fields.ossaccesskeyid !== OSS_ACCESS_KEY || fields.signature !== expected) ctx.fail(403, 'SignatureDoesNotMatch', 403);
    const policy = JSON.parse(Buffer.from(fields.policy, 'base64').toString('utf8'));
    const prefix = policy.conditions.find((condition) => condition[0] === 'starts-with')[2];
    const key = fields.key || '';
    if (!key.startsWith(prefix) || key.includes('..')) ctx.fail(403, 'AccessDenied', 403);
    if (!file || file.length === 0 || file.length > MAX_UPLOAD_BYTES) ctx.fail(400, 'EntityTooLarge', 400);
    uploads.set(key, file);
    res.writeHead(Number(fields.success_action_status) || 204);
    res.end();
  });

  router.get('/files/checkin-audio/:name', 'none', async ({ params, res }) => {
    const audio = speech(params.name);
    if (!audio) ctx.fail(404, 'no such audio', 404);
    sendBytes(res, 'audio/wav', await audio);
  });

  router.get('/files/checkin/:name', 'none', ({ params, res }) => {
    const key = `checkin/${params.name}`;
    if (!uploads.has(key)) ctx.fail(404, 'no such file', 404);
    sendBytes(res, 'audio/mp4', uploads.get(key));
  });

  // Word audio (AppConfig.wordAudioUrl), one syllable or a word's space-separated readings, is audio.js's.
};

function splitMultipart(buffer, boundary) {
  const delimiter = Buffer.from(`--${boundary}`);
  const parts = [];
  let start = buffer.indexOf(delimiter);
  while (start >= 0) {
    const next = buffer.indexOf(delimiter, start + delimiter.length);
    if (next < 0) break;
    const chunk = buffer.subarray(start + delimiter.length + 2, next - 2);
    const split = chunk.indexOf('\r\n\r\n');
    if (split >= 0) parts.push({ head: chunk.subarray(0, split).toString('utf8'), data: chunk.subarray(split + 4) });
    start = next;
  }
  return parts;
}
