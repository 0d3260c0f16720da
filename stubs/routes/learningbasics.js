// The recordings the learning-basics screens play from the static base (AppConfig's builders):
// beginner words at three speeds (/files/audios/learning/beginner/<speed>/<Cantonese>.mp3) and the
// jyutping basics' initials, finals and tones (/files/audios/cantonese-asia/<group>/<roman>.mp3).
// They are spoken on request by espeak-ng's Cantonese voice and kept in memory; the body is WAV
// whatever the name says (the players read both). A syllable is said through a character that
// reads so, from the app's own table (src/main/assets/LongTextJyutpingPinDict.json). The helpers are
// exported for the other learning routes (zicourse.js).
'use strict';

const { execFile } = require('child_process');
const fs = require('fs');
const path = require('path');

let charactersBySyllable = null;

// GB2312's first level: the 3755 most common characters, so the voice knows the one it is given.
function commonCharacters() {
  const decoder = new TextDecoder('gb18030');
  const characters = new Set();
  for (let high = 0xb0; high <= 0xd7; high++) {
    for (let low = 0xa1; low <= 0xfe; low++) characters.add(decoder.decode(new Uint8Array([high, low])));
  }
  return characters;
}

// A character whose most common reading is the syllable, a common one where there is one. Jyutping's
// entering tones 7, 8 and 9 are tones 1, 3 and 6.
function characterFor(syllable) {
  if (!charactersBySyllable) {
    charactersBySyllable = new Map();
    const common = commonCharacters();
    const table = path.join(__dirname, '..', '..', 'src', 'main', 'assets', 'LongTextJyutpingPinDict.json');
    for (const [character, readings] of Object.entries(JSON.parse(fs.readFileSync(table, 'utf8')))) {
      const known = charactersBySyllable.get(readings[0]);
      if (readings[0] && (!known || (!common.has(known) && common.has(character)))) {
        charactersBySyllable.set(readings[0], character);
      }
    }
  }
  return charactersBySyllable.get(syllable.replace(/7$/, '1').replace(/8$/, '3').replace(/9$/, '6'));
}

// What to say for a file name: Chinese as it is; a syllable with its tone through its character;
// a bare initial with "aa1" after it, a bare final in the first tone it has; anything else as written.
function spokenText(name, kind = 'syllable') {
  const text = name.replace(/\.mp3$/i, '').trim();
  if (/[\u3400-\u9fff]/.test(text)) return text;
  const syllable = text.toLowerCase();
  const tries = /\d$/.test(syllable) ? [syllable]
    : kind === 'initial' ? [`${syllable}aa1`, `${syllable}a1`]
      : [1, 2, 3, 4, 5, 6].map((tone) => `${syllable}${tone}`);
  for (const candidate of tries) {
    const character = characterFor(candidate);
    if (character) return character;
  }
  return text;
}

const recordings = new Map();

function speak(text, wordsPerMinute = 150) {
  const key = `${wordsPerMinute}:${text}`;
  if (!recordings.has(key)) {
    recordings.set(key, new Promise((resolve, reject) => {
      execFile('espeak-ng', ['-v', 'yue', '-s', String(wordsPerMinute), '--stdout', text],
        { encoding: 'buffer', maxBuffer: 16 * 1024 * 1024 },
        (error, wav) => (error ? reject(error) : resolve(wav)));
    }));
    recordings.get(key).catch(() => recordings.delete(key));
  }
  return recordings.get(key);
}

// Answers the request itself, so the server sends no JSON envelope after it.
async function serveSpeech(res, text, wordsPerMinute) {
  try {
    const wav = await speak(text, wordsPerMinute);
    res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': wav.length });
    res.end(wav);
  } catch (error) {
    res.writeHead(500, { 'Content-Type': 'text/plain' });
    res.end(String(error.message));
  }
}

// BeginnerPlaybackSpeed's directories: slow, normal, a little fast.
const beginnerSpeeds = { '0.5': 100, '0.8': 140, 1: 170 };

module.exports = (router) => {
  router.get('/files/audios/learning/beginner/:speed/:file', 'none', ({ params, res }) =>
    serveSpeech(res, spokenText(params.file), beginnerSpeeds[params.speed] || 140));

  router.get('/files/audios/cantonese-asia/:group/:file', 'none', ({ params, res }) =>
    serveSpeech(res, spokenText(params.file, params.group === 'initials' ? 'initial' : 'final')));
};
module.exports.characterFor = characterFor;
module.exports.spokenText = spokenText;
module.exports.serveSpeech = serveSpeech;
