#!/usr/bin/env node
// Writes src/main/assets/LongTextJyutpingPinDict.json, the app's bundled character-to-jyutping table
// (VocabularyPinDictionary, TextToJyutpingPinDictionary), from to-jyutping's data: every character of
// the CJK Unified Ideographs block with its readings, the most common first. Run once; the file is committed.
//
//   node stubs/make-pin-dict.js
'use strict';

const fs = require('fs');
const path = require('path');
const ToJyutping = require('to-jyutping');

const lines = [];
for (let code = 0x4e00; code <= 0x9fff; code++) {
  const char = String.fromCharCode(code);
  const [found] = ToJyutping.getJyutpingCandidates(char);
  const pins = found && found[1];
  if (pins && pins.length) lines.push(`${JSON.stringify(char)}:${JSON.stringify(pins)}`);
}
const target = path.join(__dirname, '..', 'src', 'main', 'assets', 'LongTextJyutpingPinDict.json');
fs.mkdirSync(path.dirname(target), { recursive: true });
fs.writeFileSync(target, `{\n${lines.join(',\n')}\n}\n`);
console.log(`${lines.length} characters -> ${target}`);
