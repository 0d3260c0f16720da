// Translation between Mandarin and Cantonese (features/translate): /api/translate, /api/baiduTranslate,
// speech (/api/textToSpeechV2, /api/checkIfAudioExists, the audio under /files/tts/), favourites
// (/api/user-translates) and the membership status (/api/user-right/getRightInfo).
//
// Translation by a model cannot be had here: both translate routes replace words through the table in
// stubs/data/translate-words.json (longest match first, either direction). The primary route takes each
// entry's first form, the backup route its last, so the two answers can differ as real ones do. Unpaid
// users get the app's limits: code 1001 past the input length, code 1002 past the daily free speech
// (stubs/data/translate-limits.json). Speech is espeak-ng's when it is installed, else a tone per syllable.
'use strict';

const { execFile } = require('child_process');
const fs = require('fs');
const os = require('os');
const path = require('path');
const OpenCC = require('opencc-js');
const ToJyutping = require('to-jyutping');

const toSimplified = OpenCC.Converter({ from: 'hk', to: 'cn' });

// Whitespace and punctuation do not count, as in the app's TranslateInputLimiter.
function effectiveLength(text) {
  return Array.from(text.replace(/[\s\p{P}]/gu, '')).length;
}

// Pairs of [source form, entry], longest source form first, for one direction.
function buildTable(entries, from, to) {
  const pairs = [];
  for (const entry of entries) {
    if (entry.only && entry.only !== to) continue;
    for (const form of entry[from]) pairs.push([form, entry[to]]);
  }
  return pairs.sort((a, b) => b[0].length - a[0].length);
}

function translateText(text, table, useBackup) {
  let output = '';
  for (let i = 0; i < text.length;) {
    const match = table.find(([form]) => text.startsWith(form, i));
    if (match) {
      const forms = match[1];
      output += useBackup ? forms[forms.length - 1] : forms[0];
      i += match[0].length;
    } else {
      output += text[i];
      i += 1;
    }
  }
  return output;
}

function today() {
  return new Date().toISOString().slice(0, 10);
}

// A 16 kHz mono WAV with one short tone per syllable, for machines without espeak-ng.
function toneWav(syllables) {
  const rate = 16000;
  const tone = Math.floor(rate * 0.22);
  const gap = Math.floor(rate * 0.06);
  const count = Math.max(1, syllables.length);
  const samples = Buffer.alloc(count * (tone + gap) * 2);
  syllables.forEach((syllable, index) => {
    const toneNumber = Number((syllable.match(/[1-6]$/) || ['3'])[0]);
    const frequency = 180 + toneNumber * 40;
    for (let s = 0; s < tone; s++) {
      const value = Math.sin((2 * Math.PI * frequency * s) / rate) * 0.3 * 32767;
      samples.writeInt16LE(Math.round(value), (index * (tone + gap) + s) * 2);
    }
  });
  const header = Buffer.alloc(44);
  header.write('RIFF', 0);
  header.writeUInt32LE(36 + samples.length, 4);
  header.write('WAVE', 8);
  header.write('fmt ', 12);
  header.writeUInt32LE(16, 16);
  header.writeUInt16LE(1, 20);
  header.writeUInt16LE(1, 22);
  header.writeUInt32LE(rate, 24);
  header.writeUInt32LE(rate * 2, 28);
  header.writeUInt16LE(2, 32);
  header.writeUInt16LE(16, 34);
  header.write('data', 36);
  header.writeUInt32LE(samples.length, 40);
  return Buffer.concat([header, samples]);
}

const speechRates = { '+0%': 175, '-20%': 140, '-50%': 88 };

// Cantonese is read from its jyutping (to-jyutping), which espeak-ng's jyutping voice pronounces
// better than its guesses at characters; Mandarin is read from the characters.
function synthesize(text, lang, voice, rate) {
  const cantonese = lang === 'zh-HK';
  const jyutping = cantonese ? ToJyutping.getJyutpingText(text) : '';
  const speechText = cantonese ? jyutping : text;
  const variant = voice === 'male' ? '+m3' : '+f3';
  const espeakVoice = (cantonese ? 'yue-Latn-jyutping' : 'cmn') + variant;
  const file = path.join(os.tmpdir(), `yyp-stub-tts-${process.pid}-${Date.now()}-${Math.random().toString(36).slice(2)}.wav`);
  return new Promise((resolve) => {
    execFile('espeak-ng', ['-v', espeakVoice, '-s', String(speechRates[rate] || 175), '-w', file, speechText], (error) => {
      if (!error && fs.existsSync(file)) {
        const audio = fs.readFileSync(file);
        fs.unlink(file, () => {});
        resolve(audio);
        return;
      }
      const syllables = (jyutping || ToJyutping.getJyutpingText(text)).split(/\s+/).filter((s) => /\d$/.test(s));
      resolve(toneWav(syllables));
    });
  });
}

module.exports = (router, ctx) => {
  const words = ctx.seed['translate-words'] || [];
  const limits = { freeInputLength: 20, memberInputLength: 100, freeSpeechPerDay: 10, ...(ctx.seed['translate-limits'] || {}) };
  const tables = {
    'zh>yue': buildTable(words, 'zh', 'yue'),
    'yue>zh': buildTable(words, 'yue', 'zh'),
  };
  const tasks = new Map();
  const audio = new Map();
  const speechUse = new Map();
  // Favourites per openid, newest first; shared on ctx so the profile's list can read them.
  ctx.translateFavorites = ctx.translateFavorites || new Map();

  router.get('/api/user-right/getRightInfo', 'user', ({ user }) => ({ status: Boolean(user.isVip) }));

  const translate = (useBackup) => ({ body, user }) => {
    const text = toSimplified(String(body.text || '').trim());
    const table = tables[`${body.from}>${body.to}`];
    if (!text || !table) ctx.fail(400, 'text, from and to are required');
    const limit = user.isVip ? limits.memberInputLength : limits.freeInputLength;
    if (effectiveLength(text) > limit) {
      ctx.fail(1001, user.isVip ? `每次最多翻译 ${limit} 字` : `免费体验每次最多翻译 ${limit} 字，开通会员可翻译更多`);
    }
    return translateText(text, table, useBackup);
  };
  router.post('/api/translate', 'user', translate(false));
  router.post('/api/baiduTranslate', 'user', translate(true));

  router.post('/api/textToSpeechV2', 'user', ({ body, user, headers }) => {
    const text = String(body.text || '').trim();
    if (!text) ctx.fail(400, 'text is required');
    if (!user.isVip) {
      const key = `${user.openid}|${today()}`;
      const used = speechUse.get(key) || 0;
      if (used >= limits.freeSpeechPerDay) ctx.fail(1002, '今日免费语音播放次数已用完，开通会员可继续播放');
      speechUse.set(key, used + 1);
    }
    // Unpaid users always hear the normal rate.
    const rate = user.isVip ? body.rate : '+0%';
    const taskId = ctx.nextId('tts-');
    const task = { status: 'pending', audioUrl: '' };
    tasks.set(taskId, task);
    synthesize(toSimplified(text), body.lang, body.voice, rate).then((wav) => {
      audio.set(taskId, wav);
      task.status = 'success';
      task.audioUrl = `http://${headers.host}/files/tts/${taskId}.wav`;
    });
    return { taskId };
  });

  router.get('/api/checkIfAudioExists', 'user', ({ query }) => {
    const task = tasks.get(query.uuid);
    if (!task) return { status: 'failed', audioUrl: '' };
    return task;
  });

  router.get('/files/tts/:name', 'none', ({ params, res }) => {
    const wav = audio.get(params.name.replace(/\.wav$/, ''));
    if (!wav) ctx.fail(404, 'no such audio', 404);
    res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': wav.length });
    res.end(wav);
  });

  router.post('/api/user-translates', 'user', ({ body, user }) => {
    const item = {
      text: String(body.text || '').trim(),
      result: String(body.result || '').trim(),
      from: String(body.from || ''),
      to: String(body.to || ''),
    };
    if (!item.text || !item.result) ctx.fail(400, 'text and result are required');
    const list = ctx.translateFavorites.get(user.openid) || [];
    const same = list.find((saved) => ['text', 'result', 'from', 'to'].every((key) => saved[key] === item[key]));
    if (same) ctx.fail(1, '已经收藏过了', 200, { uuid: same.uuid });
    const saved = { uuid: ctx.nextId('ut-'), ...item, createdAt: new Date().toISOString() };
    ctx.translateFavorites.set(user.openid, [saved, ...list]);
    return saved;
  });
};
