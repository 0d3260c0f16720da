// Long-text jyutping (features/texttojyutping/TextToJyutpingService.kt): annotation with
// to-jyutping, the user's saved texts, exports (a PNG of the readings, or a PDF for members) with a
// daily quota, and the export records. Saved texts, exports and their files live in memory.
// Limits answer code 1003 with the fields the app reads; members get the larger ones.
'use strict';

const crypto = require('crypto');
const zlib = require('zlib');
const ToJyutping = require('to-jyutping');

const LIMITS = {
  annotateLength: { member: 5000, guest: 300 },
  savedCount: { member: 500, guest: 20 },
  exportDaily: { member: 20, guest: 3 },
  continuousPlay: { member: 0, guest: 10 },
  contentBytes: 256 * 1024,
};
const EXPORT_DAYS = 7;
const PUNCT_OPEN = new Set(['(', '[', '{', '（', '【', '《', '「', '『', '“', '‘', '〈']);

const isMember = (user) => Boolean(user && user.isVip);
const tier = (user) => (isMember(user) ? 'member' : 'guest');
const today = () => new Date().toISOString().slice(0, 10);

// One line of text -> [{word, pin: [best, ...other candidates]}]; runs of Latin letters and digits
// stay one token with no reading, whitespace only separates.
function annotateLine(line) {
  const best = ToJyutping.getJyutpingList(line);
  const candidates = ToJyutping.getJyutpingCandidates(line);
  const tokens = [];
  best.forEach(([word, pin], index) => {
    if (!word.trim()) return;
    const last = tokens[tokens.length - 1];
    if (/^[A-Za-z0-9_]$/.test(word) && last && last.latin && best[index - 1][0] !== ' ') {
      last.word += word;
      return;
    }
    const others = (candidates[index] && candidates[index][1]) || [];
    tokens.push({ word, pin: pin ? [pin, ...others.filter((item) => item !== pin)] : [], latin: /^[A-Za-z0-9_]$/.test(word) });
  });
  return tokens.map(({ word, pin }) => ({ word, pin }));
}

// Word tokens of saved or exported content: [[{hanzi, roman}|{text}]] per example.
function exampleTokens(examples) {
  return (Array.isArray(examples) ? examples : [])
    .map((example) => (example && Array.isArray(example.tokens) ? example.tokens : []))
    .filter((tokens) => tokens.length);
}

// --- Export files -------------------------------------------------------------------------------

// 5x7 glyphs for the jyutping alphabet, one byte per column, low bit at the top.
const GLYPHS = {
  a: [0x20, 0x54, 0x54, 0x54, 0x78], b: [0x7f, 0x48, 0x44, 0x44, 0x38], c: [0x38, 0x44, 0x44, 0x44, 0x20],
  d: [0x38, 0x44, 0x44, 0x48, 0x7f], e: [0x38, 0x54, 0x54, 0x54, 0x18], f: [0x08, 0x7e, 0x09, 0x01, 0x02],
  g: [0x0c, 0x52, 0x52, 0x52, 0x3e], h: [0x7f, 0x08, 0x04, 0x04, 0x78], i: [0x00, 0x44, 0x7d, 0x40, 0x00],
  j: [0x20, 0x40, 0x44, 0x3d, 0x00], k: [0x7f, 0x10, 0x28, 0x44, 0x00], l: [0x00, 0x41, 0x7f, 0x40, 0x00],
  m: [0x7c, 0x04, 0x18, 0x04, 0x78], n: [0x7c, 0x08, 0x04, 0x04, 0x78], o: [0x38, 0x44, 0x44, 0x44, 0x38],
  p: [0x7c, 0x14, 0x14, 0x14, 0x08], q: [0x08, 0x14, 0x14, 0x18, 0x7c], r: [0x7c, 0x08, 0x04, 0x04, 0x08],
  s: [0x48, 0x54, 0x54, 0x54, 0x20], t: [0x04, 0x3f, 0x44, 0x40, 0x20], u: [0x3c, 0x40, 0x40, 0x20, 0x7c],
  v: [0x1c, 0x20, 0x40, 0x20, 0x1c], w: [0x3c, 0x40, 0x30, 0x40, 0x3c], x: [0x44, 0x28, 0x10, 0x28, 0x44],
  y: [0x0c, 0x50, 0x50, 0x50, 0x3c], z: [0x44, 0x64, 0x54, 0x4c, 0x44], 0: [0x3e, 0x51, 0x49, 0x45, 0x3e],
  1: [0x00, 0x42, 0x7f, 0x40, 0x00], 2: [0x42, 0x61, 0x51, 0x49, 0x46], 3: [0x21, 0x41, 0x45, 0x4b, 0x31],
  4: [0x18, 0x14, 0x12, 0x7f, 0x10], 5: [0x27, 0x45, 0x45, 0x45, 0x39], 6: [0x3c, 0x4a, 0x49, 0x49, 0x30],
  7: [0x01, 0x71, 0x09, 0x05, 0x03], 8: [0x36, 0x49, 0x49, 0x49, 0x36], 9: [0x06, 0x49, 0x49, 0x29, 0x1e],
};

function pngChunk(type, data) {
  const length = Buffer.alloc(4);
  length.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(zlib.crc32(body) >>> 0);
  return Buffer.concat([length, body, crc]);
}

// The readings of every line, drawn in the 5x7 glyphs at 3x on a white page; a punctuation token
// is a small grey square. Hanzi need a CJK font the stub does not have, so only the readings show.
function renderPng(lines, width) {
  const scale = 3;
  const advance = 6 * scale;
  const lineHeight = 12 * scale;
  const margin = 24;
  const perRow = Math.floor((width - 2 * margin) / advance);
  const rows = [];
  for (const tokens of lines) {
    let row = [];
    for (const token of tokens) {
      const text = token.roman ? token.roman : '.';
      if (row.length + text.length > perRow && row.length) {
        rows.push(row);
        row = [];
      }
      row.push(...text, ' ');
    }
    rows.push(row, []);
  }
  const height = margin * 2 + rows.length * lineHeight;
  const pixels = Buffer.alloc(height * (width * 3 + 1), 0xff);
  const paint = (x, y, rgb) => {
    const offset = y * (width * 3 + 1) + 1 + x * 3;
    pixels[offset] = rgb[0];
    pixels[offset + 1] = rgb[1];
    pixels[offset + 2] = rgb[2];
  };
  for (let y = 0; y < height; y++) pixels[y * (width * 3 + 1)] = 0;
  rows.forEach((row, rowIndex) => {
    row.forEach((character, column) => {
      const left = margin + column * advance;
      const top = margin + rowIndex * lineHeight;
      const columns = character === '.' ? [0, 0x60, 0x60, 0, 0] : GLYPHS[character];
      if (!columns) return;
      const rgb = character === '.' ? [0x9c, 0xa3, 0xaf] : [0x1f, 0x2f, 0x57];
      columns.forEach((bits, x) => {
        for (let y = 0; y < 7; y++) {
          if (!(bits & (1 << y))) continue;
          for (let dy = 0; dy < scale; dy++) {
            for (let dx = 0; dx < scale; dx++) paint(left + x * scale + dx, top + y * scale + dy, rgb);
          }
        }
      });
    });
  });
  return encodePng(width, height, pixels);
}

// An 8-bit RGB PNG of rows that each start with filter byte 0.
function encodePng(width, height, pixels) {
  const header = Buffer.alloc(13);
  header.writeUInt32BE(width, 0);
  header.writeUInt32BE(height, 4);
  header.set([8, 2, 0, 0, 0], 8);
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    pngChunk('IHDR', header),
    pngChunk('IDAT', zlib.deflateSync(pixels)),
    pngChunk('IEND', Buffer.alloc(0)),
  ]);
}

// One page per 18 lines: each line's readings in Helvetica over its text in the standard
// STSong-Light CID font (UCS-2 strings), A4 portrait for phone, landscape for desktop.
function renderPdf(title, lines, desktop) {
  const [pageWidth, pageHeight] = desktop ? [842, 595] : [595, 842];
  const hex = (text) => [...text].map((c) => c.charCodeAt(0).toString(16).padStart(4, '0')).join('');
  const pages = [];
  for (let start = 0; start < Math.max(lines.length, 1); start += 18) pages.push(lines.slice(start, start + 18));
  const objects = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    null,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
    '<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [5 0 R] >>',
    '<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 6 0 R >>',
    '<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>',
  ];
  const kids = [];
  pages.forEach((pageLines, pageIndex) => {
    let stream = `BT /F2 18 Tf 40 ${pageHeight - 50} Td <${hex(pageIndex ? '' : title)}> Tj ET\n`;
    pageLines.forEach((tokens, index) => {
      const y = pageHeight - 90 - index * 40;
      const romans = tokens.map((token) => token.roman || '').join(' ').replace(/[^\x20-\x7e]/g, '');
      const hanzi = tokens.map((token) => token.hanzi || token.text || '').join('');
      stream += `BT /F1 10 Tf 40 ${y + 14} Td (${romans}) Tj ET\n`;
      stream += `BT /F2 16 Tf 40 ${y - 4} Td <${hex(hanzi)}> Tj ET\n`;
    });
    objects.push(`<< /Length ${Buffer.byteLength(stream)} >>\nstream\n${stream}endstream`);
    const contentNumber = objects.length;
    objects.push(`<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${pageWidth} ${pageHeight}] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents ${contentNumber} 0 R >>`);
    kids.push(`${objects.length} 0 R`);
  });
  objects[1] = `<< /Type /Pages /Kids [${kids.join(' ')}] /Count ${kids.length} >>`;
  let body = '%PDF-1.4\n';
  const offsets = objects.map((object, index) => {
    const offset = Buffer.byteLength(body);
    body += `${index + 1} 0 obj\n${object}\nendobj\n`;
    return offset;
  });
  const xref = Buffer.byteLength(body);
  body += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n`;
  body += offsets.map((offset) => `${String(offset).padStart(10, '0')} 00000 n \n`).join('');
  body += `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(body, 'latin1');
}

module.exports = (router, ctx) => {
  const savedByUser = new Map(); // openid -> [{uuid, title, contentV2, createdAt, updatedAt}], newest first
  const exportsByUser = new Map(); // openid -> [record], newest first
  const files = new Map(); // file name -> {data, contentType}

  const savedOf = (user) => savedByUser.get(user.openid) || savedByUser.set(user.openid, []).get(user.openid);
  const exportsOf = (user) => exportsByUser.get(user.openid) || exportsByUser.set(user.openid, []).get(user.openid);
  const usedToday = (user) => exportsOf(user).filter((record) => record.createdAt.startsWith(today())).length;

  function accessPolicy(user) {
    const limit = LIMITS.exportDaily[tier(user)];
    const used = usedToday(user);
    return {
      isVip: isMember(user),
      continuousPlayLimit: LIMITS.continuousPlay[tier(user)],
      exportEnabled: true,
      exportVipDailyLimit: LIMITS.exportDaily.member,
      exportQuota: { period: 'daily', limit, used, remaining: Math.max(limit - used, 0) },
    };
  }

  function findSaved(user, uuid) {
    const item = savedOf(user).find((entry) => entry.uuid === uuid);
    if (!item) ctx.fail(404, 'long text jyutping not found', 404);
    return item;
  }

  // Too large a body, or (for non-members) too many records or too long a text, answer 1003.
  function checkSaveLimits(user, contentV2, isNew) {
    const contentBytes = Buffer.byteLength(JSON.stringify(contentV2 || {}));
    if (contentBytes > LIMITS.contentBytes) {
      ctx.fail(1003, 'content too large', 200, { contentBytes, limitBytes: LIMITS.contentBytes });
    }
    const length = exampleTokens(contentV2 && contentV2.examples).flat().filter((token) => token.hanzi).length;
    const limit = LIMITS.annotateLength[tier(user)];
    if (length > limit) ctx.fail(1003, 'text too long', 200, { length, limit, needVip: !isMember(user) });
    if (isNew && savedOf(user).length >= LIMITS.savedCount[tier(user)]) {
      ctx.fail(1003, 'saved count limit reached', 200, { needVip: !isMember(user) });
    }
  }

  // POST /api/long-text-jyutpings/annotate {text} -> {sentences: [[{word, pin}]], normalizedText, accessPolicy}
  router.post('/api/long-text-jyutpings/annotate', 'user', ({ body, user }) => {
    const text = String(body.text || '').replace(/\r\n?/g, '\n').trim();
    if (!text) ctx.fail(400, 'text is required');
    const limit = LIMITS.annotateLength[tier(user)];
    const length = [...text.replace(/\s/g, '')].length;
    if (length > limit) ctx.fail(1003, 'text too long', 200, { limit, length, needVip: !isMember(user) });
    const sentences = text.split('\n').map(annotateLine).filter((tokens) => tokens.length);
    return { sentences, normalizedText: text, accessPolicy: accessPolicy(user) };
  });

  // POST /api/long-text-jyutpings {title, contentV2} -> {uuid, title, createdAt}
  router.post('/api/long-text-jyutpings', 'user', ({ body, user }) => {
    checkSaveLimits(user, body.contentV2, true);
    const now = new Date().toISOString();
    const item = {
      uuid: crypto.randomUUID(),
      title: String(body.title || (body.contentV2 && body.contentV2.title) || '').trim(),
      contentV2: body.contentV2 || { version: 2, examples: [] },
      createdAt: now,
      updatedAt: now,
    };
    savedOf(user).unshift(item);
    return { uuid: item.uuid, title: item.title, createdAt: item.createdAt };
  });

  // PUT /api/long-text-jyutpings/:uuid {title, contentV2} -> {uuid, title, updatedAt}
  router.put('/api/long-text-jyutpings/:uuid', 'user', ({ params, body, user }) => {
    const item = findSaved(user, params.uuid);
    checkSaveLimits(user, body.contentV2, false);
    item.title = String(body.title || item.title).trim();
    item.contentV2 = body.contentV2 || item.contentV2;
    item.updatedAt = new Date().toISOString();
    return { uuid: item.uuid, title: item.title, updatedAt: item.updatedAt };
  });

  // GET /api/long-text-jyutpings?page=1&pageSize=20 -> {list: [{uuid, title, createdAt}], hasNext}
  router.get('/api/long-text-jyutpings', 'user', ({ query, user }) => {
    const page = Math.max(Number(query.page) || 1, 1);
    const pageSize = Math.min(Math.max(Number(query.pageSize) || 20, 1), 30);
    const items = savedOf(user);
    const list = items.slice((page - 1) * pageSize, page * pageSize)
      .map(({ uuid, title, createdAt }) => ({ uuid, title, createdAt }));
    return { list, page, pageSize, total: items.length, hasNext: page * pageSize < items.length };
  });

  // GET /api/long-text-jyutpings/:uuid -> {uuid, title, contentV2, createdAt, accessPolicy}
  router.get('/api/long-text-jyutpings/:uuid', 'user', ({ params, user }) => {
    const { uuid, title, contentV2, createdAt, updatedAt } = findSaved(user, params.uuid);
    return { uuid, title, contentV2, createdAt, updatedAt, accessPolicy: accessPolicy(user) };
  });

  // DELETE /api/long-text-jyutpings/:uuid -> null
  router.delete('/api/long-text-jyutpings/:uuid', 'user', ({ params, user }) => {
    findSaved(user, params.uuid);
    savedByUser.set(user.openid, savedOf(user).filter((entry) => entry.uuid !== params.uuid));
    return null;
  });

  // POST /api/export {format, size, sourceType, sourceId, title, examples} -> {url, filename, cached, ...record}
  router.post('/api/export', 'user', ({ body, user, headers }) => {
    const format = body.format === 'pdf' ? 'pdf' : 'png';
    const sizePreset = body.size === 'desktop' ? 'desktop' : 'phone';
    const lines = exampleTokens(body.examples);
    if (!lines.length) ctx.fail(400, 'nothing to export');
    if (!isMember(user) && format === 'pdf') ctx.fail(1003, 'PDF导出为会员功能', 200, { needVip: true, feature: 'PDF 导出' });
    if (!isMember(user) && sizePreset === 'desktop') ctx.fail(1003, '电脑尺寸为会员功能', 200, { needVip: true, feature: '电脑尺寸' });
    const title = String(body.title || '').trim();
    const digest = crypto.createHash('sha1').update(JSON.stringify([title, format, sizePreset, lines])).digest('hex');
    const now = new Date();
    const previous = exportsOf(user).find((record) => record.digest === digest && Date.parse(record.expiresAt) > now.getTime());
    if (previous) return { ...previous, digest: undefined, cached: true };
    if (usedToday(user) >= LIMITS.exportDaily[tier(user)]) {
      ctx.fail(1003, 'export daily limit reached', 200, {
        limitType: 'daily_export_count', exportVipDailyLimit: LIMITS.exportDaily.member, needVip: !isMember(user),
      });
    }
    const data = format === 'pdf'
      ? renderPdf(title, lines, sizePreset === 'desktop')
      : renderPng(lines, sizePreset === 'desktop' ? 1280 : 720);
    const uuid = crypto.randomUUID();
    const name = `${uuid}.${format}`;
    const contentType = format === 'pdf' ? 'application/pdf' : 'image/png';
    files.set(name, { data, contentType });
    const record = {
      uuid,
      sourceType: String(body.sourceType || ''),
      sourceId: String(body.sourceId || ''),
      title,
      filename: `${title.slice(0, 20) || 'jyutping'}.${format}`,
      url: `http://${headers.host}/files/exports/${name}`,
      format,
      sizePreset,
      contentType,
      fileSize: data.length,
      expiresAt: new Date(now.getTime() + EXPORT_DAYS * 86400000).toISOString(),
      createdAt: now.toISOString(),
      digest,
    };
    exportsOf(user).unshift(record);
    return { ...record, digest: undefined, cached: false };
  });

  // GET /api/long-text-jyutping-exports/mine?page=1&pageSize=20 -> {list: [record], hasNext}
  router.get('/api/long-text-jyutping-exports/mine', 'user', ({ query, user }) => {
    const page = Math.max(Number(query.page) || 1, 1);
    const pageSize = Math.min(Math.max(Number(query.pageSize) || 20, 1), 50);
    const records = exportsOf(user).filter((record) => Date.parse(record.expiresAt) > Date.now());
    const list = records.slice((page - 1) * pageSize, page * pageSize).map((record) => ({ ...record, digest: undefined }));
    return { list, page, pageSize, total: records.length, hasNext: page * pageSize < records.length };
  });

  // GET /files/exports/<uuid>.png -> the file itself (no envelope)
  router.get('/files/exports/:name', 'none', ({ params, res }) => {
    const file = files.get(params.name);
    if (!file) ctx.fail(404, 'file not found', 404);
    res.writeHead(200, { 'Content-Type': file.contentType, 'Content-Length': file.data.length });
    res.end(file.data);
  });
};
module.exports.encodePng = encodePng;
