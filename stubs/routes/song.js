// The song pages (features/song/SongService.kt): the search page's suggestions, search with singer
// facets and paging, a song's lyrics with jyutping (to-jyutping, per character), the spoken audio of a
// lyric line (espeak-ng's Cantonese voice reading the line's jyutping, made as a task the app polls),
// and the user's song requests. Seed: stubs/data/song.json (catalogue) and song-feedbacks.json. The
// favourite of a song is favorites.js's (category "song").
'use strict';

const crypto = require('crypto');
const { execFile } = require('child_process');
const OpenCC = require('opencc-js');
const ToJyutping = require('to-jyutping');

// Keywords typed in Traditional match the Simplified catalogue.
const toSimplified = OpenCC.Converter({ from: 'hk', to: 'cn' });
const SPEECH_RATES = { slow: '120', normal: '160', fast: '200' };
const JYUTPING_SYLLABLE = /^[a-z]+[1-6]$/;

function origin(headers) {
  return `http://${headers.host}`;
}

function now() {
  const date = new Date();
  const pad = (value) => String(value).padStart(2, '0');
  return `${date.getFullYear()}-${pad(date.getMonth() + 1)}-${pad(date.getDate())} ${pad(date.getHours())}:${pad(date.getMinutes())}`;
}

function speak(voice, text) {
  return new Promise((resolve, reject) => {
    execFile('espeak-ng', ['-v', voice, '--stdout', text], { encoding: 'buffer' }, (error, wav) => (
      error ? reject(error) : resolve(wav)));
  });
}

function sendWav(res, wav) {
  res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': wav.length });
  res.end(wav);
}

module.exports = (router, ctx) => {
  const catalogue = ctx.seed.song || { songs: [] };
  const songs = catalogue.songs || [];
  const feedbackSeed = ctx.seed['song-feedbacks'] || {};
  const steps = feedbackSeed.steps || [];
  // Song requests of every user, newest first; what the app submits is added here.
  const requests = (feedbackSeed.requests || []).map((request) => ({ ...request }))
    .sort((a, b) => b.time.localeCompare(a.time));
  const speechTasks = new Map();

  const songByUuid = (uuid) => songs.find((song) => song.uuid === uuid);
  const singers = [...new Set(songs.map((song) => song.singer))];

  router.get('/api/common-data/key/song_search_config', 'guest', () => ({
    singers: catalogue.hotSingers || singers,
    newSongs: (catalogue.newSongs || []).map(songByUuid).filter(Boolean)
      .map(({ uuid, name, singer }) => ({ uuid, name, singer })),
  }));

  // "歌名 歌手" or either alone: a word naming a singer (whole or part of the name) picks the singer, the
  // rest is the song name, looked for in titles and lyrics. name and singer narrow a search further (the
  // singer chips); the facets count the singers of the search before the singer chip applies.
  router.get('/api/songs/search', 'guest', ({ query, user }) => {
    const keyword = toSimplified(String(query.keyword || '').trim());
    if (!keyword) ctx.fail(400, '请输入搜索关键词');
    const words = keyword.split(/\s+/);
    const singerWord = words.find((word) => singers.some((singer) => singer.includes(word) || word.includes(singer)));
    const resolvedSinger = singerWord
      ? singers.find((singer) => singer === singerWord) || singers.find((singer) => singer.includes(singerWord) || singerWord.includes(singer))
      : '';
    const name = words.filter((word) => word !== singerWord).join(' ');
    const matchesName = (song, text) => song.name.includes(text) || song.lines.some((line) => line.includes(text));

    const found = songs.filter((song) => {
      if (resolvedSinger && song.singer !== resolvedSinger) return false;
      if (!name) return true;
      return matchesName(song, name) || (!resolvedSinger && song.singer.includes(name));
    });
    const nameFilter = toSimplified(String(query.name || '').trim());
    const singerFilter = toSimplified(String(query.singer || '').trim());
    const named = nameFilter ? found.filter((song) => matchesName(song, nameFilter)) : found;
    const counts = new Map();
    for (const song of named) counts.set(song.singer, (counts.get(song.singer) || 0) + 1);
    const singerFacets = [...counts.entries()].sort((a, b) => b[1] - a[1])
      .map(([singer, count]) => ({ label: singer, value: singer, count }));
    const filtered = singerFilter ? named.filter((song) => song.singer === singerFilter) : named;

    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.min(50, Math.max(1, Number(query.pageSize) || 20));
    const start = (page - 1) * pageSize;
    return {
      list: filtered.slice(start, start + pageSize).map((song) => ({
        id: song.uuid,
        name: song.name,
        singer: song.singer,
        recommendLyric: (name && song.lines.find((line) => line.includes(name))) || song.lines[0] || '',
      })),
      hasNext: start + pageSize < filtered.length,
      search: {
        originalQuery: keyword,
        name,
        inputSinger: singerWord || '',
        resolvedSinger,
        singerMatchType: !resolvedSinger ? '' : resolvedSinger === singerWord ? 'exact' : 'partial',
      },
      refineHint: !resolvedSinger && !singerFilter && singerFacets.length > 1 ? '结果来自多位歌手，可以按歌手筛选' : '',
      singerFacets,
      isGuest: !user,
    };
  });

  // Lines from freeNum on are for members only; the app shows them locked for everyone else.
  router.get('/api/songs/detail/:uuid', 'user', ({ params, user }) => {
    const song = songByUuid(params.uuid);
    if (!song) ctx.fail(404, '这首歌不存在或已下架', 404);
    const favorite = ((ctx.favorites && ctx.favorites.get(user.openid)) || [])
      .find((item) => item.category === 'song' && item.bid === song.uuid);
    return {
      id: song.uuid,
      name: song.name,
      singer: song.singer,
      lyricist: song.lyricist || '',
      lyrics: song.lines.map((line) => ToJyutping.getJyutpingList(line)),
      needVip: Boolean(song.needVip) && !user.isVip,
      freeNum: song.freeNum || 0,
      favId: favorite ? favorite.id : 0,
      isGuest: false,
      syntheticSpeechEnabled: true,
    };
  });

  // A line's jyutping ("hoi2|fung1|...") read aloud. The first request starts the task; the app asks
  // after it until it is done. Equal requests share one task.
  function speechTask(taskId, headers) {
    const task = speechTasks.get(taskId);
    if (!task) ctx.fail(404, '朗读任务不存在', 404);
    return {
      status: task.status,
      taskId,
      cacheKey: task.cacheKey,
      audioUrl: task.status === 'success' ? `${origin(headers)}/files/audios/song-speech/${taskId}.wav` : '',
    };
  }

  router.post('/api/songs/synthetic-speech', 'user', ({ body, headers }) => {
    const syllables = String(body.pronunciationKey || '').split('|').map((part) => part.trim().toLowerCase()).filter(Boolean);
    if (syllables.length === 0 || !syllables.every((syllable) => JYUTPING_SYLLABLE.test(syllable))) {
      ctx.fail(400, '读音格式不正确');
    }
    const rate = SPEECH_RATES[body.rate] || SPEECH_RATES.normal;
    const voice = body.voice === 'male' ? 'yue-Latn-jyutping' : 'yue-Latn-jyutping+f3';
    const cacheKey = `${syllables.join('|')}|${voice}|${rate}`;
    const taskId = crypto.createHash('sha1').update(cacheKey).digest('hex').slice(0, 16);
    if (!speechTasks.has(taskId)) {
      const task = { status: 'pending', cacheKey, wav: null };
      speechTasks.set(taskId, task);
      execFile('espeak-ng', ['-v', voice, '-s', rate, '--stdout', syllables.join(' ')], { encoding: 'buffer' }, (error, wav) => {
        task.status = error ? 'failed' : 'success';
        task.wav = error ? null : wav;
      });
    }
    return speechTask(taskId, headers);
  });

  router.get('/api/songs/synthetic-speech/:taskId', 'user', ({ params, headers }) => speechTask(params.taskId, headers));

  router.get('/files/audios/song-speech/:file', 'none', ({ params, res }) => {
    const task = speechTasks.get(params.file.replace(/\.wav$/, ''));
    if (!task || !task.wav) ctx.fail(404, 'no such audio', 404);
    sendWav(res, task.wav);
  });

  // Word audio (AppConfig.wordAudioUrl: a voice folder's file per jyutping syllable), spoken from the
  // jyutping; registered here unless another area's routes already serve it.
  if (!router.match('GET', '/files/audios/neoi/si1.mp3')) {
    const words = new Map();
    const wordAudio = ({ params, res }) => {
      const jyutping = params.file.replace(/\.mp3$/, '').trim();
      if (!JYUTPING_SYLLABLE.test(jyutping)) ctx.fail(404, 'no such audio', 404);
      if (!words.has(jyutping)) words.set(jyutping, speak('yue-Latn-jyutping', jyutping));
      return words.get(jyutping).then((wav) => sendWav(res, wav));
    };
    router.get('/files/audios/neoi/:file', 'none', wordAudio);
    router.get('/files/audios/jyutnet/:file', 'none', wordAudio);
  }

  // Song requests: each user's own, with the progress steps the request has reached.
  const mine = (user) => requests.filter((request) => request.openid === user.openid);
  const listItem = (request) => ({
    uuid: request.uuid,
    title: request.songName,
    subTitle: request.singer,
    status: request.status,
    time: request.time,
  });

  router.get('/api/feedbacks', 'user', ({ query, user }) => {
    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.min(50, Math.max(1, Number(query.pageSize) || 20));
    const list = mine(user);
    const start = (page - 1) * pageSize;
    return { list: list.slice(start, start + pageSize).map(listItem), hasNext: start + pageSize < list.length };
  });

  router.get('/api/feedbacks/:uuid', 'user', ({ params, user }) => {
    const request = mine(user).find((item) => item.uuid === params.uuid);
    if (!request) ctx.fail(404, '没有找到这条点歌记录', 404);
    return {
      ...listItem(request),
      process: steps,
      currentProcess: request.currentProcess,
      speed: request.speed,
      remark: request.remark,
    };
  });

  // The same song and singer asked for again answers the request that exists.
  router.post('/api/feedbacks', 'user', ({ body, user }) => {
    const songName = String(body.songName || '').trim();
    const singer = String(body.singer || '').trim();
    if (!songName || !singer) ctx.fail(400, '请填写歌名和歌手');
    const key = (text) => toSimplified(text).replace(/\s+/g, '').toLowerCase();
    const existing = mine(user).find((item) => key(item.songName) === key(songName) && key(item.singer) === key(singer));
    if (existing) return { uuid: existing.uuid, duplicated: true };
    const request = {
      openid: user.openid,
      uuid: ctx.nextId('feedback-'),
      songName,
      singer,
      status: 'pending',
      currentProcess: 0,
      speed: 10,
      remark: '',
      time: now(),
    };
    requests.unshift(request);
    return { uuid: request.uuid, duplicated: false };
  });
};
