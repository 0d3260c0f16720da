// The vocabulary notebook (features/vocabulary/VocabularyService.kt): each user's words and categories,
// kept in memory per openid and started from stubs/data/vocabulary-notebook.json; and the word collections
// that /vocabulary/detail opens (stubs/data/vocabulary-collections.json). Pronunciations the app does not
// send come from to-jyutping.
'use strict';

const ToJyutping = require('to-jyutping');

// Non-members may keep 5 categories and add 30 words a day; members 100 and 500.
const CATEGORY_LIMIT = 5;
const MEMBER_CATEGORY_LIMIT = 100;
const DAILY_ADD_LIMIT = 30;
const MEMBER_DAILY_ADD_LIMIT = 500;
const WORD_MAX = 10;
const CATEGORY_NAME_MAX = 12;
const NOTE_MAX = 50;
const ALL = 'ALL';
const UNCATEGORIZED = 'UNCATEGORIZED';

// One segment per character, with its jyutping ("" where to-jyutping has none).
function segmentsOf(word) {
  return ToJyutping.getJyutpingList(word)
    .filter(([char]) => char.trim())
    .map(([char, jyutping]) => ({ word: char, jyutping: jyutping || '' }));
}

// "饮(jam2)茶(caa4)", the form VocabularySegment.parseAnnotatedText reads.
function annotated(text) {
  return ToJyutping.getJyutpingList(text)
    .map(([char, jyutping]) => (jyutping ? `${char}(${jyutping})` : char))
    .join('');
}

function today() {
  return new Date().toISOString().slice(0, 10);
}

module.exports = (router, ctx) => {
  const books = new Map();
  let sequence = 0;

  const isMember = (user) => user.isVip === true;

  function newEntry(fields) {
    sequence += 1;
    return {
      uuid: ctx.nextId('uv-'),
      order: sequence,
      status: 'NEW',
      categories: [],
      note: '',
      updatedAt: new Date().toISOString(),
      ...fields,
    };
  }

  // The user's notebook, made from the seed on first use.
  function book(user) {
    let found = books.get(user.openid);
    if (!found) {
      const seed = (ctx.seed['vocabulary-notebook'] || {})[user.openid] || { categories: [], entries: [] };
      found = {
        categories: seed.categories.map((category) => ({ ...category })),
        entries: seed.entries.map((entry) => newEntry({ ...entry, segments: segmentsOf(entry.word) })),
        addedOn: today(),
        addedToday: 0,
      };
      books.set(user.openid, found);
    }
    return found;
  }

  function inCategory(entry, category) {
    if (!category || category === ALL) return true;
    if (category === UNCATEGORIZED) return entry.categories.length === 0;
    return entry.categories.includes(category);
  }

  function categoryJson(notebook, category) {
    const wordCount = notebook.entries.filter((entry) => entry.categories.includes(category.uuid)).length;
    return { uuid: category.uuid, name: category.name, wordCount, isUncategorized: false };
  }

  function entryJson(notebook, entry) {
    return {
      uuid: entry.uuid,
      word: entry.word,
      status: entry.status,
      segments: entry.segments,
      categories: notebook.categories
        .filter((category) => entry.categories.includes(category.uuid))
        .map((category) => categoryJson(notebook, category)),
      note: entry.note,
      updatedAt: entry.updatedAt,
    };
  }

  function findEntry(notebook, uuid) {
    return notebook.entries.find((entry) => entry.uuid === uuid) || ctx.fail(404, 'Not Found', 404);
  }

  function findCategory(notebook, uuid) {
    return notebook.categories.find((category) => category.uuid === uuid) || ctx.fail(404, 'Not Found', 404);
  }

  // Known category uuids only, each once.
  function knownCategories(notebook, uuids) {
    const known = new Set(notebook.categories.map((category) => category.uuid));
    return [...new Set((uuids || []).map(String))].filter((uuid) => known.has(uuid));
  }

  // Sent segments are kept; a blank reading is filled from to-jyutping, and no segments means the word's own.
  function segmentsFrom(word, sent) {
    if (!Array.isArray(sent) || sent.length === 0) return segmentsOf(word);
    return sent
      .map((segment) => ({ word: String(segment.word || '').trim(), jyutping: String(segment.jyutping || '').trim() }))
      .filter((segment) => segment.word)
      .map((segment) => (segment.jyutping ? segment : { word: segment.word, jyutping: segmentsOf(segment.word).map((s) => s.jyutping).join(' ') }));
  }

  function categoryName(body) {
    const name = String(body.name || '').trim().slice(0, CATEGORY_NAME_MAX);
    if (!name) ctx.fail(400, '请输入分类名称');
    return name;
  }

  router.get('/api/user-vocabularies/list', 'user', ({ query, user }) => {
    const notebook = book(user);
    const page = Math.max(1, Number(query.page) || 1);
    const pageSize = Math.min(50, Math.max(1, Number(query.pageSize) || 20));
    const keyword = String(query.keyword || '').trim();
    const matching = notebook.entries
      .filter((entry) => inCategory(entry, query.category))
      .filter((entry) => query.status !== 'MASTERED' || entry.status === 'MASTERED')
      .filter((entry) => query.status !== 'UNMASTERED' || entry.status !== 'MASTERED')
      .filter((entry) => !keyword || entry.word.includes(keyword) || entry.note.includes(keyword))
      .sort((a, b) => b.order - a.order);
    return {
      list: matching.slice((page - 1) * pageSize, page * pageSize).map((entry) => entryJson(notebook, entry)),
      total: matching.length,
      hasNext: page * pageSize < matching.length,
      access: { isVip: isMember(user) },
    };
  });

  router.get('/api/user-vocabularies/stats', 'user', ({ query, user }) => {
    const entries = book(user).entries.filter((entry) => inCategory(entry, query.category));
    const mastered = entries.filter((entry) => entry.status === 'MASTERED').length;
    const count = (status) => entries.filter((entry) => entry.status === status).length;
    return {
      NEW: count('NEW'),
      LEARNING: count('LEARNING'),
      REVIEW: count('REVIEW'),
      MASTERED: mastered,
      UNMASTERED: entries.length - mastered,
      total: entries.length,
    };
  });

  // Adds each new word; code 0 when all went in, 1 when some did, -1 when none did.
  router.post('/api/user-vocabularies/batch', 'user', ({ body, user }) => {
    const notebook = book(user);
    if (notebook.addedOn !== today()) {
      notebook.addedOn = today();
      notebook.addedToday = 0;
    }
    const quota = isMember(user) ? MEMBER_DAILY_ADD_LIMIT : DAILY_ADD_LIMIT;
    const result = { successCount: 0, failed: [], invalid: [], duplicates: [], existing: [], remaining: 0 };
    const seen = new Set();
    for (const sent of Array.isArray(body.entries) ? body.entries : []) {
      const word = String(sent.word || '').trim();
      if (!word || word.length > WORD_MAX) {
        result.invalid.push(word || String(sent.word || ''));
      } else if (seen.has(word)) {
        result.duplicates.push(word);
      } else if (notebook.entries.some((entry) => entry.word === word)) {
        result.existing.push(word);
      } else if (notebook.addedToday >= quota) {
        result.failed.push({ word, reason: 'daily limit reached' });
      } else {
        notebook.entries.push(newEntry({
          word,
          segments: segmentsFrom(word, sent.segments),
          categories: knownCategories(notebook, sent.categories),
          note: String(sent.note || '').trim().slice(0, NOTE_MAX),
        }));
        notebook.addedToday += 1;
        result.successCount += 1;
      }
      seen.add(word);
    }
    result.remaining = Math.max(0, quota - notebook.addedToday);
    const problems = result.failed.length + result.invalid.length + result.duplicates.length + result.existing.length;
    if (problems === 0) return result;
    const onlyInvalid = result.invalid.length > 0 && problems === result.invalid.length;
    ctx.fail(result.successCount > 0 ? 1 : -1, onlyInvalid ? 'validation failed' : '部分生词未能添加', 200, result);
  });

  // The full entry ({word, segments, status, categories, note}) or only its status.
  router.put('/api/user-vocabularies/:uuid', 'user', ({ params, body, user }) => {
    const notebook = book(user);
    const entry = findEntry(notebook, params.uuid);
    if (body.word !== undefined) {
      const word = String(body.word).trim();
      if (!word || word.length > WORD_MAX) ctx.fail(400, 'validation failed');
      if (notebook.entries.some((other) => other !== entry && other.word === word)) ctx.fail(409, '生词本里已有这个词');
      entry.word = word;
      entry.segments = segmentsFrom(word, body.segments);
    }
    if (body.status !== undefined) entry.status = String(body.status).trim().toUpperCase() === 'MASTERED' ? 'MASTERED' : 'NEW';
    if (body.categories !== undefined) entry.categories = knownCategories(notebook, body.categories);
    if (body.note !== undefined) entry.note = String(body.note).trim().slice(0, NOTE_MAX);
    entry.updatedAt = new Date().toISOString();
    return entryJson(notebook, entry);
  });

  router.delete('/api/user-vocabularies/:uuid', 'user', ({ params, user }) => {
    const notebook = book(user);
    const entry = findEntry(notebook, params.uuid);
    notebook.entries.splice(notebook.entries.indexOf(entry), 1);
    return null;
  });

  router.get('/api/user-vocabulary-categories', 'user', ({ user }) => {
    const notebook = book(user);
    return {
      list: notebook.categories.map((category) => categoryJson(notebook, category)),
      uncategorized: notebook.entries.filter((entry) => entry.categories.length === 0).length,
    };
  });

  router.post('/api/user-vocabulary-categories', 'user', ({ body, user }) => {
    const notebook = book(user);
    const limit = isMember(user) ? MEMBER_CATEGORY_LIMIT : CATEGORY_LIMIT;
    if (notebook.categories.length >= limit) {
      ctx.fail(1, 'category limit reached', 200, {
        needVip: !isMember(user), current: notebook.categories.length, limit, maxLimit: MEMBER_CATEGORY_LIMIT,
      });
    }
    const name = categoryName(body);
    if (notebook.categories.some((category) => category.name === name)) ctx.fail(1, 'category exists');
    const category = { uuid: ctx.nextId('uvc-'), name };
    notebook.categories.push(category);
    return categoryJson(notebook, category);
  });

  router.put('/api/user-vocabulary-categories/:uuid', 'user', ({ params, body, user }) => {
    const notebook = book(user);
    const category = findCategory(notebook, params.uuid);
    const name = categoryName(body);
    if (notebook.categories.some((other) => other !== category && other.name === name)) ctx.fail(1, 'category exists');
    category.name = name;
    return categoryJson(notebook, category);
  });

  // Moves every word of a category (or of "uncategorized") into the target category.
  router.post('/api/user-vocabulary-categories/:uuid/migrate', 'user', ({ params, body, user }) => {
    const notebook = book(user);
    const source = params.uuid;
    if (source !== UNCATEGORIZED) findCategory(notebook, source);
    const target = findCategory(notebook, String(body.targetUuid || '').trim());
    if (target.uuid === source) ctx.fail(400, '请选择其他分类');
    let moved = 0;
    for (const entry of notebook.entries.filter((item) => inCategory(item, source))) {
      entry.categories = [...new Set(entry.categories.filter((uuid) => uuid !== source).concat(target.uuid))];
      moved += 1;
    }
    return { moved };
  });

  // The category goes; its words stay, in their other categories or uncategorized.
  router.delete('/api/user-vocabulary-categories/:uuid', 'user', ({ params, user }) => {
    const notebook = book(user);
    const category = findCategory(notebook, params.uuid);
    notebook.categories.splice(notebook.categories.indexOf(category), 1);
    for (const entry of notebook.entries) entry.categories = entry.categories.filter((uuid) => uuid !== category.uuid);
    return null;
  });

  // A word collection: each item's word and usage annotated with jyutping.
  router.get('/api/vocabularies/:uuid', 'none', ({ params }) => {
    const collection = (ctx.seed['vocabulary-collections'] || []).find((item) => item.uuid === params.uuid);
    if (!collection) ctx.fail(404, 'Not Found', 404);
    return {
      uuid: collection.uuid,
      name: collection.name,
      item: collection.items.map((item) => ({
        cantonese: annotated(item.word),
        meaning: item.meaning,
        tips: item.tips || '',
        usage: (item.usage || []).map((usage) => ({ cantonese: annotated(usage.cantonese), chinese: usage.chinese })),
      })),
    };
  });
};
