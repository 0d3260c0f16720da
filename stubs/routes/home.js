// The home page's data (features/home/HomeService.kt): its configuration (a common-data key, as the
// profile page's my_page_entry), the notices and spotlight banners of the "home" promotion position, and
// today's check-in summary. Seed: stubs/data/home.json.
'use strict';

const { execFile } = require('child_process');

function today() {
  const now = new Date();
  const pad = (value) => String(value).padStart(2, '0');
  return `${now.getFullYear()}-${pad(now.getMonth() + 1)}-${pad(now.getDate())}`;
}

function origin(headers) {
  return `http://${headers.host}`;
}

// Today's card as the check-in detail endpoint gives it, cut down to what the home pill shows, the
// same way the check-in widget reads it (CheckinWidgetPayload): nothing but the date and title for a
// members-only card.
function summaryFromDetail(detail) {
  const locked = Boolean(detail.needVip);
  const cantonese = (detail.article || []).map((paragraph) => (paragraph.segments || []).map((segment) =>
    (segment.words || []).map((word) => `${word.text || ''}${word.punctuation || ''}`).join('') + (segment.punctuation || '')
  ).join('')).join('\n');
  return {
    date: detail.date || today(),
    title: detail.title || '',
    chinese: locked ? '' : detail.overallTranslation || '',
    cantonese: locked ? '' : cantonese,
    sound: locked ? '' : detail.sound || '',
    slowSound: locked ? '' : detail.slowSound || '',
  };
}

module.exports = (router, ctx) => {
  const home = ctx.seed.home || {};

  // Each script is its own version of the configuration: the app applies a refetched configuration
  // only when its version differs from the one it holds, so a language switch must change it.
  router.get('/api/common-data/key/home_page_entry', 'guest', ({ script }) => (
    home.configuration && { ...home.configuration, version: `${home.configuration.version}-${script}` }));

  // One endpoint for every position: the home's banners and notices, and the audio pages' promotions
  // (stubs/data/audio.json lists those with their position, daily_voice and daily-voice alike).
  const samePosition = (a, b) => String(a || '').trim().replace(/_/g, '-').toLowerCase() ===
    String(b || '').trim().replace(/_/g, '-').toLowerCase();
  router.get('/api/promotions', 'guest', ({ query, headers }) => ({
    list: [
      ...((home.promotions || {})[query.position] || []).map(({ image, ...item }) => (
        image ? { ...item, imageUrl: `${origin(headers)}/files/${image}` } : item
      )),
      ...((ctx.seed.audio || {}).promotions || [])
        .filter((promotion) => samePosition(promotion.position, query.position))
        .map(({ position, ...promotion }) => ({ navigateType: 'mppath', imageUrl: '', ...promotion })),
    ],
  }));

  router.get('/api/checkins/summary', 'guest', async (request) => {
    // Where the check-in routes serve today's card, the summary is taken from it.
    const detailRoute = router.match('GET', '/api/checkins/detail/1');
    if (detailRoute) {
      const detail = await detailRoute.route.handler({ ...request, params: detailRoute.params, query: {} });
      if (detail) return summaryFromDetail(detail);
    }
    const date = today();
    const audio = `${origin(request.headers)}/files/audios/home-checkin/${date}`;
    return { date, ...home.checkinSummary, sound: `${audio}.wav`, slowSound: `${audio}-slow.wav` };
  });

  // The summary's recordings, spoken by espeak-ng's Cantonese voice at normal or slow speed.
  router.get('/files/audios/home-checkin/:file', 'none', ({ params, res }) => new Promise((resolve) => {
    const speed = params.file.endsWith('-slow.wav') ? '110' : '160';
    const text = (home.checkinSummary || {}).cantonese || '';
    execFile('espeak-ng', ['-v', 'yue', '-s', speed, '--stdout', text], { encoding: 'buffer' }, (error, wav) => {
      if (error) {
        res.writeHead(500, { 'Content-Type': 'text/plain' });
        res.end(String(error.message));
      } else {
        res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': wav.length });
        res.end(wav);
      }
      resolve();
    });
  }));
};
