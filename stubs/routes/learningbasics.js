// The recordings the learning-basics screens play from the static base (AppConfig's builders): the
// beginner words at three speeds (/files/audios/learning/beginner/<speed>/<Cantonese>.mp3), spoken
// from the Cantonese, and the jyutping basics' initials, finals and tones
// (/files/audios/cantonese-asia/<group>/<roman>.mp3), spoken from the romanisation by espeak-ng's
// jyutping voice (lib/audio-speech.js). The body is WAV whatever the name says; the players read both.
'use strict';

const speech = require('./lib/audio-speech');

// BeginnerPlaybackSpeed's directories: slow, normal, a little fast (words a minute).
const beginnerSpeeds = { '0.5': 100, '0.8': 140, 1: 170 };

// One romanised sound (a syllable, or a bare initial or final), as a file of its own.
function romanAudio(ctx, res, file) {
  const roman = file.replace(/\.mp3$/i, '').trim().toLowerCase();
  const spoken = /^[a-z]+[1-9]?( [a-z]+[1-9]?)*$/.test(roman) && speech.syllable(roman);
  if (!spoken) ctx.fail(404, 'no such audio', 404);
  speech.send(res, spoken);
}

module.exports = (router, ctx) => {
  router.get('/files/audios/learning/beginner/:speed/:file', 'none', ({ params, res }) => {
    const text = params.file.replace(/\.mp3$/i, '').trim();
    if (!text) ctx.fail(404, 'no such audio', 404);
    speech.send(res, speech.track(`learning/beginner/${params.speed}/${text}`, [text], beginnerSpeeds[params.speed] || 140));
  });

  router.get('/files/audios/cantonese-asia/:group/:file', 'none', ({ params, res }) => romanAudio(ctx, res, params.file));
};
module.exports.romanAudio = romanAudio;
