// Spoken Cantonese for the audio and book stubs: each line is spoken by Debian's espeak-ng (voice yue) and
// the clips are joined into one WAV with a short pause between them, so every line's time range is exact.
// Without espeak-ng the track is silence of an estimated length, with the same ranges.
'use strict';

const { execFileSync } = require('child_process');

const RATE = 22050; // espeak-ng's output: 16-bit mono PCM at 22050 Hz
const GAP_MS = 400;
const tracks = new Map();

function speak(text, speed, voice = 'yue') {
  try {
    const wav = execFileSync('espeak-ng', ['-v', voice, '-s', String(speed), '--stdout', text], { stdio: ['ignore', 'pipe', 'ignore'] });
    const dataAt = wav.indexOf('data') + 8;
    return dataAt > 8 ? wav.subarray(dataAt) : null;
  } catch (error) {
    return null;
  }
}

function silence(ms) {
  return Buffer.alloc(Math.round((RATE * ms) / 1000) * 2);
}

function wavHeader(dataLength) {
  const header = Buffer.alloc(44);
  header.write('RIFF', 0);
  header.writeUInt32LE(36 + dataLength, 4);
  header.write('WAVEfmt ', 8);
  header.writeUInt32LE(16, 16);
  header.writeUInt16LE(1, 20);
  header.writeUInt16LE(1, 22);
  header.writeUInt32LE(RATE, 24);
  header.writeUInt32LE(RATE * 2, 28);
  header.writeUInt16LE(2, 32);
  header.writeUInt16LE(16, 34);
  header.write('data', 36);
  header.writeUInt32LE(dataLength, 40);
  return header;
}

// key names the file under /files/ (without .wav); the result is cached per key.
function track(key, lines, speed) {
  if (tracks.has(key)) return tracks.get(key);
  const parts = [];
  const ranges = [];
  let position = 0;
  for (const line of lines) {
    // About a quarter second per character at 160 words a minute when espeak-ng is missing.
    const pcm = speak(line, speed) || silence((line.length * 250 * 160) / speed);
    const length = Math.round((pcm.length / 2 / RATE) * 1000);
    ranges.push([position, position + length]);
    parts.push(pcm, silence(GAP_MS));
    position += length + GAP_MS;
  }
  const data = Buffer.concat(parts);
  const result = { src: `/files/${key}.wav`, duration: position, ranges, wav: Buffer.concat([wavHeader(data.length), data]) };
  tracks.set(key, result);
  return result;
}

// A track whose lines keep the times the data gives them (a video's subtitles): each line is spoken into
// its [begin, end) slot, again faster when it runs longer, and cut at the slot's end; silence elsewhere.
function timed(key, lines, speed) {
  if (tracks.has(key)) return tracks.get(key);
  const at = (ms) => Math.round((RATE * ms) / 1000) * 2;
  const data = silence(Math.max(0, ...lines.map((line) => line.end)));
  for (const line of lines) {
    let pcm = speak(line.text, speed);
    const spokenMs = pcm ? (pcm.length / 2 / RATE) * 1000 : 0;
    if (spokenMs > line.end - line.begin) pcm = speak(line.text, Math.min(450, Math.ceil((speed * spokenMs) / (line.end - line.begin)))) || pcm;
    if (pcm) pcm.copy(data, at(line.begin), 0, Math.min(pcm.length, at(line.end) - at(line.begin)));
  }
  const result = { wav: Buffer.concat([wavHeader(data.length), data]) };
  tracks.set(key, result);
  return result;
}

// A jyutping reading, one syllable or several separated by spaces (the word audio of
// AppConfig.wordAudioUrl), spoken from its romanisation; null without espeak-ng.
function syllable(jyutping) {
  const key = `syllable:${jyutping}`;
  if (!tracks.has(key)) {
    const pcm = speak(jyutping, 140, 'yue-Latn-jyutping');
    tracks.set(key, pcm && { wav: Buffer.concat([wavHeader(pcm.length), pcm]) });
  }
  return tracks.get(key);
}

function send(res, spoken) {
  res.writeHead(200, { 'Content-Type': 'audio/wav', 'Content-Length': spoken.wav.length });
  res.end(spoken.wav);
}

module.exports = { track, timed, syllable, send };
